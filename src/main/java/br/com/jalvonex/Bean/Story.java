/*
 * Stores and reads story records in the "story" table through the shared DBHelper database: save
 * inserts one JSON record, getStories returns every row, getStory looks one up by tag, and
 * clearAll deletes them all.
 */
package br.com.jalvonex.Bean;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.jalvonex.platform.DBHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Story {

    public int storyID;
    public String tag;
    public String title;
    public String body;

    /**
     * Columns are read by position, so the table must list id, tag, title and body in this order.
     */
    public Story(Cursor c) {
        this.storyID = c.getInt(0);
        this.tag     = c.getString(1);
        this.title   = c.getString(2);
        this.body    = c.getString(3);
    }

    public static ArrayList<Story> getStories() {
        ArrayList<Story> stories = new ArrayList<>();

        String sql = "SELECT * FROM story";

        Cursor cursor = DBHelper.shared().database.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            Story story = new Story(cursor);
            stories.add(story);
        }
        cursor.close();

        return stories;
    }

    public static Story getStory(String tag) {
        String sql = "SELECT * FROM story WHERE tag = ?";

        Cursor cursor = DBHelper.shared().database.rawQuery(sql, new String[]{tag});

        Story story = null;

        // Only the first matching row is used; if no story has this tag the method returns null.
        if(cursor.moveToNext()) {
            story = new Story(cursor);
        }
        cursor.close();

        return story;
    }

    public static long save(JsonObject j) {
        ContentValues cv = new ContentValues();

        cv.put("story_id", j.get("story_id").getAsInt());
        // The JSON key "tags" goes into the tag column; each of the four keys must be present and
        // non-null or the getAs call throws.
        cv.put("tag", j.get("tags").getAsString());
        cv.put("title", j.get("title").getAsString());
        cv.put("body", j.get("body").getAsString());

        return DBHelper.shared().database.insert("story", null, cv);
    }

    public static void clearAll() {
        DBHelper.shared().database.delete("story", null, null);
    }
}
