/*
 * Holds app-wide state: a lazily created singleton that opens the local SQLite database, downloads
 * the event data JSON, caches it in preferences, and rebuilds local tables and in-memory gallery
 * lists from that cache on background tasks. start must run first, because the tasks and the
 * download callback read mContext for preferences and the image loader. getAppData sends the
 * device language and, only when the reply's result field is 1, saves the response object and
 * chains into loadAppData. Static helpers map menu positions to titles, icons, colours and tile
 * names.
 */
package br.com.jalvonex.abmweek;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Debug;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Bean.Exhibitor;
import br.com.jalvonex.Bean.Story;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.platform.APIClient;
import br.com.jalvonex.platform.Application;
import br.com.jalvonex.platform.DBHelper;
import br.com.jalvonex.platform.Media;
import br.com.jalvonex.platform.PlatformUtils.PlatformSimpleCallback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

public class ApplicationManager {

    /**
     * Created on the first shared() call and then reused by every later call.
     */
    private static ApplicationManager mShared = null;
    /**
     * Set by start; read by getAppData's callback and by both parsing tasks, so it must be set
     * before any of them runs.
     */
    public static Context mContext = null;

    /**
     * Reassigned to fresh empty lists at the start of each parse and filled in place afterwards,
     * so readers see them partly filled while a task is running.
     */
    public static ArrayList<Media> galleryImages = null;
    public static ArrayList<Media> galleryVideos = null;

    /**
     * File name passed to DBHelper.openDatabase in start.
     */
    private String DB_NAME = "database.sqlite";

    public static ApplicationManager shared() {
        if (mShared == null) {
            mShared = new ApplicationManager();
        }
        return mShared;
    }

    public void start(Context ctx) {

        mContext = ctx;

        DBHelper.openDatabase(ctx, DB_NAME);

    }

    /**
     * Maps left menu rows 0 to 8 to their title strings; any other position leaves 0, which is not
     * a valid resource id.
     */
    public static int getLeftMenuItemResourceID(int position) {
        int resourceId = 0;

        switch (position) {
            case 0:
                resourceId = R.string.home;
                break;
            case 1:
                resourceId = R.string.programacao;
                break;
            case 2:
                resourceId = R.string.plenaries;
                break;

            case 3:
                resourceId = R.string.panels;
                break;

            case 4:
                resourceId = R.string.minha_agenda;
                break;

            case 5:
                resourceId = R.string.galeria;
                break;

            case 6:
                resourceId = R.string.expositores;
                break;

            case 7:
                resourceId = R.string.planta_do_evento;
                break;
            case 8:
                resourceId = R.string.compartilhar;
                break;
        }

        return resourceId;
    }

    /**
     * Uses the same positions as getLeftMenuItemResourceID, but an unknown position falls back to
     * the home icon instead of 0.
     */
    public static int getLeftMenuItemIcon(int position) {
        int resourceId = 0;

        switch (position) {
            case 0:
                resourceId = R.drawable.mnu_home;
                break;
            case 1:
                resourceId = R.drawable.mnu_program;
                break;
            case 2:
                resourceId = R.drawable.mnu_plenaries;

                break;
            case 3:
                resourceId = R.drawable.mnu_panels;
                break;
            case 4:
                resourceId = R.drawable.mnu_favorites;
                break;
            case 5:
                resourceId = R.drawable.mnu_gallery;
                break;
            case 6:
                resourceId = R.drawable.mnu_sponsors;
                break;
            case 7:
                resourceId = R.drawable.mnu_event_plan;
                break;
            case 8:
                resourceId = R.drawable.mnu_share;
                break;
            default:
                resourceId = R.drawable.mnu_home;
                break;
        }

        return resourceId;
    }

    /**
     * position must be in 0..9, or the array access throws ArrayIndexOutOfBoundsException; for
     * example, position 2 gives "#f22e13".
     */
    public static String getHomeMenuItemColor(int position) {

        String[] colorsArray = {
                "#ffbb07",
                "#f87f07",
                "#f22e13",
                "#a72758",
                "#84277e",
                "#008d42",
                "#5e5f1d",
                "#4cb940",
                "#0090ca",
                "#005d9f",
        };


        return colorsArray[position];
    }

