/*
 * Maps rows of the "exhibitor" SQLite table to objects and back. save copies one JSON record into
 * a new row, the two getAllSegment overloads read the distinct categories and then the rows of one
 * category, and clearAll empties the table. All database work goes through the shared DBHelper
 * database, and the icon and banner bitmaps are fetched on request from the shared AssetCache by
 * their stored URLs. The class is Serializable so a whole exhibitor can travel as an Intent extra.
 */
package br.com.jalvonex.Bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import br.com.jalvonex.platform.AssetCache;
import br.com.jalvonex.platform.DBHelper;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Exhibitor implements Serializable {

    public int exhibitorID;
    public String name;
    public String siteURL;
    public String phone1;
    public String address;
    public String standInfo;
    public String category;
    public String iconURL;
    public String bannerURL;
    /**
     * Not stored in the table, so it stays false until a list builder marks the first exhibitor of
     * a category as that group's heading.
     */
    public boolean isTitulo;

    /**
     * Reads columns by position 0 to 8, so it assumes the table's columns are in the same order as
     * these fields, and the cursor must already sit on a row.
     */
    public Exhibitor(Cursor c) {
        this.exhibitorID = c.getInt(0);
        this.name        = c.getString(1);
        this.siteURL     = c.getString(2);
        this.phone1      = c.getString(3);
        this.address     = c.getString(4);
        this.standInfo   = c.getString(5);
        this.category    = c.getString(6);
        this.iconURL     = c.getString(7);
        this.bannerURL   = c.getString(8);
    }

    /**
     * Looks up the bitmap for iconURL in the shared cache; what comes back for a missing or not
     * yet loaded image is decided by AssetCache.
     */
    public Bitmap getIcon() {
        AssetCache cache = AssetCache.shared();
        return cache.getBitmapFromURL(iconURL);
    }

    public Bitmap getBanner() {
        AssetCache cache = AssetCache.shared();
        return cache.getBitmapFromURL(bannerURL);
    }

    // get all exhibitor by segment
    public static ArrayList<Exhibitor> getAllSegment(String segment) {
        ArrayList<Exhibitor> all = new ArrayList<>();
        // The segment is bound as a query argument instead of being spliced into the SQL text; an
        // unknown segment gives an empty list, and rows come back in whatever order SQLite returns
        // them.
        String sql = "SELECT * FROM exhibitor WHERE category = ?";

        Cursor cursor = DBHelper.shared().database.rawQuery(sql, new String[]{String.valueOf(segment)});
        while(cursor.moveToNext()) {
            Exhibitor one = new Exhibitor(cursor);
            all.add(one);
        }
        cursor.close();
        return all;
    }
    // get all distinct segments
    public static ArrayList<String> getAllSegment() {
        ArrayList<String> all = new ArrayList<>();
        // Without ORDER BY the categories come back in no guaranteed order, and that order decides
        // the grouping shown by ExhibitorsFragment; a NULL category appears as a null entry.
        String sql = "SELECT distinct(category) FROM exhibitor ";

        Cursor cursor = DBHelper.shared().database.rawQuery(sql, null);
        while(cursor.moveToNext()) {
            all.add(cursor.getString(0));
        }
        cursor.close();
        return all;
    }

    /**
     * Every listed key must be present with a non-null primitive value: a missing key makes j.get
     * return null, and a JSON null makes Gson's getAs call throw. Keys are renamed on the way,
     * e.g. "venue_id" becomes exhibitor_id and "group_name" becomes category.
     */
    public static long save(JsonObject j) {
        ContentValues cv = new ContentValues();

        cv.put("exhibitor_id", j.get("venue_id").getAsInt());
        cv.put("name", j.get("name").getAsString());
        cv.put("site_url", j.get("url").getAsString());
        cv.put("phone_1", j.get("phone1").getAsString());
        cv.put("address", j.get("location").getAsString());
        cv.put("stand_info", j.get("description").getAsString());
        cv.put("category", j.get("group_name").getAsString());
        cv.put("icon_url", j.get("thumbnail_url").getAsString());
        cv.put("banner_url", j.get("banner_url").getAsString());

        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted,
        // for example on a constraint conflict.
        return DBHelper.shared().database.insert("exhibitor", null, cv);
    }

    public static void clearAll() {
        // A null where clause deletes every row of the table.
        DBHelper.shared().database.delete("exhibitor", null, null);
    }

    public int getExhibitorID() {
        return exhibitorID;
    }

    public void setExhibitorID(int exhibitorID) {
        this.exhibitorID = exhibitorID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteURL() {
        return siteURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStandInfo() {
        return standInfo;
    }

    public void setStandInfo(String standInfo) {
        this.standInfo = standInfo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public boolean isTitulo() {
        return isTitulo;
    }

    public void setTitulo(boolean titulo) {
        isTitulo = titulo;
    }
}
