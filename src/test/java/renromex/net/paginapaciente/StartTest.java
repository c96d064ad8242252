/*
 * Runs the app's start path under native graphics on a fixed 360 by 640 dp xhdpi configuration.
 * The launch intent is resolved from the manifest through the package manager. Main-looper time is
 * then advanced so Splash starts its next screen, and that intent is used to build MainActivity.
 * Its visible texts are walked recursively and printed, and the decor view is drawn into a PNG.
 * The offline test marks the default network inactive through the ConnectivityManager shadow
 * before MainActivity is built.
 */
package renromex.net.paginapaciente;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher (read from the manifest) opens the key form,
 * whose texts are printed and drawn to target/start.png; offline, only the error view shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void launcherOpensKeyForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The class comes from the resolved launcher component, so a manifest change that moves
        // the launcher fails here.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(Splash.class, launcher);
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // The main looper is paused, so Splash's delayed hand-off runs only once two seconds of
        // clock time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wrap_datos).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wrap_error).getVisibility());

        View screen = main.getWindow().getDecorView();
        System.out.println("Screen " + main.getClass().getSimpleName() + ":");
        printTexts(screen);
        // The qualifiers give a screen of 720 by 1280 pixels (360 by 640 dp at xhdpi's scale of
        // 2).
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The target directory must already exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    @Test
    public void offlineShowsOnlyTheErrorView() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // MainActivity is built after this, so its start-up sees no active network.
        shadowOf(cm).setDefaultNetworkActive(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.wrap_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wrap_datos).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wrap_loading).getVisibility());
    }

    private static void printTexts(View v) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint; a null hint prints nothing.
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null) System.out.println("  " + v.getClass().getSimpleName() + ": " + shown);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
