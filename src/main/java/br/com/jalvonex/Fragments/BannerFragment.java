/*
 * Shows one drawable resource in an ImageView. The caller must call setBanner before the view is
 * created, because onCreateView applies imgBanner only once and the value lives only in a field.
 */
package br.com.jalvonex.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.jalvonex.abmweek.R;

/**
 * Fragment showing a single banner image.
 */
public class BannerFragment extends Fragment {

    /**
     * Drawable resource id; stays 0 when setBanner was never called.
     */
    private int imgBanner;
    ImageView mImageView;
    ViewGroup mViewGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_banner, container, false);
        mImageView = (ImageView) mViewGroup.findViewById(R.id.img_banner);

        setImage();

        return mViewGroup;
    }

    public void setBanner(int img) {
        imgBanner = img;
    }

    private void setImage() {
        mImageView.setImageResource(imgBanner);

    }
}
