/*
 * Lists news beans, filling each row's title and author text views in cell_noticias from the bean
 * at that position.
 */
package br.com.jalvonex.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jalvonex.Bean.NoticiaBean;
import br.com.jalvonex.abmweek.R;

import java.util.ArrayList;

public class NoticiaAdapter extends BaseAdapter{

    private static LayoutInflater inflater = null;
    private Context mContext = null;
    private ArrayList<NoticiaBean> listaNoticias;

    public NoticiaAdapter(Context c, ArrayList<NoticiaBean> noticias){
        mContext = c;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listaNoticias = noticias;
    }

    @Override
    public int getCount() {
        return listaNoticias.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the bean; callers that need the
        // NoticiaBean must read it from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and leaves convertView unused; the suppressions keep lint
        // from flagging this.
        @SuppressLint({"ViewHolder", "InflateParams"}) View vi = inflater.inflate(R.layout.cell_noticias, parent, false);
        TextView txtTitulo = (TextView) vi.findViewById(R.id.txtTitulo);
        TextView txtAutor = (TextView) vi.findViewById(R.id.txtAutor);

        // Both lines read the same bean at position; a position outside the list throws
        // IndexOutOfBoundsException.
        txtTitulo.setText(listaNoticias.get(position).getTitle());
        txtAutor.setText(listaNoticias.get(position).getAuthor());


        return vi;
    }
}
