/*
 * Base screen for the app's activities: it locks portrait orientation, colours the action bar, and
 * shows a loading dialog held in a static field. Because the field is static, closeMessage can be
 * called without an activity instance and closes the most recently shown dialog.
 */
package br.com.jalvonex.abmweek;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

    /**
     * Shared by all activities, and only the most recently shown dialog is tracked.
     */
    private static ProgressDialog pd;
    private static AlertDialog alertProgress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar bar = getSupportActionBar();
        // The action bar is given a fixed dark blue colour parsed from a hex string.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#034478")));

    }

    public void showProgress() {

        // Indeterminate dialog with no title; ProgressDialog.show already displays it.
        pd = ProgressDialog.show(this, null, "Aguarde carregando...", true);
        pd.show();

    }

    /**
     * Does nothing when no dialog is showing. Exceptions from dismissing are printed and
     * swallowed. The dialogs are let go, so that they keep no finished screen.
     */
    public static void closeMessage() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            pd = null;

            if (alertProgress != null) {
                alertProgress.dismiss();
                alertProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
