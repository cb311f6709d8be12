/*
 * Shows the event programme as pager tabs with a search box, in one of three modes chosen by the
 * factory used: filter options, a single session group, or a favorite flag. onCreate restores the
 * mode from the arguments, and initialView rebuilds the tab titles from EventoBean and creates a
 * fresh ViewPagerAdapter for that mode using the current search text. initialView runs on
 * creation, on submit and clear in the search box, and after showFilterDialog picks a group.
 * getTitle and onAttach derive the activity title and the section number from the same state.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.jalvonex.Adapter.ViewPagerAdapter;
import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramacaoFragment extends Fragment {

    /**
     * Argument keys; onCreate checks filter options first, then session group, then favorite.
     */
    private static final String ARG_FAVORITE = "favorite";
    private static final String ARG_EVENT_SESSION_GROUP = "event_session_group";
    private static final String ARG_FILTER_OPTIONS = "filter_options";
    private ArrayList<String> mTabTitles;
    private FragmentStatePagerAdapter mFragmentStatePagerAdapter;
    /**
     * Stays 0 unless favorite mode supplies another value; 0 means a searchable full list, and any
     * other value means date-grouped tabs with the search box hidden.
     */
    private int favorite = 0;
    private ViewGroup mViewGroup;
    private EditText mSearchEditText;
    private ImageView mClearSearchImageView;
    private ViewPager mViewPager;
    /**
     * Set from the arguments in onCreate, or replaced by a choice in showFilterDialog.
     */
    private EventSessionGroupBean mEventSessionGroupBean;
    /**
     * When non-null, this takes precedence over every other mode in initialView.
     */
    @Nullable
    private FilterOptions mFilterOptions = null;

    public static ProgramacaoFragment newInstance(int favorite) {
        ProgramacaoFragment fragment = new ProgramacaoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FAVORITE, favorite);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProgramacaoFragment newInstance(EventSessionGroupBean eventSessionGroupBean) {
        ProgramacaoFragment fragment = new ProgramacaoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EVENT_SESSION_GROUP, eventSessionGroupBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the four optional lists in one FilterOptions so they travel as a single Serializable
     * argument.
     */
    public static ProgramacaoFragment newInstance(@Nullable ArrayList<String> categories, @Nullable ArrayList<EventSessionGroupBean> eventSessionGroupBeen, @Nullable ArrayList<String> knowledgeAreas, @Nullable ArrayList<String> themes) {
        ProgramacaoFragment fragment = new ProgramacaoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_OPTIONS, new FilterOptions(categories, eventSessionGroupBeen, knowledgeAreas, themes));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precedence is filter options, then session group, then favorite; getInt returns 0 when
        // no favorite was stored.
        if (getArguments().getSerializable(ARG_FILTER_OPTIONS) != null) {
            mFilterOptions = (FilterOptions) getArguments().getSerializable(ARG_FILTER_OPTIONS);
        } else if (getArguments().getSerializable(ARG_EVENT_SESSION_GROUP) != null) {
            mEventSessionGroupBean = (EventSessionGroupBean) getArguments().getSerializable(ARG_EVENT_SESSION_GROUP);
        } else {
            favorite = getArguments().getInt(ARG_FAVORITE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before the views are built and depends on mEventSessionGroupBean having been set in
        // onCreate.
        getActivity().setTitle(getTitle());
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_programacao, container, false);
        mViewPager = (ViewPager) mViewGroup.findViewById(R.id.view);
        mSearchEditText = (EditText) mViewGroup.findViewById(R.id.fragment_programacao_search_edit_text);
        mClearSearchImageView = (ImageView) mViewGroup.findViewById(R.id.fragment_programacao_clear_search_image_view);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null Editable is treated like empty text, so the clear icon is visible only
                // while there is text.
                if (editable != null) {
                    if (editable.length() > 0) {
                        mClearSearchImageView.setVisibility(View.VISIBLE);
                    } else {
                        mClearSearchImageView.setVisibility(View.GONE);
                    }
                } else {
                    mClearSearchImageView.setVisibility(View.GONE);
                }
            }
        });

        mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // The key code is compared against both constants; on a match the keyboard is
                // hidden, the tabs are reloaded with the typed query, and true consumes the event.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    initialView();
                    result = true;
                }

                return result;
            }
        });

        mClearSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires afterTextChanged, which hides the clear icon
                // before the reload with an empty query.
                mSearchEditText.setText(null);
                initialView();
            }
        });

        // First load, using the search field's current text.
        initialView();
        return mViewGroup;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A section is reported only when the host is a MainActivity: section 2 when favorite is
        // 1, otherwise section 1. Session-group mode skips the favorite lookup, and filter mode
        // reads the default 0, so both report section 1.
        if (activity instanceof MainActivity) {
            int favorite = 0;
            if (getArguments().getSerializable(ARG_EVENT_SESSION_GROUP) == null) {
                favorite = getArguments().getInt(ARG_FAVORITE);
            }
            if (favorite == 1) {
                ((MainActivity) activity).onSectionAttached(2);
            } else {
                ((MainActivity) activity).onSectionAttached(1);
            }
        }
    }

    /**
     * Matches the group id against the panels and plenaries groups in EventConfig; no group, or
     * any other group, gives the generic programme title.
     */
    public String getTitle() {
        if (mEventSessionGroupBean != null && mEventSessionGroupBean.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            return getActivity().getString(R.string.panels);
        } else if (mEventSessionGroupBean != null && mEventSessionGroupBean.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            return getActivity().getString(R.string.plenaries);
        } else {
            return getActivity().getString(R.string.programacao);
        }
    }

    private void initialView() {

        // The query is usually a string, possibly empty, and is null only if the field returns no
        // text.
        String query = mSearchEditText.getText() != null ? mSearchEditText.getText().toString() : null;

        // Uses the same precedence as onCreate, so while mFilterOptions is set, a group chosen in
        // showFilterDialog does not change what is shown here.
        if (mFilterOptions != null) {
            mTabTitles = EventoBean.getAllTitle(mFilterOptions, query);
            mFragmentStatePagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabTitles, mFilterOptions, query);
        } else if (mEventSessionGroupBean != null) {
            mTabTitles = EventoBean.getAllTitle(mEventSessionGroupBean, query);
            mFragmentStatePagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabTitles, mEventSessionGroupBean, query);
        } else {
            if (favorite == 0) {
                mTabTitles = EventoBean.getAllTitle(favorite, query);
            } else {
                // Favorite mode hides search and builds titles without the query, although the
                // adapter still receives it.
                mSearchEditText.setVisibility(View.GONE);
                mTabTitles = EventoBean.getEventsGroupedByDate(favorite);
            }
            mFragmentStatePagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabTitles, favorite, query);
        }
        // Each call installs a new adapter, which replaces all pages in the pager.
        mViewPager.setAdapter(mFragmentStatePagerAdapter);
        mFragmentStatePagerAdapter.notifyDataSetChanged();


    }

    public void showFilterDialog() {

        final ArrayList<EventSessionGroupBean> eventSessionGroupBeen = EventSessionGroupBean.getEventSessionGroupBeen();
        for (int i = 0; i < eventSessionGroupBeen.size(); i++) {
            EventSessionGroupBean eventSessionGroupBean = eventSessionGroupBeen.get(i);
            if (eventSessionGroupBean.getGroupId() == 14 || eventSessionGroupBean.getGroupId() == 15 || eventSessionGroupBean.getGroupId() == 16 || eventSessionGroupBean.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId() || eventSessionGroupBean.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
                eventSessionGroupBeen.remove(eventSessionGroupBean);
                // After a removal the next element shifts into slot i, so stepping back makes the
                // loop check it; for example, a removal at i=2 is followed by another check at
                // i=2.
                i--;
            }
        }
        String[] items;

        // One extra slot for the leading entry, so 5 remaining groups give 6 items.
        items = new String[eventSessionGroupBeen.size() + 1];

        items[0] = "Todos";
        for (int i = 0; i < eventSessionGroupBeen.size(); i++) {
            items[i + 1] = eventSessionGroupBeen.get(i).getTitle();
        }


        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.filters))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mEventSessionGroupBean = null;
                                break;
                            default:
                                // which - 1 offsets the leading entry, so tapping item 3 selects
                                // the group at list index 2.
                                mEventSessionGroupBean = eventSessionGroupBeen.get(which - 1);
                                break;
                        }

                        // Reloads the tabs for the new selection; the activity title set in
                        // onCreateView is not refreshed.
                        initialView();
                    }
                })
                .create()
                .show();
    }

    /**
     * Serializable holder for four optional lists, passed through the fragment arguments and
     * handed unchanged to EventoBean.getAllTitle and ViewPagerAdapter; any of the lists may be
     * null.
     */
    public static class FilterOptions implements Serializable {
        @Nullable
        private ArrayList<String> categories = null;
        @Nullable
        private ArrayList<EventSessionGroupBean> eventSessionGroupBeen = null;
        @Nullable
        private ArrayList<String> knowledgeAreas = null;
        @Nullable
        private ArrayList<String> themes = null;

        public FilterOptions(@Nullable ArrayList<String> categories, @Nullable ArrayList<EventSessionGroupBean> eventSessionGroupBeen, @Nullable ArrayList<String> knowledgeAreas, @Nullable ArrayList<String> themes) {
            this.categories = categories;
            this.eventSessionGroupBeen = eventSessionGroupBeen;
            this.knowledgeAreas = knowledgeAreas;
            this.themes = themes;
        }

        @Nullable
        public ArrayList<String> getCategories() {
            return categories;
        }

        public void setCategories(@Nullable ArrayList<String> categories) {
            this.categories = categories;
        }

        @Nullable
        public ArrayList<EventSessionGroupBean> getEventSessionGroupBeen() {
            return eventSessionGroupBeen;
        }

        public void setEventSessionGroupBeen(@Nullable ArrayList<EventSessionGroupBean> eventSessionGroupBeen) {
            this.eventSessionGroupBeen = eventSessionGroupBeen;
        }

        @Nullable
        public ArrayList<String> getKnowledgeAreas() {
            return knowledgeAreas;
        }

        public void setKnowledgeAreas(@Nullable ArrayList<String> knowledgeAreas) {
            this.knowledgeAreas = knowledgeAreas;
        }

        @Nullable
        public ArrayList<String> getThemes() {
            return themes;
        }

        public void setThemes(@Nullable ArrayList<String> themes) {
            this.themes = themes;
        }

    }
}
