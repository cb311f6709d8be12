package br.com.jalvonex.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvonex.Adapter.EventoAdapter;
import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.abmweek.DetalheProgramacaoActivity;
import br.com.jalvonex.abmweek.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for programming
 * <p />
 * use one of the newInstance factory methods to
 * create an instance of this fragment.
 */
public class ContentProgramacaoFragment extends Fragment {

    private static final String ARG_EVENT_SESSION_GROUP = "event_session_group";
    private static final String ARG_FAVORITE = "favorite";
    private static final String ARG_FILTER_OPTIONS = "filter_options";
    private static final String ARG_QUERY = "query";
    private static final String ARG_SECTION = "section";

    private String session;

    @Nullable
    private ProgramacaoFragment.FilterOptions filterOptions;
    private EventSessionGroupBean eventSessionGroupBean;
    private int favorite; // Default none
    @Nullable
    private String query = null;

    private EventoAdapter adpEvento;

    private ArrayList<EventoBean> listaEventos;
    private ArrayList<EventoBean> listaEventosFIX;
    private ArrayList<String> listaEventosDates;

    private ListView lvEventos;

    private LinearLayout linearDatas;
    private LinearLayout linearDataContent;

    private ViewGroup viewGroup;

    /**
     * Factory method to create a new instance of programming sessions fragment
     */
    public static ContentProgramacaoFragment newInstance(int favorite, String session, @Nullable String query) {
        ContentProgramacaoFragment f = new ContentProgramacaoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION, session);
        args.putInt(ARG_FAVORITE, favorite);
        args.putString(ARG_QUERY, query);
        f.setArguments(args);

