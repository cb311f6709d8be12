/*
 * Shows one icon cell per event session group, in the order of the list supplied. Item ids are the
 * groups' database ids, not positions. Rows are inflated from cell_home_menu on first use and
 * reused afterwards through a tagged holder. Each bind loads the group's icon URL through
 * APIClient and passes the launcher icon resource with it.
 */
package br.com.jalvonex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.abmweek.R;
import br.com.jalvonex.platform.APIClient;

import java.util.ArrayList;

public class HomeMenuAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<EventSessionGroupBean> eventSessionGroupBeen;

    public HomeMenuAdapter(Context context, ArrayList<EventSessionGroupBean> eventSessionGroupBeen) {
        this.mContext = context;
        this.eventSessionGroupBeen = eventSessionGroupBeen;
    }

    @Override
    public int getCount() {
        return eventSessionGroupBeen.size();
    }

    @Override
    public long getItemId(int position) {
        // Example: a group with id 42 at position 0 yields 42, so the id a click listener receives
        // can be passed straight to EventSessionGroupBean.getEventSessionGroupBean.
        return eventSessionGroupBeen.get(position).getGroupId();
    }

    @Override
    public Object getItem(int position) {
        return eventSessionGroupBeen.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row has to be created.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_home_menu, parent, false);

            holder = new ViewHolder();

            holder.iconImageView = (ImageView) convertView.findViewById(R.id.left_picture_image_view);

            convertView.setTag(holder);
        } else {
            // A reused row already holds its ViewHolder from the inflate branch.
            holder = (ViewHolder) convertView.getTag();
        }

        // The bean is read again on every bind, so a recycled row always shows the icon of its
        // current position.
        EventSessionGroupBean eventSessionGroupBean = eventSessionGroupBeen.get(position);

        //load imagem
        APIClient.loadImage(holder.iconImageView, eventSessionGroupBean.getIconUrl(), R.mipmap.ic_launcher, mContext);

        return convertView;
    }

    private class ViewHolder {
        ImageView iconImageView;
    }
}
