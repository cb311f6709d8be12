package br.com.jalvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.jalvonex.stubs.EventServer;

import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server of stubs/ and routes the app's traffic to it, as a device's network
 * would: Ion's proxy and the JVM's http proxy point at it. Both are taken off again afterwards.
 */
public class StandInServer extends ExternalResource {

    public EventServer server;

    @Override
    protected void before() {
        server = EventServer.start();
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("127.0.0.1", server.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        server.stop();
        Ion.getDefault(RuntimeEnvironment.getApplication()).configure().disableProxy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ImageLoader.getInstance().destroy();
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
