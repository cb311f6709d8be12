/*
 * Backs a list of events: each row shows the event's title, author and time, plus a toggle that
 * flips the event's favourite state through PreferencesHelper. The constructor's favorito flag
 * turns on favourites-only mode when it is 1. In that mode getView hides rows whose events are not
 * favourites, and an un-favourite tap removes the event from mEventos. That list is the caller's
 * own reference, so removals change the caller's list too.
 */
package br.com.jalvonex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.abmweek.R;
import br.com.jalvonex.platform.Widget.AutoResizeTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventoAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context mContext = null;
    private ArrayList<EventoBean> mEventos = new ArrayList<>();
    /**
     * 1 turns on favourites-only mode; any other value shows every event and never removes one.
     */
    private int favorito;


    public EventoAdapter(Context ctx, ArrayList<EventoBean> eventos, int favorito) {

        mContext = ctx;
        this.mEventos = eventos;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.favorito = favorito;
    }

    public int getCount() {
        return mEventos.size();
    }

    public long getItemId(int i) {
        return i;
    }

    public EventoBean getItem(int i) {
        return mEventos.get(i);
    }

    public View getView(final int i, View convertView, ViewGroup viewGroup) {



        // Favourite state is read from the preferences on every bind, not from the bean, so the
        // icon and the hiding below follow what was stored.
        boolean isFavorito = PreferencesHelper.isFavoriteEvent(mContext,mEventos.get(i));


        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.cell_programacao, viewGroup, false);

        TextView txtData = (TextView) vi.findViewById(R.id.txtDate);
        final TextView txtTitulo = (AutoResizeTextView) vi.findViewById(R.id.txtTitulo);
        final TextView txtTema = (TextView) vi.findViewById(R.id.txtTema);

        final ImageView imgFavorito = (ImageView) vi.findViewById(R.id.imgFavorito);
        final LinearLayout linearFavoritar = (LinearLayout) vi.findViewById(R.id.linearFavoritar);
        // The tag carries the row index, which the click listener reads back to find the event at
        // tap time.
        if(linearFavoritar != null)
            linearFavoritar.setTag(i);

        txtTitulo.setText(mEventos.get(i).getJobTitle());
        txtTema.setText(mEventos.get(i).getAuthor());
        try {
            DateFormat dataSdf = new SimpleDateFormat("HH:mm");
            // The hour text must be "HH:mm". A parse failure is caught and printed, and the time
            // view keeps its previous text, which on a recycled row is another event's time.
            Date d = dataSdf.parse(mEventos.get(i).getHour());


            // Format the hour string according to the locale
            if(!android.text.format.DateFormat.is24HourFormat(mContext))
                dataSdf = DateFormat.getTimeInstance();

            txtData.setText(dataSdf.format(d));

        } catch (Exception e) {
            e.printStackTrace();
        }


        setImg(imgFavorito, isFavorito);

        linearFavoritar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The helper's return value is taken as the event's new favourite state and is
                // copied into the bean and the icon.
                boolean isFavorito = PreferencesHelper.setEventoFavorito(mContext,mEventos.get((Integer)v.getTag()));




                EventoBean eventoBean = new EventoBean();

                eventoBean.favoritarDesfavoritar(mEventos.get((Integer)v.getTag()).getCodigo() + "");

                mEventos.get((Integer)v.getTag()).setFavorite(isFavorito);
                setImg(imgFavorito,isFavorito);

                // In favourites-only mode an event that is no longer a favourite is removed. The
                // full refresh rebinds every row, so the tags again match list indices.
                if(!isFavorito)
                    if( favorito == 1){
                        mEventos.remove((int) v.getTag());
                        notifyDataSetChanged();
                    }


            }
        });

        // In favourites mode a non-favourite row stays in the list but is hidden with GONE. A
        // recycled row is shown again first, since it may have been hidden for another event.
        vi.setVisibility(View.VISIBLE);
        if(!isFavorito)
            if( favorito == 1)
               vi.setVisibility(View.GONE);

        return vi;
    }

    private void setImg(ImageView img, boolean isFavorito){

        if (isFavorito)
            img.setImageResource(R.drawable.icon_favoritado);
        else
            img.setImageResource(R.drawable.icon_favorito);
    }
}
