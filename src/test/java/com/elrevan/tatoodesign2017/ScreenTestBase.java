package com.elrevan.tatoodesign2017;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the screens as the app joins them, with the content stand-in serving stub images. */
public abstract class ScreenTestBase {
    /**
     * Resolved against the working directory.
     */
    static final File IMAGES = new File("stubs/images");
    private HttpServer server;

    /** The port of R.string.url, where the app looks for its content server. */
    static int port() {
        // The server must listen where the app looks. getPort gives -1 when the URL names no port.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort();
    }

    /** Serves a folder of category folders on the port of R.string.url. */
    void serve(File images) throws Exception {
        server = ContentServer.start(port(), images);
    }

    @After
    public void stopServerAndPicasso() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Picasso's singleton outlives a test; a load left from one test can hang the next.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        // Cleared before shutdown, so the next use of Picasso builds a fresh instance.
        singleton.set(null, null);
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    /** Runs the main looper in 50 ms steps until the condition holds, for 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 steps of 50 ms give 20 s of looper time. The real 10 ms sleeps let background
        // threads move on.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Fails the test if the condition never came true.
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the screen that the given one last asked for. */
    static Activity startNext(Activity from) throws ClassNotFoundException {
        // This consumes the intent, so a second call gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed along so its extras, such as the tapped index, reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a tile on a new main screen and waits until its grid screen has loaded. */
    static Activity openGrid(int tile) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        Activity grid = startNext(main);
        waitFor(() -> ((GridView) grid.findViewById(R.id.allimages)).getAdapter() != null);
        return grid;
    }
}
