/*
 * Provides one shared SQLite database that ships as an app asset and is copied into the app's
 * databases directory on first use. The constructor runs createDatabase and then opens a
 * read-write connection, which it keeps in the public database field. createDatabase copies the
 * asset when no database can be opened at the target path, or adds newer columns to the eventos
 * table of an existing one. openDatabase(Context, String) must run before shared() returns
 * anything but null. Schema changes are made by ALTER statements rather than by the helper's
 * version, which stays at 1 with empty onCreate and onUpgrade.
 */
package br.com.jalvonex.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper shared = null;

    private Context context;
    private String dbName;

    /**
     * Connection opened by the constructor and closed by close().
     */
    public SQLiteDatabase database;

    public static DBHelper shared() {
        return shared;
    }

    /**
     * Each call builds a new helper, which runs the copy or the column update and opens a fresh
     * connection.
     */
    public static void openDatabase(Context context, String dbName) {
        shared = new DBHelper(context, dbName);
    }

    public DBHelper(Context context, String dbName) {
        super(context, dbName, null, 1);

        this.context = context;
        this.dbName = dbName;

        // An IO failure while copying becomes an Error, which callers do not have to declare.
        try {
            createDatabase();
        }
        catch (IOException e) { throw new Error("Unable to create database"); }

        try {
            openDatabase();
        }
        catch (SQLiteException e) { throw e; }
    }

    private void openDatabase() throws SQLiteException {
        String path = getDBPath();
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void createDatabase() throws IOException {
        // checkDatabase returns false only when the file cannot be opened read-write, as when
        // nothing has been copied yet.
        boolean exists = checkDatabase();
        if (!exists) {
            // Makes the helper create the databases directory and file, so the copy has a path to
            // write to. The helper's connection is closed before the file is overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabase();
            }
            catch (IOException e) { throw new Error("Error copying database"); }
        } else {
            // Add the newer columns to an existing database when missing
            SQLiteDatabase db = null;
            try{
                String path = getDBPath();
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                // LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex
                // can test for event_order.
                Cursor cursor = db.rawQuery("SELECT * FROM eventos LIMIT 0", null);

                int newEventsColumnIndex = cursor.getColumnIndex("event_order");
                if (newEventsColumnIndex == -1) {
                    applyEventOrderUpdate(db);
                } else {
                   Log.d("DBHelper", "createDatabase: Already has columns");
                }

                cursor.close();

            } catch(SQLiteException e) {
                e.printStackTrace();
            }

            if (db != null) {
                db.close();
            }

        }
    }

    /**
     * Each ALTER has its own try, so one failure, such as a column that already exists, does not
     * stop the rest. Only the absence of event_order triggers this method.
     */
    private void applyEventOrderUpdate(@NonNull SQLiteDatabase database) {
        try {
            String sqlUpdate = "ALTER TABLE eventos ADD event_order INTEGER;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD icon_url VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD thumbnail_url VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD knowledge_area_name VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD knowledge_area_id INTEGER;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD about VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD author_ascii VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        try {
            String sqlUpdate = "ALTER TABLE eventos ADD job_title_ascii VARCHAR;";
            database.execSQL(sqlUpdate);
        } catch(SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() {
        // Closes the connection held in database as well as any connection the helper opened
        // itself.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Returns true whenever the file opens read-write, even if the eventos query then fails. When
     * the query works, it also adds the missing columns.
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try{
            String path = getDBPath();
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            Cursor cursor = checkDB.rawQuery("SELECT * FROM eventos LIMIT 0", null);

            int newEventsColumnIndex = cursor.getColumnIndex("event_order");
            if (newEventsColumnIndex == -1) {
                applyEventOrderUpdate(checkDB);
            } else {
                Log.d("DBHelper", "createDatabase: Already has column 'event_order'");
            }

            cursor.close();

        } catch(SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
            return true;
        }

        return false;
    }

    private void copyDatabase() throws IOException {

        InputStream myInput = context.getAssets().open(dbName);
        String path = getDBPath();
        OutputStream myOutput = new FileOutputStream(path);
        // Copies the asset whose name equals dbName in 1024-byte chunks. read returns -1 at the
        // end of the stream, which ends the loop.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private String getDBPath() {

        // Derives the databases directory from the files directory, e.g. /data/data/app/files
        // becomes /data/data/app/databases/ followed by dbName. replace changes every occurrence
        // of "files" in the path.
        String libPath = context.getFilesDir().getAbsolutePath();
        String dbPath = libPath.replace("files", "databases");

        dbPath = dbPath + File.separator + dbName;

        return dbPath;
    }
}
