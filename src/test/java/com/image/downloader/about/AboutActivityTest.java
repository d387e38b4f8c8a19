/*
 * Follows the search screen's more menu to the About screen and checks its version and build
 * lines. It then checks the privacy-policy button both when a browser resolves the link and when
 * nothing does, and finally checks About's own more popup. Setup points the app at the local
 * server and clears the singletons first.
 */
package com.image.downloader.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.image.downloader.R;
import com.image.downloader.TestSupport;
import com.image.downloader.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

/**
 * The search screen's more menu and the About screen it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useSearchServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void moreMenuOpensAboutWhosePrivacyPolicyOpensABrowserOrToasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The search screen is built first because About is reached only through the intent its
        // menu starts.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();

        // The more button's menu lists the options; its last entry closes the menu and opens About.
        search.get().findViewById(R.id.btn_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = menu.getContentView().findViewById(R.id.ll_item_container);
        String[] options = app.getResources().getStringArray(R.array.more_options);
        // There is one menu row per string in more_options, so the last row's index is
        // options.length - 1.
        assertEquals(options.length, items.getChildCount());
        TextView last = items.getChildAt(options.length - 1).findViewById(R.id.tv_item);
        assertEquals(options[options.length - 1], last.getText().toString());
        items.getChildAt(options.length - 1).performClick();
        assertFalse(menu.isShowing());
        // The Application's shadow records activities started from any context, including the
        // popup's click.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        AboutActivity activity = about.get();

        // Version name and code as the package declares them, and a build number.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The expected text fills the about_version format with "name (code)"; a name of 1.0 and a
        // code of 3, for example, give "1.0 (3)".
        assertEquals(app.getString(R.string.about_version, info.versionName + " (" + info.versionCode + ")"),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        String build = ((TextView) activity.findViewById(R.id.tv_build)).getText().toString();
        // Matches the about_build format applied to an empty string followed by one or more
        // digits. Pattern.quote keeps the format's own characters literal, and the match only
        // works when the argument sits at the end of the format.
        assertTrue(build, build.matches(Pattern.quote(app.getString(R.string.about_build, "")) + "\\d+"));

        // The privacy policy opens in a browser...
        activity.findViewById(R.id.btn_privacy_policy).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
        // No toast has been shown yet, so the toast checked below can only come from the failing
        // case.
        assertEquals(0, ShadowToast.shownToastCount());

        // ...or, when no app can open it, a toast says so.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.btn_privacy_policy).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.toast_cannot_open_privacy_policy), ShadowToast.getTextOfLatestToast());

        // The toolbar's more button opens its options popup.
        activity.findViewById(R.id.btn_more).performClick();
        // assertNotSame proves this is a new popup, not the search screen's earlier menu.
        assertNotSame(menu, shadowOf(app).getLatestPopupWindow());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        about.destroy();
        search.destroy();
    }
}
