/*
 * Feeds a list or grid of Media thumbnails, with the count and the items taken directly from the
 * list passed to the constructor. getView inflates a cell_gallery row only when no recycled view
 * is given and keeps its ImageView in a tagged holder. It then hands each position's thumbnail URL
 * to APIClient.loadImage.
 */
package br.com.jalvonex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.jalvonex.abmweek.R;
import br.com.jalvonex.platform.APIClient;
import br.com.jalvonex.platform.Media;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter{

    private static LayoutInflater inflater = null;
    private Context mContext = null;
    private ArrayList<Media> mMedias = new ArrayList<>();

    public GalleryAdapter(Context c, ArrayList<Media> mediaList){
        mContext = c;
        mMedias = mediaList;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mMedias.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the Media itself rather than Object, so callers can use it without a cast.
     */
    public Media getItem(int position){ return mMedias.get(position);}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);
            // Each new cell gets full width and a fixed height of 300 pixels; recycled cells keep
            // these params.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,300);
            convertView.setLayoutParams(params);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);

            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder set in the inflate branch, so the view
            // lookup is not repeated.
            holder = (ViewHolder) convertView.getTag();

        }

        Media media = mMedias.get(position);

        // The image is requested on every bind, recycled cells included, so the cell shows the
        // thumbnail for its current position.
        APIClient.loadImage(holder.imageView, media.getThumbnailURL(), 0, mContext);
        return convertView;
    }

    static class ViewHolder{
        ImageView imageView;
    }
}
