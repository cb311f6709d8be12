/*
 * Models an event session group and moves it between API JSON, the event_session_groups SQLite
 * table and the UI. The JSON constructor requires all six keys. The parse methods build a bean
 * from each object in an array and insert it through save, returning false if any element fails;
 * one variant also starts an icon download for each saved group. Reads go through the cursor
 * constructor and return all groups in display order, one group by id, or the groups joined to
 * eventos by event name.
 */
package br.com.jalvonex.Bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import br.com.jalvonex.platform.DBHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EventSessionGroupBean
 */
public class EventSessionGroupBean implements Serializable {

    /**
     * Constants
     */
    public static final String API_KEYWORD_GROUP_ID      = "group_id";
    /**
     * These JSON keys hold the same strings as the contract's column names; the JSON constructor
     * uses these keys, and the database code uses the contract.
     */
    public static final String API_KEYWORD_DISPLAY_ORDER = "display_order";
    public static final String API_KEYWORD_LANGUAGE      = "language";
    public static final String API_KEYWORD_TITLE         = "title";
    public static final String API_KEYWORD_ICON_URL      = "icon_url";
    public static final String API_KEYWORD_THUMBNAIL     = "thumbnail_url";

    /**
     * Instance vars
     */
    private long groupId;
    private int displayOrder;
    private String language;
    private String title;
    private String iconUrl;
    private String thumbnailUrl;

    /**
     * Constructors
     */
    public EventSessionGroupBean() {}

