// Stand-in for the device that hosts the app: under Robolectric, with the stand-in server running
// and the app's traffic routed to it, it launches MainActivity, lets it load the data and saves a
// PNG of the screen to target/screenshot-home.png. Run it with the README's start command.
package br.com.jalvonex.stubs;

import static br.com.jalvonex.StandInServer.startApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.com.jalvonex.StandInServer;
import br.com.jalvonex.abmweek.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        MainActivity activity = startApp();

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
