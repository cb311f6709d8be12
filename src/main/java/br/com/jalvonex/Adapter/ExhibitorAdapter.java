/*
 * Groups exhibitors by category into sections and lays them out for a RecyclerView. Each section
 * gets a header row followed by rows that show two exhibitor pictures side by side. The
 * constructor builds the parallel lists sectionTitles and sectionItems in first-seen category
 * order. getItemCount, isHeader and onBindViewHolder all map positions with the same rule: one
 * header plus ceil(size/2) item rows per section. Picture taps are reported with the exhibitor's
 * index in the constructor's input list.
 */
package br.com.jalvonex.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalvonex.Bean.Exhibitor;
import br.com.jalvonex.abmweek.R;
import br.com.jalvonex.platform.APIClient;

import java.util.ArrayList;

public class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_ITEM = 1;

    /**
     * Row height in pixels: half the screen width, applied to every item row.
     */
    int reqHeight = -1;
    private Context mContext;
    /**
     * sectionTitles.get(i) names the section whose exhibitors are in sectionItems.get(i). Both
     * lists grow together only through addCategory, and no section is ever empty.
     */
    private ArrayList<String> sectionTitles;
    private ArrayList<ArrayList<Exhibitor>> sectionItems;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ExhibitorAdapter(Context context, ArrayList<Exhibitor> exhibitors) {
        mContext = context;

        sectionTitles = new ArrayList<>();
        sectionItems = new ArrayList<>();

        int index;
        // Example: categories A, B, A give section A with two exhibitors and section B with one,
        // in that order, each kept in input order.
        for (Exhibitor exhibitor : exhibitors) {
            index = getCategoryIndex(exhibitor.getCategory());
            if (index < 0) {
                index = addCategory(exhibitor.getCategory());
            }

            sectionItems.get(index).add(exhibitor);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager display = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display.getDefaultDisplay().getMetrics(metrics);
        reqHeight = metrics.widthPixels / 2;
    }

    /**
     * Linear search using equals. Returns -1 when the category has no section yet; a null category
     * throws NullPointerException.
     */
    public int getCategoryIndex(String category) {
        for (int i = 0; i < sectionTitles.size(); i++) {
            if (category.equals(sectionTitles.get(i))) {
                return i;
            }
        }

        return -1;
    }

    public int addCategory(String category) {
        sectionTitles.add(category);
        sectionItems.add(new ArrayList<Exhibitor>());
        return sectionItems.size() - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(layoutInflater.inflate(R.layout.grid_header, parent, false));
            default:
                return new ItemViewHolder(layoutInflater.inflate(R.layout.cell_exhibitors, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Resets the recycled holder first, so an item row shows both frames again before this
        // bind hides a missing one.
        holder.clearData();

        int sectionIndex = 0;
        int sectionPosition = position;
        boolean run = true;
        int groupCount = 0;
        // Subtracts each section's header and item rows until the position falls inside a section.
        // Example with section sizes 3 and 2 (2 and 1 item rows): position 4 exceeds 2, becomes
        // 4-3=1 in section 1, and stops there. sectionPosition 0 is the header; 1 and up are item
        // rows.
        while (run) {
            groupCount = (int)Math.ceil(sectionItems.get(sectionIndex).size() / 2.0);

            if (sectionPosition > groupCount) {
                sectionPosition -= (groupCount + 1);
                sectionIndex++;
            } else {
                run = false;
            }
        }

        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                headerViewHolder.textView.setText(sectionTitles.get(sectionIndex));
                break;
            case VIEW_TYPE_ITEM:
                // Item rows start at sectionPosition 1, so row is zero-based within the section.
                // The left exhibitor is row*2 and the right one row*2+1.
                int row = sectionPosition - 1;
                Log.d("ExhibitorAdapter", "onBindViewHolder: Binding for section " + Integer.toString(sectionIndex) + " and row " + Integer.toString(row));
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                // Index of the row's left exhibitor in the input list, which is grouped by category.
                int exhibitorIndex = row * 2;
                // Adds the sizes of the earlier sections. Continuing the example, position 4 gives
                // row 0 and index 0+3=3, and its right neighbour 4.
                for (int i = 0; i < sectionIndex; i++) {
                    exhibitorIndex += sectionItems.get(i).size();
                }

                // In a section with an odd count, the last row has no right exhibitor: get throws,
                // and the catch hides that frame while keeping its space. Example: section size 3,
                // position 2 is row 1, left index 2, and right index 3 is missing.
                try {
                    Exhibitor exhibitor = sectionItems.get(sectionIndex).get((row * 2));
                    itemViewHolder.leftWatermarkImageView.setVisibility(View.GONE);
                    APIClient.loadImage(itemViewHolder.leftPictureImageView, exhibitor.getIconURL(), R.mipmap.ic_launcher, mContext);
                    setOnClick(itemViewHolder.leftPictureImageView, exhibitorIndex);
                } catch (Exception e) {
                    itemViewHolder.leftFrameLayout.setVisibility(View.INVISIBLE);
                }

                try {
                    Exhibitor exhibitor = sectionItems.get(sectionIndex).get((row * 2) + 1);
                    itemViewHolder.rightWatermarkImageView.setVisibility(View.GONE);
                    APIClient.loadImage(itemViewHolder.rightPictureImageView, exhibitor.getIconURL(), R.mipmap.ic_launcher, mContext);
                    setOnClick(itemViewHolder.rightPictureImageView, exhibitorIndex + 1);
                } catch (Exception e) {
                    itemViewHolder.rightFrameLayout.setVisibility(View.INVISIBLE);
                }
            default:
        }
    }

    /**
     * Only one listener is kept; a later call replaces it. With none set, taps do nothing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A tap on the picture reports the exhibitor's index in the input list.
     */
    private void setOnClick(View pictureView, final int exhibitorIndex) {
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // No parent AdapterView exists here, so null is passed, and the index serves
                    // as both position and id.
                    mOnItemClickListener.onItemClick(null, v, exhibitorIndex, exhibitorIndex);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Headers report -1 as their id; item rows use their adapter position.
        return isHeader(position) ? -1 : position;
    }

    @Override
    public int getItemCount() {
        // One row for each section header, plus ceil(size/2) rows per section: sizes 3 and 2 give
        // 2 + 2 + 1 = 5.
        int itemCount = sectionTitles.size();

        for (ArrayList<Exhibitor> section : sectionItems) {
            itemCount += (int)Math.ceil(section.size() / 2.0);
        }

        return itemCount;
    }

    /**
     * With sizes 3 and 2, headers sit at 0 and 3. Positions past the last row return false.
     */
    public boolean isHeader(int position) {
        int sectionStart = 0;
        for (ArrayList<Exhibitor> section : sectionItems) {
            int groupCount = (int)Math.ceil(section.size() / 2.0);

            // Each section takes one header row plus its item rows
            if (position < sectionStart + groupCount + 1) {
                return position == sectionStart;
            }
            sectionStart += groupCount + 1;
        }

        return false;
    }

    public boolean isItem(int position) {
        return !isHeader(position);
    }

    /**
     * Base holder whose clearData does nothing; the subclasses reset their own views before each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void clearData() {}
    }

    public class ItemViewHolder extends ViewHolder {
        FrameLayout leftFrameLayout, rightFrameLayout;
        ImageView leftPictureImageView, rightPictureImageView;
        ImageView leftWatermarkImageView, rightWatermarkImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            leftFrameLayout = (FrameLayout)itemView.findViewById(R.id.left_frame_layout);
            rightFrameLayout = (FrameLayout)itemView.findViewById(R.id.right_frame_layout);

            leftPictureImageView = (ImageView)itemView.findViewById(R.id.left_picture_image_view);
            rightPictureImageView = (ImageView)itemView.findViewById(R.id.right_picture_image_view);

            leftWatermarkImageView = (ImageView)itemView.findViewById(R.id.left_watermark_image_view);
            rightWatermarkImageView = (ImageView)itemView.findViewById(R.id.right_watermark_image_view);

            // Works because a view inflated with a parent carries layout params; every item row
            // gets the constructor's fixed height.
            itemView.getLayoutParams().height = reqHeight;
        }

        @Override
        public void clearData() {
            // Shows both frames again, since an earlier bind may have hidden one, and drops the
            // old pictures.
            leftFrameLayout.setVisibility(View.VISIBLE);
            rightFrameLayout.setVisibility(View.VISIBLE);

            leftPictureImageView.setImageBitmap(null);
            rightPictureImageView.setImageBitmap(null);

            leftWatermarkImageView.setImageBitmap(null);
            rightWatermarkImageView.setImageBitmap(null);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.text);
        }

        @Override
        public void clearData() {
            textView.setText(null);
        }
    }
}
