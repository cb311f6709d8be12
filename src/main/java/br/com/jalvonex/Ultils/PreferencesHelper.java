/*
 * Stores two kinds of local data: the cached server JSON as a preference string, and the favourite
 * events as a HashMap keyed by event code, read and written whole through
 * AFSharePreferenceUtility's object methods. Each favourite method reads the stored map again, so
 * it always works on the last written state.
 */
package br.com.jalvonex.Ultils;

import android.content.Context;

import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.platform.AFSharePreferenceUtility;

import java.util.HashMap;

public class PreferencesHelper {

    private static String CACHED_APP_DATA_JSON = "CACHED_APP_DATA_JSON";
    private static String KEY_EVENTOS_FAVORITOS = "EVENTOS_FAVORITOS";

    public static void saveJson(Context ctx, String jsonString) {
        AFSharePreferenceUtility.putStringSharedPreferences(ctx, CACHED_APP_DATA_JSON, jsonString);
    }

    public static String getSaveJson(Context ctx) {

        return AFSharePreferenceUtility.getStringSharedPreferences(ctx, CACHED_APP_DATA_JSON);

    }

    public static boolean isFavoriteEvent(Context ctx, EventoBean evento) {

        boolean isFavoritos = false;

        // A null read means nothing has been stored yet, so the event counts as not favourite.
        HashMap<String, EventoBean> listaEventos = (HashMap<String, EventoBean>) AFSharePreferenceUtility.readObjectFromFile(ctx, KEY_EVENTOS_FAVORITOS);

        // The key is the event code as text, so code 42 becomes "42" here and in
        // setEventoFavorito.
        String key = evento.getCodigo() + "";

        if (listaEventos != null) {
            isFavoritos = listaEventos.containsKey(key);
        }
        return isFavoritos;
    }

    /**
     * Toggles the event: an event already in the map is removed and false is returned; otherwise
     * it is added and true is returned. The whole map is written back either way.
     */
    public static boolean setEventoFavorito(Context ctx, EventoBean evento) {
        HashMap<String, EventoBean> listaEventos = (HashMap<String, EventoBean>) AFSharePreferenceUtility.readObjectFromFile(ctx, KEY_EVENTOS_FAVORITOS);

        String key = evento.getCodigo() + "";

        boolean isFavoritos = true;

        if (listaEventos != null) {
            if (listaEventos.containsKey(key)) {
                listaEventos.remove(key);
                isFavoritos = false;
            } else {
                listaEventos.put(key, evento);
            }
        } else {
            // With no stored map yet, a new one is started holding only this event, which counts
            // as favourited.
            listaEventos = new HashMap<>();
            listaEventos.put(key, evento);
        }

        AFSharePreferenceUtility.writeObjectToFile(ctx, listaEventos, KEY_EVENTOS_FAVORITOS);

        return isFavoritos;
    }

    /**
     * Returns the stored map as it is, so a caller must handle null the same way isFavoriteEvent
     * does.
     */
    public static HashMap<String, EventoBean> getFavoritos(Context ctx) {
        return (HashMap<String, EventoBean>) AFSharePreferenceUtility.readObjectFromFile(ctx, KEY_EVENTOS_FAVORITOS);
    }

}
