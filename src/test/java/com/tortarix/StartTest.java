/*
 * Checks start-up through the launcher activity. launch() sets up the launcher, asserts it started
 * the main screen, and builds that screen from the same intent, and the other test classes reuse
 * it to reach the app. One test walks the bottom navigation to count Study material rows and read
 * the five Bookmarks tab titles. The other seeds two preference files, then checks that launching
 * restores the static session fields and that performStaticLogout clears fields and preferences
 * and restarts the launcher.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher restores the session and opens the main screen with its tabs. */
public class StartTest extends AppTestBase {

    /** Starts the app as the launcher does and returns the main screen it opens. */
    static MainActivity launch() {
        TortaRixLaunchActivity launcher = Robolectric.setupActivity(TortaRixLaunchActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the launcher's own intent keeps any extras the launcher put
        // in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWithItsTabs() {
        MainActivity main = launch();
        assertTrue(main.findViewById(R.id.banner_pager).isShown());

        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        shadowOf(main.getMainLooper()).idle();
        ListView studyMaterial = (ListView) main.findViewById(R.id.study_material_list_view);
        // Footer views are subtracted, so only the ten material rows count and the footer links do
        // not.
        assertEquals(10, studyMaterial.getAdapter().getCount() - studyMaterial.getFooterViewsCount());

        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        shadowOf(main.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = {"TOPICS", "VIDEOS", "Questions", "NEWS ARTICLES", "AIR AUDIO"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void launchRestoresSavedSessionAndLogoutClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Both values are committed before launch, so the launcher can read them as it starts.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("cookie_id", "session=saved").commit();
        context.getSharedPreferences("user_details", Context.MODE_PRIVATE).edit().putInt("logintype", 0).commit();
        launch();
        assertEquals("session=saved", TortaRixLaunchActivity.mCookieID);
        assertEquals(0, HomeFragment.loginType);
        assertTrue(TortaRixLaunchActivity.categoryId > 0);

        TortaRixLaunchActivity.performStaticLogout(context);
        // After logout the cookie is empty, the login type is -1, and both stored entries read
        // back as their defaults.
        assertEquals("", TortaRixLaunchActivity.mCookieID);
        assertEquals(-1, HomeFragment.loginType);
        assertEquals("", context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("cookie_id", ""));
        assertEquals(-1, context.getSharedPreferences("user_details", Context.MODE_PRIVATE).getInt("logintype", -1));
        // The restart goes through the application, so its intent is read from the application's
        // shadow.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TortaRixLaunchActivity.class.getName(), restart.getComponent().getClassName());
    }
}
