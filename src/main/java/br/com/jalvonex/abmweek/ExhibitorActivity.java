/*
 * Shows one exhibitor's details from an Exhibitor object passed as a serializable extra under
 * EXHIBITOR_ID. onCreate binds the views, loads the icon and banner images, fills the text fields,
 * and registers the activity as the click listener for the site, phone and address rows. onClick
 * turns the tapped row into an Intent: a browser view for the site, a call or dial for the phone,
 * or a map search for the address, and then starts it.
 */
package br.com.jalvonex.abmweek;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalvonex.Bean.Exhibitor;
import br.com.jalvonex.platform.APIClient;

public class ExhibitorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; callers must put the Exhibitor under this key before launching.
     */
    public static String EXHIBITOR_ID = "EXHIBITOR_ID";
    private ImageView bannerImageView, iconImageView;
    private TextView txtLocalEvento, txtSite, txtTelefone, txtEndereco, txtCategoria;
    private Exhibitor mExhibitor;
    private LinearLayout linearSite, linearPhone, linearEndereco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor);

        mExhibitor = (Exhibitor) getIntent().getSerializableExtra(EXHIBITOR_ID);
        setTitle(mExhibitor.name);

        iconImageView = (ImageView) findViewById(R.id.left_picture_image_view);
        bannerImageView = (ImageView) findViewById(R.id.img_banner);
        txtLocalEvento = (TextView) findViewById(R.id.txtLocalEvento);
        txtSite = (TextView) findViewById(R.id.txtSite);
        txtTelefone = (TextView) findViewById(R.id.txtTelefone);
        txtEndereco = (TextView) findViewById(R.id.txtEndereco);
        txtCategoria = (TextView) findViewById(R.id.txtCategoria);
        linearSite = (LinearLayout) findViewById(R.id.linearSite);
        linearPhone = (LinearLayout) findViewById(R.id.linearPhone);
        linearEndereco = (LinearLayout) findViewById(R.id.linearEndereco);

        // Both images are loaded with 0 as the resource argument and the application context,
        // unlike the event detail screen, which passes a drawable id.
        APIClient.loadImage(iconImageView, mExhibitor.iconURL, 0, getApplicationContext());
        APIClient.loadImage(bannerImageView, mExhibitor.bannerURL, 0, getApplicationContext());
        txtCategoria.setText(mExhibitor.category);
        txtLocalEvento.setText(mExhibitor.standInfo);
        txtSite.setText(mExhibitor.siteURL);
        txtTelefone.setText(mExhibitor.phone1);
        txtEndereco.setText(mExhibitor.address);

        // These three rows are the only ones given this listener, and onClick switches on exactly
        // their ids.
        linearSite.setOnClickListener(this);
        linearPhone.setOnClickListener(this);
        linearEndereco.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch(v.getId()){
            case R.id.linearSite:
                String url = mExhibitor.siteURL;
                i = new Intent(Intent.ACTION_VIEW);
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                i.setData(Uri.parse(url));
                break;
            case R.id.linearPhone:
                // ACTION_CALL places the call to phone1 directly, which needs the CALL_PHONE
                // permission; without it the dialer opens with the number instead.
                boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                i = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + mExhibitor.phone1));
                break;
            case  R.id.linearEndereco:
                // Uri.encode escapes the address so it forms a single q parameter, e.g. "Rua A,
                // 10" becomes "Rua%20A%2C%2010".
                String map = "http://maps.google.co.in/maps?q=" + Uri.encode(mExhibitor.address);
                i = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(map));
                break;
        }
        // One startActivity call serves all three rows, using the Intent built by the matching
        // case.
        startActivity(i);
    }
}
