package br.com.jalvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.com.jalvonex.abmweek.ApplicationManager;
import br.com.jalvonex.abmweek.MainActivity;
import br.com.jalvonex.stubs.EventServer;

import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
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
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /**
     * Runs the main looper, its clock advancing with real time, until the condition holds; fails
     * after 60 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idleFor(20);
        }
        idleFor(20);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the app and waits until its data load has called back, which shows the current
     * screen again.
     */
    public static MainActivity startApp() {
        return startAppController().get();
    }

    /**
     * As startApp, for a test that goes on to drive the activity's lifecycle.
     */
    public static ActivityController<MainActivity> startAppController() {
        ApplicationManager.galleryImages = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ApplicationManager.galleryImages != null);
        finishBackgroundTasks();
        return controller;
    }

    /**
     * Draws the view, as a screen would (Ion loads an image when it is drawn), and returns the
     * bitmap that Ion loaded into it, or null. Ion's layers are placeholder (id 0), loaded bitmap
     * (id 1) and error (id 2).
     */
    public static Bitmap loadedBitmap(ImageView view) {
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Drawable loaded = view.getDrawable() instanceof LayerDrawable
                ? ((LayerDrawable) view.getDrawable()).findDrawableByLayerId(1) : null;
        return loaded instanceof BitmapDrawable ? ((BitmapDrawable) loaded).getBitmap() : null;
    }

    /**
     * Waits until the AsyncTasks queued so far have run, then delivers their results.
     */
    public static void finishBackgroundTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        idleUntil(done::get);
    }
}
