/*
 * Shows the details of one event, passed in the launching Intent as a serialized EventoBean under
 * the key "evento". onCreate chooses between two sets of rows by the event's group id. Plenary and
 * panel events get name, date and time, place and speaker rows, a sponsor image row and the about
 * text. Other events get speaker, theme, room and type/date rows, with the file link field shown
 * as HTML. Each prepare method inflates one detached row, fills it from mEvento and returns it,
 * and a loop method adds the rows to a container in switch order. mEvento must be assigned before
 * any of these builders run.
 */
package br.com.jalvonex.abmweek;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.platform.APIClient;

public class DetalheProgramacaoActivity extends BaseActivity {
    /**
     * Event shown by this screen; every row builder reads from it, so it is assigned in onCreate
     * before any of them is called.
     */
    private EventoBean mEvento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_programacao);

        mEvento = (EventoBean) getIntent().getSerializableExtra("evento");
        setTitle(mEvento.getJobTitle());

        TextView aboutTextView = (TextView) findViewById(R.id.activity_detalhe_programacao_about_text_view);
        // Only these two EventConfig session groups get the custom rows and the sponsor image; an
        // event in any other group gets the theme, room and type rows instead.
        if (mEvento.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId()
                || mEvento.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            prepareCustomInfoViews((ViewGroup) findViewById(R.id.activity_detalhe_programacao_info_container_linear_layout));
            prepareCustomFinishingInfoViews((ViewGroup)findViewById(R.id.activity_detalhe_programacao_finishing_info_container_linear_layout));

            // Text is set only when the about field is non-null and not blank, so whitespace-only
            // content leaves the layout's own text in place; Html.fromHtml renders any markup in
            // it.
            if (mEvento.getAbout() != null && !mEvento.getAbout().trim().isEmpty()) {
                aboutTextView.setText(Html.fromHtml(mEvento.getAbout()));
            }
        } else {
            prepareInfoViews((ViewGroup) findViewById(R.id.activity_detalhe_programacao_info_container_linear_layout));

            // For the other groups the same about text view is reused to show the file link field,
            // rendered as HTML.
            if (mEvento.getFileLink() != null && !mEvento.getFileLink().trim().isEmpty()) {
                aboutTextView.setText(Html.fromHtml(mEvento.getFileLink()));
            }
        }
    }

    private void prepareCustomInfoViews(@NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        boolean keepGoing = true;
        int index = 0;

        // The index walks 0, 1, 2 and so on, calling one builder per case; the first index with no
        // case (4 here) sets containerView to null and stops the loop, so a new row needs a new
        // case before default, and rows appear in case order.
        while (keepGoing) {
            View containerView;

            switch (index) {
                case 0:
                    containerView = prepareName(layoutInflater, parent);
                    break;
                case 1:
                    containerView = prepareDateAndTime(layoutInflater, parent);
                    break;
                case 2:
                    containerView = preparePlace(layoutInflater, parent);
                    break;
                case 3:
                    containerView = preparePalestrante(layoutInflater, parent);
                    break;
                default:
                    containerView = null;
                    keepGoing = false;
            }

            // The null check skips the terminating index, which produces no row.
            if (containerView != null) {
                parent.addView(containerView);
            }

            index++;
        }
    }

    private View prepareName(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // Inflating with attachToRoot false gives the row layout params from parent without adding
        // it; the loop adds it later, and attaching it here as well would make that addView fail
        // because the view would already have a parent.
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.nome);
        valueTextView.setText(mEvento.getJobTitle());

        return containerView;
    }

    private View prepareDateAndTime(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.data_and_time);
        // The data_and_time_value format string receives the date as its first argument and the
        // hour as its second.
        valueTextView.setText(getString(R.string.data_and_time_value, mEvento.getDate(), mEvento.getHour()));

        return containerView;
    }

    private View preparePlace(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.place);
        valueTextView.setText(mEvento.getRoom());

        return containerView;
    }

    private void prepareCustomFinishingInfoViews(@NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        boolean keepGoing = true;
        int index = 0;

        // Same loop pattern as prepareCustomInfoViews but with only case 0, so exactly one sponsor
        // row is added.
        while (keepGoing) {
            View containerView;

            switch (index) {
                case 0:
                    containerView = prepareSponsor(layoutInflater, parent);
                    break;
                default:
                    containerView = null;
                    keepGoing = false;
            }

            if (containerView != null) {
                parent.addView(containerView);
            }

            index++;
        }
    }

    private View prepareSponsor(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_3, parent, false);
        ImageView sponsorImageView = (ImageView) containerView.findViewById(R.id.image_1);

        // The event's icon URL is handed to APIClient.loadImage together with the abm_marca_d_agua
        // drawable id and this activity as context.
        APIClient.loadImage(sponsorImageView, mEvento.getIconUrl(), R.drawable.abm_marca_d_agua, this);

        return containerView;
    }

    private void prepareInfoViews(@NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        boolean keepGoing = true;
        int index = 0;

        // Rows for non-plenary events come out in this order: speaker, theme, room, then type and
        // date together in a single row.
        while (keepGoing) {
            View containerView;

            switch (index) {
                case 0:
                    containerView = preparePalestrante(layoutInflater, parent);
                    break;
                case 1:
                    containerView = prepareTheme(layoutInflater, parent);
                    break;
                case 2:
                    containerView = prepareRoom(layoutInflater, parent);
                    break;
                case 3:
                    containerView = prepareTypeAndDate(layoutInflater, parent);
                    break;
                default:
                    containerView = null;
                    keepGoing = false;
            }

            if (containerView != null) {
                parent.addView(containerView);
            }

            index++;
        }
    }

    /**
     * Shared by both row sets: it is case 3 in the custom set and case 0 in the default set.
     */
    private View preparePalestrante(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.palestrante);
        valueTextView.setText(mEvento.getAuthor());

        return containerView;
    }

    private View prepareTheme(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.tema);
        // The theme is trimmed so leading or trailing whitespace is not shown.
        valueTextView.setText(mEvento.getTheme().trim());

        return containerView;
    }

    private View prepareRoom(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_1, parent, false);
        TextView labelTextView = (TextView) containerView.findViewById(R.id.text_1),
                valueTextView = (TextView) containerView.findViewById(R.id.text_2);

        labelTextView.setText(R.string.sala);
        valueTextView.setText(mEvento.getRoom());

        return containerView;
    }

    private View prepareTypeAndDate(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // This layout holds two label/value pairs (text_1 to text_4), which is why type and date
        // share one row.
        View containerView = layoutInflater.inflate(R.layout.item_detalhe_programacao_2, parent, false);
        TextView label1TextView = (TextView) containerView.findViewById(R.id.text_1),
                value1TextView = (TextView) containerView.findViewById(R.id.text_2),
                label2TextView = (TextView) containerView.findViewById(R.id.text_3),
                value2TextView = (TextView) containerView.findViewById(R.id.text_4);

        label1TextView.setText(R.string.tipo);
        value1TextView.setText(mEvento.getType());

        label2TextView.setText(R.string.data);
        value2TextView.setText(mEvento.getDate());

        return containerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so both exits behave the same; true is returned
        // for every item, so each one counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Closing the activity returns to the screen below it in the back stack.
        finish();
    }
}
