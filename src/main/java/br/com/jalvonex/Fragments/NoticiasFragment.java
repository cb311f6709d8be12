/*
 * Shows a list of news items parsed from an XML feed. When the view is created, callApi shows the
 * host activity's progress indicator and asks JSONManager.getNoticias for a Document. The callback
 * closes the indicator, walks the children of the first "channel" element and builds a NoticiaBean
 * from each "item" child's title, link, description, author and pubDate; only after that does it
 * call initialVies to bind the list. Tapping a row opens DetalheNoticiaActivity with that row's
 * bean, and onAttach reports the stored section number to MainActivity.
 */
package br.com.jalvonex.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.jalvonex.Adapter.NoticiaAdapter;
import br.com.jalvonex.Bean.NoticiaBean;
import br.com.jalvonex.Ultils.JSONManager;
import br.com.jalvonex.abmweek.DetalheNoticiaActivity;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.abmweek.R;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NoticiasFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onAttach reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Filled by the feed callback; the adapter and the click listener both use this same list, so
     * a row position maps directly to a bean index.
     */
    private ArrayList<NoticiaBean> listaNoticias;
    private ViewGroup viewGroup;
    private NoticiaAdapter mAdapter;
    private ListView listView;
    private MainActivity mActivty;

    /**
     * Passes the section number through arguments so that onAttach can read it, including when the
     * fragment is recreated.
     */
    public static NoticiasFragment newInstance(int sectionNumber) {
        NoticiasFragment fragment = new NoticiasFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_exhibitors, container, false);
        // The host must be a MainActivity, because callApi calls its showProgress and
        // closeMessage.
        mActivty = (MainActivity) getActivity();
        callApi();
        return viewGroup;
    }

    /**
     * Must run only after listaNoticias has been built, because the adapter is created from that
     * list.
     */
    private void initialVies() {

        listView = (ListView) viewGroup.findViewById(R.id.list_view);
        mAdapter = new NoticiaAdapter(getActivity(), listaNoticias);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DetalheNoticiaActivity.newInstance(listaNoticias.get(position), getActivity());
            }
        });
    }


    private void callApi() {
        mActivty.showProgress();
        JSONManager.getNoticias(getActivity(), new FutureCallback<Document>() {
            @Override
            public void onCompleted(Exception e, Document doc) {

                NoticiaBean mNoticia;
                // The indicator is closed before parsing starts, so it is dismissed whether or not
                // parsing throws.
                mActivty.closeMessage();
                listaNoticias = new ArrayList<>();
                try {
                    // Only the direct children of the first channel are scanned; children with
                    // other names are skipped by the name check below.
                    NodeList lista = doc.getElementsByTagName("channel").item(0).getChildNodes();
                    for (int i = 0; i < lista.getLength(); i++) {
                        Node item = lista.item(i);
                        String name = item.getNodeName();
                        if (name != null && name.equalsIgnoreCase("item")) {
                            mNoticia = new NoticiaBean();
                            for (int ii = 0; ii < item.getChildNodes().getLength(); ii++) {

                                Node itemAux = item.getChildNodes().item(ii);
                                // Each field takes the value of the tag's first child node, so
                                // <title>Foo</title> gives "Foo"; unknown tags are ignored, and a
                                // repeated tag overwrites the earlier value.
                                if (itemAux.getNodeName().equalsIgnoreCase("title")) {

                                    mNoticia.setTitle(itemAux.getChildNodes().item(0).getNodeValue());

                                } else if (itemAux.getNodeName().equalsIgnoreCase("link")) {

                                    mNoticia.setLink(itemAux.getChildNodes().item(0).getNodeValue());

                                } else if (itemAux.getNodeName().equalsIgnoreCase("description")) {

                                    mNoticia.setDescription(itemAux.getChildNodes().item(0).getNodeValue());

                                } else if (itemAux.getNodeName().equalsIgnoreCase("author")) {

                                    mNoticia.setAuthor(itemAux.getChildNodes().item(0).getNodeValue());

                                } else if (itemAux.getNodeName().equalsIgnoreCase("pubDate")) {

                                    mNoticia.setPubDate(itemAux.getChildNodes().item(0).getNodeValue());
                                }
                            }
                            listaNoticias.add(mNoticia);
                        }
                    }
                    // Sits inside the try after the loop, so if any element access throws, the
                    // list is never bound and the exception is only printed.
                    initialVies();
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the activity to MainActivity and reports the section number saved by newInstance.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

}
