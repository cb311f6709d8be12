/*
 * Builds the home screen: a ViewPager of three banner drawables served by BannerAdapter, plus four
 * shortcut views. The schedules shortcut opens FilterActivity directly, while the plenaries,
 * panels and sponsors shortcuts call the HomeFragmentListener, which must be set with
 * setHomeFragmentListener before any of them is tapped. prepareHome loads the session groups and
 * drops three of them from the loaded list.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalvonex.Adapter.BannerAdapter;
import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.abmweek.FilterActivity;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;

import java.util.ArrayList;

/**
 * Home screen with the banners and the shortcut menu.
 */
public class HomeFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    ViewPager mBannersViewPager;
    /**
     * Stays null until setHomeFragmentListener is called; three click handlers use it without a
     * null check.
     */
    HomeFragmentListener mListener;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ArrayList<Integer> listaBanner = new ArrayList<>();
        listaBanner.add(R.drawable.ic_banner_1);
        listaBanner.add(R.drawable.ic_banner_2);
        listaBanner.add(R.drawable.ic_banner_3);

        // The banner pages live inside this fragment, so they are managed by its child fragment
        // manager.
        BannerAdapter bannerAdapter = new BannerAdapter(getChildFragmentManager(), listaBanner);
        mBannersViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mBannersViewPager.setAdapter(bannerAdapter);

        View schedulesFilterView = view.findViewById(R.id.fragment_home_schedule_image_view);
        View plenariesFilterView = view.findViewById(R.id.fragment_home_plenaries_image_view);
        View panelsFilterView = view.findViewById(R.id.fragment_home_panels_image_view);
        View sponsorsFilterView = view.findViewById(R.id.fragment_home_sponsors_image_view);
        prepareHome();

        schedulesFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterActivity.startForResult(getActivity(), null);
            }
        });

        plenariesFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands a predefined group from EventConfig to the listener, so the host decides
                // how to show that group's sessions.
                mListener.onSelectHomeMenuItem(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN);
            }
        });

        panelsFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelectHomeMenuItem(EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN);
            }
        });

        sponsorsFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onShowSponsors();
            }
        });

        return view;
    }

    private void prepareHome() {

        ArrayList<EventSessionGroupBean> eventSessionGroupBeen = EventSessionGroupBean.getEventSessionGroupBeen();

        // drop groups 14, 15 and 16 from the loaded list
        for (int i = 0; i < eventSessionGroupBeen.size(); i++) {

            EventSessionGroupBean eventSessionGroupBean = eventSessionGroupBeen.get(i);
            if (eventSessionGroupBean.getGroupId() == 14
                    || eventSessionGroupBean.getGroupId() == 15
                    || eventSessionGroupBean.getGroupId() == 16) {
                // remove shifts later elements down one place, so i-- makes the loop check the
                // same index again; with group ids [13, 14, 15, 17], removing 14 at index 1 moves
                // 15 there, and the next pass checks 15 instead of skipping to 17.
                eventSessionGroupBeen.remove(eventSessionGroupBean);
                i--;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Same contract as the other sections: the host must be MainActivity and the arguments
        // must come from newInstance, or the cast or getInt fails.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments()
                .getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Set HomeFragmentListener object
     */
    public void setHomeFragmentListener(HomeFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the host so the home menu can ask it to switch content; the fragment keeps
     * only the reference passed to setHomeFragmentListener.
     */
    public interface HomeFragmentListener {
        /**
         * Called when the sponsors item is selected
         */
        void onShowSponsors();

        /**
         * Called when a session group item is selected
         */
        void onSelectHomeMenuItem(EventSessionGroupBean eventSessionGroupBean);
    }
}
