/*
 * Robolectric tests that open the exhibitors grid and the news list from the app's drawer, then
 * follow a tap into the detail activity that each screen starts. Each test starts the app with
 * StandInServer.startApp and waits with idleUntil, because both lists fill in after data arrives.
 * The Intent that the activity records as started is then used to build the detail activity with
 * Robolectric. The exhibitor test goes on to check the site, phone and address actions, including
 * how the phone action changes once CALL_PHONE is granted.
 */
package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleUntil;
import static br.com.jalvonex.StandInServer.startApp;
import static br.com.jalvonex.abmweek.MainActivityTest.openDrawerEntry;
import static br.com.jalvonex.abmweek.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import br.com.jalvonex.Adapter.ExhibitorAdapter;
import br.com.jalvonex.Bean.Exhibitor;
import br.com.jalvonex.Bean.NoticiaBean;
import br.com.jalvonex.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1024dp")
public class ExhibitorsAndNewsTest {

    /**
     * JUnit applies only public rule fields, and startApp depends on this rule being active for
     * each test.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void exhibitorsComeGroupedTwoPerRowAndATapOpensTheOneTapped() {
        MainActivity activity = startApp();
        // Drawer position 6 is the exhibitors screen, as MainActivityTest also asserts.
        RecyclerView grid = (RecyclerView) openDrawerEntry(activity, 6).getView().findViewById(R.id.grid_view);
        ExhibitorAdapter adapter = (ExhibitorAdapter) grid.getAdapter();
        // The grid fills asynchronously, so the test waits until several rows are laid out before
        // asking for their view holders.
        idleUntil(() -> grid.getChildCount() > 3);

        // Six items make up two groups: a header at 0 with exhibitor rows 1 and 2, and a header at
        // 3 with exhibitor rows 4 and 5. Each exhibitor row carries a left and a right picture.
        assertEquals(6, adapter.getItemCount());
        assertTrue(adapter.isHeader(0) && adapter.isHeader(3) && !adapter.isHeader(2) && !adapter.isHeader(5));
        assertEquals("Patrocinadores Ouro", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.text));
        // Row 2 holds only a left exhibitor, so its right slot is hidden while still keeping its
        // space.
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.right_frame_layout).getVisibility());

        // The right picture of row 1 stands for that row's second exhibitor. The intent it starts
        // must carry that exhibitor, not the one on the left.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.right_picture_image_view).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call further down
        // yields the intent from the second tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Mineração Vale do Ferro", ((Exhibitor) intent.getSerializableExtra(ExhibitorActivity.EXHIBITOR_ID)).name);
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.left_picture_image_view).performClick();
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("Automação Laminar", ((Exhibitor) second.getSerializableExtra(ExhibitorActivity.EXHIBITOR_ID)).name);

        // The detail screen is built from the first intent, so every later check refers to that
        // exhibitor.
        ExhibitorActivity exhibitor = Robolectric.buildActivity(ExhibitorActivity.class, intent).setup().get();
        assertEquals("Mineração Vale do Ferro", exhibitor.getTitle());
        Exhibitor shown = (Exhibitor) intent.getSerializableExtra(ExhibitorActivity.EXHIBITOR_ID);
        assertEquals(shown.phone1, text(exhibitor.getWindow().getDecorView(), R.id.txtTelefone));

        exhibitor.findViewById(R.id.linearSite).performClick();
        Intent site = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString().startsWith("http"));
        // Without CALL_PHONE granted, the phone row only opens the dialer. Once the permission is
        // granted, the same click starts ACTION_CALL instead.
        exhibitor.findViewById(R.id.linearPhone).performClick();
        Intent dial = shadowOf(exhibitor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + shown.phone1, dial.getDataString());
        shadowOf(exhibitor.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        exhibitor.findViewById(R.id.linearPhone).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(exhibitor).getNextStartedActivity().getAction());
        exhibitor.findViewById(R.id.linearEndereco).performClick();
        // Only the query suffix is checked, so the address must be URI-encoded while the scheme
        // and host are left open.
        assertTrue(shadowOf(exhibitor).getNextStartedActivity().getDataString().endsWith("?q=" + Uri.encode(shown.address)));
    }

    @Test
    public void newsListsTheFeedAndOpensTheTappedItem() {
        MainActivity activity = startApp();
        // Drawer position 9 is the news screen.
        ListView news = (ListView) openDrawerEntry(activity, 9).getView().findViewById(R.id.list_view);
        // The list gets its adapter only when the feed has loaded.
        idleUntil(() -> news.getAdapter() != null);

        assertEquals(3, news.getAdapter().getCount());
        // Passing a null convertView inflates a fresh row for position 1, so the check does not
        // depend on ListView layout.
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("Programação de plenárias & painéis confirmada", text(row, R.id.txtTitulo));

        news.performItemClick(row, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        NoticiaBean item = (NoticiaBean) intent.getSerializableExtra("noticia");
        DetalheNoticiaActivity detail = Robolectric.buildActivity(DetalheNoticiaActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Programação de plenárias & painéis confirmada", text(screen, R.id.noticia_title_text_view));
        assertEquals(item.getPubDate(), text(screen, R.id.noticia_date_text_view));
        String description = text(screen, R.id.noticia_description_text_view);
        // The description is expected to be non-empty and free of '<', so any markup in the feed
        // must be rendered rather than shown as raw tags.
        assertTrue(description.length() > 0 && !description.contains("<"));

        detail.findViewById(R.id.noticia_link_text_view).performClick();
        assertEquals(item.getLink(), shadowOf(detail).getNextStartedActivity().getDataString());
        // The Up action must finish the news detail screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }
}
