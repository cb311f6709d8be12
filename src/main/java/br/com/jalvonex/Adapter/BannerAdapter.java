/*
 * Feeds a pager one BannerFragment per entry of listaBanner. FragmentStatePagerAdapter may destroy
 * these fragments and later rebuild them through getItem as pages leave and come back.
 */
package br.com.jalvonex.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.jalvonex.Fragments.BannerFragment;

import java.util.ArrayList;

public class BannerAdapter extends FragmentStatePagerAdapter {

    ArrayList<Integer> listaBanner;

    public BannerAdapter(FragmentManager fm, ArrayList<Integer> listaBanner) {
        super(fm);
        this.listaBanner = listaBanner;
    }

    @Override
    public Fragment getItem(int position) {


        // A new fragment is built on every call. position must lie within 0..size-1 of
        // listaBanner, or get throws.
        BannerFragment bannerFragment = new BannerFragment();
        bannerFragment.setBanner(listaBanner.get(position));

        return bannerFragment;
    }

    @Override
    public int getCount() {
        return listaBanner.size();
    }
}
