/*
 * Robolectric tests of lecture topic lists, blog posts, topic content screens, courses, topic
 * bookmarks and topic lookup from the Firebase data. Helpers open Study material rows, build the
 * next started activity, read RecyclerView rows and popup menus, inspect what a WebView was given,
 * and read bookmark ids straight from the app's SQLite topics table. Many tests replace the
 * server's handler for a host to delay, count or fail replies. They then use idleUntil or settle
 * so that replies reach the paused main looper. Static language flags are reset before each test
 * so one test's switch to Hindi does not carry into the next.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tortarix.fragments.ContentBookmarkFragment;
import com.tortarix.fragments.LectureTopicFragment;
import com.tortarix.fragments.TopicBookmarkFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;
import stubserver.StubServer;

/** Lecture topics, blog posts, topic screens, courses and topic bookmarks (jobs L1-L5). */
public class LectureTest extends AppTestBase {

    @Before
    public void resetStatics() throws Exception {
        // These flags are static, so they outlive the activities and are set back to English
        // before each test.
        LectureTopicFragment.isHindi = false;
        TopicContentActivity.isHindi = false;
        ContentOnlyActivity.isHindi = false;
        CourseListActivity.isHindi = false;
        CourseTopicActivity.isHindi = false;
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the Study material tab. */
    private static void studyMaterialRow(MainActivity main, int row) {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        idle();
        ListView list = (ListView) main.findViewById(R.id.study_material_list_view);
        // The row view is built fresh and clicked directly, which works only because the adapter
        // gives each row its own click listener; a ListView item-click listener would not fire
        // this way.
        list.getAdapter().getView(row, null, list).performClick();
    }

    /**
     * Like next, but returns the controller so the test can drive pause, stop and destroy itself.
     */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.video_lecture_list);
    }

    private static int count(RecyclerView list) {
        // Gives -1 while no adapter is set, so a missing list is told apart from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row view at the adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the list bind the holder; without that,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a row's popup menu and picks the item of the given title. */
    private static void rowMenu(View row, String title) {
        row.findViewById(R.id.item_more_option).performClick();
        // Takes the latest popup window and reads its content as a ListView of item titles,
        // matched by toString.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    private static String loadedHtml(WebView webView) {
        // Prefers the loadDataWithBaseURL call, falls back to loadData, and gives "" when neither
        // happened, so callers can call contains at once.
        if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(webView).getLastLoadData() == null ? "" : shadowOf(webView).getLastLoadData().data;
    }

    private static List<Integer> bookmarkedIds() {
        List<Integer> ids = new ArrayList<>();
        // Opens the app's database helper directly and reads every topic id in ascending order, so
        // comparisons with fixed lists do not depend on insert order.
        Cursor cursor = new TortaRixDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT _id FROM topics ORDER BY _id", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /** How many toasts were shown so far, the last one saying the given text (0 when none says it). */
    private static int toastsEndingWith(String text) {
        // Example: three toasts, the last "Added to bookmark list", give 3; asserting 1 therefore
        // proves exactly one toast was shown.
        return text.equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.shownToastCount() : 0;
    }

    /** The LECTURE TOPICS tab of a topic screen, once its first page is shown. */
    private static RecyclerView lectureTopics(TopicActivity topics) throws Exception {
        // Tab 0's list holds 11 rows once its first page is in, the footer included, as with the
        // blog list, where row 10 is the footer.
        final RecyclerView list = list(topics.adapter.getItem(0));
        idleUntil(() -> count(list) == 11);
        return list;
    }

    private static TopicBookmarkFragment topicBookmarks(MainActivity main) {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The Bookmarks tab shows a ContentBookmarkFragment whose child manager holds the
            // TOPICS tab.
            if (fragment instanceof ContentBookmarkFragment) {
                for (Fragment tab : fragment.getChildFragmentManager().getFragments()) {
                    if (tab instanceof TopicBookmarkFragment) {
                        return (TopicBookmarkFragment) tab;
                    }
                }
            }
        }
        throw new AssertionError("no TOPICS tab");
    }

    /** Runs the main looper for about a second, so that replies on their way arrive. */
    private static void settle() throws InterruptedException {
        // 40 rounds of idling with 25 ms pauses, about one second in all.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    private static TextView loadingText(TopicActivity topics, int tab) {
        // The loading text sits in the view of the tab's fragment, so it can be read after the
        // screen is destroyed.
        return (TextView) topics.adapter.getItem(tab).getView().findViewById(R.id.loading_text);
    }

    // ---- L1 ----

    @Test
    public void lectureTopicsPageOnScrollAndSwitchToHindi() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        final RecyclerView list = lectureTopics(topics);
        assertEquals("Preamble of the Constitution", text(row(list, 0), R.id.lecture_title));
        // The course name is shown with a " | " prefix.
        assertEquals(" | Indian Polity", text(row(list, 0), R.id.lecture_course));

        topics.findViewById(R.id.eng_lang).performClick();
        idle();
        // After the switch to Hindi, the language button reads "Aa".
        assertEquals("Aa", text(topics.getWindow().getDecorView(), R.id.eng_lang));
        assertEquals("संविधान की प्रस्तावना", text(row(list, 0), R.id.lecture_title));
        assertEquals(" | भारतीय राजव्यवस्था", text(row(list, 0), R.id.lecture_course));

        // Scrolling to the end asks for page 2 (8 more topics); the end of page 2 finds page 3 empty.
        list.scrollBy(0, 100000);
        idleUntil(() -> count(list) == 19);
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getChildAt(list.getChildCount() - 1).getVisibility() == View.GONE);
        assertEquals(19, count(list));
    }

    @Test
    public void otherTopicsFromTheHomeBannerLoadMoreUntilTheLastPageAndOpenAPost() throws Exception {
        MainActivity main = StartTest.launch();
        // The first home banner opens the topic screen; tab 1 there lists the blog's posts.
        main.findViewById(R.id.slider_image).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        final RecyclerView list = list(topics.adapter.getItem(1));
        idleUntil(() -> count(list) == 11);
        assertEquals("Staying well during preparation", text(row(list, 0), R.id.lecture_title));

        final View footer = row(list, 10);
        footer.performClick();
        // The footer shows "Loading..." as soon as it is clicked, before the reply arrives; the
        // reply then adds three posts, taking 11 rows to 14.
        assertEquals("Loading...", text(footer, R.id.load_more_text));
        idleUntil(() -> count(list) == 14);
        assertEquals("How to read a newspaper for the civil services", text(row(list, 12), R.id.lecture_title));

        // The blog answers 400 past its last page, which hides "+ Load More".
        row(list, 13).performClick();
        idleUntil(() -> topics.findViewById(R.id.load_more_layout).getVisibility() == View.GONE);
        assertEquals(14, count(list));

        row(list, 0).performClick();
        Intent post = shadowOf(topics).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), post.getComponent().getClassName());
        // A post opens WebViewActivity with the post's URL.
        assertEquals("https://www.lecturehub.example/staying-well-during-preparation/", post.getStringExtra("url_name"));
    }

    @Test
    public void leavingTheTopicScreenWhileItsFirstPagesAreOnTheirWayStopsTheAnimations() throws Exception {
        MainActivity main = StartTest.launch();
        final CountDownLatch slowNetwork = new CountDownLatch(1);
        // Every call to the backend and blog hosts blocks on the latch, so the first pages never
        // arrive while the screen is taken down.
        StubServer.Site waiting = call -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        server.site(waiting, Backend.HOST, "www.lecturehub.example");
        try {
            studyMaterialRow(main, 0);
            ActivityController<TopicActivity> controller = nextController(main, TopicActivity.class);
            TextView lectures = loadingText(controller.get(), 0);
            TextView others = loadingText(controller.get(), 1);
            // The texts are read after destroy and again after a simulated second; equal texts
            // mean the loading animations no longer change them.
            controller.pause().stop().destroy();
            String lecturesShown = lectures.getText().toString();
            String othersShown = others.getText().toString();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(lecturesShown, lectures.getText().toString());
            assertEquals(othersShown, others.getText().toString());
        } finally {
            // Released in finally so the blocked server threads end even when an assertion fails.
            slowNetwork.countDown();
        }
    }

    @Test
    public void theEmptyLastPageArrivingAfterTheTopicScreenClosedIsLeftAlone() throws Exception {
        MainActivity main = StartTest.launch();
        final AtomicInteger lastPages = new AtomicInteger();
        // Counts requests for page 3 after they have been answered normally.
        server.site(call -> {
            server.backend.handle(call);
            if ("3".equals(call.query("page"))) {
                lastPages.incrementAndGet();
            }
        }, Backend.HOST);
        studyMaterialRow(main, 0);
        ActivityController<TopicActivity> controller = nextController(main, TopicActivity.class);
        final RecyclerView list = lectureTopics(controller.get());
        list.scrollBy(0, 100000);
        idleUntil(() -> count(list) == 19);
        // Page 3, which is empty, is asked for, and the user leaves before it arrives.
        list.scrollBy(0, 100000);
        // Destroyed right after the scroll that asks for page 3, so that page arrives after the
        // screen is gone.
        controller.pause().stop().destroy();
        idleUntil(() -> lastPages.get() == 1);
        // Waits until page 3 has been answered, then gives its delivery about a second on the main
        // looper; the test passes as long as nothing throws.
        settle();
    }

    @Test
    public void otherTopicsShowTheirPostsAgainWhenTheirViewIsRebuilt() throws Exception {
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.slider_image).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        Fragment others = topics.adapter.getItem(1);
        idleUntil(() -> count(list(others)) == 11);

        // Detaching and attaching rebuilds the fragment's view; the posts it already has must be
        // shown again without the loading text.
        topics.getSupportFragmentManager().beginTransaction().detach(others).commitNow();
        topics.getSupportFragmentManager().beginTransaction().attach(others).commitNow();
        settle();
        assertEquals(11, count(list(others)));
        assertEquals(View.GONE, others.getView().findViewById(R.id.loading_text).getVisibility());
    }

    @Test
    public void aPageOfOtherTopicsThatFailsOnTheNetworkIsAskedForAgain() throws Exception {
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.slider_image).performClick();
        TopicActivity topics = next(main, TopicActivity.class);
        final RecyclerView list = list(topics.adapter.getItem(1));
        idleUntil(() -> count(list) == 11);

        // With the server down, the footer's request fails, and the footer returns to "+ Load
        // More" so it can be tapped again.
        server.stop();
        final View footer = row(list, 10);
        footer.performClick();
        idleUntil(() -> text(footer, R.id.load_more_text).equals("+ Load More"));
        server = new StubServer().start();
        footer.performClick();
        // After the restart the same page loads, 11 rows become 14, and the first post stays
        // first, so the list was extended and not replaced.
        idleUntil(() -> count(list) == 14);
        assertEquals("Staying well during preparation", text(row(list, 0), R.id.lecture_title));
    }

    // ---- L2 ----

    @Test
    public void topicWithContentAndVideoLoadsBothSwitchesLanguageBookmarksAndShares() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        row(lectureTopics(topics), 0).performClick();
        final TopicContentActivity topic = next(topics, TopicContentActivity.class);
        final WebView content = (WebView) topic.findViewById(R.id.content_display);
        final YouTubePlayerView youTube = (YouTubePlayerView) topic.findViewById(R.id.youtube_view);
        // Waits for both the YouTube player and the English content, which load separately.
        idleUntil(() -> youTube.player != null && loadedHtml(content).contains("sovereign, socialist"));
        assertEquals("LhPrmbl0001", youTube.player.videoId);
        assertTrue(youTube.player.playing);
        // The ExoPlayer view stays hidden for a topic played on YouTube.
        assertEquals(View.GONE, topic.findViewById(R.id.player_view).getVisibility());

        topic.findViewById(R.id.eng_lang).performClick();
        // Non-ASCII text goes in as text, not as a data: URL that would need it percent-encoded.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("संप्रभु"));
        assertEquals("संविधान की प्रस्तावना", text(topic.getWindow().getDecorView(), R.id.topic_title_name));
        topic.findViewById(R.id.eng_lang).performClick();
        assertTrue(loadedHtml(content).contains("sovereign"));
        assertEquals("Preamble of the Constitution", text(topic.getWindow().getDecorView(), R.id.topic_title_name));

        Toolbar toolbar = (Toolbar) topic.findViewById(R.id.toolbar);
        // The first tap adds topic 1 with one toast. The second tap, on a bookmarked topic, asks
        // for confirmation, and the positive button removes it.
        toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        assertEquals(1, toastsEndingWith("Added to bookmark list"));
        assertEquals(Collections.singletonList(1), bookmarkedIds());
        toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bookmarkedIds().isEmpty());

        // Share starts a chooser wrapping an ACTION_SEND intent.
        toolbar.getMenu().performIdentifierAction(R.id.share_app, 0);
        Intent chooser = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void topicWithAMediaUrlPlaysInExoPlayerPausesOnLeavingAndIsReleasedOnClose() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        // Row 2's topic has a media URL, so it plays in ExoPlayer and the YouTube view is hidden.
        row(lectureTopics(topics), 2).performClick();
        ActivityController<TopicContentActivity> controller = nextController(topics, TopicContentActivity.class);
        final PlayerView playerView = (PlayerView) controller.get().findViewById(R.id.player_view);
        idleUntil(() -> playerView.player != null);
        SimpleExoPlayer player = playerView.player;
        assertEquals("https://www.lecturehub.example/wp-content/uploads/video/federalism.mp4", player.preparedUri.toString());
        assertTrue(player.playWhenReady);
        assertEquals(View.GONE, controller.get().findViewById(R.id.youtube_view).getVisibility());

        // Pausing the screen stops playback; stopping and destroying it releases the player.
        controller.pause();
        assertFalse(player.playWhenReady);
        controller.stop().destroy();
        assertTrue(player.released);
    }

    @Test
    public void contentOnlyTopicLoadsSwitchesLanguageAndBookmarks() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        // Row 6 is the content-only topic, stored as id 7 when bookmarked.
        row(lectureTopics(topics), 6).performClick();
        final ContentOnlyActivity topic = next(topics, ContentOnlyActivity.class);
        final WebView content = (WebView) topic.findViewById(R.id.content_display);
        idleUntil(() -> loadedHtml(content).contains("perennial"));
        assertEquals("Himalayan Rivers", text(topic.getWindow().getDecorView(), R.id.topic_title_name));
        assertEquals("Indian Geography", text(topic.getWindow().getDecorView(), R.id.title));

        topic.findViewById(R.id.eng_lang).performClick();
        // Non-ASCII text goes in as text, not as a data: URL that would need it percent-encoded.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("बारहमासी"));
        assertEquals("हिमालयी नदियाँ", text(topic.getWindow().getDecorView(), R.id.topic_title_name));

        Toolbar toolbar = (Toolbar) topic.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        // This screen's toast reads "Added to the bookmark list", which differs from the
        // topic-with-video screen's wording.
        assertEquals(1, toastsEndingWith("Added to the bookmark list"));
        assertEquals(Collections.singletonList(7), bookmarkedIds());
        toolbar.getMenu().performIdentifierAction(R.id.bookmark, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bookmarkedIds().isEmpty());
    }

    /** SQLite's insert gives -1 on failure (here a topic without a name); the screens must not report it added. */
    @Test
    public void failedBookmarkInsertIsNotReportedAsAdded() throws Exception {
        Topics nameless = new Topics(null, null, "Indian Polity", null, 2, 1, true, true);
        // Both screens get the same topic id 2 and nameless Topics, so each one tries the failing
        // insert twice.
        Intent intent = new Intent().putExtra("topicId", 2).putExtra("Topics", nameless);
        TopicContentActivity both = Robolectric.buildActivity(TopicContentActivity.class,
                new Intent(intent).setClassName("com.tortarix", TopicContentActivity.class.getName())).setup().get();
        ((Toolbar) both.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bookmark, 0);
        ((Toolbar) both.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bookmark, 0);

        ContentOnlyActivity contentOnly = Robolectric.buildActivity(ContentOnlyActivity.class,
                new Intent(intent).setClassName("com.tortarix", ContentOnlyActivity.class.getName())).setup().get();
        // Lets the content-only screen's start-up work run before its menu is used.
        idle();
        ((Toolbar) contentOnly.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bookmark, 0);
        ((Toolbar) contentOnly.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bookmark, 0);

        // None of the four taps showed a toast, and none of them stored a row.
        assertEquals(0, ShadowToast.shownToastCount());
        // Not marked bookmarked, so a second tap tries to add again rather than offering removal.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(bookmarkedIds().isEmpty());
    }

    // ---- L3 ----

    @Test
    public void courseListPagesToCourseTopicsWhichOpenEachKindOfTopicAndBookmarkOnce() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 1);
        CourseListActivity courses = next(main, CourseListActivity.class);
        final RecyclerView list = (RecyclerView) courses.findViewById(R.id.course_lecture_list);
        idleUntil(() -> count(list) == 11);
        assertEquals("Indian Polity", text(row(list, 0), R.id.course_list_title));
        // The first page of courses fills 11 rows; each course row shows its topic count, here "5
        // TOPICS".
        assertEquals("5 TOPICS", text(row(list, 0), R.id.course_count));
        // Switched to Hindi and back, so the checks that follow read English.
        courses.findViewById(R.id.eng_lang).performClick();
        idle();
        assertEquals("भारतीय राजव्यवस्था", text(row(list, 0), R.id.course_list_title));
        courses.findViewById(R.id.eng_lang).performClick();

        list.scrollBy(0, 100000);
        // Scrolling to the end loads page 2, taking the list to 13 rows.
        idleUntil(() -> count(list) == 13);

        row(list, 0).performClick();
        CourseTopicActivity course = next(courses, CourseTopicActivity.class);
        final RecyclerView topicList = (RecyclerView) course.findViewById(R.id.course_topics_list);
        idleUntil(() -> count(topicList) == 5);
        assertEquals("Preamble of the Constitution", text(row(topicList, 0), R.id.course_topic_list_title));

        // Bookmarking the same topic twice adds it once and says so once.
        rowMenu(row(topicList, 0), "Bookmark");
        rowMenu(row(topicList, 0), "Bookmark");
        assertEquals(1, toastsEndingWith("Added to bookmark list"));
        assertEquals(Collections.singletonList(1), bookmarkedIds());

        row(topicList, 0).performClick();
        TopicContentActivity both = next(course, TopicContentActivity.class);
        // A topic with content and video opens TopicContentActivity, which shows the course title
        // in its header.
        assertEquals("Indian Polity", text(both.getWindow().getDecorView(), R.id.title_header));
        row(topicList, 4).performClick();
        // Row 4, a content-only topic, opens ContentOnlyActivity for topic 44.
        assertEquals(44, next(course, ContentOnlyActivity.class).getIntent().getIntExtra("topicId", 0));
        row(topicList, 3).performClick();
        // Row 3 opens the YouTube player screen, which ends up playing that topic's video.
        final YouTubePlayerActivity video = next(course, YouTubePlayerActivity.class);
        final YouTubePlayerView view = (YouTubePlayerView) video.findViewById(R.id.youtube_view);
        idleUntil(() -> view.player != null);
        assertEquals("LhParlC0004", view.player.videoId);
    }

    @Test
    public void aCoursePageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        final AtomicBoolean failed = new AtomicBoolean();
        server.site(call -> {
            // compareAndSet lets only the first request for course listing page 2 fail with 503;
            // later ones reach the backend.
            if ("2".equals(call.query("page")) && call.path().equals("/course/listing") && failed.compareAndSet(false, true)) {
                call.reply(503, "text/plain", "busy".getBytes("UTF-8"));
            } else {
                server.backend.handle(call);
            }
        }, Backend.HOST);
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 1);
        CourseListActivity courses = next(main, CourseListActivity.class);
        final RecyclerView list = (RecyclerView) courses.findViewById(R.id.course_lecture_list);
        idleUntil(() -> count(list) == 11);
        list.scrollBy(0, 100000);
        idleUntil(failed::get);
        // Each poll scrolls up a little and back to the end, so the list sees a fresh scroll to
        // the bottom and asks for the failed page again; it passes once 13 rows are shown.
        idleUntil(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return count(list) == 13;
        });
    }

    @Test
    public void aTopicInOneLanguageIsListedInItsCourseAndShowsItsContent() throws Exception {
        // A topic with only an English entry; both routes below answer with it, as the single
        // course topic and as its detail.
        final JsonObject topic = JsonParser.parseString("{\"id\": 44, \"isVideo\": false, \"isContent\": true,"
                + " \"thumbnail\": \"https://www.lecturehub.example/wp-content/uploads/topics/44.jpg\","
                + " \"topicLangWises\": [{\"lang\": \"ENGLISH\", \"name\": \"Panchayati Raj\","
                + " \"content\": \"<p>Three tiers of local government</p>\"}]}").getAsJsonObject();
        server.backend.route("GET", "course/topics", false, (call, user) -> {
            JsonArray rows = new JsonArray();
            rows.add(topic);
            return rows;
        });
        server.backend.route("GET", "topic/detail", false, (call, user) -> topic);
        CourseTopicActivity course = Robolectric.buildActivity(CourseTopicActivity.class, new Intent()
                .setClassName("com.tortarix", CourseTopicActivity.class.getName())
                .putExtra("course_id", 1).putExtra("title", "Indian Polity")).setup().get();
        final RecyclerView topics = (RecyclerView) course.findViewById(R.id.course_topics_list);
        idleUntil(() -> count(topics) == 1);
        assertEquals("Panchayati Raj", text(row(topics, 0), R.id.course_topic_list_title));

        row(topics, 0).performClick();
        ContentOnlyActivity page = next(course, ContentOnlyActivity.class);
        final WebView content = (WebView) page.findViewById(R.id.content_display);
        idleUntil(() -> loadedHtml(content).contains("Three tiers"));
        // With no Hindi entry, switching language must keep the English content and title.
        page.findViewById(R.id.eng_lang).performClick();
        assertTrue(loadedHtml(content).contains("Three tiers"));
        assertEquals("Panchayati Raj", text(page.getWindow().getDecorView(), R.id.topic_title_name));
    }

    /** Without an app store, Rate us opens the store's web page instead. */
    @Test
    public void rateUsWithoutAnAppStoreOpensTheStoreWebPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unresolved intents now throw, and only the store's web page resolves, to a browser, as
        // in HomeAndMenuTest.withoutStoreApp.
        shadowOf(app).checkActivities(true);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);

        Intent topic = new Intent().putExtra("course_id", 1).putExtra("topicId", 44);
        // Each screen gets the course and topic extras it reads at start-up; the screen's simple
        // name labels a failed assertion.
        for (Class<? extends Activity> screen : Arrays.asList(CourseListActivity.class, CourseTopicActivity.class, ContentOnlyActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, new Intent(topic).setClassName("com.tortarix", screen.getName())).setup().get();
            shadowOf(activity).clickMenuItem(R.id.rate_us);
            assertEquals(screen.getSimpleName(), page, shadowOf(activity).getNextStartedActivity().getData());
        }
    }

    // ---- L4 ----

    @Test
    public void bookmarkedTopicShowsOnTheTopicsTabOpensWhenSignedInAndIsRemoved() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        // Row 1 is Fundamental Rights, stored as topic 2.
        rowMenu(row(lectureTopics(topics), 1), "Bookmark");
        assertEquals(Collections.singletonList(2), bookmarkedIds());

        TopicBookmarkFragment tab = topicBookmarks(main);
        RecyclerView list = list(tab);
        assertEquals("1", text(tab.getView(), R.id.bookmark_count));
        assertEquals("Fundamental Rights", text(row(list, 0), R.id.lecture_title));

        // Signed out, a tap asks to sign in, and SIGN IN goes to the Account tab.
        row(list, 0).performClick();
        android.support.v7.app.AlertDialog signInDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(signInDialog.isShowing());
        signInDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginPopupActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        signIn(main, "Asha Rao", "asha@mail.example");
        // The tab and its list are looked up again after signing in, so the rows come from the tab
        // that is shown now.
        tab = topicBookmarks(main);
        list = list(tab);
        row(list, 0).performClick();
        TopicContentActivity topic = next(main, TopicContentActivity.class);
        assertEquals(2, topic.getIntent().getIntExtra("topicId", 0));

        // Removing from the row menu asks for confirmation; afterwards the count reads 0 and the
        // empty-state header shows.
        rowMenu(row(list, 0), "Remove");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bookmarkedIds().isEmpty());
        assertEquals("0", text(tab.getView(), R.id.bookmark_count));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_bookmark_head).getVisibility());
    }

    @Test
    public void editModeRemovesSeveralBookmarkedTopicsAndTheEmptyTabLeadsToTopics() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        RecyclerView lectures = lectureTopics(topics);
        // Positions 0, 2 and 6 are topics 1, 3 and 7; the repeated 0 must add no second row and no
        // fourth toast.
        for (int position : new int[]{0, 2, 6, 0}) {
            rowMenu(row(lectures, position), "Bookmark");
        }
        // The repeated topic is neither stored twice nor reported twice.
        assertEquals(3, toastsEndingWith("Added to bookmark list"));
        assertEquals(Arrays.asList(1, 3, 7), bookmarkedIds());

        TopicBookmarkFragment tab = topicBookmarks(main);
        View root = tab.getView();
        assertEquals("3", text(root, R.id.bookmark_count));
        root.findViewById(R.id.edit_mode_button).performClick();
        idle();
        ((CheckBox) root.findViewById(R.id.select_all_checbox)).performClick();
        idle();
        root.findViewById(R.id.remove_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation counts the selected topics, here 3.
        assertEquals("3 topics will be removed", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bookmarkedIds().isEmpty());
        assertEquals("0", text(root, R.id.bookmark_count));

        // The empty tab's button leads back to the topic screen.
        root.findViewById(R.id.no_topic_button).performClick();
        assertEquals(TopicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- L5 ----

    @Test
    public void studyMaterialRow7OpensTopic44FromTheFirebaseTree() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 7);
        // The lookup for row 7 runs in the background, so the test waits until an activity has
        // been started.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ContentOnlyActivity topic = next(main, ContentOnlyActivity.class);
        assertEquals(44, topic.getIntent().getIntExtra("topicId", 0));
        assertEquals("Directive Principles of State Policy", text(topic.getWindow().getDecorView(), R.id.topic_title_name));
        final WebView content = (WebView) topic.findViewById(R.id.content_display);
        idleUntil(() -> loadedHtml(content).contains("Part IV"));
        // Only one activity was started, so the lookup opened topic 44 once.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((Toolbar) topic.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bookmark, 0);
        assertEquals(Collections.singletonList(44), bookmarkedIds());
    }

    @Test
    public void aSecondTopicLookupReadsTheDatabaseAfresh() throws Exception {
        MainActivity main = StartTest.launch();
        studyMaterialRow(main, 7);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Directive Principles of State Policy", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

        // The topic is renamed in the database; the next lookup shows the new name.
        JsonObject tree = JsonParser.parseString(new String(Files.readAllBytes(
                StubServer.DATA.resolve("firebase/tortarix-db.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        tree.getAsJsonArray("topics").get(0).getAsJsonObject().addProperty("topicName", "Directive Principles (revised)");
        server.site(call -> call.replyJson(200, tree.get("topics")), "tortarix-db.firebaseio.example");
        studyMaterialRow(main, 7);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Directive Principles (revised)", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
    }
}
