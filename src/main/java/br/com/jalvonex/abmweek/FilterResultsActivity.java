/*
 * Shows the schedule filtered by up to four lists (categories, session groups, knowledge areas and
 * themes) in a ProgramacaoFragment that fills the content view. startForResult packs the lists as
 * serializable extras and starts this screen for a result. onCreate unpacks them into the
 * fragment. The home menu action returns RESULT_OK so the filter steps beneath also close; up and
 * back finish without setting a result.
 */
package br.com.jalvonex.abmweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Fragments.ProgramacaoFragment;

import java.util.ArrayList;

/**
 * The schedule narrowed by the filter steps' selections. The home action closes it and every filter
 * step under it.
 */
public class FilterResultsActivity extends BaseActivity {

    /**
     * The request code that FilterActivity.onActivityResult answers.
     */
    private static final int REQUEST_SELECT_FILTERS = 9999;
    /**
     * Extra keys, shared by startForResult and onCreate; they must match for the lists to arrive.
     */
    private static final String ARG_CATEGORIES = "ARG_CATEGORIES";
    private static final String ARG_EVENT_SESSION_GROUPS = "ARG_EVENT_SESSION_GROUPS";
    private static final String ARG_KNOWLEDGE_AREAS = "ARG_KNOWLEDGE_AREAS";
    private static final String ARG_THEMES = "ARG_THEMES";

    /**
     * A null list sets no condition on its field.
     */
    public static void startForResult(@NonNull final Activity activity,
                                      @Nullable final ArrayList<String> categories,
                                      @Nullable final ArrayList<EventSessionGroupBean> eventSessionGroupBeen,
                                      @Nullable final ArrayList<String> knowledgeAreas,
                                      @Nullable final ArrayList<String> themes) {
        final Intent starter = new Intent(activity, FilterResultsActivity.class);

        // putExtra with a null list still stores the key, and getSerializableExtra then returns
        // null for it.
        starter.putExtra(ARG_CATEGORIES, categories);
        starter.putExtra(ARG_EVENT_SESSION_GROUPS, eventSessionGroupBeen);
        starter.putExtra(ARG_KNOWLEDGE_AREAS, knowledgeAreas);
        starter.putExtra(ARG_THEMES, themes);

        activity.startActivityForResult(starter, REQUEST_SELECT_FILTERS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start. After recreation the fragment manager restores the fragment with
        // its arguments, and building another would replace it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Unchecked casts that hold because startForResult put each extra as an ArrayList.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ProgramacaoFragment.newInstance(
                            (ArrayList<String>) intent.getSerializableExtra(ARG_CATEGORIES),
                            (ArrayList<EventSessionGroupBean>) intent.getSerializableExtra(ARG_EVENT_SESSION_GROUPS),
                            (ArrayList<String>) intent.getSerializableExtra(ARG_KNOWLEDGE_AREAS),
                            (ArrayList<String>) intent.getSerializableExtra(ARG_THEMES)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves the result unset, unlike action_home below.
                onBackPressed();
                break;

            // RESULT_OK makes each FilterActivity under this screen finish as well.
            case R.id.action_home:
                setResult(RESULT_OK);
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, with no result set, the same as up.
        finish();
    }
}
