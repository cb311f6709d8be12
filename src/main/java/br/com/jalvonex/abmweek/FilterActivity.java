/*
 * Runs a chained filter wizard over event data, where each instance of this activity offers one
 * step (categories, then session groups, then knowledge areas, then themes) as a checkable list
 * backed by FilterAdapter. The step is chosen by which selections arrived: the first selection
 * list still null is the one this screen offers, and its candidates come from the parent
 * EventSessionGroupBean narrowed by the earlier selections. Next commits the current checks, with
 * an empty choice meaning all, and starts a new FilterActivity carrying them. Done, or Next on the
 * themes step, opens FilterResultsActivity with whatever has been chosen so far. A RESULT_OK from
 * a child started with REQUEST_SELECT_FILTERS makes the parent finish with RESULT_OK too, so the
 * chain closes together.
 */
package br.com.jalvonex.abmweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.jalvonex.Adapter.FilterAdapter;
import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;

import java.util.ArrayList;

/**
 * Acts as FilterAdapter's listener, but this class overrides none of its methods, so all adapter
 * interaction shown here is driven from the activity side.
 */
public class FilterActivity extends BaseActivity implements FilterAdapter.OnAdapterInteractionListener{

    /**
     * Request code used when this activity starts the next copy of itself; onActivityResult reacts
     * to this code only.
     */
    private static final int REQUEST_SELECT_FILTERS = 9999;
    /**
     * The ARG_* keys serve as intent extras for the selections so far and as saved-state keys; the
     * plain list keys (ARG_CATEGORIES and the like) and ARG_THEME_SELECTED are written only to
     * saved state.
     */
    private static final String ARG_EVENT_SESSION_GROUP_BEAN = "ARG_EVENT_SESSION_GROUP_BEAN";
    private static final String ARG_CATEGORIES = "ARG_CATEGORIES";
    private static final String ARG_CATEGORIES_SELECTED = "ARG_CATEGORIES_SELECTED";
    private static final String ARG_EVENT_SESSION_GROUPS = "ARG_EVENT_SESSION_GROUPS";
    private static final String ARG_EVENT_SESSION_GROUPS_SELECTED = "ARG_EVENT_SESSION_GROUPS_SELECTED";
    private static final String ARG_KNOWLEDGE_AREA= "ARG_KNOWLEDGE_AREA";
    private static final String ARG_KNOWLEDGE_AREA_SELECTED= "ARG_KNOWLEDGE_AREA_SELECTED";
    private static final String ARG_THEME= "ARG_THEME";
    private static final String ARG_THEME_SELECTED= "ARG_THEME_SELECTED";

    /**
     * These four are assigned in prepareViews, called from onCreate before anything reads them.
     */
    @NonNull
    private RecyclerView mRecyclerView;
    @NonNull
    private CheckBox mToggleAllCheckBox;
    @NonNull
    private FilterAdapter mAdapter;
    @NonNull
    private LinearLayoutManager mLayoutManager;

    /**
     * A null list means not loaded yet and a null selection means not chosen yet;
     * prepareActivityState reads that difference to pick the step.
     */
    @Nullable
    private EventSessionGroupBean mEventSessionGroupBean = null;
    @Nullable
    private ArrayList<String> mCategories = null;
    @Nullable
    private ArrayList<String> mSelectedCategories = null;
    @Nullable
    private ArrayList<EventSessionGroupBean> mEventSessionGroupBeen = null;
    @Nullable
    private ArrayList<EventSessionGroupBean> mSelectedEventSessionGroupBeen = null;
    @Nullable
    private ArrayList<String> mKnowledgeAreas = null;
    @Nullable
    private ArrayList<String> mSelectedKnowledgeAreas = null;
    @Nullable
    private ArrayList<String> mThemes = null;
    @Nullable
    private ArrayList<String> mSelectedThemes = null;
    
    /**
     * Starts the categories step, since no selection is passed and mSelectedCategories stays null
     * in the new instance.
     */
    public static void startForResult(@NonNull final Activity activity,
                                      @Nullable final EventSessionGroupBean eventSessionGroupBean) {
        final Intent starter = new Intent(activity, FilterActivity.class);

        starter.putExtra(ARG_EVENT_SESSION_GROUP_BEAN, eventSessionGroupBean);

        activity.startActivityForResult(starter, REQUEST_SELECT_FILTERS);
    }

