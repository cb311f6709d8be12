/*
 * Shows the gallery's media in a grid and opens a tapped item's content URL with an ACTION_VIEW
 * intent. When cached server data exists, onCreateView asks ApplicationManager to load the
 * gallery. The callback joins galleryImages and then galleryVideos into mMedias and sets the
 * adapter on that list. Grid positions therefore index mMedias directly. onAttach reports the
 * section number to MainActivity.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import br.com.jalvonex.Adapter.GalleryAdapter;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.abmweek.ApplicationManager;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;
import br.com.jalvonex.platform.Media;
import br.com.jalvonex.platform.PlatformUtils.PlatformSimpleCallback;

import java.util.ArrayList;

/**
 * Thumbnails of the gallery's images, then its videos; a tap opens the item's content.
 */
public class GalleryFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private GridView mGridView;
    /**
     * Replaced, not changed in place, by the load callback. The adapter gets this same list, which
     * keeps click positions and items aligned.
     */
    private ArrayList<Media> mMedias = new ArrayList<>();

    public static GalleryFragment newInstance(int sectionNumber) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGridView = (GridView) inflater.inflate(R.layout.fragment_gallery, container, false);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mMedias, so an image's position comes before every video's.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMedias.get(position).getContent_url())));
            }
        });

        // The gallery is parsed from the cached data, which exists only after a load from the server.
        if (PreferencesHelper.getSaveJson(getActivity()) != null) {
            ApplicationManager.shared().loadGalleryData(new PlatformSimpleCallback() {
                @Override
                public void onCompleted(Exception e) {
                    // The callback can arrive after the fragment is detached. With no activity
                    // there is no context for the adapter, so it stops.
                    if (getActivity() == null) {
                        return;
                    }
                    // Copying into a new list before adding the videos leaves ApplicationManager's
                    // static images list unchanged.
                    mMedias = new ArrayList<>(ApplicationManager.galleryImages);
                    mMedias.addAll(ApplicationManager.galleryVideos);
                    mGridView.setAdapter(new GalleryAdapter(getActivity(), mMedias));
                }
            });
        }

        return mGridView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
