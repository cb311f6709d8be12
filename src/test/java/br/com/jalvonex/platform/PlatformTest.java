/*
 * Robolectric tests that drive the app's API calls, device and session registration, image
 * loading, asset cache, database setup and upgrade, bean storage, home menu adapter and favourites
 * against a local HTTP server held by a JUnit rule. Asynchronous calls report through callbacks
 * that append to a list. Each test waits with idleUntil until the expected number of entries has
 * arrived, then asserts on them. Every test starts from the shared APIClient started on the
 * current application context.
 */
package br.com.jalvonex.platform;

import static br.com.jalvonex.StandInServer.idleUntil;
import static br.com.jalvonex.StandInServer.loadedBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.jalvonex.Adapter.HomeMenuAdapter;
import br.com.jalvonex.Bean.Banner;
import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Bean.Story;
import br.com.jalvonex.StandInServer;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.abmweek.ApplicationManager;
import br.com.jalvonex.abmweek.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RobolectricTestRunner supplies Context, SQLite, Settings and views on the JVM, and gives each
 * test a new application instance.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /**
     * Every image URL in these tests is this prefix plus a file name.
     */
    private static final String IMAGES = "http://www.events.example/images/";

    /**
     * As a JUnit rule it is applied around every test method; its server field is read for the
     * push tokens and sessions the app posted.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    private Context app;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets the shared client started on that test's own
        // application.
        app = RuntimeEnvironment.getApplication();
        APIClient.sharedClient().start(app);
    }

    @Test
    public void authenticateReturnsTheUserOnlyForTheRightPassword() {
        // Each callback appends both the error and the result, so the list grows by two per call;
        // waiting for size 2 and then 4 keeps the calls in order and their answers apart by
        // position.
        List<Object> answers = new ArrayList<>();
        ApplicationUser.authenticate("ana", "senha123", (e, user) -> answers.addAll(Arrays.asList(e, user)));
        idleUntil(() -> answers.size() == 2);
        ApplicationUser.authenticate("ana", "senha124", (e, user) -> answers.addAll(Arrays.asList(e, user)));
        idleUntil(() -> answers.size() == 4);

        ApplicationUser user = (ApplicationUser) answers.get(1);
        assertNull(answers.get(0));
        assertEquals(7, user.userID);
        assertEquals("Ana Beatriz Lima", user.name);
        assertEquals("ana", user.login);
        assertEquals(Arrays.asList(null, null), answers.subList(2, 4));
    }

    @Test
    public void checkUserStatusTellsActiveFromInactiveUsers() {
        List<Object> answers = new ArrayList<>();
        // The expected list (null, true, null, false) means an inactive user comes back as false,
        // not as an error.
        ApplicationUser.checkUserStatus("ana", (e, active) -> answers.addAll(Arrays.asList(e, active)));
        idleUntil(() -> answers.size() == 2);
        ApplicationUser.checkUserStatus("bruno", (e, active) -> answers.addAll(Arrays.asList(e, active)));
        idleUntil(() -> answers.size() == 4);

        assertEquals(Arrays.asList(null, true, null, false), answers);
    }

    @Test
    public void deviceKeepsItsIdAndPushTokenAndSessionReachTheServer() {
        // Robolectric leaves ANDROID_ID unset; a device always has one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a2c7e51d04b68");
        Device device = Device.getCurrentDevice(app);
        List<Exception> errors = new ArrayList<>();
        // Each registerDevice call adds one entry, the error or null, so the list size counts
        // finished calls.
        device.registerDevice(errors::add);
        idleUntil(() -> errors.size() == 1);
        // Kept so the second registration with the same ANDROID_ID can be checked to return the
        // same id.
        int firstId = device.deviceID;
        device.registerDevice(errors::add);
        idleUntil(() -> errors.size() == 2);
        // The push and session calls are not awaited one by one; waiting for four entries covers
        // both, whichever finishes first.
        device.registerForPush("push-token-1", errors::add);
        ApplicationUser user = new ApplicationUser();
        user.userID = 7;
        // User 7 is the id the first test gets back for ana, so the server is expected to know it
        // and save the session.
        UserSession.shared().startSession(user, app, errors::add);
        idleUntil(() -> errors.size() == 4);

        assertEquals(Arrays.asList(null, null, null, null), errors);
        assertTrue(firstId > 0);
        assertEquals(firstId, device.deviceID);
        // The server keeps tokens by unique identifier, so this also checks that the client sent
        // the device's identifier with the token.
        assertEquals("push-token-1", standIn.server.getPushToken(device.uniqueIdentifier));
        assertSame(user, UserSession.shared().getLoggedUser());
        assertEquals(1, standIn.server.getSessionCount());
    }

    @Test
    public void loadImagePutsTheServedBitmapIntoTheView() {
        ImageView imageView = new ImageView(app);
        // Loading is asynchronous; drawUntilLoaded waits until the view holds a bitmap before its
        // width is checked.
        APIClient.loadImage(imageView, IMAGES + "expositor.png", 0, app);

        assertEquals(64, drawUntilLoaded(imageView).getWidth());
    }

    @Test
    public void assetCacheFetchesOnlyMissingUrlsAndServesTheirBitmaps() {
        AssetCache cache = AssetCache.shared();
        // A new folder name from nanoTime each run, so no file left by another test counts as
        // already cached.
        cache.start(app, "asset-cache-" + System.nanoTime());
        String first = IMAGES + "grupo_congresso.png";
        String second = IMAGES + "grupo_aciaria.png";
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(first, second));

        List<String> events = new ArrayList<>();
        cache.setCacheUrls(urls, recorder(events));
        idleUntil(() -> events.contains("complete"));

        assertEquals("start 2", events.get(0));
        assertEquals("progress 200/200", events.get(events.size() - 3));
        assertTrue(events.indexOf("url " + first) < events.indexOf("url " + second));
        // complete must be the last event, after every url and progress event.
        assertEquals(events.size() - 1, events.indexOf("complete"));
        assertNotNull(cache.getBitmapFromURL(second));
        assertNull(cache.getBitmapFromURL(IMAGES + "absent.png"));

        // Kept to show later that an already cached file is not downloaded or rewritten again.
        long size = cache.getFileFromUrl(first).length();
        events.clear();
        // No wait follows: when every URL is already cached, the only event expected is complete,
        // and it must arrive before setCacheUrls returns.
        cache.setCacheUrls(urls, recorder(events));

        assertEquals(Arrays.asList("complete"), events);

        String third = IMAGES + "grupo_paineis.png";
        events.clear();
        // One cached URL and one new one: start reports only the new one, and no url event is
        // expected for the cached one.
        cache.setCacheUrls(new ArrayList<>(Arrays.asList(first, third)), recorder(events));
        idleUntil(() -> events.contains("complete"));

        assertEquals("start 1", events.get(0));
        assertEquals("progress 100/100", events.get(events.size() - 3));
        assertFalse(events.contains("url " + first));
        assertEquals(size, cache.getFileFromUrl(first).length());
    }

    @Test
    public void assetCacheKeepsNoFileOfAFailedDownloadAndGoesOnWhenItCannotWrite() {
        AssetCache cache = AssetCache.shared();
        cache.start(app, "asset-cache-" + System.nanoTime());
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(IMAGES + "grupo_congresso.png"));
        // The server is stopped first, so the download fails; the test still expects complete and
        // no cached entry for the URL.
        standIn.server.stop();
        List<String> events = new ArrayList<>();
        cache.setCacheUrls(urls, recorder(events));
        idleUntil(() -> events.contains("complete"));

        assertFalse(cache.isUrlAssetCached(urls.get(0)));

        // The path sits under a folder the test never creates; the test passes as long as complete
        // is still reported.
        cache.start(app, "missing-" + System.nanoTime() + "/asset-cache");
        events.clear();
        cache.setCacheUrls(urls, recorder(events));
        idleUntil(() -> events.contains("complete"));
    }

    @Test
    public void firstRunCopiesTheShippedDatabase() {
        // Starting the manager is expected to open the database; each listed table must then
        // appear in sqlite_master.
        ApplicationManager.shared().start(app);
        SQLiteDatabase db = DBHelper.shared().database;

        for (String table : new String[] {"eventos", "event_session_groups", "story", "exhibitor", "app_banner"}) {
            Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {table});
            // The table name is the assertion message, so a failure names the missing table.
            assertEquals(table, 1, cursor.getCount());
            cursor.close();
        }
        assertTrue(eventColumns(db).contains("event_order"));
    }

    @Test
    public void olderDatabaseGainsTheNewEventColumnsOnceAndKeepsItsRows() {
        // Swaps "files" for "databases" in the files folder path, for example .../files becomes
        // .../databases, which is where the old file is written for openDatabase to find.
        File dir = new File(app.getFilesDir().getAbsolutePath().replace("files", "databases"));
        dir.mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(dir, "database.sqlite"), null);
        // This older table has 14 columns, so upgraded.subList(14, ...) is exactly the columns the
        // upgrade appended, in order.
        old.execSQL("CREATE TABLE eventos (session TEXT, date TEXT, room TEXT, type TEXT, hour TEXT, author TEXT,"
                + " event TEXT, fileLink TEXT, theme TEXT, jobTitle TEXT, workId TEXT, favorite INTEGER DEFAULT 0,"
                + " codigo INTEGER UNIQUE ON CONFLICT REPLACE, group_id INTEGER)");
        // A single row whose survival after both opens is checked below.
        old.execSQL("INSERT INTO eventos (session, event, codigo, group_id) VALUES ('Abertura', 'Congresso Anual', 101, 10)");
        // Closed so openDatabase finds the file on disk and reopens it itself.
        old.close();

        DBHelper.openDatabase(app, "database.sqlite");
        List<String> upgraded = eventColumns(DBHelper.shared().database);
        assertEquals(Arrays.asList("event_order", "icon_url", "thumbnail_url", "knowledge_area_name",
                "knowledge_area_id", "about", "author_ascii", "job_title_ascii"), upgraded.subList(14, upgraded.size()));

        // Opening a second time must leave the column list unchanged, so the new columns are added
        // only once.
        DBHelper.openDatabase(app, "database.sqlite");
        SQLiteDatabase db = DBHelper.shared().database;
        assertEquals(upgraded, eventColumns(db));
        Cursor cursor = db.rawQuery("SELECT codigo || ' ' || event FROM eventos", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("101 Congresso Anual", cursor.getString(0));
        // Exactly one row remains, so the upgrade neither dropped nor duplicated rows.
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void bannersComeBackByDisplayOrderUntilCleared() {
        ApplicationManager.shared().start(app);
        Banner.save(json("{banner_id: 1, banner_url: 'banner_patrocinio.png', background_color: '#FFFFFF'}"));
        Banner.save(json("{banner_id: 2, banner_url: 'patrocinador_ouro.png', background_color: '#1A1A1A'}"));
        // Sets display order to 3 minus the id: banner 1 gets 2 and banner 2 gets 1, the reverse
        // of insertion, so getAll is expected to sort by display_order.
        DBHelper.shared().database.execSQL("UPDATE app_banner SET display_order = 3 - banner_id");

        List<Banner> banners = Banner.getAll();
        assertEquals(2, banners.size());
        assertEquals(2, banners.get(0).bannerID);
        assertEquals("patrocinador_ouro.png", banners.get(0).bannerURL);
        assertEquals("#1A1A1A", banners.get(0).backgroundColor);
        assertEquals(1, banners.get(1).bannerID);

        Banner.clearAll();
        assertTrue(Banner.getAll().isEmpty());
    }

    @Test
    public void storiesAreFoundByTag() {
        ApplicationManager.shared().start(app);
        Story.save(json("{story_id: 1, tags: 'evento', title: 'Sobre a Semana do Aço', body: '<p>Outubro</p>'}"));
        Story.save(json("{story_id: 2, tags: 'local', title: 'Local e acesso', body: '<p>Centro</p>'}"));

        assertEquals(2, Story.getStories().size());
        // Looked up by the tags value; a tag with no story gives null.
        Story local = Story.getStory("local");
        assertEquals(2, local.storyID);
        assertEquals("Local e acesso", local.title);
        assertNull(Story.getStory("patrocinio"));
    }

    @Test
    public void homeMenuCellsUseTheGroupIdAndShowTheGroupIcon() {
        HomeMenuAdapter adapter = new HomeMenuAdapter(app, new ArrayList<>(Arrays.asList(
                new EventSessionGroupBean(10, 1, "pt", "Congresso Anual", IMAGES + "grupo_congresso.png", null),
                new EventSessionGroupBean(26, 4, "pt", "Plenárias", IMAGES + "grupo_plenarias.png", null))));
        // Item ids come from the group's first constructor argument, 26 for the second group.
        assertEquals(26, adapter.getItemId(1));

        // A null convertView makes the adapter build a new cell; its icon is loaded
        // asynchronously.
        View cell = adapter.getView(1, null, new FrameLayout(app));
        ImageView icon = cell.findViewById(R.id.left_picture_image_view);
        assertEquals(64, drawUntilLoaded(icon).getWidth());
        // Passing the cell back as convertView for position 0 must return that same view, reused
        // rather than rebuilt.
        assertSame(cell, adapter.getView(0, cell, null));
    }

    @Test
    public void favouritesToggleAndAreReadBackFromTheirFile() {
        EventoBean evento = new EventoBean();
        evento.setCodigo(101);
        evento.setEvent("Congresso Anual");
        // Shares only codigo 101 with evento, so favourites are matched by codigo alone.
        EventoBean sameEvent = new EventoBean();
        sameEvent.setCodigo(101);
        // With no favourite saved yet, getFavoritos gives null rather than an empty map.
        assertNull(PreferencesHelper.getFavoritos(app));

        assertTrue(PreferencesHelper.setEventoFavorito(app, evento));
        assertTrue(PreferencesHelper.isFavoriteEvent(app, sameEvent));
        // Favourites are keyed by codigo as a string.
        assertEquals("Congresso Anual", PreferencesHelper.getFavoritos(app).get("101").getEvent());

        assertFalse(PreferencesHelper.setEventoFavorito(app, evento));
        assertFalse(PreferencesHelper.isFavoriteEvent(app, sameEvent));
        // After the last favourite is removed, the map read back is empty, not null.
        assertTrue(PreferencesHelper.getFavoritos(app).isEmpty());
    }

    private static Bitmap drawUntilLoaded(ImageView view) {
        // Polls until the view holds a bitmap, then returns that bitmap.
        idleUntil(() -> loadedBitmap(view) != null);
        return loadedBitmap(view);
    }

    private static List<String> eventColumns(SQLiteDatabase db) {
        // LIMIT 0 returns no rows, but the cursor still reports every column name in table order.
        Cursor cursor = db.rawQuery("SELECT * FROM eventos LIMIT 0", null);
        List<String> names = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        return names;
    }

    /**
     * Turns each listener call into a string so tests can compare event order and arguments.
     */
    private static AssetCache.AssetCacheListener recorder(List<String> events) {
        return new AssetCache.AssetCacheListener() {
            public void onStartDownload(int numOfUrls) { events.add("start " + numOfUrls); }
            public void onDownloadUrl(String url) { events.add("url " + url); }
            public void onProgressChange(long current, long total) { events.add("progress " + current + "/" + total); }
            public void onComplete() { events.add("complete"); }
        };
    }

    private static JsonObject json(String text) {
        // Gson's parseString parses leniently, so the test JSON can use unquoted keys and
        // single-quoted strings.
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