    /**
     * Passing only categories makes the new instance stop at the session-groups step, because that
     * is the first selection still missing.
     */
    public static void startForResult(@NonNull final Activity activity,
                                      @Nullable final EventSessionGroupBean eventSessionGroupBean,
                                      @NonNull final ArrayList<String> selectedCategories) {
        final Intent starter = new Intent(activity, FilterActivity.class);

        starter.putExtra(ARG_EVENT_SESSION_GROUP_BEAN, eventSessionGroupBean);
        starter.putExtra(ARG_CATEGORIES_SELECTED, selectedCategories);

        activity.startActivityForResult(starter, REQUEST_SELECT_FILTERS);
    }

    /**
     * With categories and session groups set, the new instance shows knowledge areas.
     */
    public static void startForResult(@NonNull final Activity activity,
                                      @Nullable final EventSessionGroupBean eventSessionGroupBean,
                                      @NonNull final ArrayList<String> selectedCategories,
                                      @NonNull final ArrayList<EventSessionGroupBean> selectedEventSessionGroupBeen) {
        final Intent starter = new Intent(activity, FilterActivity.class);

        starter.putExtra(ARG_EVENT_SESSION_GROUP_BEAN, eventSessionGroupBean);
        starter.putExtra(ARG_CATEGORIES_SELECTED, selectedCategories);
        starter.putExtra(ARG_EVENT_SESSION_GROUPS_SELECTED, selectedEventSessionGroupBeen);

        activity.startActivityForResult(starter, REQUEST_SELECT_FILTERS);
    }

    /**
     * With three selections set, the new instance shows themes; there is no overload carrying
     * themes, because the themes step hands off to FilterResultsActivity instead.
     */
    public static void startForResult(@NonNull final Activity activity,
                                      @Nullable final EventSessionGroupBean eventSessionGroupBean,
                                      @NonNull final ArrayList<String> selectedCategories,
                                      @NonNull final ArrayList<EventSessionGroupBean> selectedEventSessionGroupBeen,
                                      @NonNull final ArrayList<String> selectedKnowledgeAreas) {
        final Intent starter = new Intent(activity, FilterActivity.class);

        starter.putExtra(ARG_EVENT_SESSION_GROUP_BEAN, eventSessionGroupBean);
        starter.putExtra(ARG_CATEGORIES_SELECTED, selectedCategories);
        starter.putExtra(ARG_EVENT_SESSION_GROUPS_SELECTED, selectedEventSessionGroupBeen);
        starter.putExtra(ARG_KNOWLEDGE_AREA_SELECTED, selectedKnowledgeAreas);

        activity.startActivityForResult(starter, REQUEST_SELECT_FILTERS);
    }

