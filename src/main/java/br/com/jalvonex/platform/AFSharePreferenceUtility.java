package br.com.jalvonex.platform;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Strings in one private preferences file, and single serialized objects in private app files.
 */
public class AFSharePreferenceUtility {

    private static final String PREFERENCES_NAME = "AFSharePreferences";

    public static void putStringSharedPreferences(Context ctx, String key, String value) {
        ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringSharedPreferences(Context ctx, String key) {
        return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeObjectToFile(Context ctx, Object object, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent or cannot be read back.
     */
    public static Object readObjectFromFile(Context ctx, String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