    /**
     * Takes the same 0..9 range as getHomeMenuItemColor, and anything outside it throws the same
     * way; for example, 0 gives "70º Congresso Anual".
     */
    public static String getHomeMenuItemTitle(int position) {

        String[] titlesArray = {
                "70º Congresso Anual",
                "52º Laminação",
                "46º Aciaria",
                "45º Redução, 16º Minério de Ferro, 3º Aglomeração",
                "34º Logística",
                "36º Balanços Energéticos, 30º Gases Industriais",
                "19º Automação & TI",
                "15º ENEMET",
                "6º Trefilação",
                "12º Aço Inox"
        };


        return titlesArray[position];
    }

    public void getAppData(final PlatformSimpleCallback callback) {

        // Language code of the default locale, such as "pt" or "en", sent as the language body
        // parameter.
        String lng = Locale.getDefault().getLanguage();

        APIClient.sharedClient().getClient("custom_abm/load_database")
                .setBodyParameter("language", lng)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Only a reply with no exception and a result field of 1 is handled; in
                        // every other case nothing is saved and the callback is never called.
                        if (e == null && result.get("result").getAsInt() == 1) {

                            JsonObject response = result.getAsJsonObject("response");
                            Gson gson = new Gson();

                            // Serialised back to text because the cache holds a string; the
                            // parsing tasks parse it again from preferences.
                            String jsonString = gson.toJson(response);

                            PreferencesHelper.saveJson(mContext, jsonString);

                            // Parsing starts only after the new JSON is saved, because the task
                            // reads it from preferences and is not handed it directly.
                            loadAppData(callback);

                        }
                    }
                });

    }

    /**
     * Rebuilds everything from the cached JSON with no network call; the callback runs on the main
     * thread once the task ends.
     */
    public void loadAppData(PlatformSimpleCallback callback) {
        new ParseDataAsyncTask(callback).execute();
    }

    /**
     * Rebuilds only the gallery lists from the cached JSON and leaves the database untouched.
     */
    public void loadGalleryData(final PlatformSimpleCallback callback) {
        new ParseGalleryAsyncTask(callback).execute();
    }


    /**
     * Returns a new empty list on each call.
     */
    public ArrayList<String> getCacheUrls() {
        ArrayList<String> cacheUrls = new ArrayList<>();

        return cacheUrls;
    }

    /**
     * Parses only the galleries section of the cached JSON into galleryImages and galleryVideos;
     * media of any type other than 2 or 3 is dropped.
     */
    class ParseGalleryAsyncTask extends AsyncTask<Void, Void, Void> {

        private PlatformSimpleCallback callback;

        public ParseGalleryAsyncTask(PlatformSimpleCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {


            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            String json = PreferencesHelper.getSaveJson(mContext);

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = (JsonObject) parser.parse(json);

            galleryImages = new ArrayList<>();
            galleryVideos = new ArrayList<>();

            if (jsonObject.has("galleries")) {//verifica se veio o campo galleries
                JsonArray galleries = jsonObject.getAsJsonArray("galleries");
                for (int i = 0; i < galleries.size(); i++) {
                    Media gc = new Media(galleries.get(i).getAsJsonObject());

                    // 2 = imagem, 3 = vídeo
                    if (gc.getMedia_type_id() == 2) {
                        galleryImages.add(gc);
                    } else if (gc.getMedia_type_id() == 3) {
                        galleryVideos.add(gc);
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Always passes null, whether or not a galleries section was found.
            this.callback.onCompleted(null);
        }
    }

    /**
     * Replaces the stories, session groups, events and exhibitors in the database, and the
     * in-memory gallery lists, from the cached JSON inside one transaction. The work flag records
     * whether every step succeeded, and it only decides whether the cached version number is
     * updated.
     */
    class ParseDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private PlatformSimpleCallback callback;

        public ParseDataAsyncTask(PlatformSimpleCallback callback) {
            this.callback = callback;
        }

        protected Void doInBackground(Void... nothing) {

            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }

            // The loader is initialised with default settings and then used for session group
            // images and the floor plan; the options keep images in both the disk and memory
            // caches.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true)
                    .build();


            // Starts true and is only ever set to false, by a failed save or by an exception
            // caught in one of the guarded blocks.
            boolean work = true;

            DBHelper.shared().database.beginTransaction();
            // Ended in finally, so a step that throws rolls the load back instead of leaving the
            // transaction open.
            try {

                String json = PreferencesHelper.getSaveJson(mContext);

                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(json);

                // Each table is cleared whether or not its section is present, so a missing
                // section leaves that table empty.
                Story.clearAll();
                if (jsonObject.has("themes")) {//verifica se veio o campo themes
                    JsonArray themes = jsonObject.getAsJsonArray("themes");
                    for (int i = 0; i < themes.size(); i++) {
                        long saved = Story.save(themes.get(i).getAsJsonObject());
                        // A negative result from save counts as a failure, but the loop keeps
                        // saving the remaining themes.
                        if (saved < 0) {
                            work = false;
                        }
                    }
                }

                // Exceptions from group or event parsing are caught here, so exhibitors and
                // galleries are still loaded afterwards.
                try {

                    EventSessionGroupBean.clearAll();
                    EventoBean.clearAll();

                    if (jsonObject.has("event_session_groups")) {// parse dos grupos de sessões e eventos
                        JsonArray eventsessiongroups = jsonObject.getAsJsonArray("event_session_groups");
                        // Both are parsed whatever an earlier step did, since both tables were
                        // just cleared; events are read from the same array.
                        work = (EventSessionGroupBean.parseEventSessionGroupBeen(eventsessiongroups, imageLoader, options) && work);
                        work = (EventoBean.parseEvents(mContext, eventsessiongroups) && work);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    work = false;
                }

                Exhibitor.clearAll();

                if (jsonObject.has("sponsors")) {//verifica se veio o campo Sponsors
                    JsonArray sponsors = jsonObject.getAsJsonArray("sponsors");
                    for (int i = 0; i < sponsors.size(); i++) {
                        long saved = Exhibitor.save(sponsors.get(i).getAsJsonObject());
                        if (saved < 0) {
                            work = false;
                        }
                    }
                }

                // Same reset and split as ParseGalleryAsyncTask: type 2 goes to images, type 3 to
                // videos, and any other type is skipped.
                galleryImages = new ArrayList<>();
                galleryVideos = new ArrayList<>();

                try {

                    if (jsonObject.has("galleries")) {//verifica se veio o campo galleries
                        JsonArray galleries = jsonObject.getAsJsonArray("galleries");
                        for (int i = 0; i < galleries.size(); i++) {
                            Media gc = new Media(galleries.get(i).getAsJsonObject());

                            // 2 = imagem, 3 = vídeo
                            if (gc.getMedia_type_id() == 2) {
                                galleryImages.add(gc);
                            } else if (gc.getMedia_type_id() == 3) {
                                galleryVideos.add(gc);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    work = false;
                }

                // Only a fully successful load copies REMOTE_JSON_VERSION into
                // CACHED_APPLICATION_JSON_VERSION; if no remote version was ever stored, -1 is
                // copied.
                if (work) {
                    //preciso atualizar a versão
                    SharedPreferences sharedPref = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    int remoteJsonVersion = sharedPref.getInt(Application.REMOTE_JSON_VERSION, -1);

                    editor.putInt(Application.CACHED_APPLICATION_JSON_VERSION, remoteJsonVersion);
                    // commit blocks until the value is written; that is fine here because this
                    // code runs on the background thread.
                    editor.commit();
                }

                // Runs whether or not work is true; the URL goes to the "preferences" file, not
                // the "MyPreferences" file that holds the version numbers.
                if (jsonObject.has("floor_plan")) {//verifica se veio o campo floor_plan

                    String floorPlanUrl = jsonObject.get("floor_plan").getAsString();

                    SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("floor_plan", floorPlanUrl);
                    editor.commit();

                    // Fetched through the image loader with the caching options above and no
                    // listener.
                    imageLoader.loadImage(floorPlanUrl, options, null);
                }

                // Marked successful unless a step threw, so rows already written are committed even
                // when work is false.
                DBHelper.shared().database.setTransactionSuccessful();
            } finally {
                DBHelper.shared().database.endTransaction();
            }

            return null;
        }

        /**
         * Runs on the main thread after the transaction has ended, and always passes null, even
         * when work is false.
         */
        protected void onPostExecute(Void nothing) {
            this.callback.onCompleted(null);
        }
    }

    class DownloadFloorPlanAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

}
