/*
 * Declares callback interfaces; the list callback passes the result first, then the exception.
 */
package br.com.jalvonex.platform;

import java.util.ArrayList;

public class PlatformUtils {

    public interface PlatformArrayListCallback {
        void onCompleted(ArrayList<?> result, Exception e);
    }

    public interface PlatformSimpleCallback {
        void onCompleted(Exception e);
    }
}
