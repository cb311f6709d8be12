/*
 * Shows the event floor plan in a single ImageView. onCreateView first sets the watermark
 * drawable. If the "floor_plan" preference holds a URL, Universal Image Loader then fetches it,
 * with the watermark as the loading image. newInstance stores the drawer position in the
 * arguments, and onAttach hands it back to MainActivity so the drawer marks this entry.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The event's floor plan, from the URL that the data load stored under "floor_plan".
 */
public class FloorPlanFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static FloorPlanFragment newInstance(int sectionNumber) {
        FloorPlanFragment fragment = new FloorPlanFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be an ImageView, or this cast fails.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_floor_plan, container, false);
        imageView.setImageResource(R.drawable.abm_marca_d_agua);

        // Read from the "preferences" file. With no URL saved, the watermark stays as the only
        // image.
        String floorPlanUrl = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("floor_plan", null);
        if (floorPlanUrl != null) {
            // Disk and memory caching as in the data load, so its preloaded copy is used.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.abm_marca_d_agua)
                    .build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // displayImage needs an initialized loader, so one with default settings is made when
            // nothing has set one up yet.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
            }
            imageLoader.displayImage(floorPlanUrl, imageView, options);
        }

        return imageView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The position comes from newInstance's arguments, and the host must be MainActivity for
        // the cast to hold.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
