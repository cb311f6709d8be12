/*
 * Stores home banners in the app_banner table of the shared DBHelper database and reads them back.
 * save inserts one row from a JSON object, getAll returns every row ordered by display_order, and
 * clearAll empties the table.
 */
package br.com.jalvonex.Bean;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.jalvonex.platform.DBHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class Banner {

    public int bannerID;
    public String bannerURL;
    public String backgroundColor;

    public Banner(Cursor cursor) {
        // Reads the columns by position, so it relies on SELECT * returning id, URL and color as
        // the first three columns.
        this.bannerID = cursor.getInt(0);
        this.bannerURL = cursor.getString(1);
        this.backgroundColor = cursor.getString(2);
    }

    public static ArrayList<Banner> getAll() {
        ArrayList<Banner> list = new ArrayList<>();
        String sql = "SELECT * FROM app_banner ORDER BY display_order";
        Cursor cursor = DBHelper.shared().database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            Banner one = new Banner(cursor);
            list.add(one);
        }
        cursor.close();
        return list;
    }

    public static void save(JsonObject json) {
        ContentValues v = new ContentValues();
        // A missing key makes get return null, and the chained call then throws
        // NullPointerException before anything is inserted.
        v.put("banner_id", json.get("banner_id").getAsInt());
        v.put("banner_url", json.get("banner_url").getAsString());
        v.put("background_color", json.get("background_color").getAsString());

        DBHelper.shared().database.insert("app_banner", null, v);
    }

    public static void clearAll() {
        // The null where clause deletes every banner row.
        DBHelper.shared().database.delete("app_banner", null, null);
    }
}