    public EventSessionGroupBean(long groupId, int displayOrder, String language, String title,
                                 String iconUrl, String thumbnailUrl) {
        this.groupId = groupId;
        this.displayOrder = displayOrder;
        this.language = language;
        this.title = title;
        this.iconUrl = iconUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Reads the row the cursor is currently positioned on, so the caller must have moved it there
     * first. A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, which is
     * rethrown as a RuntimeException.
     */
    public EventSessionGroupBean(Cursor cursor) throws RuntimeException {
        try {
            groupId = cursor.getLong(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_GROUP_ID));
            displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_DISPLAY_ORDER));
            language = cursor.getString(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_LANGUAGE));
            title = cursor.getString(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_TITLE));
            iconUrl = cursor.getString(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_ICON_URL));
            thumbnailUrl = cursor.getString(cursor.getColumnIndexOrThrow(EventSessionGroupContract.COLUMN_NAME_THUMBNAIL_URL));
        } catch (IllegalArgumentException e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Checks each key in field order for presence and a non-null value, so the exception names the
     * first missing key and includes the whole object. A value of the wrong type is not checked
     * here; it fails inside the getAs call with a Gson exception that is not a JsonParseException.
     */
    public EventSessionGroupBean(JsonObject jsonObject) throws JsonParseException {
        // A null object is rejected with the same exception type as a missing key.
        if (jsonObject == null) throw new JsonParseException("Parameter 'jsonObject' cannot be null");
        if (!jsonObject.has(API_KEYWORD_GROUP_ID) || jsonObject.get(API_KEYWORD_GROUP_ID).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_GROUP_ID + "' in json object: \n"
                    + jsonObject.toString());
        // getAsLong also accepts a numeric string, so "42" and 42 both give 42.
        groupId = jsonObject.get(API_KEYWORD_GROUP_ID).getAsLong();

        if (!jsonObject.has(API_KEYWORD_DISPLAY_ORDER) || jsonObject.get(API_KEYWORD_DISPLAY_ORDER).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_DISPLAY_ORDER + "' in json object: \n"
                    + jsonObject.toString());
        displayOrder = jsonObject.get(API_KEYWORD_DISPLAY_ORDER).getAsInt();

        if (!jsonObject.has(API_KEYWORD_LANGUAGE) || jsonObject.get(API_KEYWORD_LANGUAGE).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_LANGUAGE + "' in json object: \n"
                    + jsonObject.toString());
        language = jsonObject.get(API_KEYWORD_LANGUAGE).getAsString();

        if (!jsonObject.has(API_KEYWORD_TITLE) || jsonObject.get(API_KEYWORD_TITLE).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_TITLE + "' in json object: \n"
                    + jsonObject.toString());
        title = jsonObject.get(API_KEYWORD_TITLE).getAsString();

        if (!jsonObject.has(API_KEYWORD_ICON_URL) || jsonObject.get(API_KEYWORD_ICON_URL).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_ICON_URL + "' in json object: \n"
                    + jsonObject.toString());
        iconUrl = jsonObject.get(API_KEYWORD_ICON_URL).getAsString();

        if (!jsonObject.has(API_KEYWORD_THUMBNAIL) || jsonObject.get(API_KEYWORD_THUMBNAIL).isJsonNull())
            throw new JsonParseException("Could not find '" + API_KEYWORD_THUMBNAIL + "' in json object: \n"
                    + jsonObject.toString());
        thumbnailUrl = jsonObject.get(API_KEYWORD_THUMBNAIL).getAsString();
    }

    /**
     * Instance methods
     */
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Builds a row of all six fields keyed by the contract column names; this is what save
     * inserts.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_GROUP_ID, groupId);
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_LANGUAGE, language);
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_TITLE, title);
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_ICON_URL, iconUrl);
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_THUMBNAIL_URL, thumbnailUrl);
        contentValues.put(EventSessionGroupContract.COLUMN_NAME_DISPLAY_ORDER, displayOrder);
        return contentValues;
    }

    /**
     * Contract
     */
    public static final class EventSessionGroupContract {
        /**
         * Used as the table name by every query and write in this class; the filtered query also
         * joins eventos.
         */
        public static final String TABLE_NAME = "event_session_groups";

        public static final String COLUMN_NAME_GROUP_ID = "group_id";
        public static final String COLUMN_NAME_DISPLAY_ORDER = "display_order";
        public static final String COLUMN_NAME_LANGUAGE = "language";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_ICON_URL = "icon_url";
        public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnail_url";

    }

    /**
     * Static methods
     */
    public static boolean parseEventSessionGroupBeen(JsonArray jsonArray) {
        // Starts true and can only turn false, so one bad element makes the result false while the
        // other elements are still saved.
        boolean success = true;
        JsonObject group;
        for (int i = 0; i < jsonArray.size(); i++) {

            // Elements that are not objects, such as nulls or numbers, are skipped and do not
            // change the result.
            if (jsonArray.get(i).isJsonObject()) {
                group = jsonArray.get(i).getAsJsonObject();
                // Only JsonParseException is caught. A value of the wrong type throws a different
                // Gson exception, which ends the loop and leaves the earlier rows saved, because
                // each save commits on its own.
                try {
                    EventSessionGroupBean eventSessionGroupBean = new EventSessionGroupBean(group);
                    if (save(eventSessionGroupBean) < 0)
                        success = false;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

        }
        return success;
    }

    /**
     * Works like the one-argument version, but after each successful insert it also asks the
     * Universal Image Loader to fetch that group's icon with the given options.
     */
    public static boolean parseEventSessionGroupBeen(JsonArray jsonArray, final ImageLoader imageLoader,
                                                     final DisplayImageOptions options) {
        boolean success = true;
        JsonObject group;
        for (int i = 0; i < jsonArray.size(); i++) {
            if (jsonArray.get(i).isJsonObject()) {
                group = jsonArray.get(i).getAsJsonObject();

                try {
                    EventSessionGroupBean eventSessionGroupBean = new EventSessionGroupBean(group);

                    if (save(eventSessionGroupBean) < 0) {
                        success = false;
                    } else {
                        // The load runs asynchronously and the listener only logs each stage, so
                        // the return value neither waits for nor depends on the downloads, and the
                        // bitmap is not used here.
                        imageLoader.loadImage(eventSessionGroupBean.getIconUrl(), options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Log.d("EventSessionGroupBean", "onLoadingStarted: Started download for url: " + imageUri);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d("EventSessionGroupBean", "onLoadingFailed: Failed downloading url: " + imageUri);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Log.d("EventSessionGroupBean", "onLoadingComplete: Finished downloading url: " + imageUri);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Log.d("EventSessionGroupBean", "onLoadingCancelled: Cancel download url: " + imageUri);
                            }
                        });
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Returns all groups ordered by display_order ascending, or an empty list if there are none. A
     * row whose construction throws is logged and left out, and reading continues with the next
     * row.
     */
    public static ArrayList<EventSessionGroupBean> getEventSessionGroupBeen() {
        SQLiteDatabase db = DBHelper.shared().database;
        Cursor cursor = db.query(
                EventSessionGroupContract.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                EventSessionGroupContract.COLUMN_NAME_DISPLAY_ORDER + " ASC"
        );

        ArrayList<EventSessionGroupBean> eventSessionGroupBeen = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                EventSessionGroupBean eventSessionGroupBean = new EventSessionGroupBean(cursor);
                eventSessionGroupBeen.add(eventSessionGroupBean);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return eventSessionGroupBeen;
    }

    /**
     * Looks up the row by group_id, bound as a string argument. Returns null when no row matches
     * or the row cannot be read; if several rows share the id, only the first is used.
     */
    public static EventSessionGroupBean getEventSessionGroupBean(long groupId) {
        EventSessionGroupBean eventSessionGroupBean = null;

        SQLiteDatabase db = DBHelper.shared().database;
        Cursor cursor = db.query(
                EventSessionGroupContract.TABLE_NAME,
                null,
                EventSessionGroupContract.COLUMN_NAME_GROUP_ID + " = ?",
                new String[] {Long.toString(groupId)},
                null,
                null,
                null
        );

        if (cursor.moveToFirst()) {
            try {
                eventSessionGroupBean = new EventSessionGroupBean(cursor);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return eventSessionGroupBean;
    }

    /**
     * Returns the groups that have at least one eventos row whose event is in eventsName,
     * optionally limited to a single group. Example: names "A" and "B" with a group whose id is 7
     * give WHERE eventos.event IN (?, ?) AND event_session_groups.group_id = 7, with "A" and "B"
     * bound.
     */
    @NonNull
    public static ArrayList<EventSessionGroupBean> getFilteredEventSessionGroupBeen(
            @Nullable EventSessionGroupBean eventSessionGroupBean,
            @NonNull ArrayList<String> eventsName) {
        SQLiteDatabase db = DBHelper.shared().database;

        // One bound placeholder per event name
        String names = "";
        // Example: two names give "?, ?, ", and the trim below leaves "?, ?". An empty list leaves
        // "" and the clause becomes IN (), which SQLite treats as matching no row.
        for (String eventName : eventsName) {
            names = names + "?, ";
        }
        if (names.endsWith(", ")) {
            names = names.substring(0, names.length() - 2);
        }
        String selection = "SELECT " + EventSessionGroupContract.TABLE_NAME + ".* " +
                "FROM " + EventSessionGroupContract.TABLE_NAME + " " +
                "INNER JOIN eventos " +
                "ON " + EventSessionGroupContract.TABLE_NAME + ".group_id = eventos.group_id " +
                "WHERE eventos.event IN (" + names + ")";
        if (eventSessionGroupBean != null) {
            // The id is written into the SQL as a number, so the bound arguments stay exactly the
            // event names, in order.
            selection += " AND " + EventSessionGroupContract.TABLE_NAME + "." + EventSessionGroupContract.COLUMN_NAME_GROUP_ID + " = " + Long.toString(eventSessionGroupBean.getGroupId());
        }
        // GROUP BY keeps one row per group when that group matches several events; the results are
        // ordered by group_id, not by display_order.
        selection += " GROUP BY " + EventSessionGroupContract.TABLE_NAME + "." + EventSessionGroupContract.COLUMN_NAME_GROUP_ID + " " +
                "ORDER BY " + EventSessionGroupContract.TABLE_NAME + "." + EventSessionGroupContract.COLUMN_NAME_GROUP_ID;


        Cursor cursor = db.rawQuery(selection, eventsName.toArray(new String[0]));

        ArrayList<EventSessionGroupBean> eventSessionGroupBeen = new ArrayList<>();
        while (cursor.moveToNext()) {
            // This loop does not catch the constructor's RuntimeException, so one unreadable row
            // makes the whole call throw.
            EventSessionGroupBean eventSessionGroup = new EventSessionGroupBean(cursor);
            eventSessionGroupBeen.add(eventSessionGroup);
        }
        cursor.close();
        return eventSessionGroupBeen;
    }

    /**
     * Inserts inside its own transaction, which is committed only when insert returns a row id. On
     * failure insert returns -1, the transaction ends without commit, and -1 is passed back to the
     * caller.
     */
    public static long save(EventSessionGroupBean eventSessionGroupBean) {
        SQLiteDatabase db = DBHelper.shared().database;
        db.beginTransaction();
        long result = db.insert(EventSessionGroupContract.TABLE_NAME, null, eventSessionGroupBean.getContentValues());
        if (result > -1) db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Deletes every group row in one committed transaction and returns the count that delete
     * reports.
     */
    public static int clearAll() {
        SQLiteDatabase db = DBHelper.shared().database;
        db.beginTransaction();
        int result = db.delete(EventSessionGroupContract.TABLE_NAME, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }
}