    /**
     * Views must exist before prepareActivityState, because it ends in updateViews, which fills
     * mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        prepareViews();
        prepareActivityState(savedInstanceState);
    }

    /**
     * Saves every candidate list and selection so a recreated instance comes back at the same step
     * without reloading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList(ARG_CATEGORIES, mCategories);
        outState.putSerializable(ARG_EVENT_SESSION_GROUPS, mEventSessionGroupBeen);
        outState.putStringArrayList(ARG_KNOWLEDGE_AREA, mKnowledgeAreas);
        outState.putStringArrayList(ARG_THEME, mThemes);
        // For the step on screen the adapter's live checks are saved in place of the field, so
        // checks not yet committed by Next or Done survive recreation; earlier steps keep the
        // values received through the intent.
        if (mAdapter.isSelectingCategory()) {
            outState.putStringArrayList(ARG_CATEGORIES_SELECTED, mAdapter.getSelectedCategories());
        } else {
            outState.putStringArrayList(ARG_CATEGORIES_SELECTED, mSelectedCategories);
        }
        if (mAdapter.isSelectingSessionGroups()) {
            outState.putSerializable(ARG_EVENT_SESSION_GROUPS_SELECTED, mAdapter.getSelectedSessionGroups());
        } else {
            outState.putSerializable(ARG_EVENT_SESSION_GROUPS_SELECTED, mSelectedEventSessionGroupBeen);
        }

        if (mAdapter.isSelectingKnowledgeAreas()) {
            outState.putStringArrayList(ARG_KNOWLEDGE_AREA_SELECTED, mAdapter.getSelectedKnowledgeAreas());
        } else {
            outState.putStringArrayList(ARG_KNOWLEDGE_AREA_SELECTED, mSelectedKnowledgeAreas);
        }

        if (mAdapter.isSelectingThemes()) {
            outState.putStringArrayList(ARG_THEME_SELECTED, mAdapter.getSelectedThemes());
        } else {
            outState.putStringArrayList(ARG_THEME_SELECTED, mSelectedThemes);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        return true;
    }

    /**
     * Up acts like Back and returns to the previous step without a result, while action_home ends
     * this step with RESULT_OK, which unwinds the parent steps through onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
                setResult(RESULT_OK);
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Only RESULT_OK is passed on; if the child was cancelled, this step stays open so the user
     * can change its checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_FILTERS:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wires the toggle-all box, Done and Next to the shared state; the adapter gets this activity
     * as both context and listener.
     */
    private void prepareViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_filter_recycler_view);
        mToggleAllCheckBox = (CheckBox) findViewById(R.id.activity_filter_all_check_box);

        final Button doneButton = (Button) findViewById(R.id.activity_filter_done_button);
        final Button nextButton = (Button) findViewById(R.id.activity_filter_next_button);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new FilterAdapter(this, this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The listener also fires when proceed or showFilterResults tick the box in code, so that
        // tick re-runs setAllChecked(true) and shows every row checked.
        mToggleAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterResults();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
    }

    /**
     * Fresh starts take only the selections from the intent, while recreation also restores the
     * loaded lists, so the branch below can skip reloading.
     */
    private void prepareActivityState(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(ARG_EVENT_SESSION_GROUP_BEAN)) {
                mEventSessionGroupBean = (EventSessionGroupBean) getIntent()
                        .getSerializableExtra(ARG_EVENT_SESSION_GROUP_BEAN);
            }

            if (getIntent().hasExtra(ARG_CATEGORIES_SELECTED)) {
                mSelectedCategories = getIntent().getStringArrayListExtra(ARG_CATEGORIES_SELECTED);
            }

            if (getIntent().hasExtra(ARG_EVENT_SESSION_GROUPS_SELECTED)) {
                mSelectedEventSessionGroupBeen = (ArrayList<EventSessionGroupBean>) getIntent()
                        .getSerializableExtra(ARG_EVENT_SESSION_GROUPS_SELECTED);
            }

            if (getIntent().hasExtra(ARG_KNOWLEDGE_AREA_SELECTED)) {
                mSelectedKnowledgeAreas = getIntent().getStringArrayListExtra(ARG_KNOWLEDGE_AREA_SELECTED);
            }
        } else {
            // A missing key yields null here, which puts that list or selection back into the
            // not-yet-loaded or not-chosen state.
            mCategories = savedInstanceState.getStringArrayList(ARG_CATEGORIES);
            mEventSessionGroupBeen = (ArrayList<EventSessionGroupBean>) savedInstanceState
                    .getSerializable(ARG_EVENT_SESSION_GROUPS);
            mKnowledgeAreas = savedInstanceState.getStringArrayList(ARG_KNOWLEDGE_AREA);
            mThemes = savedInstanceState.getStringArrayList(ARG_THEME);

            mSelectedCategories = savedInstanceState.getStringArrayList(ARG_CATEGORIES_SELECTED);
            mSelectedEventSessionGroupBeen = (ArrayList<EventSessionGroupBean>) savedInstanceState
                    .getSerializable(ARG_EVENT_SESSION_GROUPS_SELECTED);
            mSelectedKnowledgeAreas = savedInstanceState.getStringArrayList(ARG_KNOWLEDGE_AREA_SELECTED);
            mSelectedThemes = savedInstanceState.getStringArrayList(ARG_THEME_SELECTED);
        }

        // The first filter step without a selection decides which list this screen shows
        if (mSelectedCategories == null) {
            if (mCategories == null) {
                loadCategories();
            } else {
                updateViews();
            }
        } else if (mSelectedEventSessionGroupBeen == null) {
            if (mEventSessionGroupBeen == null) {
                loadSessionGroups();
            } else {
                updateViews();
            }
        } else if (mSelectedKnowledgeAreas == null) {
            if (mKnowledgeAreas == null) {
                loadKnowledgeAreas();
            } else {
                updateViews();
            }
        } else if (mSelectedThemes == null) {
            if (mThemes == null) {
                loadThemes();
            } else {
                updateViews();
            }
        } else {
            // Only a recreated themes step gets here, its live checks saved as the selection
            updateViews();
        }
    }

    /**
     * Shows the first non-null list; each instance loads only one list, so this matches its step,
     * and if a loader returned null no data set is given and the title is left unchanged.
     */
    private void updateViews() {
        if (mCategories != null) {
            this.setTitle(getString(R.string.categories));
            mAdapter.setCategoriesDataSet(mCategories, mSelectedCategories, true);
        } else if (mEventSessionGroupBeen != null) {
            this.setTitle(getString(R.string.events));
            mAdapter.setSessionGroupsDataSet(mEventSessionGroupBeen, mSelectedEventSessionGroupBeen, true);
        } else if (mKnowledgeAreas != null) {
            this.setTitle(getString(R.string.knowledge_areas));
            mAdapter.setKnowledgeAreasDataSet(mKnowledgeAreas, mSelectedKnowledgeAreas, true);
        } else if (mThemes != null) {
            this.setTitle(getString(R.string.themes));
            mAdapter.setThemesDataSet(mThemes, mSelectedThemes, true);
        }
    }

    /**
     * Categories come from the parent group alone; each later loader also takes every selection
     * made before it, so each step narrows the previous one.
     */
    private void loadCategories() {
        mCategories = EventoBean.getCategories(mEventSessionGroupBean);

        updateViews();
    }

    /**
     * For example, with categories A and B chosen, only the session groups returned for A and B
     * are offered here.
     */
    private void loadSessionGroups() {
        mEventSessionGroupBeen = EventSessionGroupBean.getFilteredEventSessionGroupBeen(mEventSessionGroupBean,
                mSelectedCategories);

        updateViews();
    }

    private void loadKnowledgeAreas() {
        mKnowledgeAreas = EventoBean.getKnowledgeAreas(mEventSessionGroupBean, mSelectedCategories,
                mSelectedEventSessionGroupBeen);

        updateViews();
    }

    private void loadThemes() {
        mThemes = EventoBean.getThemes(mEventSessionGroupBean, mSelectedCategories,
                mSelectedEventSessionGroupBeen, mSelectedKnowledgeAreas);

        updateViews();
    }

    /**
     * Replaces the adapter data with every row checked or none; unchecking also clears this step's
     * stored selection, while checking leaves the field to be read from the adapter on Next or
     * Done.
     */
    private void setAllChecked(final boolean isChecked) {
        if (mAdapter.isSelectingCategory()) {
            // The full list itself is passed as the selection, so it is shared with the adapter
            // rather than copied.
            mAdapter.setCategoriesDataSet(mCategories, isChecked ? mCategories : null,
                    true);

            if (!isChecked) {
                mSelectedCategories = null;
            }
        } else if (mAdapter.isSelectingSessionGroups()) {
            mAdapter.setSessionGroupsDataSet(mEventSessionGroupBeen, isChecked ? mEventSessionGroupBeen : null,
                    true);

            if (!isChecked) {
                mSelectedEventSessionGroupBeen = null;
            }
        } else if (mAdapter.isSelectingKnowledgeAreas()) {
            mAdapter.setKnowledgeAreasDataSet(mKnowledgeAreas, isChecked ? mKnowledgeAreas : null,
                    true);

            if (!isChecked) {
                mSelectedKnowledgeAreas = null;
            }
        } else if (mAdapter.isSelectingThemes()) {
            mAdapter.setThemesDataSet(mThemes, isChecked ? mThemes : null,
                    true);

            if (!isChecked) {
                mSelectedThemes = null;
            }
        }
    }

    /**
     * Commits the step on screen and moves on; if its list is null or empty the step's branch is
     * skipped and nothing starts.
     */
    private void proceed() {
        if (mAdapter.isSelectingCategory() && mCategories != null && mCategories.size() > 0) {
            mSelectedCategories = mAdapter.getSelectedCategories();

            // No checks are treated as all: with categories [A, B] and nothing ticked, the
            // selection becomes [A, B] and the box shows checked.
            if (mSelectedCategories == null || mSelectedCategories.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                // A new list is built so the selection is not the same object as mCategories.
                mSelectedCategories = new ArrayList<>();
                mSelectedCategories.addAll(mCategories);
            }

            // The child finds categories set and session groups null, so it opens at session
            // groups.
            FilterActivity.startForResult(this, mEventSessionGroupBean, mSelectedCategories);
        } else if (mAdapter.isSelectingSessionGroups() && mEventSessionGroupBeen != null && mEventSessionGroupBeen.size() > 0) {
            mSelectedEventSessionGroupBeen = mAdapter.getSelectedSessionGroups();

            if (mSelectedEventSessionGroupBeen == null || mSelectedEventSessionGroupBeen.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedEventSessionGroupBeen = new ArrayList<>();
                mSelectedEventSessionGroupBeen.addAll(mEventSessionGroupBeen);
            }

            FilterActivity.startForResult(this, mEventSessionGroupBean, mSelectedCategories, mSelectedEventSessionGroupBeen);
        } else if (mAdapter.isSelectingKnowledgeAreas() && mKnowledgeAreas != null && mKnowledgeAreas.size() > 0) {
            mSelectedKnowledgeAreas = mAdapter.getSelectedKnowledgeAreas();

            if (mSelectedKnowledgeAreas == null || mSelectedKnowledgeAreas.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedKnowledgeAreas = new ArrayList<>();
                mSelectedKnowledgeAreas.addAll(mKnowledgeAreas);
            }

            FilterActivity.startForResult(this, mEventSessionGroupBean, mSelectedCategories, mSelectedEventSessionGroupBeen,
                    mSelectedKnowledgeAreas);
        } else if (mAdapter.isSelectingThemes() && mThemes != null && mThemes.size() > 0) {
            // Themes is the last step, so its committed selection goes straight to the results
            // screen.
            mSelectedThemes = mAdapter.getSelectedThemes();

            if (mSelectedThemes == null || mSelectedThemes.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedThemes = new ArrayList<>();
                mSelectedThemes.addAll(mThemes);
            }

            showFilterResults();
        }
    }

    /**
     * Commits the step on screen by the same rules as proceed, then shows results for everything
     * chosen so far.
     */
    private void showFilterResults() {
        if (mAdapter.isSelectingCategory() && mCategories != null && mCategories.size() > 0) {
            mSelectedCategories = mAdapter.getSelectedCategories();

            if (mSelectedCategories == null || mSelectedCategories.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedCategories = new ArrayList<>();
                mSelectedCategories.addAll(mCategories);
            }
        } else if (mAdapter.isSelectingSessionGroups() && mEventSessionGroupBeen != null && mEventSessionGroupBeen.size() > 0) {
            mSelectedEventSessionGroupBeen = mAdapter.getSelectedSessionGroups();

            if (mSelectedEventSessionGroupBeen == null || mSelectedEventSessionGroupBeen.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedEventSessionGroupBeen = new ArrayList<>();
                mSelectedEventSessionGroupBeen.addAll(mEventSessionGroupBeen);
            }
        } else if (mAdapter.isSelectingKnowledgeAreas() && mKnowledgeAreas != null && mKnowledgeAreas.size() > 0) {
            mSelectedKnowledgeAreas = mAdapter.getSelectedKnowledgeAreas();

            if (mSelectedKnowledgeAreas == null || mSelectedKnowledgeAreas.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedKnowledgeAreas = new ArrayList<>();
                mSelectedKnowledgeAreas.addAll(mKnowledgeAreas);
            }
        } else if (mAdapter.isSelectingThemes() && mThemes != null && mThemes.size() > 0) {
            mSelectedThemes = mAdapter.getSelectedThemes();

            if (mSelectedThemes == null || mSelectedThemes.size() == 0) {
                mToggleAllCheckBox.setChecked(true);

                mSelectedThemes = new ArrayList<>();
                mSelectedThemes.addAll(mThemes);
            }
        }

        // Steps not reached are passed as null; for example Done on the categories step sends the
        // categories with the other three selections null.
        FilterResultsActivity.startForResult(this, mSelectedCategories, mSelectedEventSessionGroupBeen,
                mSelectedKnowledgeAreas, mSelectedThemes);
    }
}
