/*
 * Builds one ContentProgramacaoFragment per tab title, and takes the tab count and page titles
 * from the same list. The constructor that was used decides what every page is built from: filter
 * options, an event session group or the favorite int, each together with the same optional query.
 * As a FragmentStatePagerAdapter it may call getItem again for a page whose fragment was
 * destroyed, so each page must be rebuildable from these fields alone.
 */
package br.com.jalvonex.Adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Fragments.ContentProgramacaoFragment;
import br.com.jalvonex.Fragments.ProgramacaoFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> tabtitles = new ArrayList<>();
    /**
     * Defaults to 0 and is set only by the first constructor; getItem uses it only when neither
     * filter options nor a group is set.
     */
    private int favorite = 0;
    @Nullable
    private String query = null;

    private EventSessionGroupBean eventSessionGroupBean;

    private ProgramacaoFragment.FilterOptions filterOptions;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> titles, int favorite, @Nullable String query) {
        super(fm);
        tabtitles = titles;
        this.favorite = favorite;
        this.query = query;
    }

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> titles, EventSessionGroupBean eventSessionGroupBean, @Nullable String query) {
        super(fm);
        tabtitles = titles;
        this.eventSessionGroupBean = eventSessionGroupBean;
        this.query = query;
    }

    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> titles, ProgramacaoFragment.FilterOptions filterOptions, @Nullable String query) {
        super(fm);
        tabtitles = titles;
        this.filterOptions = filterOptions;
        this.query = query;
    }

    @Override
    public int getCount() {
        return tabtitles.size();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // Filter options win over a group, and a group wins over favorite. Passing null to the
        // second or third constructor falls through to the favorite branch with 0.
        if (filterOptions != null) {

            fragment = ContentProgramacaoFragment.newInstance(filterOptions, tabtitles.get(position), query);

        } else if (eventSessionGroupBean != null) {

            fragment = ContentProgramacaoFragment.newInstance(eventSessionGroupBean, tabtitles.get(position), query);

        } else {

            fragment = ContentProgramacaoFragment.newInstance(favorite, tabtitles.get(position), query);

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the same string that getItem hands to the page's fragment.
        return tabtitles.get(position);
    }
}
