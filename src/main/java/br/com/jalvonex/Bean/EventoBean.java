/*
 * Holds one schedule item and moves items between a JSON feed, the local SQLite table "eventos"
 * and the screens that list them. parseEvents walks the feed's events, then their categories, then
 * each category's event_sessions, builds one EventoBean per session and inserts it through save.
 * The static readers query that same table through DBHelper.shared().database and filter by
 * favorite flag, session group, filter options and an accent-free search text. Several of them
 * rebuild beans from fixed cursor positions and sort the results in memory by parsed date and
 * hour. clearAll removes rows not marked favorite, and favoritarDesfavoritar flips one row's flag.
 */
package br.com.jalvonex.Bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.jalvonex.Fragments.ProgramacaoFragment;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.Ultils.PreferencesHelper;
import br.com.jalvonex.abmweek.ApplicationManager;
import br.com.jalvonex.platform.DBHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventoBean implements Serializable {

    /**
     * JSON field names read by parseEvents. API_KEYWORD_EVENT_TITLE ("name") is read at two
     * levels: from a category, where it becomes session, and from a session item, where it becomes
     * event.
     */
    public final static String API_KEYWORD_EVENT_CATEGORIES = "categories";
    public final static String API_KEYWORD_EVENT_TITLE = "name";
    /**
     * Read from the category object, so every item of one category gets the same eventOrder, which
     * the readers use in ORDER BY.
     */
    public final static String API_KEYWORD_EVENT_CATEGORIES_ORDER = "order";
    public final static String API_KEYWORD_CATEGORY_EVENT_SESSIONS = "event_sessions";
    public final static String API_KEYWORD_ITEM_ID = "session_id";
    public final static String API_KEYWORD_ITEM_SPEAKER = "speaker";
    /**
     * The item's "title" is stored in jobTitle, not in event or session, and is one of the two
     * texts the search matches.
     */
    public final static String API_KEYWORD_ITEM_TITLE = "title";
    public final static String API_KEYWORD_ITEM_THEME = "summary";
    public final static String API_KEYWORD_ABOUT = "about";
    public final static String API_KEYWORD_ITEM_ROOM = "location";
    /**
     * Expected in yyyy-MM-dd HH:mm:ss form; parseEvents splits it into the date and hour fields.
     */
    public final static String API_KEYWORD_ITEM_DATE = "start_date";
    public final static String API_KEYWORD_ITEM_TYPE = "item_type";
    public final static String API_KEYWORD_ICON_URL = "icon_url";
    public final static String API_KEYWORD_THUMBNAIL_URL = "thumbnail_url";
    public final static String API_KEYWORD_KNOWLEDGE_AREA_ID = "knowledge_area_id";
    public final static String API_KEYWORD_KNOWLEDGE_AREA_NAME = "knowledge_area_name";

    /**
     * Name of the category the item came from, which groups items into sections; several rows
     * share one session value.
     */
    private String session;
    /**
     * Day text in dd/MM/yyyy form, which the readers parse for sorting; null when the feed gave no
     * start_date or it failed to parse.
     */
    private String date;
    private String room;
    private String type;
    /**
     * Start time text in HH:mm form, paired with date to build the sort key.
     */
    private String hour;
    private String author;
    private String event;
    private String fileLink;
    private String theme;
    private String about;
    private String jobTitle;
    private String workId;
    /**
     * Mirrors the favorite column, stored as 1 or 0.
     */
    private boolean favorite;
    /**
     * Numeric session_id from the feed; favoritarDesfavoritar looks rows up and updates them by
     * this value.
     */
    private long codigo;
    /**
     * Taken from the outer event object's group_id, not from the item, so all items of one event
     * share it.
     */
    private long groupId;
    private int eventOrder;
    private String iconUrl;
    private String thumbnailUrl;
    private String knowledgeAreaName;
    private long knowledgeAreaId;

    public EventoBean(){}

    /**
     * Parameter order matches the cursor reads in the readers below. codigo arrives as an int and
     * widens into the long field, and order is stored as eventOrder.
     */
    public EventoBean(int codigo, String session, String date, String room, String type, String hour,
                      String author, String event, String fileLink, String theme, String about,
                      String jobTitle, String workId, boolean favorite, long groupId, int order,
                      String iconUrl, String thumbnailUrl, long knowledgeAreaId,
                      String knowledgeAreaName) {
        this.session = session;
        this.date = date;
        this.room = room;
        this.type = type;
        this.hour = hour;
        this.author = author;
        this.event = event;
        this.fileLink = fileLink;
        this.theme = theme;
        this.about = about;
        this.jobTitle = jobTitle;
        this.workId = workId;
        this.favorite = favorite;
        this.codigo = codigo;
        this.groupId = groupId;
        this.eventOrder = order;
        this.iconUrl = iconUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.knowledgeAreaId = knowledgeAreaId;
        this.knowledgeAreaName = knowledgeAreaName;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public String getSession() {
        return session;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getEventOrder() {
        return eventOrder;
    }

    public void setEventOrder(int eventOrder) {
        this.eventOrder = eventOrder;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getKnowledgeAreaName() {
        return knowledgeAreaName;
    }

    public void setKnowledgeAreaName(String knowledgeAreaName) {
        this.knowledgeAreaName = knowledgeAreaName;
    }

    public long getKnowledgeAreaId() {
        return knowledgeAreaId;
    }

    public void setKnowledgeAreaId(long knowledgeAreaId) {
        this.knowledgeAreaId = knowledgeAreaId;
    }

    /**
     * Returns true only when every insert succeeded. A failed insert sets result to false but the
     * loops go on, so the remaining items are still saved. Anything that is not an object, or
     * lacks the expected array, is skipped without affecting the result.
     */
    static public boolean parseEvents(Context context, JsonArray eventArray) {
        boolean result = true;

        // Outer level: each element is an event whose categories array is walked below; a feed
        // with no events returns true and saves nothing.
        for (int eventArrayIndex = 0; eventArrayIndex < eventArray.size(); eventArrayIndex++) {
            if (!eventArray.get(eventArrayIndex).isJsonObject()) {
                continue;
            }

            JsonObject event = eventArray.get(eventArrayIndex).getAsJsonObject();

            // An event without a categories array, or with categories set to something other than
            // an array, contributes no rows.
            if (!event.has(API_KEYWORD_EVENT_CATEGORIES) || !event.get(API_KEYWORD_EVENT_CATEGORIES).isJsonArray()) {
                continue;
            }

            JsonArray categoriesArray = event.get(API_KEYWORD_EVENT_CATEGORIES).getAsJsonArray();
            // Middle level: each category supplies the session name and order shared by its items.
            for (int categoryIndex = 0; categoryIndex < categoriesArray.size(); categoryIndex++) {
                if (!categoriesArray.get(categoryIndex).isJsonObject()) {
                    continue;
                }

                JsonObject category = categoriesArray.get(categoryIndex).getAsJsonObject();

                // Categories without an event_sessions array are skipped the same way.
                if (!category.has(API_KEYWORD_CATEGORY_EVENT_SESSIONS)
                        || !category.get(API_KEYWORD_CATEGORY_EVENT_SESSIONS).isJsonArray()) {
                    continue;
                }

                JsonArray itemArray = category.get(API_KEYWORD_CATEGORY_EVENT_SESSIONS).getAsJsonArray();
                // Inner level: each item becomes one row, so one category with three object items
                // yields three inserts.
                for (int itemIndex = 0; itemIndex < itemArray.size(); itemIndex++) {
                    if (!itemArray.get(itemIndex).isJsonObject()) {
                        continue;
                    }

                    JsonObject item = itemArray.get(itemIndex).getAsJsonObject();

                    // A fresh bean per item keeps fields from one item from carrying over to the
                    // next when a key is missing.
                    EventoBean eventoBean = new EventoBean();

                    // Each optional key is copied only when present and not JSON null; otherwise
                    // the field keeps its default of null, 0 or false, and save writes that
                    // default.
                    if (category.has(EventoBean.API_KEYWORD_EVENT_TITLE) && !category.get(EventoBean.API_KEYWORD_EVENT_TITLE).isJsonNull()) {
                        eventoBean.setSession(category.get(EventoBean.API_KEYWORD_EVENT_TITLE).getAsString());
                    }

                    if (category.has(EventoBean.API_KEYWORD_EVENT_CATEGORIES_ORDER) && !category.get(EventoBean.API_KEYWORD_EVENT_CATEGORIES_ORDER).isJsonNull()) {
                        eventoBean.setEventOrder(category.get(EventoBean.API_KEYWORD_EVENT_CATEGORIES_ORDER).getAsInt());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_TITLE) && !item.get(EventoBean.API_KEYWORD_ITEM_TITLE).isJsonNull()) {
                        eventoBean.setJobTitle(item.get(EventoBean.API_KEYWORD_ITEM_TITLE).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_THEME) && !item.get(EventoBean.API_KEYWORD_ITEM_THEME).isJsonNull()) {
                        // The summary is trimmed, so leading or trailing whitespace never reaches
                        // the theme column that getThemes lists and the filters match.
                        eventoBean.setTheme(item.get(EventoBean.API_KEYWORD_ITEM_THEME).getAsString().trim());
                    } else {
                        // A missing or null summary stores the literal "N/D", so such items still
                        // carry a theme value for filtering.
                        eventoBean.setTheme("N/D");
                    }

                    if (item.has(EventoBean.API_KEYWORD_ABOUT) && !item.get(EventoBean.API_KEYWORD_ABOUT).isJsonNull()) {
                        eventoBean.setAbout(item.get(EventoBean.API_KEYWORD_ABOUT).getAsString());
                    }

                    // Reads "name" from the item here, unlike the category "name" read above for
                    // session.
                    if (item.has(EventoBean.API_KEYWORD_EVENT_TITLE) && !item.get(EventoBean.API_KEYWORD_EVENT_TITLE).isJsonNull()) {
                        eventoBean.setEvent(item.get(EventoBean.API_KEYWORD_EVENT_TITLE).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_SPEAKER) && !item.get(EventoBean.API_KEYWORD_ITEM_SPEAKER).isJsonNull()) {
                        eventoBean.setAuthor(item.get(EventoBean.API_KEYWORD_ITEM_SPEAKER).getAsString());
                    }

                    // Only ParseException is caught here, so a start_date that does not match the
                    // pattern leaves date and hour null, prints the stack trace and lets the item
                    // still be saved.
                    try {
                        if (item.has(EventoBean.API_KEYWORD_ITEM_DATE) && !item.get(EventoBean.API_KEYWORD_ITEM_DATE).isJsonNull()) {
                            String stringDate = item.get(EventoBean.API_KEYWORD_ITEM_DATE).getAsString();
                            // Parse and the two formats below use the device default time zone, so
                            // the wall-clock text comes back unchanged: an input ending in
                            // "14:30:00" stores hour "14:30", and the day, month and year are
                            // rewritten in dd/MM/yyyy order.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = dateFormat.parse(stringDate);
                            DateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
                            eventoBean.setHour(dateFormat1.format(date));

                            DateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                            eventoBean.setDate(dateFormat2.format(date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_TYPE)
                            && !item.get(EventoBean.API_KEYWORD_ITEM_TYPE).isJsonNull()) {
                        eventoBean.setType(item.get(EventoBean.API_KEYWORD_ITEM_TYPE).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_ROOM) && !item.get(EventoBean.API_KEYWORD_ITEM_ROOM).isJsonNull()) {
                        eventoBean.setRoom(item.get(EventoBean.API_KEYWORD_ITEM_ROOM).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ITEM_ID) && !item.get(EventoBean.API_KEYWORD_ITEM_ID).isJsonNull()) {
                        // getAsInt fills codigo; this is the key later used in
                        // favoritarDesfavoritar's WHERE codigo = ?.
                        eventoBean.setCodigo(item.get(EventoBean.API_KEYWORD_ITEM_ID).getAsInt());
                    }

                    // Reads from event, the outer object, with a literal key rather than a
                    // constant.
                    if (event.has("group_id")
                            && !event.get("group_id").isJsonNull()) {
                        eventoBean.setGroupId(event.get("group_id").getAsLong());
                    }

                    if (item.has(EventoBean.API_KEYWORD_ICON_URL) && !item.get(EventoBean.API_KEYWORD_ICON_URL).isJsonNull()) {
                        eventoBean.setIconUrl(item.get(EventoBean.API_KEYWORD_ICON_URL).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_THUMBNAIL_URL)
                            && !item.get(EventoBean.API_KEYWORD_THUMBNAIL_URL).isJsonNull()) {
                        eventoBean.setThumbnailUrl(item.get(EventoBean.API_KEYWORD_THUMBNAIL_URL).getAsString());
                    }

                    if (item.has(EventoBean.API_KEYWORD_KNOWLEDGE_AREA_ID)
                            && !item.get(EventoBean.API_KEYWORD_KNOWLEDGE_AREA_ID).isJsonNull()) {
                        eventoBean.setKnowledgeAreaId(item.get(API_KEYWORD_KNOWLEDGE_AREA_ID).getAsLong());
                    }

                    if (item.has(EventoBean.API_KEYWORD_KNOWLEDGE_AREA_NAME)
                            && !item.get(EventoBean.API_KEYWORD_KNOWLEDGE_AREA_NAME).isJsonNull()) {
                        eventoBean.setKnowledgeAreaName(item.get(EventoBean.API_KEYWORD_KNOWLEDGE_AREA_NAME).getAsString());
                    }

                    // save returns the row id, and SQLiteDatabase.insert returns -1 on error, so
                    // any negative value marks the whole parse as not fully successful.
                    if (save(eventoBean) < 0) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Writes one bean as a new row and returns the insert's row id, or -1 on error. Each call
     * inserts; nothing here updates an existing row with the same codigo.
     */
    public static long save(EventoBean myEvent) {
        ContentValues values = new ContentValues();
        // Column names are written explicitly, but the readers later read session through group_id
        // by position 0 to 13, so the table's column order must keep that layout.
        values.put("session", myEvent.getSession());
        values.put("date", myEvent.getDate());
        values.put("room", myEvent.getRoom());
        values.put("type", myEvent.getType());
        values.put("hour", myEvent.getHour());
        values.put("author", myEvent.getAuthor());
        values.put("event", myEvent.getEvent());
        values.put("event_order", myEvent.getEventOrder());
        values.put("fileLink", myEvent.getFileLink());
        values.put("theme", myEvent.getTheme());
        values.put("about", myEvent.getAbout());
        values.put("jobTitle", myEvent.getJobTitle());
        values.put("workId", myEvent.getWorkId());
        values.put("codigo", myEvent.getCodigo());
        values.put("group_id", myEvent.getGroupId());
        values.put("icon_url", myEvent.getIconUrl());
        values.put("thumbnail_url", myEvent.getThumbnailUrl());
        values.put("knowledge_area_id", myEvent.getKnowledgeAreaId());
        values.put("knowledge_area_name", myEvent.getKnowledgeAreaName());
        // The *_ascii columns hold a lower-case, accent-free copy used by the text search. For
        // example, "Conceição" becomes "conceicao". A null author or job title, which
        // Normalizer.normalize rejects, leaves its copy null.
        values.put("author_ascii", myEvent.getAuthor() == null ? null : Normalizer.normalize(myEvent.getAuthor(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase());
        values.put("job_title_ascii", myEvent.getJobTitle() == null ? null : Normalizer.normalize(myEvent.getJobTitle(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase());
        // The stored flag comes from PreferencesHelper using ApplicationManager.mContext, not from
        // the bean's own favorite field, so a freshly parsed bean, whose field is false, can still
        // be saved as a favorite.
        if (PreferencesHelper.isFavoriteEvent(ApplicationManager.mContext, myEvent)) {
            values.put("favorite", "1");
        } else {
            values.put("favorite", "0");
        }
        // Uses the shared database handle that every reader below also uses.
        long rowId = DBHelper.shared().database.insert("eventos", null, values);
        return rowId;
    }

    /**
     * Returns each distinct date whose rows have the given favorite value (1 or 0), in event_order
     * order rather than calendar order.
     */
    public static ArrayList<String> getEventsGroupedByDate(int favorite) {
        SQLiteDatabase database = DBHelper.shared().database;
        // Distinct is on the date column alone, so a day with many items appears once.
        Cursor cr = database.query(true, "eventos", new String[]{"date"}, "favorite = ?", new String[]{Integer.toString(favorite)}, null, null, "event_order ASC", null);
        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("date")));
        }
        cr.close();
        return itens;
    }

    /**
     * Returns distinct session names. With isFavorite equal to 1 it returns favorite sessions and
     * ignores query. Any other value searches all rows, favorite or not, and filters only when
     * query is non-empty.
     */
    public static ArrayList<String> getAllTitle(int isFavorite, @Nullable String query) {
        Cursor cr;
        ArrayList<String> allTitle = new ArrayList<>();
        if (isFavorite == 1) {
            String sql = "SELECT distinct(session) FROM eventos WHERE favorite = ? ORDER BY event_order ASC";
            cr = DBHelper.shared().database.rawQuery(sql, new String[]{String.valueOf(isFavorite)});
        } else {
            String where = null;
            // The query is folded the same way save folds author and job title into the *_ascii
            // columns, so "José" becomes "jose" and matches the pattern '%jose%'.
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                // sqlEscapeString wraps the text in single quotes and doubles any quote inside it,
                // so a search such as O'Neil becomes '%o''neil%' before it is pasted into the
                // clause.
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                where = "(author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            // With where still null the query has no WHERE and returns every distinct session.
            cr = DBHelper.shared().database.query(true, "eventos", new String[]{"session"}, where, null, null, null, "event_order ASC", null);
        }
        while (cr.moveToNext()) {
            allTitle.add(cr.getString(0));
        }
        cr.close();
        return allTitle;
    }

    /**
     * Returns distinct session names for one session group. Plenary and panel groups see only
     * their own rows. Any other group sees its own rows plus those of groups 14, 15 and 16 and the
     * plenary and panel groups.
     */
    public static ArrayList<String> getAllTitle(EventSessionGroupBean eventSessionGroupBean, @Nullable String query) {
        SQLiteDatabase database = DBHelper.shared().database;
        Cursor cr;
        // Group ids are compared to EventConfig's plenary and panel beans; the branch decides
        // whether other groups are mixed in.
        if (eventSessionGroupBean.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId() || eventSessionGroupBean.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            String sessionGroupQuery = "group_id = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }

            // No ORDER BY is given, so the sessions come back in whatever order SQLite returns
            // them.
            cr = database.query(true, "eventos", new String[]{"session"}, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId())}, null, null, null, null);
        } else {
            // Three placeholders and three fixed ids; the placeholders are bound in order to the
            // chosen group, then the plenary group, then the panel group.
            String sessionGroupQuery = "(group_id = ? OR group_id = 14 OR group_id = 15 OR group_id = 16 OR group_id = ? " +
                    "OR group_id = ?)";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            // Bind order must match the three ? marks above; the search clause uses no
            // placeholders, so it adds no arguments.
            cr = database.query(true, "eventos", new String[]{"session"}, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId()), Long.toString(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId()), Long.toString(EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId())}, null, null, null, null);
        }
        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("session")));
        }
        cr.close();
        return itens;
    }

    /**
     * Builds one SQL string from the filter options and returns distinct sessions in event_order
     * order. A null list in filterOptions adds no condition. A non-null list adds an IN clause
     * even when it is empty, in which case the clause reads IN ().
     */
    public static ArrayList<String> getAllTitle(@NonNull ProgramacaoFragment.FilterOptions filterOptions, @Nullable String query) {
        SQLiteDatabase database = DBHelper.shared().database;

        // Each list becomes a comma-separated SQL literal list; for categories "A" and "B's" the
        // result is 'A', 'B''s'.
        String categories = null;
        if (filterOptions.getCategories() != null) {
            categories = "";
            for (String category : filterOptions.getCategories()) {
                // String.valueOf turns a null entry into the text null, so it is quoted as 'null'
                // rather than left out.
                categories += DatabaseUtils.sqlEscapeString(String.valueOf(category)) + ", ";
            }
            // Drops the trailing comma and space; an empty list never gets one, so it stays "".
            if (categories.endsWith(", ")) {
                categories = categories.substring(0, categories.length() - 2);
            }
        }

        // Group ids are numbers and are pasted unquoted, so ids 3 and 7 give 3, 7.
        String eventSessionGroupIds = null;
        if (filterOptions.getEventSessionGroupBeen() != null) {
            eventSessionGroupIds = "";
            for (EventSessionGroupBean group : filterOptions.getEventSessionGroupBeen()) {
                eventSessionGroupIds += Long.toString(group.getGroupId()) + ", ";
            }
            if (eventSessionGroupIds.endsWith(", ")) {
                eventSessionGroupIds = eventSessionGroupIds.substring(0, eventSessionGroupIds.length() - 2);
            }
        }

        String knowledgeAreas = null;
        if (filterOptions.getKnowledgeAreas() != null) {
            knowledgeAreas = "";
            for (String knowledgeArea : filterOptions.getKnowledgeAreas()) {
                knowledgeAreas += DatabaseUtils.sqlEscapeString(String.valueOf(knowledgeArea)) + ", ";
            }
            if (knowledgeAreas.endsWith(", ")) {
                knowledgeAreas = knowledgeAreas.substring(0, knowledgeAreas.length() - 2);
            }
        }

        String themes = null;
        if (filterOptions.getThemes() != null) {
            themes = "";
            for (String theme : filterOptions.getThemes()) {
                themes += DatabaseUtils.sqlEscapeString(String.valueOf(theme)) + ", ";
            }
            if (themes.endsWith(", ")) {
                themes = themes.substring(0, themes.length() - 2);
            }
        }

        // The text ends in " WHERE ", and each following block checks for that ending to decide
        // whether it is the first condition, written bare, or a later one, prefixed with AND.
        String sql = "SELECT DISTINCT eventos.session FROM eventos WHERE ";

        // Categories match the event column, which holds each item's own name.
        if (categories != null) {
            sql += " eventos.event IN (" + categories + ")";
        }
        // Only themes set, for example, gives "... WHERE  eventos.theme IN ('x')"; themes after
        // categories gives "... IN (...) AND eventos.theme IN ('x')".
        if (eventSessionGroupIds != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.group_id IN (" + eventSessionGroupIds + ")";
        } else if (eventSessionGroupIds != null) {
            sql += " eventos.group_id IN (" + eventSessionGroupIds + ")";
        }
        if (knowledgeAreas != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        } else if (knowledgeAreas != null) {
            sql += " eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        }
        if (themes != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.theme IN (" + themes + ")";
        } else if (themes != null) {
            sql += " eventos.theme IN (" + themes + ")";
        }
        // The search is added last and, when other conditions exist, in parentheses so its OR
        // stays inside the AND chain.
        if (query != null && !query.isEmpty()) {
            query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
            String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
            if (!sql.endsWith(" WHERE ")) {
                sql += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            } else {
                // Used when no filter list was given, so the search is the only condition.
                sql += " author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern;
            }
        }
        sql += " ORDER BY eventos.event_order";

        // With no filter at all, drop the empty WHERE clause
        if (sql.contains(" WHERE  ORDER")) {
            // Example: no filters and no search give "...FROM eventos WHERE  ORDER BY
            // eventos.event_order", and removing " WHERE " leaves "...FROM eventos ORDER BY
            // eventos.event_order".
            sql = sql.replace(" WHERE ", "");
        }

        // No bind arguments: every value is already quoted in the string by sqlEscapeString or is
        // a number.
        Cursor cr = database.rawQuery(sql, null);

        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("session")));
        }
        cr.close();
        return itens;
    }

    /**
     * Returns full beans of one session in one group, with the same group mixing as the
     * getAllTitle overload for session groups, sorted by start time rather than by database order.
     */
    public static ArrayList<EventoBean> getAllEventSession(String session, EventSessionGroupBean eventSessionGroupBean, @Nullable String query) {
        Cursor cr;
        SQLiteDatabase database = DBHelper.shared().database;
        // Plenary and panel groups match their own id and the session; other groups add groups 14,
        // 15, 16 and the plenary and panel groups.
        if (eventSessionGroupBean.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId() || eventSessionGroupBean.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            String sessionGroupQuery = "group_id = ? AND session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            // Passing null columns selects every column, which the positional reads below need.
            cr = database.query("eventos", null, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId()), session}, null, null, null, null);
        } else {
            String sessionGroupQuery = "(group_id = ? OR group_id = 14 " +
                    "OR group_id = 15 OR group_id = 16 OR group_id = ? OR group_id = ?) AND session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            // Four binds in order: chosen group, plenary group, panel group, then the session
            // name.
            cr = database.query("eventos", null, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId()), Long.toString(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId()), Long.toString(EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()), session}, null, null, null, null);
        }

        ArrayList<EventoBean> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            // Positional reads map 0 session, 1 date, 2 room, 3 type, 4 hour, 5 author, 6 event, 7
            // fileLink, 8 theme, 9 jobTitle, 10 workId, 11 favorite, 12 codigo and 13 group_id.
            // Columns added later are read by name. A favorite of 1 maps to true; any other value
            // maps to false.
            EventoBean evento = new EventoBean(cr.getInt(12), cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5),
                    cr.getString(6), cr.getString(7), cr.getString(8), cr.getString(cr.getColumnIndex("about")), cr.getString(9), cr.getString(10),
                    cr.getInt(11) == 1, cr.getLong(13), cr.getInt(cr.getColumnIndex("event_order")), cr.getString(cr.getColumnIndex("icon_url")),
                    cr.getString(cr.getColumnIndex("thumbnail_url")), cr.getLong(cr.getColumnIndex("knowledge_area_id")),
                    cr.getString(cr.getColumnIndex("knowledge_area_name")));

            itens.add(evento);
        }

        // Dates are stored as dd/MM/yyyy and hours as HH:mm, so both are joined and parsed to sort
        // by real start time. A side that fails to parse sorts before one that parses, and two such
        // sides compare as 0. This happens, for instance, when date or hour is null and the text
        // becomes "null null".
        Collections.sort(itens, new Comparator<EventoBean>() {
            @Override
            public int compare(EventoBean o1, EventoBean o2) {
                // The pattern joins the two stored formats, dd/MM/yyyy and HH:mm, with one space,
                // exactly as the concatenation below builds them.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1.getDate() + " " + o1.getHour());
                    Date d2 = dateFormat.parse(o2.getDate() + " " + o2.getHour());
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                    // parse with a ParsePosition returns null instead of throwing. If o1 fails and
                    // o2 parses, Boolean.compare(false, true) gives -1, so o1 goes first.
                    result = Boolean.compare(dateFormat.parse(o1.getDate() + " " + o1.getHour(), new ParsePosition(0)) != null,
                            dateFormat.parse(o2.getDate() + " " + o2.getHour(), new ParsePosition(0)) != null);
                }

                return result;
            }
        });

        // The cursor is closed only after sorting; the beans were already copied out, so the sort
        // no longer needs it.
        cr.close();

        return itens;
    }

    /**
     * Same filter assembly as the filterOptions overload of getAllTitle, but returns full rows of
     * one session sorted by start time.
     */
    public static ArrayList<EventoBean> getAllEventSession(String session, @NonNull ProgramacaoFragment.FilterOptions filterOptions,
                                                           @Nullable String query) {
        SQLiteDatabase database = DBHelper.shared().database;

        String categories = null;
        if (filterOptions.getCategories() != null) {
            categories = "";
            for (String category : filterOptions.getCategories()) {
                categories += DatabaseUtils.sqlEscapeString(String.valueOf(category)) + ", ";
            }
            if (categories.endsWith(", ")) {
                categories = categories.substring(0, categories.length() - 2);
            }
        }

        String eventSessionGroupIds = null;
        if (filterOptions.getEventSessionGroupBeen() != null) {
            eventSessionGroupIds = "";
            for (EventSessionGroupBean group : filterOptions.getEventSessionGroupBeen()) {
                eventSessionGroupIds += Long.toString(group.getGroupId()) + ", ";
            }
            if (eventSessionGroupIds.endsWith(", ")) {
                eventSessionGroupIds = eventSessionGroupIds.substring(0, eventSessionGroupIds.length() - 2);
            }
        }

        String knowledgeAreas = null;
        if (filterOptions.getKnowledgeAreas() != null) {
            knowledgeAreas = "";
            for (String knowledgeArea : filterOptions.getKnowledgeAreas()) {
                knowledgeAreas += DatabaseUtils.sqlEscapeString(String.valueOf(knowledgeArea)) + ", ";
            }
            if (knowledgeAreas.endsWith(", ")) {
                knowledgeAreas = knowledgeAreas.substring(0, knowledgeAreas.length() - 2);
            }
        }

        String themes = null;
        if (filterOptions.getThemes() != null) {
            themes = "";
            for (String theme : filterOptions.getThemes()) {
                themes += DatabaseUtils.sqlEscapeString(String.valueOf(theme)) + ", ";
            }
            if (themes.endsWith(", ")) {
                themes = themes.substring(0, themes.length() - 2);
            }
        }

        // SELECT * is needed because rows are rebuilt by column position below.
        String sql = "SELECT * FROM eventos WHERE ";

        if (categories != null) {
            sql += " eventos.event IN (" + categories + ")";
        }
        if (eventSessionGroupIds != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.group_id IN (" + eventSessionGroupIds + ")";
        } else if (eventSessionGroupIds != null) {
            sql += " eventos.group_id IN (" + eventSessionGroupIds + ")";
        }
        if (knowledgeAreas != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        } else if (knowledgeAreas != null) {
            sql += " eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        }
        if (themes != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.theme IN (" + themes + ")";
        } else if (themes != null) {
            sql += " eventos.theme IN (" + themes + ")";
        }

        // The session condition is always added, so this query never ends with an empty WHERE and
        // needs no clean-up step.
        if (!sql.endsWith(" WHERE ")) {
            // String.valueOf makes a null session the quoted text 'null', which matches only a
            // session stored with that text.
            sql += " AND session = " + DatabaseUtils.sqlEscapeString(String.valueOf(session));
        } else {
            sql += " session = " + DatabaseUtils.sqlEscapeString(String.valueOf(session));
        }

        // Added after the session condition, so the search always gets the AND and parentheses
        // branch here.
        if (query != null && !query.isEmpty()) {
            query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
            String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
            if (!sql.endsWith(" WHERE ")) {
                sql += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            } else {
                sql += " author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern;
            }
        }

        // Fully literal SQL, so no bind arguments.
        Cursor cr = database.rawQuery(sql, null);

        ArrayList<EventoBean> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            // Same positional layout as the other readers, 0 session through 13 group_id.
            EventoBean evento = new EventoBean(cr.getInt(12), cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5),
                    cr.getString(6), cr.getString(7), cr.getString(8), cr.getString(cr.getColumnIndex("about")), cr.getString(9), cr.getString(10),
                    cr.getInt(11) == 1, cr.getLong(13), cr.getInt(cr.getColumnIndex("event_order")), cr.getString(cr.getColumnIndex("icon_url")),
                    cr.getString(cr.getColumnIndex("thumbnail_url")), cr.getLong(cr.getColumnIndex("knowledge_area_id")),
                    cr.getString(cr.getColumnIndex("knowledge_area_name")));

            itens.add(evento);
        }

        // Sorts by parsed start time. A row whose date or hour does not parse sorts first.
        Collections.sort(itens, new Comparator<EventoBean>() {
            @Override
            public int compare(EventoBean o1, EventoBean o2) {
                // Same dd/MM/yyyy HH:mm key as the other start-time comparators.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1.getDate() + " " + o1.getHour());
                    Date d2 = dateFormat.parse(o2.getDate() + " " + o2.getHour());
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                    // Through Boolean.compare, a false result for o1 against true for o2 gives -1,
                    // and two unparseable rows give 0.
                    result = Boolean.compare(dateFormat.parse(o1.getDate() + " " + o1.getHour(), new ParsePosition(0)) != null,
                            dateFormat.parse(o2.getDate() + " " + o2.getHour(), new ParsePosition(0)) != null);
                }

                return result;
            }
        });

        cr.close();

        return itens;
    }

    /**
     * Returns every row on one dd/MM/yyyy date with the given favorite value, then sorts them by
     * time of day within that date.
     */
    public static ArrayList<EventoBean> getAllEventDate(String date, int favorite) {
        SQLiteDatabase database = DBHelper.shared().database;
        // date must be in the same dd/MM/yyyy text form that parseEvents stores, since this is an
        // exact text match.
        Cursor cr = database.query("eventos", null, "date = ? AND favorite = ?", new String[]{date, Integer.toString(favorite)}, null, null, null, null);
        ArrayList<EventoBean> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            // Positional reads follow the same 0 to 13 layout as above.
            EventoBean evento = new EventoBean(cr.getInt(12), cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5),
                    cr.getString(6), cr.getString(7), cr.getString(8), cr.getString(cr.getColumnIndex("about")), cr.getString(9), cr.getString(10),
                    cr.getInt(11) == 1, cr.getLong(13), cr.getInt(cr.getColumnIndex("event_order")), cr.getString(cr.getColumnIndex("icon_url")),
                    cr.getString(cr.getColumnIndex("thumbnail_url")), cr.getLong(cr.getColumnIndex("knowledge_area_id")),
                    cr.getString(cr.getColumnIndex("knowledge_area_name")));

            itens.add(evento);
        }

        // Sorts the day's rows by start time. A row that fails to parse sorts first.
        Collections.sort(itens, new Comparator<EventoBean>() {
            @Override
            public int compare(EventoBean o1, EventoBean o2) {
                // All rows share the date here, so the order is decided by the HH:mm part.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1.getDate() + " " + o1.getHour());
                    Date d2 = dateFormat.parse(o2.getDate() + " " + o2.getHour());
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                    result = Boolean.compare(dateFormat.parse(o1.getDate() + " " + o1.getHour(), new ParsePosition(0)) != null,
                            dateFormat.parse(o2.getDate() + " " + o2.getHour(), new ParsePosition(0)) != null);
                }

                return result;
            }
        });

        cr.close();

        return itens;
    }

    /**
     * Returns one session's rows sorted by start time. With isFavorite equal to 1 only favorite
     * rows are returned and query is ignored; otherwise rows of any favorite state are searched.
     */
    public static ArrayList<EventoBean> getAllEventSession(String session, int isFavorite, @Nullable String query) {
        Cursor cr;
        ArrayList<EventoBean> allEventSession = new ArrayList<>();
        // Favorite mode uses rawQuery with both values bound, so no text is pasted into the SQL.
        if (isFavorite == 1) {
            String sql = "SELECT * FROM eventos WHERE session = ? AND favorite = ?";
            cr = DBHelper.shared().database.rawQuery(sql, new String[]{String.valueOf(session), String.valueOf(isFavorite)});
        } else {
            // Only the session is bound; the search pattern is pasted in already quoted.
            String where = "session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                where += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            cr = DBHelper.shared().database.query("eventos", null, where, new String[]{String.valueOf(session)}, null, null, null);
        }
        while (cr.moveToNext()) {
            // Here any value greater than 0 counts as favorite, while some other readers check for
            // exactly 1; save only writes "1" or "0".
            boolean favorite = cr.getInt(11) > 0;
            EventoBean evento = new EventoBean(cr.getInt(12), cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5),
                    cr.getString(6), cr.getString(7), cr.getString(8), cr.getString(cr.getColumnIndex("about")), cr.getString(9), cr.getString(10),
                    favorite, cr.getLong(13), cr.getInt(cr.getColumnIndex("event_order")),
                    cr.getString(cr.getColumnIndex("icon_url")), cr.getString(cr.getColumnIndex("thumbnail_url")),
                    cr.getLong(cr.getColumnIndex("knowledge_area_id")), cr.getString(cr.getColumnIndex("knowledge_area_name")));

            allEventSession.add(evento);
        }

        // Sorts by parsed start time. A row that fails to parse sorts first.
        Collections.sort(allEventSession, new Comparator<EventoBean>() {
            @Override
            public int compare(EventoBean o1, EventoBean o2) {
                // Same start-time key; unparseable rows go first as described above.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1.getDate() + " " + o1.getHour());
                    Date d2 = dateFormat.parse(o2.getDate() + " " + o2.getHour());
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                    result = Boolean.compare(dateFormat.parse(o1.getDate() + " " + o1.getHour(), new ParsePosition(0)) != null,
                            dateFormat.parse(o2.getDate() + " " + o2.getHour(), new ParsePosition(0)) != null);
                }

                return result;
            }
        });

        // Closed after sorting, as in the other readers.
        cr.close();

        return allEventSession;
    }

    /**
     * Returns the distinct dates on which one session occurs, with the same group rules as
     * getAllEventSession, sorted in calendar order.
     */
    public static ArrayList<String> getAllEventSessionDates(String session, EventSessionGroupBean eventSessionGroupBean, @Nullable String query) {
        SQLiteDatabase database = DBHelper.shared().database;
        Cursor cr;
        if (eventSessionGroupBean.getGroupId() == EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId() || eventSessionGroupBean.getGroupId() == EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()) {
            String sessionGroupQuery = "group_id = ? AND session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            // distinct on the date column only, so two items on one day yield one entry.
            cr = database.query(true, "eventos", new String[]{"date"}, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId()), session}, null, null, null, null);

        } else {
            // Same group mix as the other non-plenary branches, plus the session condition as the
            // fourth bind.
            String sessionGroupQuery = "(group_id = ? OR group_id = 14 " +
                    "OR group_id = 15 OR group_id = 16 OR group_id = ? OR group_id = ?) AND session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                sessionGroupQuery += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            }
            cr = database.query(true, "eventos", new String[]{"date"}, sessionGroupQuery, new String[]{Long.toString(eventSessionGroupBean.getGroupId()), Long.toString(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN.getGroupId()), Long.toString(EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN.getGroupId()), session}, null, null, null, null);
        }
        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(0));
        }

        // Text order would be wrong for dd/MM/yyyy, since day 31 of one month would come after day
        // 01 of the next, so each pair is parsed before comparing.
        Collections.sort(itens, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // If either string fails to parse, result stays 0 and the pair compares as equal.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1);
                    Date d2 = dateFormat.parse(o2);
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                }

                return result;
            }
        });

        cr.close();
        return itens;
    }

    /**
     * Returns distinct dates for one session, restricted by the same optional filter lists as the
     * filterOptions readers, in calendar order.
     */
    public static ArrayList<String> getAllEventSessionDates(String session, @NonNull ProgramacaoFragment.FilterOptions filterOptions,
                                                           @Nullable String query) {
        SQLiteDatabase database = DBHelper.shared().database;

        String categories = null;
        if (filterOptions.getCategories() != null) {
            categories = "";
            for (String category : filterOptions.getCategories()) {
                categories += DatabaseUtils.sqlEscapeString(String.valueOf(category)) + ", ";
            }
            if (categories.endsWith(", ")) {
                categories = categories.substring(0, categories.length() - 2);
            }
        }

        String eventSessionGroupIds = null;
        if (filterOptions.getEventSessionGroupBeen() != null) {
            eventSessionGroupIds = "";
            for (EventSessionGroupBean group : filterOptions.getEventSessionGroupBeen()) {
                eventSessionGroupIds += Long.toString(group.getGroupId()) + ", ";
            }
            if (eventSessionGroupIds.endsWith(", ")) {
                eventSessionGroupIds = eventSessionGroupIds.substring(0, eventSessionGroupIds.length() - 2);
            }
        }

        String knowledgeAreas = null;
        if (filterOptions.getKnowledgeAreas() != null) {
            knowledgeAreas = "";
            for (String knowledgeArea : filterOptions.getKnowledgeAreas()) {
                knowledgeAreas += DatabaseUtils.sqlEscapeString(String.valueOf(knowledgeArea)) + ", ";
            }
            if (knowledgeAreas.endsWith(", ")) {
                knowledgeAreas = knowledgeAreas.substring(0, knowledgeAreas.length() - 2);
            }
        }

        String themes = null;
        if (filterOptions.getThemes() != null) {
            themes = "";
            for (String theme : filterOptions.getThemes()) {
                themes += DatabaseUtils.sqlEscapeString(String.valueOf(theme)) + ", ";
            }
            if (themes.endsWith(", ")) {
                themes = themes.substring(0, themes.length() - 2);
            }
        }

        // The date is read back by position 0 below, so the single selected column must stay
        // first.
        String sql = "SELECT distinct(eventos.date) FROM eventos WHERE ";

        if (categories != null) {
            sql += " eventos.event IN (" + categories + ")";
        }
        if (eventSessionGroupIds != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.group_id IN (" + eventSessionGroupIds + ")";
        } else if (eventSessionGroupIds != null) {
            sql += " eventos.group_id IN (" + eventSessionGroupIds + ")";
        }
        if (knowledgeAreas != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        } else if (knowledgeAreas != null) {
            sql += " eventos.knowledge_area_name IN (" + knowledgeAreas + ")";
        }
        if (themes != null && !sql.endsWith(" WHERE ")) {
            sql += " AND eventos.theme IN (" + themes + ")";
        } else if (themes != null) {
            sql += " eventos.theme IN (" + themes + ")";
        }

        // As in getAllEventSession with filter options, the session condition is always present,
        // so the WHERE is never empty.
        if (!sql.endsWith(" WHERE ")) {
            sql += " AND session = " + DatabaseUtils.sqlEscapeString(String.valueOf(session));
        } else {
            sql += " session = " + DatabaseUtils.sqlEscapeString(String.valueOf(session));
        }

        if (query != null && !query.isEmpty()) {
            query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
            String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
            if (!sql.endsWith(" WHERE ")) {
                sql += " AND (author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern + ")";
            } else {
                sql += " author_ascii LIKE " + pattern + " OR job_title_ascii LIKE " + pattern;
            }
        }

        // The values are already quoted in the SQL, so no bind arguments are passed.
        Cursor cr = database.rawQuery(sql, null);

        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(0));
        }

        // Dates are parsed before comparing for the same reason as above; unparseable pairs
        // compare as 0.
        Collections.sort(itens, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1);
                    Date d2 = dateFormat.parse(o2);
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                }

                return result;
            }
        });

        cr.close();

        return itens;
    }

    /**
     * Returns distinct dates for one session in calendar order. With isFavorite equal to 1 only
     * favorite rows count and query is ignored; any other value searches all rows.
     */
    public static ArrayList<String> getAllEventSessionDates(String session, int isFavorite, @Nullable String query) {
        Cursor cr;
        ArrayList<String> allEventSessionDates = new ArrayList<>();
        // Favorite branch binds both the session and the flag.
        if (isFavorite == 1) {
            String sql = "SELECT distinct(date) FROM eventos WHERE session = ? AND favorite = ?";
            cr = DBHelper.shared().database.rawQuery(sql, new String[]{String.valueOf(session), String.valueOf(isFavorite)});
        } else {
            // Non-favorite branch binds only the session, and no favorite condition is added.
            String where = "session = ?";
            if (query != null && !query.isEmpty()) {
                query = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                where += " AND (author_ascii LIKE " + pattern + " or job_title_ascii LIKE " + pattern + ")";
            }
            cr = DBHelper.shared().database.query(true, "eventos", new String[]{"date"}, where, new String[]{String.valueOf(session)}, null, null, null, null);
        }
        while (cr.moveToNext()) {
            allEventSessionDates.add(cr.getString(0));
        }

        // Sorted in memory because the stored dd/MM/yyyy text does not sort by calendar; an
        // unparseable pair compares as 0.
        Collections.sort(allEventSessionDates, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                int result = 0;
                try {
                    Date d1 = dateFormat.parse(o1);
                    Date d2 = dateFormat.parse(o2);
                    result = d1.compareTo(d2);
                } catch (ParseException p) {
                }

                return result;
            }
        });


        cr.close();
        return allEventSessionDates;
    }

    /**
     * Deletes only rows whose favorite column is "0", so favorite rows stay in the table across a
     * reload.
     */
    public static void clearAll() {
        SQLiteDatabase database = DBHelper.shared().database;
        database.delete("eventos", "favorite=?", new String[]{"0"});
    }


    /**
     * Flips the favorite flag of the rows whose codigo equals key and returns the new state. The
     * key must match a stored row, because evento is dereferenced after the loop.
     */
    public boolean favoritarDesfavoritar(String key) {
        EventoBean evento = null;

        // The key is bound as text; the update below uses the same key, so both touch the same
        // rows.
        String sql = "SELECT * FROM eventos WHERE codigo = ?";

        Cursor cr = DBHelper.shared().database.rawQuery(sql, new String[]{String.valueOf(key)});

        // If several rows share the codigo, the last one read decides the current state, and the
        // update below writes the new flag to all of them.
        while (cr.moveToNext()) {
            boolean favorite = cr.getInt(11) > 0;
            evento = new EventoBean(cr.getInt(12), cr.getString(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4), cr.getString(5),
                    cr.getString(6), cr.getString(7), cr.getString(8), cr.getString(cr.getColumnIndex("about")), cr.getString(9), cr.getString(10),
                    favorite, cr.getLong(13), cr.getInt(cr.getColumnIndex("event_order")),
                    cr.getString(cr.getColumnIndex("icon_url")), cr.getString(cr.getColumnIndex("thumbnail_url")),
                    cr.getLong(cr.getColumnIndex("knowledge_area_id")), cr.getString(cr.getColumnIndex("knowledge_area_name")));
        }

        ContentValues data = new ContentValues();

        // A favorite row becomes "0" and any other becomes "1", so two calls in a row restore the
        // original state.
        if (evento.isFavorite()) {
            data.put("favorite", "0");
            evento.setFavorite(false);
        } else {
            evento.setFavorite(true);
            data.put("favorite", "1");
        }

        // Only the database column changes here; nothing in this method touches the
        // PreferencesHelper state that save reads.
        DBHelper.shared().database.update("eventos", data, "codigo=?", new String[]{key});
        cr.close();

        // Returns the flag set above, which is the value just written, not a value read back from
        // the table.
        return evento.isFavorite();
    }

    /**
     * Returns distinct event names, either from the whole table or from one group, ordered by
     * event_order.
     */
    @NonNull
    public static ArrayList<String> getCategories(@Nullable EventSessionGroupBean eventSessionGroupBean) {
        SQLiteDatabase database = DBHelper.shared().database;
        Cursor cr;
        // A null group means no group condition at all.
        if (eventSessionGroupBean == null) {
            cr = database.query(true, "eventos", new String[]{"event"}, null, null, null, null, "event_order ASC", null);
        } else {
            cr = database.query(true, "eventos", new String[]{"event"}, "group_id = ?", new String[]{Long.toString(eventSessionGroupBean.getGroupId())}, null, null, "event_order ASC", null);
        }
        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("event")));
        }
        cr.close();
        return itens;
    }

    /**
     * Returns distinct non-null knowledge area names for rows whose event is in categories and
     * whose group is in sessionGroupBeans, optionally narrowed to one more group. Empty lists give
     * IN (), since the method does not skip the clause.
     */
    @NonNull
    public static ArrayList<String> getKnowledgeAreas(@Nullable EventSessionGroupBean eventSessionGroupBean,
                                                      @NonNull ArrayList<String> categories,
                                                      @NonNull ArrayList<EventSessionGroupBean> sessionGroupBeans) {
        SQLiteDatabase database = DBHelper.shared().database;

        // Builds a quoted list such as 'A', 'B''s'; String.valueOf turns a null entry into 'null'.
        String categories_string = "";
        for (String category : categories) {
            categories_string += DatabaseUtils.sqlEscapeString(String.valueOf(category));
            categories_string += ", ";
        }
        if (categories_string.endsWith(", ")) {
            categories_string = categories_string.substring(0, categories_string.length() - 2);
        }

        // Group ids are pasted unquoted, for example 3, 7.
        String groupIds = "";
        for (EventSessionGroupBean sessionGroupBean : sessionGroupBeans) {
            groupIds += Long.toString(sessionGroupBean.getGroupId());
            groupIds += ", ";
        }
        if (groupIds.endsWith(", ")) {
            groupIds = groupIds.substring(0, groupIds.length() - 2);
        }

        // Both IN clauses are always present and joined with AND, so a row must match a category
        // and a group.
        String sql = "SELECT distinct(eventos.knowledge_area_name) FROM eventos WHERE eventos.event IN (" +
                categories_string + ") AND eventos.group_id IN (" + groupIds + ")" +
                " AND eventos.knowledge_area_name IS NOT NULL";

        // This group condition is added with AND on top of the IN list, so it narrows the result
        // further; a group missing from the list yields nothing.
        if (eventSessionGroupBean != null) {
            sql += " AND eventos.group_id = " + Long.toString(eventSessionGroupBean.getGroupId());
        }

        // Sorted by the knowledge area name text itself rather than by event_order.
        sql += " GROUP BY eventos.knowledge_area_name ORDER BY eventos.knowledge_area_name";

        Cursor cr = database.rawQuery(sql, null);

        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("knowledge_area_name")));
        }

        cr.close();
        return itens;
    }

    /**
     * Returns distinct non-empty themes for rows matching the given categories, groups and
     * knowledge areas, optionally narrowed to one group, sorted by theme text.
     */
    @NonNull
    public static ArrayList<String> getThemes(@Nullable EventSessionGroupBean eventSessionGroupBean,
                                              @NonNull ArrayList<String> categories,
                                              @NonNull ArrayList<EventSessionGroupBean> sessionGroupBeans,
                                              @NonNull ArrayList<String> knowledgeAreas) {
        SQLiteDatabase database = DBHelper.shared().database;

        String categories_string = "";
        for (String category : categories) {
            categories_string += DatabaseUtils.sqlEscapeString(String.valueOf(category));
            categories_string += ", ";
        }
        if (categories_string.endsWith(", ")) {
            categories_string = categories_string.substring(0, categories_string.length() - 2);
        }

        String groupIds = "";
        for (EventSessionGroupBean sessionGroupBean : sessionGroupBeans) {
            groupIds += Long.toString(sessionGroupBean.getGroupId());
            groupIds += ", ";
        }
        if (groupIds.endsWith(", ")) {
            groupIds = groupIds.substring(0, groupIds.length() - 2);
        }

        // Knowledge areas are quoted the same way as categories; an empty list leaves the string
        // empty and the IN list reads IN ().
        String knowledgeAreasStr = "";
        for (String knowledgeArea : knowledgeAreas) {
            knowledgeAreasStr += DatabaseUtils.sqlEscapeString(String.valueOf(knowledgeArea));
            knowledgeAreasStr += ", ";
        }
        if (knowledgeAreasStr.endsWith(", ")) {
            knowledgeAreasStr = knowledgeAreasStr.substring(0, knowledgeAreasStr.length() - 2);
        }

        // Null and empty themes are left out, but the "N/D" stored by parseEvents for a missing
        // summary is neither, so it can appear in the list.
        String sql = "SELECT distinct(eventos.theme) FROM eventos " +
                "WHERE eventos.theme IS NOT NULL AND eventos.theme != '' " +
                "AND eventos.event IN (" +
                categories_string + ") AND eventos.group_id IN (" + groupIds + ") " +
                "AND eventos.knowledge_area_name IN (" + knowledgeAreasStr + ")";

        // ANDed with the group IN list, as in getKnowledgeAreas.
        if (eventSessionGroupBean != null) {
            sql += " AND eventos.group_id = " + Long.toString(eventSessionGroupBean.getGroupId());
        }

        // Alphabetical by theme text; the GROUP BY repeats what distinct already does.
        sql += " GROUP BY eventos.theme ORDER BY eventos.theme";

        Cursor cr = database.rawQuery(sql, null);

        ArrayList<String> itens = new ArrayList<>();
        while (cr.moveToNext()) {
            itens.add(cr.getString(cr.getColumnIndex("theme")));
        }

        cr.close();
        return itens;
    }
}
