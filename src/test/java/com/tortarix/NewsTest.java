/*
 * Robolectric tests drive the app's news screens end to end. Each test launches the app or one
 * activity directly, runs the main looper until feeds or posts have loaded from the served
 * responses, then checks lists, started intents and the bookmark table. The static helpers are
 * shared by all the tests: openNews reaches the feed screen, feedList, item and titles read a
 * tab's list, row, tap and chooseFromRowMenu act on visible rows and popup menus, and
 * newsBookmarks switches MainActivity to the bookmarks' fourth tab. A test that serves its own
 * feeds through serveFeeds must do so before openNews, because the fetches start when the screen
 * opens.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarix.RssParser.RssItem;
import com.tortarix.fragments.EditorialBookmarkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.News;

/** News feeds (N1), news bookmarks (N2) and the WordPress post screen (N3), against the stand-ins. */
public class NewsTest extends AppTestBase {

    /** Opens the news screen from the study-material footer and waits until every feed is in. */
    private static RssFeedActivity openNews(MainActivity main) throws Exception {
        // Selecting the footer item only posts the fragment change, so the looper is idled before
        // news_list can be found and clicked.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.news_list).performClick();
        final RssFeedActivity news = next(main, RssFeedActivity.class);
        // The feeds are fetched one after another; the PIB tab's is the last.
        idleUntil(() -> feedList(news, 5).getAdapter() != null);
        return news;
    }

    /**
     * Every tab's fragment uses the same list id, so the tab index picks the fragment from the
     * activity's adapter and the id finds its list. getView() is null until that fragment's view
     * exists, and the call would then throw.
     */
    private static ListView feedList(RssFeedActivity news, int tab) {
        return (ListView) news.adapter.getItem(tab).getView().findViewById(R.id.hindu_feed_list);
    }

    /**
     * Feed lists and bookmark lists both hold RssItem, so this cast serves both kinds of list.
     */
    private static RssItem item(ListView list, int position) {
        return (RssItem) list.getAdapter().getItem(position);
    }

