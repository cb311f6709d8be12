/*
 * Robolectric tests of the schedule screens: the tabbed programme with its per-day date buttons,
 * accent-insensitive search, the group filter dialog, the plenaries and panels views, the
 * starred-events agenda and the event detail layouts. The static helpers are also used by
 * FilterTest and ExhibitorsAndNewsTest. tab selects a pager page by title and returns that page
 * fragment's view, events and titleOf read the page's ListView, star clicks a row's favourite
 * control, and text reads a TextView by id. Starred events are kept through PreferencesHelper, so
 * they survive an app restart within a test.
 */
package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleFor;
import static br.com.jalvonex.StandInServer.idleUntil;
import static br.com.jalvonex.StandInServer.startApp;
import static br.com.jalvonex.abmweek.MainActivityTest.current;
import static br.com.jalvonex.abmweek.MainActivityTest.openDrawerEntry;
import static br.com.jalvonex.abmweek.MainActivityTest.pager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvonex.Adapter.EventoAdapter;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.StandInServer;
import br.com.jalvonex.Ultils.PreferencesHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * The view of the tab with that title, once the pager has shown it.
     */
    static View tab(Fragment schedule, String title) {
        ViewPager pager = pager(schedule);
        int index = 0;
        // Page titles are scanned from index 0 until one matches, so the title must be present in
        // the pager.
        while (!title.equals(pager.getAdapter().getPageTitle(index))) {
            index++;
        }
        // Selecting the page and idling makes the pager create that page's fragment.
        // instantiateItem then returns the existing fragment, so its view is available.
        pager.setCurrentItem(index);
        idleFor(50);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    static ListView events(View tab) {
        return (ListView) tab.findViewById(R.id.lvEventos);
    }

    static String titleOf(ListView events, int row) {
        return ((EventoBean) events.getAdapter().getItem(row)).getJobTitle();
    }

    static void star(ListView events, int row) {
        // A row inflated with a null convertView is enough, because clicking its favourite control
        // acts on the event at that position.
        events.getAdapter().getView(row, null, events).findViewById(R.id.linearFavoritar).performClick();
    }

    @Test
    public void scheduleShowsOneTabPerSessionWithDateButtonsAndTheDaysEvents() {
        MainActivity activity = startApp();
        Fragment schedule = openDrawerEntry(activity, 1);

        assertEquals(7, pager(schedule).getAdapter().getCount());
        View tab = tab(schedule, "Sessões Técnicas");
        LinearLayout dates = (LinearLayout) tab.findViewById(R.id.linearDatas);
        // The Sessões Técnicas tab has one date button per day, here two, and the first day,
        // 06/10, starts with two events.
        assertEquals(2, dates.getChildCount());
        assertEquals("06/10", ((TextView) dates.getChildAt(0).findViewById(R.id.txtData)).getText().toString());
        assertEquals(2, events(tab).getAdapter().getCount());
        assertEquals("Competitividade da siderurgia brasileira", titleOf(events(tab), 0));

        // Clicking the second date button swaps the list to that day's three events.
        dates.getChildAt(1).performClick();
        assertEquals(3, events(tab).getAdapter().getCount());
        assertEquals("Ângela Müller", ((EventoBean) events(tab).getAdapter().getItem(0)).getAuthor());
    }

    @Test
    public void searchWithEnterIgnoresAccentsAndCaseAndClearingRestoresTheTabs() {
        MainActivity activity = startApp();
        Fragment schedule = openDrawerEntry(activity, 1);
        EditText search = (EditText) schedule.getView().findViewById(R.id.fragment_programacao_search_edit_text);
        ImageView clear = (ImageView) schedule.getView().findViewById(R.id.fragment_programacao_clear_search_image_view);

        // Typing only shows the clear icon. The tabs stay at seven until Enter runs the search.
        search.setText("CONCEICAO");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(7, pager(schedule).getAdapter().getCount());
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleFor(50);
        // CONCEICAO matches Maria da Conceição whatever the case and accents, and only the
        // Abertura tab remains.
        assertEquals(1, pager(schedule).getAdapter().getCount());
        assertEquals("Maria da Conceição", ((EventoBean) events(tab(schedule, "Abertura")).getAdapter().getItem(0)).getAuthor());

        clear.performClick();
        idleFor(50);
        // Clearing hides the icon and restores all seven tabs.
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(7, pager(schedule).getAdapter().getCount());
    }

    @Test
    public void filterActionOffersTheGroupsAndNarrowsTheTabs() {
        MainActivity activity = startApp();
        Menu homeMenu = new RoboMenu(activity);
        // Menu item id 1 is the filter action. It is absent while Home is showing and is added
        // once the schedule is open.
        activity.onCreateOptionsMenu(homeMenu);
        assertNull(homeMenu.findItem(1));

        Fragment schedule = openDrawerEntry(activity, 1);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Filtros", menu.findItem(1).getTitle().toString());
        activity.onOptionsItemSelected(menu.findItem(1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] groups = shadowOf(dialog).getItems();
        assertEquals(3, groups.length);
        assertEquals("Laminação e Aciaria", groups[2].toString());
        // Choosing the third group, Laminação e Aciaria, leaves six tabs, and Abertura is no
        // longer the first one.
        shadowOf(dialog).clickOnItem(2);
        idleFor(50);

        assertEquals(6, pager(schedule).getAdapter().getCount());
        assertFalse("Abertura".equals(pager(schedule).getAdapter().getPageTitle(0)));
    }

    @Test
    public void plenariesAndPanelsShowOnlyTheirGroupInCalendarOrder() {
        MainActivity activity = startApp();

        Fragment plenaries = openDrawerEntry(activity, 2);
        assertEquals(1, pager(plenaries).getAdapter().getCount());
        View plenaryTab = tab(plenaries, "Plenárias");
        // The plenaries view has a single tab with two date buttons and one event on the first
        // day.
        assertEquals(2, ((ViewGroup) plenaryTab.findViewById(R.id.linearDatas)).getChildCount());
        assertEquals(1, events(plenaryTab).getAdapter().getCount());

        Fragment panels = openDrawerEntry(activity, 3);
        assertEquals("Painéis", activity.getTitle());
        LinearLayout dates = (LinearLayout) tab(panels, "Painéis").findViewById(R.id.linearDatas);
        assertEquals(3, dates.getChildCount());
        // The panels' date buttons run in calendar order, so the third and last one is 03/11.
        assertEquals("03/11", ((TextView) dates.getChildAt(2).findViewById(R.id.txtData)).getText().toString());
    }

    @Test
    public void starredEventsFillMinhaAgendaSurviveAReloadAndLeaveWhenUnstarred() {
        MainActivity activity = startApp();
        ListView events = events(tab(openDrawerEntry(activity, 1), "Abertura"));
        star(events, 0);
        // A newly inflated row has to show the favourited icon once the event is starred.
        View row = events.getAdapter().getView(0, null, events);
        assertEquals(R.drawable.icon_favoritado,
                shadowOf(((ImageView) row.findViewById(R.id.imgFavorito)).getDrawable()).getCreatedFromResId());

        // Restarting the app checks that the star was kept outside the activity.
        activity.finish();
        activity = startApp();
        Fragment agenda = openDrawerEntry(activity, 4);
        // The agenda has one tab for each date that has a starred event, titled with the full
        // date.
        assertEquals(1, pager(agenda).getAdapter().getCount());
        assertEquals("06/10/2026", pager(agenda).getAdapter().getPageTitle(0));
        ListView favourites = events(tab(agenda, "06/10/2026"));
        assertEquals("Cerimônia de abertura da Semana do Aço", titleOf(favourites, 0));

        EventoBean starred = (EventoBean) favourites.getAdapter().getItem(0);
        // Unstarring from the agenda removes the row at once, clears the stored favourite and
        // leaves the grouped-by-date query empty.
        star(favourites, 0);
        assertEquals(0, favourites.getAdapter().getCount());
        assertFalse(PreferencesHelper.isFavoriteEvent(activity, starred));
        assertEquals(0, EventoBean.getEventsGroupedByDate(1).size());
    }

    @Test
    public void minhaAgendaShowsAFavouriteInARowThatAHiddenOneLeft() {
        Context app = RuntimeEnvironment.getApplication();
        EventoBean hidden = new EventoBean();
        hidden.setCodigo(102);
        EventoBean favourite = new EventoBean();
        favourite.setCodigo(101);
        PreferencesHelper.setEventoFavorito(app, favourite);
        // Event 101 is stored as a favourite and 102 is not, and both go into an adapter built
        // with mode 1.
        EventoAdapter adapter = new EventoAdapter(app, new ArrayList<>(List.of(hidden, favourite)), 1);

        View row = adapter.getView(0, null, new FrameLayout(app));
        // The row for the event that is not a favourite is hidden with GONE.
        assertEquals(View.GONE, row.getVisibility());
        // Reusing that hidden row as convertView for the favourite must make it visible again, so
        // recycling has to reset visibility.
        assertEquals(View.VISIBLE, adapter.getView(1, row, null).getVisibility());
    }

    @Test
    public void eventDetailShowsEitherLayout() {
        MainActivity activity = startApp();
        ListView plenaryEvents = events(tab(openDrawerEntry(activity, 2), "Plenárias"));
        // Tapping a plenary event starts the detail activity with that event.
        plenaryEvents.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalheProgramacaoActivity.class.getName(), intent.getComponent().getClassName());

        DetalheProgramacaoActivity plenary = Robolectric.buildActivity(DetalheProgramacaoActivity.class, intent).setup().get();
        ViewGroup info = (ViewGroup) plenary.findViewById(R.id.activity_detalhe_programacao_info_container_linear_layout);
        // The plenary layout shows four info rows, with the date and time in row 1 and a person's
        // name in row 3, plus one finishing row.
        assertEquals(4, info.getChildCount());
        assertEquals("06/10/2026 às 11:00", text(info.getChildAt(1), R.id.text_2));
        assertEquals("Rogério Assunção", text(info.getChildAt(3), R.id.text_2));
        assertEquals(1, ((ViewGroup) plenary.findViewById(R.id.activity_detalhe_programacao_finishing_info_container_linear_layout)).getChildCount());
        String about = text(plenary.getWindow().getDecorView(), R.id.activity_detalhe_programacao_about_text_view);
        // The about text must be non-empty and contain no '<', so any markup has to be rendered.
        assertTrue(about.length() > 0 && !about.contains("<"));

        ListView events = events(tab(openDrawerEntry(activity, 1), "Abertura"));
        // The Abertura event is passed under the evento extra to get the other layout.
        intent = new Intent(activity, DetalheProgramacaoActivity.class).putExtra("evento", (EventoBean) events.getAdapter().getItem(0));
        DetalheProgramacaoActivity other = Robolectric.buildActivity(DetalheProgramacaoActivity.class, intent).setup().get();
        info = (ViewGroup) other.findViewById(R.id.activity_detalhe_programacao_info_container_linear_layout);
        assertEquals(4, info.getChildCount());
        // This layout uses labelled rows such as Tema and Palestra, puts the date in a separate
        // field, and has no finishing rows.
        assertEquals("Tema", text(info.getChildAt(1), R.id.text_1));
        assertEquals("Mercado", text(info.getChildAt(1), R.id.text_2));
        assertEquals("Palestra", text(info.getChildAt(3), R.id.text_2));
        assertEquals("06/10/2026", text(info.getChildAt(3), R.id.text_4));
        assertEquals(0, ((ViewGroup) other.findViewById(R.id.activity_detalhe_programacao_finishing_info_container_linear_layout)).getChildCount());

        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if it is not under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
