/*
 * Builds one flat exhibitor list for a RecyclerView: it reads the distinct categories, appends
 * each category's exhibitors in turn, and flags the first of each group as its heading. A tap
 * reports its position through mGridViewListener, which indexes the same list and opens
 * ExhibitorActivity with the Serializable exhibitor as an extra.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.jalvonex.Adapter.ExhibitorAdapter;
import br.com.jalvonex.Bean.Exhibitor;
import br.com.jalvonex.abmweek.ExhibitorActivity;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;

import java.util.ArrayList;

/**
 * Fragment listing the exhibitors grouped by category.
 */
public class ExhibitorsFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ExhibitorAdapter mAdapter;
    private ArrayList<Exhibitor> mExhibitors;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ExhibitorsFragment newInstance(int sectionNumber) {
        ExhibitorsFragment fragment = new ExhibitorsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    public ExhibitorsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exhibitors, container, false);

        ArrayList<String> listaTitulos = Exhibitor.getAllSegment();

        mExhibitors = new ArrayList<>();

        // Categories with no rows are skipped, so an empty group gets no heading; with categories
        // A and B holding 2 and 3 exhibitors, the list has 5 entries with headings at indexes 0
        // and 2.
        for (int i =0; i < listaTitulos.size(); i++) {

            // the first exhibitor of each category carries the category title
            ArrayList<Exhibitor> mExhibitorsAux = Exhibitor.getAllSegment(listaTitulos.get(i));
            if (mExhibitorsAux != null && mExhibitorsAux.size() > 0) {
                mExhibitorsAux.get(0).isTitulo = true;
                mExhibitors.addAll(mExhibitorsAux);
            }

        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVisibility(View.VISIBLE);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        prepareHome();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Expects MainActivity as host and arguments set by newInstance; any other host throws
        // ClassCastException, and a fragment built without newInstance has null arguments.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    private void prepareHome() {

        // The adapter gets the same mExhibitors list, so adapter positions equal indexes into it,
        // which showExhibitor relies on.
        mAdapter = new ExhibitorAdapter(getActivity(), mExhibitors);
        mAdapter.setOnItemClickListener(mGridViewListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private AdapterView.OnItemClickListener mGridViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showExhibitor(position);
        }
    };

    private void showExhibitor(int position) {
        Exhibitor exhibitor = mExhibitors.get(position);
        Intent intent = new Intent(getActivity(), ExhibitorActivity.class);
        intent.putExtra(ExhibitorActivity.EXHIBITOR_ID, exhibitor);
        startActivity(intent);
        // Replaces the default transition with a fade; it must run right after startActivity to
        // apply to that launch.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
