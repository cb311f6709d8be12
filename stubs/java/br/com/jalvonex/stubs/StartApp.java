// Stand-in for the device that hosts the app: under Robolectric, with the stand-in server running
// and the app's traffic routed to it, it launches MainActivity, lets it load the data and saves a
// PNG of the screen to target/screenshot-home.png. Run it with the README's start command.
package br.com.jalvonex.stubs;

import static br.com.jalvonex.StandInServer.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;

import br.com.jalvonex.StandInServer;
import br.com.jalvonex.abmweek.ApplicationManager;
import br.com.jalvonex.abmweek.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idleUntil(() -> ApplicationManager.galleryImages != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(br.com.jalvonex.abmweek.R.id.view_pager);
        System.out.println("PAGER children=" + pager.getChildCount() + " w=" + pager.getWidth() + " h=" + pager.getHeight() + " adapter=" + pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) { View c = pager.getChildAt(i); System.out.println(" child " + c + " " + c.getWidth() + "x" + c.getHeight() + " left=" + c.getLeft()); }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
