package br.com.jalvonex.platform;

/**
 * Preference keys of the application's data versions.
 */
public class Application {

    public static final String REMOTE_JSON_VERSION = "REMOTE_JSON_VERSION";
    public static final String CACHED_APPLICATION_JSON_VERSION = "CACHED_APPLICATION_JSON_VERSION";
}