        return f;
    }

    /**
     * Factory method to create a new instance of programming sessions fragment
     */
    public static ContentProgramacaoFragment newInstance(EventSessionGroupBean eventSessionGroupBean, String session, @Nullable String query) {
        ContentProgramacaoFragment f = new ContentProgramacaoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION, session);
        args.putSerializable(ARG_EVENT_SESSION_GROUP, eventSessionGroupBean);
        args.putString(ARG_QUERY, query);
        f.setArguments(args);

        return f;
    }

    /**
     * Factory method to create a new instance of programming sessions fragment
     */
    public static ContentProgramacaoFragment newInstance(ProgramacaoFragment.FilterOptions filterOptions, String session, @Nullable String query) {
        ContentProgramacaoFragment f = new ContentProgramacaoFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SECTION, session);
        args.putSerializable(ARG_FILTER_OPTIONS, filterOptions);
        args.putString(ARG_QUERY, query);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_contet_programacao, container, false);
        // Only one mode is used. Filter options win over a session group, and favorite is read
        // only when neither is present. A missing favorite argument reads as 0.
        session = getArguments().getString(ARG_SECTION);
        query = getArguments().getString(ARG_QUERY, null);

        if (getArguments().getSerializable(ARG_FILTER_OPTIONS) != null) {
            filterOptions = (ProgramacaoFragment.FilterOptions) getArguments().getSerializable
                    (ARG_FILTER_OPTIONS);
        } else if (getArguments().getSerializable(ARG_EVENT_SESSION_GROUP) != null) {
            eventSessionGroupBean = (EventSessionGroupBean) getArguments().getSerializable
                    (ARG_EVENT_SESSION_GROUP);
        } else {
            favorite = getArguments().getInt(ARG_FAVORITE);
        }

        initialView();

        return viewGroup;
    }

    private void initialView() {
        lvEventos = (ListView) viewGroup.findViewById(R.id.lvEventos);
        linearDatas = (LinearLayout) viewGroup.findViewById(R.id.linearDatas);
        linearDataContent = (LinearLayout) viewGroup.findViewById(R.id.linearDataContent);

        // get data list
        if (filterOptions != null) {
            listaEventosFIX = EventoBean.getAllEventSession(session, filterOptions, query);
            listaEventosDates = EventoBean.getAllEventSessionDates(session, filterOptions, query);
        } else if (eventSessionGroupBean != null) {
            listaEventosFIX = EventoBean.getAllEventSession(session, eventSessionGroupBean, query);
            listaEventosDates = EventoBean.getAllEventSessionDates(session, eventSessionGroupBean, query);
        } else if (favorite == 0) {
            listaEventosFIX = EventoBean.getAllEventSession(session, favorite, query);
            listaEventosDates = EventoBean.getAllEventSessionDates(session, favorite, query);
        } else {
            // Dates are built from the events, one per day.
            listaEventosFIX = EventoBean.getAllEventDate(session, favorite);
            listaEventosDates = new ArrayList<>();
            for (EventoBean event : listaEventosFIX) {
                if (!listaEventosDates.contains(event.getDate()))
                    listaEventosDates.add(event.getDate());
            }
        }

        // if has data on list
        if (listaEventosDates != null && listaEventosDates.size() > 0) {
            // get first data of list of evento bean
            getEventosData(listaEventosDates.get(0));

            // show data buttons
            showData(0);

            // listener item click lvEventos
            lvEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // mostra os detalhes da sessão
                    Intent it = new Intent(getActivity(), DetalheProgramacaoActivity.class);
                    // The position indexes listaEventos, the list filtered for the selected date.
                    // It must be the same list that the current adapter shows.
                    it.putExtra("evento", listaEventos.get(position));
                    startActivity(it);
                }
            });
        } else {
            // close list data
            closeContentData();
        }
    }

    public void closeContentData() {
        linearDataContent.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every date button on each call, and only the button at pos gets the highlight
     * colour. Each button's id is its index into listaEventosDates, so the click handler reads the
     * index back from the view id.
     */
    private void showData(int pos) {
        // remove all from linear
        linearDatas.removeAllViews();

        // percorre o array e adiciona os itens
        for (int i = 0; i < listaEventosDates.size(); i++) {
            // efetiva processo de inflar uma view
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // primeiro parametro e a view que irei inflar, o segundo e a view que servira como pai, criamos e inflamos aqui
            View view = inflater.inflate(R.layout.cell_data, viewGroup, false);

            // get componentes tela
            TextView txtData = (TextView) view.findViewById(R.id.txtData);
            LinearLayout linearData = (LinearLayout) view.findViewById(R.id.linearData);

            // adiciona informações à view
            txtData.setText(getFormatDate(listaEventosDates.get(i)));

            // o id guarda o índice da data, usado no onclick
            linearData.setId(i);

            if (i == pos) {
                linearData.setBackgroundColor(Color.parseColor("#a6a6a6"));
            }

            linearData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View push) {
                    // The buttons are redrawn first to move the highlight, then the list is
                    // reloaded for the date at that index.
                    showData(push.getId());
                    getEventosData(listaEventosDates.get(push.getId()));
                }
            });

            // adiciona a view ao linear layout
            linearDatas.addView(view);
        }
    }

    /**
     * Events are matched by exact string equality, so the dates must use the same text format as
     * EventoBean.getDate. A new adapter replaces the old one on every call.
     */
    private void getEventosData(String data) {
        listaEventos = new ArrayList<>();

        for (int i = 0; i < listaEventosFIX.size(); i++) {
            if (listaEventosFIX.get(i).getDate().equals(data)) {
                listaEventos.add(listaEventosFIX.get(i));
            }
        }

        // chamada do adapter e atualiza a ListView
        adpEvento = new EventoAdapter(getActivity(), listaEventos, favorite);
        lvEventos.setAdapter(adpEvento);
    }

    /**
     * Expects dd/MM/yyyy and returns dd/MM, dropping the year. If parsing fails, the input is
     * returned unchanged, so a bad date still shows as its raw text.
     */
    private String getFormatDate(String data) {
        DateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat df2 = new SimpleDateFormat("dd/MM");

        try {
            // Parsear a data
            Date date = df1.parse(data);
            // Formatar date para o dd/MM
            data = df2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return data;
    }
}
