/*
 * Shows one news item: title, date, author, HTML-rendered description and a link that opens in a
 * viewer. newInstance packs the bean under EXTRA_NOTICIA, and onCreate reads it back, so this
 * screen expects to be started that way. The up button and back both just finish.
 */
package br.com.jalvonex.abmweek;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.jalvonex.Bean.NoticiaBean;

public class DetalheNoticiaActivity extends BaseActivity {

    private static final String EXTRA_NOTICIA = "noticia";

    public static void newInstance(NoticiaBean noticia, Activity activity) {
        Intent intent = new Intent(activity, DetalheNoticiaActivity.class);
        intent.putExtra(EXTRA_NOTICIA, noticia);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_noticia);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.noticias);

        // Present only when the activity was started through newInstance.
        final NoticiaBean noticia = (NoticiaBean) getIntent().getSerializableExtra(EXTRA_NOTICIA);

        ((TextView) findViewById(R.id.noticia_title_text_view)).setText(noticia.getTitle());
        ((TextView) findViewById(R.id.noticia_date_text_view)).setText(noticia.getPubDate());
        ((TextView) findViewById(R.id.noticia_author_text_view)).setText(noticia.getAuthor());
        // Html.fromHtml turns the description's markup into styled text. A null description leaves
        // the view with its layout text.
        if (noticia.getDescription() != null) {
            ((TextView) findViewById(R.id.noticia_description_text_view)).setText(Html.fromHtml(noticia.getDescription()));
        }

        TextView linkTextView = (TextView) findViewById(R.id.noticia_link_text_view);
        linkTextView.setText(noticia.getLink());
        linkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the final bean captured in onCreate, so the click opens the link shown
                // above it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(noticia.getLink())));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, so none reaches the superclass handler.
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