    /**
     * Titles are read through the adapter rather than the child views, so items scrolled off
     * screen are included too. An empty adapter gives an empty list.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(item(list, i).getTitle());
        }
        return titles;
    }

    /** The shown row of a position. */
    private static View row(ListView list, int position) {
        // Pending layout work is run first so the list has child views. The child index is the
        // position minus the first visible position: position 3 with first visible 2 gives child
        // 1. The result is null if that row isn't laid out.
        shadowOf(list.getContext().getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the row's overflow menu and picks the item. */
    private static void chooseFromRowMenu(ListView list, int position, int itemId) {
        row(list, position).findViewById(R.id.item_more_option).performClick();
        // Clicking the overflow icon shows a popup menu, whose window is the latest popup recorded
        // by the application's shadow. Its content view is the ListView of menu items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        // Entries are matched by item id, not by index, so reordering the menu doesn't break the
        // tests. If no entry matches, the loop ends and the test fails.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        fail("the row menu has no such item");
    }

    private static void tap(ListView list, int position) {
        // The real row is passed as the clicked view, so a listener that reads from the view sees
        // the row the user would have tapped.
        list.performItemClick(row(list, position), position, 0);
    }

    /** The NEWS ARTICLES tab of the Bookmarks. */
    private static View newsBookmarks(MainActivity main) {
        // The bottom navigation change and the tab selection each post work, so the looper is
        // idled after both before the page fragment is looked up.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        shadowOf(main.getMainLooper()).idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(main.getMainLooper()).idle();
        // The tab pages are children of the fragment in main_container, so its child manager is
        // searched by type rather than by tab index.
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager().getFragments()) {
            if (page instanceof EditorialBookmarkFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no NEWS ARTICLES page");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Menu optionsMenu(WebViewActivity web) {
        // A PopupMenu with no anchor serves only to get an empty Menu. onCreateOptionsMenu fills
        // it with the activity's items, so R.id.bookmark can be found and triggered without a
        // toolbar.
        Menu menu = new PopupMenu(web, null).getMenu();
        web.onCreateOptionsMenu(menu);
        return menu;
    }

    private static int bookmarkedArticles() {
        // A fresh helper counts every row of the editorial table. The row-menu and edit-mode tests
        // equate this count with the news bookmarks left.
        return new TortaRixDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM editorial", null).getCount();
    }

    @Test
    public void editorialsTabMergesItsFeedsNewestFirstWithinTheWindowAndOpensAnArticle() throws Exception {
        RssFeedActivity news = openNews(StartTest.launch());
        ListView editorials = feedList(news, 0);
        // two Hindu and two Indian Express feeds; the lead older than four days is left out
        assertEquals(Arrays.asList("A fair share of water", "The grain stock question", "Why monsoon forecasts miss",
                "A court for the climate", "The quiet reform of panchayats", "What the data says about jobs"), titles(editorials));
        // Only the start of the name line is checked, the category and its separator. What follows
        // it is left open.
        assertTrue(((TextView) row(editorials, 0).findViewById(R.id.editorial_name)).getText().toString().startsWith("Lead - The Hindu | "));

        tap(editorials, 0);
        WebViewActivity web = next(news, WebViewActivity.class);
        Intent intent = web.getIntent();
        String link = "https://www.thehindu.com/opinion/lead/a-fair-share-of-water/article2002.ece";
        assertEquals(link, intent.getStringExtra("url_name"));
        assertEquals("A fair share of water", intent.getStringExtra("title"));
        assertEquals("Lead - The Hindu", intent.getStringExtra("category"));
        // The pubDate extra is compared with the item's own value rather than a literal, so the
        // check holds whatever date the served feed carries.
        assertEquals(item(editorials, 0).getPubDate(), intent.getStringExtra("pubDate"));
        assertTrue(intent.getBooleanExtra("showBookmarkIcon", false));
        assertEquals("A fair share of water", web.getSupportActionBar().getTitle().toString());
        // The WebView shadow records the last URL loaded, which proves the screen loaded the
        // url_name extra it was given.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void rowsTakeAMissingThumbnailOrDescriptionFromTheArticlePage() throws Exception {
        RssFeedActivity news = openNews(StartTest.launch());
        final ListView editorials = feedList(news, 0);
        final RssItem hindu = item(editorials, 2);      // no thumbnail in The Hindu's feed
        final RssItem express = item(editorials, 3);    // the Indian Express description is dropped
        // getView is called directly with no convertView, which makes the adapter bind rows 3 and
        // 2 whether or not they are on screen. Binding is what starts fetching the article page
        // for the missing field. Row 3's view is kept so the description can be checked on the
        // view that asked for it.
        final View expressRow = editorials.getAdapter().getView(3, null, editorials);
        editorials.getAdapter().getView(2, null, editorials);
        // The fields are filled in after a fetch, so the test waits until both items have been
        // updated before checking either.
        idleUntil(() -> hindu.getThumbnail() != null && express.getDescription() != null);
        assertEquals("https://www.thehindu.com/images/lab.png", hindu.getThumbnail());
        assertEquals("The ruling makes protection from climate change a right to be argued.",
                ((TextView) expressRow.findViewById(R.id.rss_desc)).getText().toString());
    }

    @Test
    public void pibReleaseOpensItsShareablePage() throws Exception {
        RssFeedActivity news = openNews(StartTest.launch());
        ((TabLayout) news.findViewById(R.id.tabs)).getTabAt(5).select();
        ListView pib = feedList(news, 5);
        assertEquals(3, pib.getAdapter().getCount());
        tap(pib, 0);
        // Only the intent's extras are checked here, so the started activity is read without being
        // created.
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals("http://pib.nic.in/PressReleaseShare.aspx?PRID=6001", intent.getStringExtra("url_name"));
        assertEquals("Press Information Bureau", intent.getStringExtra("category"));
    }

    /** An RFC 822 date, as the feeds give it, of the given day back from today at the hour. */
    private static String daysAgo(int days, int hour) {
        // The English locale keeps day and month names as the feeds write them, and the system
        // zone adds the offset. For example, daysAgo(1, 8) gives yesterday at 08:00 local time,
        // formatted with its zone.
        return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                .format(LocalDate.now().minusDays(days).atTime(hour, 0).atZone(ZoneId.systemDefault()));
    }

    /** Serves every feed of The Hindu, Down To Earth and Frontline as one channel with the items. */
    private void serveFeeds(String channelDate, String items) {
        // The channel's date is spliced in before the items, so a test can pass an empty string
        // for an undated channel.
        final byte[] rss = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
                + "<title>Test feed</title><link>https://www.thehindu.com/</link><description>Test</description>\n"
                + channelDate + items + "</channel></rss>\n").getBytes(StandardCharsets.UTF_8);
        // The same bytes answer every request to all three hosts, so each feed of those sites
        // yields exactly these items.
        server.site(call -> call.reply(200, "application/rss+xml; charset=UTF-8", rss),
                "www.thehindu.com", "www.downtoearth.org.in", "www.frontline.in");
    }

    @Test
    public void itemsKeepTheirOwnDatesWhenTheChannelIsDatedAndDatesFollowTheDescription() throws Exception {
        String fresh = daysAgo(0, 9);
        String older = daysAgo(1, 8);
        // The channel is dated 10:00 today and the items 09:00 today and 08:00 yesterday. Each
        // item must keep its own date rather than take the channel's.
        serveFeeds("<pubDate>" + daysAgo(0, 10) + "</pubDate>\n",
                "<item><title>Fresh</title><link>https://www.thehindu.com/a/fresh.ece</link><description>One</description>"
                        + "<pubDate>" + fresh + "</pubDate></item>\n"
                        + "<item><title>Older</title><link>https://www.thehindu.com/a/older.ece</link><description>Two</description>"
                        + "<pubDate>" + older + "</pubDate></item>\n");
        RssFeedActivity news = openNews(StartTest.launch());
        for (int tab : new int[]{0, 1, 3, 4}) {
            ListView list = feedList(news, tab);
            assertTrue(titles(list).contains("Fresh") && titles(list).contains("Older"));
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The tabs also hold items from other feeds, so only the two served titles are
                // compared.
                if (item(list, i).getTitle().equals("Fresh")) {
                    assertEquals(fresh, item(list, i).getPubDate());
                } else if (item(list, i).getTitle().equals("Older")) {
                    assertEquals(older, item(list, i).getPubDate());
                }
            }
        }
    }

    @Test
    public void anItemWithAnEmptyDateEndsTheWindowOrGoesLast() throws Exception {
        // The channel is undated, and the undated item sits between the two dated ones. A windowed
        // tab that stops at it must therefore drop Older, even though Older is within a day.
        serveFeeds("",
                "<item><pubDate>" + daysAgo(0, 9) + "</pubDate><title>Fresh</title><link>https://www.thehindu.com/a/fresh.ece</link>"
                        + "<description>One</description></item>\n"
                        + "<item><pubDate/><title>Undated</title><link>https://www.thehindu.com/a/undated.ece</link>"
                        + "<description>Two</description></item>\n"
                        + "<item><pubDate>" + daysAgo(1, 8) + "</pubDate><title>Older</title><link>https://www.thehindu.com/a/older.ece</link>"
                        + "<description>Three</description></item>\n");
        RssFeedActivity news = openNews(StartTest.launch());
        // the tabs that keep a window of days stop at the undated item
        for (int tab : new int[]{0, 3}) {
            List<String> titles = titles(feedList(news, tab));
            assertTrue(titles.contains("Fresh"));
            assertFalse(titles.contains("Undated") || titles.contains("Older"));
        }
        // the others keep it, after the dated ones
        for (int tab : new int[]{1, 4}) {
            List<String> titles = titles(feedList(news, tab));
            assertTrue(titles.contains("Fresh") && titles.contains("Older"));
            assertEquals("Undated", titles.get(titles.size() - 1));
        }
    }

    @Test
    public void aTabViewMadeAgainShowsTheLoadedList() throws Exception {
        RssFeedActivity news = openNews(StartTest.launch());
        FragmentManager fragments = news.getSupportFragmentManager();
        for (int tab = 0; tab < 6; tab++) {
            Fragment page = news.adapter.getItem(tab);
            int count = feedList(news, tab).getAdapter().getCount();
            // Detaching and attaching again destroys the tab's view and makes a new one. commitNow
            // applies each step at once, so the new view must already show the same number of
            // items with the loading text hidden.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
            assertNotNull(feedList(news, tab).getAdapter());
            assertEquals(count, feedList(news, tab).getAdapter().getCount());
            assertEquals(View.GONE, page.getView().findViewById(R.id.loading_text).getVisibility());
        }
    }

    @Test
    public void leavingWhileNoFeedLoadsStopsTheLoadingAnimation() throws Exception {
        // Every news host answers 404 with an empty body, so no feed loads and each tab stays in
        // its loading state.
        server.site(call -> call.reply(404, "text/plain", new byte[0]), News.HOSTS);
        ActivityController<RssFeedActivity> controller = Robolectric.buildActivity(RssFeedActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> loading = new ArrayList<>();
        for (int tab = 0; tab < 6; tab++) {
            // The loading views are captured before the activity is destroyed, since the fragment
            // views are torn down with it.
            loading.add((TextView) controller.get().adapter.getItem(tab).getView().findViewById(R.id.loading_text));
        }
        // The texts are snapshotted after destruction and then two seconds of looper time are run.
        // An animation still ticking would change a text, so equality shows each one stopped.
        controller.pause().stop().destroy();
        List<String> shown = new ArrayList<>();
        for (TextView text : loading) {
            shown.add(text.getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int tab = 0; tab < 6; tab++) {
            assertEquals(shown.get(tab), loading.get(tab).getText().toString());
        }
    }

    @Test
    public void rowMenuBookmarksOnceAndTheNewsArticlesTabListsAndRemovesThem() throws Exception {
        MainActivity main = StartTest.launch();
        RssFeedActivity news = openNews(main);
        ListView editorials = feedList(news, 0);
        chooseFromRowMenu(editorials, 0, R.id.bookmark_item);
        assertEquals("Added to bookmark list", ShadowToast.getTextOfLatestToast());
        // the same article again: the insert fails and nothing is reported as added
        chooseFromRowMenu(editorials, 0, R.id.bookmark_item);
        // The toast count covers every toast since the test began. One means the second pick of
        // the same row showed nothing.
        assertEquals(1, ShadowToast.shownToastCount());
        chooseFromRowMenu(editorials, 2, R.id.bookmark_item);
        chooseFromRowMenu(editorials, 2, R.id.share_item);
        // Sharing starts a chooser, and its EXTRA_INTENT holds the send intent. That text must
        // begin with the title, a newline, then the link.
        Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Why monsoon forecasts miss\n"
                + "https://www.thehindu.com/opinion/op-ed/why-monsoon-forecasts-miss/article2005.ece"));
        news.finish();

        View page = newsBookmarks(main);
        ListView bookmarks = (ListView) page.findViewById(R.id.hindu_feed_list);
        // The bookmark made last, row 2, comes first, and the count label agrees with the list.
        assertEquals(Arrays.asList("Why monsoon forecasts miss", "A fair share of water"), titles(bookmarks));
        assertEquals("2", text(page, R.id.bookmark_count));

        chooseFromRowMenu(bookmarks, 0, R.id.remove_item);
        // Removal waits for the positive button. The looper is then idled so the list and count
        // refresh before they are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Arrays.asList("A fair share of water"), titles(bookmarks));
        assertEquals("1", text(page, R.id.bookmark_count));
        // The table keeps one row, so removing from the list also deletes from storage.
        assertEquals(1, bookmarkedArticles());
    }

    @Test
    public void newsArticlesTabAsksToSignInThenOpensAndEditModeRemovesAll() throws Exception {
        // The three bookmarks are written before launch, so the tab reads them when it first
        // builds its list.
        TortaRixDatabaseHelper db = new TortaRixDatabaseHelper(RuntimeEnvironment.getApplication());
        for (String path : new String[]{"economy/the-rupee-and-the-dollar/article5005.ece",
                "the-nation/the-federal-bargain/article5002.ece", "environment/wetlands-under-pressure/article5007.ece"}) {
            ContentValues article = new ContentValues();
            article.put("title", path);
            article.put("link", "https://www.frontline.in/" + path);
            article.put("date", "Mon, 14 Dec 2026 09:00:00 +0000");
            article.put("category", "Frontline");
            db.insertNewsArticle(article);
        }
        MainActivity main = StartTest.launch();
        View page = newsBookmarks(main);
        ListView bookmarks = (ListView) page.findViewById(R.id.hindu_feed_list);
        // the last bookmarked comes first
        assertEquals("environment/wetlands-under-pressure/article5007.ece", item(bookmarks, 0).getTitle());

        // signed out: the SIGN IN dialog leads to the Account tab
        tap(bookmarks, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Tapping while signed out only offers sign-in. Its positive button starts
        // LoginPopupActivity for a result rather than opening the article.
        assertEquals(LoginPopupActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        signIn(main, "Asha Rao", "asha@mail.example");
        // After signing in, the same tap opens the article with its stored link and category.
        tap(bookmarks, 0);
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("https://www.frontline.in/environment/wetlands-under-pressure/article5007.ece", web.getIntent().getStringExtra("url_name"));
        assertEquals("Frontline", web.getIntent().getStringExtra("category"));

        // In edit mode, select-all marks every row. The looper is idled so the checkbox state
        // applies before remove asks to confirm the count of three.
        page.findViewById(R.id.edit_mode_button).performClick();
        page.findViewById(R.id.select_all_checbox).performClick();
        shadowOf(main.getMainLooper()).idle();
        page.findViewById(R.id.remove_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3 NEWS articles will be removed", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(0, bookmarks.getAdapter().getCount());
        assertEquals("0", text(page, R.id.bookmark_count));
        assertEquals(0, bookmarkedArticles());

        // the empty tab leads to the news
        assertTrue(page.findViewById(R.id.no_topic_button).isShown());
        // With no bookmarks left, the empty-state button is shown and opens the news screen.
        page.findViewById(R.id.no_topic_button).performClick();
        assertEquals(RssFeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleScreenBookmarkIconAddsAndRemovesTheArticle() throws Exception {
        RssFeedActivity news = openNews(StartTest.launch());
        // Row 1 is opened, so the article bookmarked here differs from the first row used by other
        // tests.
        tap(feedList(news, 0), 1);
        WebViewActivity web = next(news, WebViewActivity.class);
        MenuItem bookmark = optionsMenu(web).findItem(R.id.bookmark);
        // The icon is visible because the feed row sent showBookmarkIcon as true.
        assertTrue(bookmark.isVisible());
        // Selecting the item stores the article and swaps in the filled icon. The table count
        // rises to one.
        web.onOptionsItemSelected(bookmark);
        assertEquals(R.drawable.ic_bookmark_black, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        assertEquals(1, bookmarkedArticles());

        // opened again, it shows as bookmarked, and the icon removes it
        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class, web.getIntent()).setup().get();
        // A new instance built from the same intent must read the stored bookmark and start with
        // the filled icon. Selecting it then deletes the row and restores the outline icon.
        bookmark = optionsMenu(again).findItem(R.id.bookmark);
        assertEquals(R.drawable.ic_bookmark_black, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        again.onOptionsItemSelected(bookmark);
        assertEquals(R.drawable.ic_bookmark_border_black, shadowOf(bookmark.getIcon()).getCreatedFromResId());
        assertEquals(0, bookmarkedArticles());
    }

    @Test
    public void postShowsTheWordPressPostAndAnUnknownOneStaysEmpty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Post.class).putExtra("id", 102);
        final Post post = Robolectric.buildActivity(Post.class, intent).setup().get();
        // The progress dialog closing marks the finished request, so the test waits for that
        // rather than a fixed time.
        idleUntil(() -> !post.progressDialog.isShowing());
        assertEquals("Making notes from government reports", post.title.getText().toString());
        // The post body reaches the content WebView as HTML loaded with a base URL, and that HTML
        // must contain the post's list item.
        assertTrue(shadowOf(post.content).getLastLoadDataWithBaseURL().data.contains("<li>Keep the data tables.</li>"));

        // Id 999 matches no post, so the title is left as an empty string.
        final Post missing = Robolectric.buildActivity(Post.class, intent.putExtra("id", 999)).setup().get();
        idleUntil(() -> !missing.progressDialog.isShowing());
        assertEquals("", missing.title.getText().toString());
    }

    @Test
    public void bookmarksRateItemOpensTheStorePageOnTheWebWithoutAStoreApp() throws Exception {
        MainActivity main = StartTest.launch();
        newsBookmarks(main);
        // The rate item lives in the toolbar of the fragment inside main_container, so the toolbar
        // is found through that fragment's view.
        Toolbar toolbar = (Toolbar) main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.toolbar);
        // The phone has a browser and no store app.
        Application app = RuntimeEnvironment.getApplication();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the https store page resolves, and only to a browser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that no installed activity handles throws.
        // The rate action must therefore end up starting the web URL.
        shadowOf(app).checkActivities(true);
        toolbar.getMenu().performIdentifierAction(R.id.rate_us, 0);
        // The data Uri is compared rather than the component, so any handler of the web page
        // satisfies the check.
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
