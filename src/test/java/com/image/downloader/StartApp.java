/*
 * Runs the app end to end in Robolectric against a local search server and prints the last screen
 * it reached. The loop builds each activity its intent names and drives it to resumed with
 * setup(). It then lets queued main-looper work run and asks which activity was started next,
 * stopping when none was.
 */
package com.image.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import searchserver.SearchServer;

/**
 * Starts the app as a user would here (README: mvn -q test -Dtest=StartApp): the stubs/ search
 * server, the search.host setting pointed at it, then the manifest's launcher, following each
 * screen it starts; prints the screen that is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = SearchServer.start(0);
        // Set before the first activity is built, so every screen sees it.
        System.setProperty("search.host", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity showing = null;
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            showing = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Returns null when nothing new was started, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Showing: " + showing.getClass().getName() + (showing.isFinishing() ? " (finishing)" : ""));
        server.stop(0);
    }
}
