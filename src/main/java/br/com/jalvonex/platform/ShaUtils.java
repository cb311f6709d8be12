/*
 * Hashes text for callers that need a hex digest string, wrapping the checked exception so none is
 * declared.
 */
package br.com.jalvonex.platform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, and a negative byte prints unsigned; for
                // example, -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be supported by every Java platform, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
