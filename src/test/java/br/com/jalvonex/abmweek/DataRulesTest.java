/*
 * Checks the data rules of ApplicationManager's load and of the EventoBean and
 * EventSessionGroupBean queries against the server that StandInServer runs for each test. Each
 * test first resets the static gallery lists and starts the manager and client with the
 * application context. It then either loads from the server through getAppData, or saves given
 * JSON as the cached data and parses it with loadAppData. Either way it waits on an AtomicBoolean
 * set by the callback. Assertions count rows directly in DBHelper's database and read version keys
 * from the "MyPreferences" file.
 */
package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Bean.Story;
import br.com.jalvonex.Fragments.ProgramacaoFragment.FilterOptions;
import br.com.jalvonex.StandInServer;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.platform.APIClient;
import br.com.jalvonex.platform.Application;
import br.com.jalvonex.platform.DBHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * A new server per test; every load below reaches it, and the rule removes the routing
     * afterwards.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lists are static and outlive a test, so they are cleared to let each test see only
        // what its own load fills.
        ApplicationManager.galleryImages = null;
        ApplicationManager.galleryVideos = null;
        // No activity runs in these tests, so both singletons get the application context.
        ApplicationManager.shared().start(app);
        APIClient.sharedClient().start(app);
    }

    @Test
    public void loadFillsTablesGalleryFloorPlanAndCachedVersion() {
        loadFromServer();

        assertEquals(5, EventSessionGroupBean.getEventSessionGroupBeen().size());
        assertEquals(14, rows("eventos", null));
        assertEquals(7, rows("exhibitor", null));
        assertEquals(2, Story.getStories().size());
        assertEquals(2, ApplicationManager.galleryImages.size());
        assertEquals(1, ApplicationManager.galleryVideos.size());
        // The load saves the floor plan URL in the same "preferences" file that FloorPlanFragment
        // reads.
        assertEquals("http://www.events.example/images/planta_evento.png",
                app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("floor_plan", null));
        // -2 is only the default, so a missing key fails instead of matching the -1 a full load
        // writes.
        assertEquals(-1, versionPrefs().getInt(Application.CACHED_APPLICATION_JSON_VERSION, -2));
    }

    @Test
    public void groupMissingAKeyLeavesVersionUnwrittenButStoriesAndSponsorsSaved() {
        // Unlike the other inline groups, this one has no "language" key.
        parseCached("""
                {"themes": [{"story_id": 1, "tags": "evento", "title": "Sobre", "body": "Texto"}],
                 "event_session_groups": [{"group_id": 27, "display_order": 5, "title": "Painéis",
                     "icon_url": "", "thumbnail_url": "", "categories": []}],
                 "sponsors": [{"venue_id": 201, "name": "Usina", "url": "u", "phone1": "p", "location": "l",
                     "description": "d", "group_name": "Ouro", "thumbnail_url": "t", "banner_url": "b"}]}
                """);

        // contains, not getInt, so an absent key is told apart from any written value.
        assertFalse(versionPrefs().contains(Application.CACHED_APPLICATION_JSON_VERSION));
        assertEquals(1, Story.getStories().size());
        assertEquals(1, rows("exhibitor", null));
    }

    @Test
    public void sessionWithoutSpeakerIsSavedAndTheSessionsAfterItToo() {
        // Session 114 has no "speaker"; both sessions must still be stored and the version
        // written.
        parseCached("""
                {"event_session_groups": [{"group_id": 27, "display_order": 5, "language": "pt", "title": "Painéis",
                  "icon_url": "", "thumbnail_url": "", "categories": [{"name": "Painéis", "order": 1, "event_sessions": [
                    {"session_id": 114, "title": "Mesa redonda", "start_date": "2026-11-03 16:00:00"},
                    {"session_id": 113, "title": "B", "speaker": "Bia", "start_date": "2026-10-07 16:00:00"}]}]}]}
                """);

        assertEquals(2, rows("eventos", null));
        assertEquals(-1, versionPrefs().getInt(Application.CACHED_APPLICATION_JSON_VERSION, -2));
    }

    @Test
    public void resultZeroNeverCallsBackNorCaches() {
        Locale previous = Locale.getDefault();
        // The default locale is switched only for this test and restored in finally, so later
        // tests keep theirs.
        Locale.setDefault(Locale.ROOT);
        try {
            AtomicBoolean called = new AtomicBoolean();
            ApplicationManager.shared().getAppData(e -> called.set(true));
            // There is no callback to wait for, so the test idles a fixed two seconds of real time
            // before checking that none came.
            long until = System.currentTimeMillis() + 2000;
            idleUntil(() -> System.currentTimeMillis() > until);

            assertFalse(called.get());
            // With no cached JSON, screens such as the gallery skip their load.
            assertNull(PreferencesHelper.getSaveJson(app));
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void searchFoldsAccentsAndCase() {
        loadFromServer();

        // Group 0 with an upper-case, accented query still finds the title; getAllEventSession
        // then narrows it to session 101.
        assertEquals(List.of("Abertura"), EventoBean.getAllTitle(0, "CONCEIÇÃO"));
        List<EventoBean> found = EventoBean.getAllEventSession("Abertura", 0, "conceição");
        assertEquals(1, found.size());
        assertEquals(101, found.get(0).getCodigo());
    }

    @Test
    public void plenariesListOnlyTheirGroupWhileOtherGroupsAlsoTakeSharedOnes() {
        loadFromServer();

        assertEquals(List.of("Plenárias"), EventoBean.getAllTitle(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN, null));
        // Group 10's set is the full seven titles except Minicursos. Both sides are sorted because
        // order is not under test here.
        assertEquals(sorted(List.of("Abertura", "Sessões Técnicas", "Trefilação", "Aço Inox", "Plenárias", "Painéis")),
                sorted(EventoBean.getAllTitle(group(10), null)));
    }

    @Test
    public void filterOptionsNullAddsNoConditionEmptyMatchesNothingAndListsCombine() {
        loadFromServer();

        // All four lists null set no condition, so all seven titles come back.
        assertEquals(sorted(List.of("Abertura", "Sessões Técnicas", "Minicursos", "Trefilação", "Aço Inox",
                        "Plenárias", "Painéis")),
                sorted(EventoBean.getAllTitle(new FilterOptions(null, null, null, null), null)));
        assertEquals(List.of(), EventoBean.getAllTitle(new FilterOptions(list(), null, null, null), null));
        assertEquals(List.of("Sessões Técnicas"),
                EventoBean.getAllTitle(new FilterOptions(list("Aciaria"), null, null, null), null));
        // Group 11 and theme Capacitação both apply, leaving only Minicursos.
        assertEquals(List.of("Minicursos"),
                EventoBean.getAllTitle(new FilterOptions(null, groups(11), null, list("Capacitação")), null));
    }

    @Test
    public void sessionDatesComeInCalendarOrderNotTextOrInsertionOrder() {
        parseCached("""
                {"event_session_groups": [{"group_id": 27, "display_order": 5, "language": "pt", "title": "Painéis",
                  "icon_url": "", "thumbnail_url": "", "categories": [{"name": "Painéis", "order": 1, "event_sessions": [
                    {"session_id": 114, "title": "A", "speaker": "A", "start_date": "2026-11-03 16:00:00"},
                    {"session_id": 113, "title": "B", "speaker": "B", "start_date": "2026-10-07 16:00:00"},
                    {"session_id": 112, "title": "C", "speaker": "C", "start_date": "2026-10-06 16:00:00"}]}]}]}
                """);

        // The dd/MM/yyyy texts sorted as strings would put 03/11/2026 first, and insertion order
        // would too, so only calendar order gives this list.
        assertEquals(List.of("06/10/2026", "07/10/2026", "03/11/2026"),
                EventoBean.getAllEventSessionDates("Painéis", EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN, null));
    }

    @Test
    public void favouriteTogglesSurvivesClearAllAndReloadWithoutDuplicate() {
        loadFromServer();
        EventoBean bean = new EventoBean();

        // Returns the new state: true when it marks session 101, false when it unmarks it.
        assertTrue(bean.favoritarDesfavoritar("101"));
        // Group 1 lists only favourites here: Abertura while marked, nothing once unmarked.
        assertEquals(List.of("Abertura"), EventoBean.getAllTitle(1, null));
        assertEquals(List.of("06/10/2026"), EventoBean.getEventsGroupedByDate(1));
        assertFalse(bean.favoritarDesfavoritar("101"));
        assertEquals(List.of(), EventoBean.getAllTitle(1, null));
        assertEquals(List.of(), EventoBean.getEventsGroupedByDate(1));

        // Marks 101 again, through PreferencesHelper and another toggle, so clearAll has a
        // favourite to keep.
        PreferencesHelper.setEventoFavorito(app, EventoBean.getAllEventSession("Abertura", 0, null).get(0));
        bean.favoritarDesfavoritar("101");
        EventoBean.clearAll();
        assertEquals(1, rows("eventos", null));
        assertEquals(1, rows("eventos", "codigo = 101 AND favorite = 1"));

        loadFromServer();
        // The reload adds the other thirteen sessions beside the kept row without a second 101,
        // and the mark stays.
        assertEquals(14, rows("eventos", null));
        assertEquals(1, rows("eventos", "codigo = 101"));
        assertEquals(1, rows("eventos", "codigo = 101 AND favorite = 1"));
    }

    @Test
    public void filterWizardNarrowsGroupsAreasAndThemes() {
        loadFromServer();

        // With no group, categories Aciaria and Plenária lead to groups 11 and 26; passing group
        // 26 narrows the result to that group alone.
        assertEquals(List.of(11L, 26L),
                ids(EventSessionGroupBean.getFilteredEventSessionGroupBeen(null, list("Aciaria", "Plenária"))));
        assertEquals(List.of(26L),
                ids(EventSessionGroupBean.getFilteredEventSessionGroupBeen(group(26), list("Aciaria", "Plenária"))));
        assertEquals(List.of("Automação e TI", "Processos Siderúrgicos"),
                EventoBean.getKnowledgeAreas(null, list("Aciaria", "Painel"), groups(11, 26)));
        assertEquals(List.of("Capacitação", "Processos"),
                EventoBean.getThemes(null, list("Laminação", "Aciaria", "Plenária"), groups(11, 27),
                        list("Processos Siderúrgicos", "Meio Ambiente e Energia")));
    }

    private void loadFromServer() {
        AtomicBoolean done = new AtomicBoolean();
        // getAppData calls back only when the server answered with data, so a failed load ends in
        // idleUntil's timeout.
        ApplicationManager.shared().getAppData(e -> done.set(true));
        idleUntil(done::get);
    }

    private void parseCached(String json) {
        // loadAppData parses the cached data, so this JSON takes the place of the server's data
        // for the test.
        PreferencesHelper.saveJson(app, json);
        AtomicBoolean done = new AtomicBoolean();
        ApplicationManager.shared().loadAppData(e -> done.set(true));
        idleUntil(done::get);
    }

    private SharedPreferences versionPrefs() {
        // The version keys live here, not in the "preferences" file that holds the floor plan.
        return app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    private static long rows(String table, String where) {
        // A null where clause counts every row.
        return DatabaseUtils.queryNumEntries(DBHelper.shared().database, table, where);
    }

    private static EventSessionGroupBean group(long id) {
        // Only the id is set; every other field is zero or null.
        return new EventSessionGroupBean(id, 0, null, null, null, null);
    }

    private static ArrayList<EventSessionGroupBean> groups(long... ids) {
        ArrayList<EventSessionGroupBean> result = new ArrayList<>();
        for (long id : ids) {
            result.add(group(id));
        }
        return result;
    }

    private static ArrayList<String> list(String... values) {
        // Copied into an ArrayList, the type the filter methods take, since Arrays.asList gives a
        // fixed-size list.
        return new ArrayList<>(Arrays.asList(values));
    }

    private static List<Long> ids(List<EventSessionGroupBean> groups) {
        return groups.stream().map(EventSessionGroupBean::getGroupId).toList();
    }

    private static List<String> sorted(List<String> values) {
        return values.stream().sorted().toList();
    }
}
