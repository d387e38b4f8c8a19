/*
 * Finds the launcher activity through the package manager rather than naming a class, starts it
 * with the launch intent, and checks that it hands over to the search screen and finishes.
 */
package com.image.downloader.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.image.downloader.TestSupport;
import com.image.downloader.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The manifest's launcher opens the search screen and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherOpensSearchScreenAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which the next assertion reports.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);

        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the launcher started nothing", next);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing is true once finish() has been called during setup.
        assertTrue("the launcher stays in the back stack", activity.isFinishing());
        // The rest of the lifecycle runs in order so the activity is released.
        controller.pause().stop().destroy();
    }
}
