/*
 * Robolectric tests of the main screen's banners, the rate prompt, the update dialog and the
 * options menu. Banner fragments are reached through the tags that the pager's fragment adapter
 * gives them, and each click is checked through the intent the shadow activity records. A helper
 * fakes a device where only a browser resolves the store's web page and unresolved intents throw,
 * so the store links must fall back to that page. Most tests launch the main screen through
 * StartTest.launch.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** Home banners, the rate prompt, the update dialog and the main screen's options menu. */
public class HomeAndMenuTest extends AppTestBase {

    /** Clicks the banner at the position and returns the activity it started. */
    private static Intent clickBanner(MainActivity main, int position) {
        // The pager is moved and the looper idled so that the banner fragment at that position
        // exists before it is looked up.
        ViewPager pager = (ViewPager) main.findViewById(R.id.banner_pager);
        pager.setCurrentItem(position);
        shadowOf(main.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Builds the tag that FragmentPagerAdapter uses, "android:switcher:" followed by the
        // pager's id, a colon and the position, to find the banner in the home fragment's child
        // manager.
        Fragment banner = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.banner_pager + ":" + position);
        banner.getView().findViewById(R.id.slider_image).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachBannerOpensItsScreenAndIsLogged() {
        MainActivity main = StartTest.launch();
        // Clears the recorded analytics events, so the count of 3 covers only these three clicks.
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        assertEquals(TopicActivity.class.getName(), clickBanner(main, 0).getComponent().getClassName());
        assertEquals(RssFeedActivity.class.getName(), clickBanner(main, 1).getComponent().getClassName());
        Intent downloads = clickBanner(main, 2);
        assertEquals(WebViewActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("https://www.studyportal.example/downloads/", downloads.getStringExtra("url_name"));
        // Each banner click logs one event; the third one is tagged "downloads" under "clicked
        // item".
        assertEquals(3, FirebaseAnalytics.LOGGED_EVENTS.size());
        assertEquals("downloads", FirebaseAnalytics.LOGGED_EVENTS.get(2).params.getString("clicked item"));
    }

    @Test
    public void ratePromptShowsFiveDaysAfterTheFirstLaunchUntilRated() {
        StartTest.launch();
        // The first launch only records its date, so no prompt appears.
        assertNull(ShadowDialog.getLatestDialog());

        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Moves the first-launch date back six days, past the five-day wait that the test name
        // gives.
        long sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        context.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", sixDaysAgo).commit();
        MainActivity main = StartTest.launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RateUsDialog && prompt.isShowing());
        prompt.findViewById(R.id.rate_us_positive).performClick();
        assertFalse(prompt.isShowing());
        // The positive button opens the market URI of the app's package.
        assertEquals("market://details?id=com.tortarix", shadowOf(main).getNextStartedActivity().getDataString());

        // Resetting the dialog shadows means a null below proves no new prompt appeared: once the
        // app is rated, it stays away even with an old launch date.
        ShadowDialog.reset();
        context.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", sixDaysAgo).commit();
        StartTest.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDialogOpensTheStorePage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CustomDialogClass update = new CustomDialogClass(main);
        update.show();
        update.findViewById(R.id.update_now).performClick();
        assertFalse(update.isShowing());
        assertEquals("market://details?id=com.tortarix", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBannerRebuiltFromItsSavedStateKeepsItsPicture() {
        // A bare FragmentActivity hosts the banner; recreate destroys it and restores the fragment
        // from its saved state, so the banner must rebuild what it opens from its own arguments.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SelectModelFragment.newInstance(2), "banner").commitNow();
        host.recreate();
        Fragment banner = host.get().getSupportFragmentManager().findFragmentByTag("banner");
        banner.getView().findViewById(R.id.slider_image).performClick();
        // Banner 2, like the downloads banner on the home screen, opens WebViewActivity after the
        // restore.
        assertEquals(WebViewActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.tortarix";

    /** A device with a browser but no app store: only the store's web page has an app to open it. */
    static void withoutStoreApp() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void withoutAStoreAppTheRatePromptUpdateDialogAndRateItemOpenTheStorePage() {
        MainActivity main = StartTest.launch();
        // Applied after the launch, so the main screen's start-up runs without it.
        withoutStoreApp();
        RateUsDialog rate = new RateUsDialog(main);
        rate.show();
        // The fifth star leads to the store and closes the dialog.
        rate.findViewById(R.id.fifth_star).performClick();
        assertFalse(rate.isShowing());
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        CustomDialogClass update = new CustomDialogClass(main);
        update.show();
        update.findViewById(R.id.update_now).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());

        // The options menu's rate item falls back to the web page in the same way.
        shadowOf(main).clickMenuItem(R.id.rate_us);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuItemsOpenTheirTargets() {
        MainActivity main = StartTest.launch();
        shadowOf(main).clickMenuItem(R.id.about_us);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(SampleWebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(15, about.getIntExtra("id", 0));

        shadowOf(main).clickMenuItem(R.id.contact_us);
        // Contact starts a chooser; its EXTRA_INTENT holds the mailto intent, whose text is the
        // device info string.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@support.example", mail.getDataString());
        assertEquals(TortaRixLaunchActivity.infoString, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(TortaRixLaunchActivity.infoString.contains("Android"));

        shadowOf(main).clickMenuItem(R.id.rate_us);
        assertEquals("market://details?id=com.tortarix", shadowOf(main).getNextStartedActivity().getDataString());

        // Share also goes through a chooser, wrapping an ACTION_SEND whose text carries the store
        // id.
        shadowOf(main).clickMenuItem(R.id.share_app);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.tortarix"));
    }
}
