/*
 * Exercises the video screens in Robolectric: the channel's videos and playlists reached from
 * Study material, the Rajya Sabha TV tabs reached from the footer link, the player screen and the
 * Bookmarks screen's VIDEOS page. Lists are RecyclerViews whose adapter is set only once their
 * first page has arrived. loaded() waits for that adapter, and row() scrolls and lays out the list
 * before reading a view holder. loadMore() waits for the visible thumbnails, taps the trailing
 * load-more row, and waits for the adapter to report a change. Bookmarks come from a row's popup
 * menu or are inserted with TortaRixDatabaseHelper before launch.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tortarix.fragments.ContentBookmarkFragment;
import com.tortarix.fragments.VideoBookMarkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;

/** Channel videos, playlists, Rajya Sabha TV, the player and video bookmarks (jobs V1-V4). */
public class VideoTest extends AppTestBase {

    /** Study material row 2 ("Concept Videos") opens the channel's videos and playlists. */
    private static VideoListActivity openVideos(MainActivity main) {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        // The idle lets the navigation switch finish, so the Study material list exists before its
        // row 2 is clicked.
        shadowOf(main.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.study_material_list_view)).getChildAt(2).performClick();
        return next(main, VideoListActivity.class);
    }

    /** The study material footer's Rajya Sabha TV link. */
    private static RajyaSabhaVideoActivity openRajyaSabhaTv(MainActivity main) {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        shadowOf(main.getMainLooper()).idle();
        ListView studyMaterial = (ListView) main.findViewById(R.id.study_material_list_view);
        // The footer is taken from the adapter's last position rather than from a laid-out child,
        // so it need not be on screen.
        View footer = studyMaterial.getAdapter().getView(studyMaterial.getAdapter().getCount() - 1, null, studyMaterial);
        footer.findViewById(R.id.rajya_sabha_tv).performClick();
        return next(main, RajyaSabhaVideoActivity.class);
    }

    /** The list of a pager page, once its first page has arrived. */
    private static RecyclerView loaded(Fragment page, int listId) throws Exception {
        final RecyclerView list = (RecyclerView) page.getView().findViewById(listId);
        // The adapter being set is the sign that the first page has arrived.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The row at the position, scrolled into view as a user would. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only records the target. Measuring and laying out at the list's current
        // size creates the holder, and without this findViewHolderForAdapterPosition returns null
        // for an off-screen row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the load-more row at the position, once the rows on screen show their pictures as a user
     * would see them, waits until the next page is shown, and returns the tapped row.
     */
    private static View loadMore(final RecyclerView list, int position) throws Exception {
        View footer = row(list, position);
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Each row has either a video or a playlist thumbnail. The id the row lacks
                // returns null and is skipped, and the wait ends once every found picture has a
                // drawable.
                for (int id : new int[]{R.id.video_list_thumb, R.id.playlist_thumb}) {
                    ImageView picture = (ImageView) list.getChildAt(i).findViewById(id);
                    if (picture != null && picture.getDrawable() == null) {
                        return false;
                    }
                }
            }
            return true;
        });
        final boolean[] shown = {false};
        // The observer is registered before the click. Only onChanged is overridden, so the wait
        // ends on a whole-list change, not on range notifications.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });
        footer.performClick();
        idleUntil(() -> shown[0]);
        // The tapped row is returned so callers can check it turned GONE once the last page was
        // in.
        return footer;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item of that title from the popup on screen. */
    private static void menu(Activity activity, View row, String title) {
        row.findViewById(R.id.item_more_option).performClick();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The popup has its own window, so every window the activity's manager holds is searched.
        // Items are compared by their String.valueOf text, and the first match is clicked.
        for (View window : windows.getViews()) {
            ListView items = listIn(window);
            for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
                if (String.valueOf(items.getAdapter().getItem(i)).equals(title)) {
                    items.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView listIn(View view) {
        // Searches depth-first and returns the first ListView, or null when the tree holds none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Bookmarks tab on its VIDEOS page. */
    private static View videoBookmarks(MainActivity main) {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        shadowOf(main.getMainLooper()).idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is VIDEOS. Its page is a child fragment of ContentBookmarkFragment, so the search
        // goes one fragment manager down.
        shadowOf(main.getMainLooper()).idle();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ContentBookmarkFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof VideoBookMarkFragment) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no VIDEOS page");
    }

    private static YouTubePlayer playerOf(YouTubePlayerActivity activity) throws Exception {
        final YouTubePlayerView view = (YouTubePlayerView) activity.findViewById(R.id.youtube_view);
        // The view's player field is set only after setup, so the wait lets playerOf return a
        // usable player.
        idleUntil(() -> view.player != null);
        return view.player;
    }

    @Test
    public void channelVideosLoadMoreUntilTheLastPage() throws Exception {
        VideoListActivity videos = openVideos(StartTest.launch());
        RecyclerView list = loaded(videos.adapter.getItem(0), R.id.all_video_list_view);
        // The list holds ten videos plus the load-more row.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        assertEquals("Lecture 1: Fundamental Rights explained", text(row(list, 0), R.id.video_list_title));
        final ImageView thumbnail = (ImageView) row(list, 0).findViewById(R.id.video_list_thumb);
        idleUntil(() -> thumbnail.getDrawable() != null);

        assertEquals(View.VISIBLE, row(list, 10).getVisibility());
        View loadMore = loadMore(list, 10);
        // The second page brought three more videos, 13 in all, and it was the last page, so the
        // load-more row is hidden.
        assertEquals(13 + 1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("Lecture 13: How to read The Hindu for the exam", text(row(list, 12), R.id.video_list_title));
    }

    /** Select all in a list with its load-more row marks the videos, not that row. */
    @Test
    public void selectAllInAListWithItsLoadMoreRowMarksTheVideosOnly() throws Exception {
        VideoListActivity videos = openVideos(StartTest.launch());
        RecyclerView list = loaded(videos.adapter.getItem(0), R.id.all_video_list_view);
        AllVideoListAdapter adapter = (AllVideoListAdapter) list.getAdapter();
        adapter.startActionMode();
        adapter.setAllSelected(true);
        // The list holds 11 items, but selecting all gives 10 ids because the load-more row is not
        // a video.
        assertEquals(10, adapter.getSelectedVideoIds().size());
    }

    @Test
    public void playlistsLoadMoreAndOneOpensItsVideosWhichPlay() throws Exception {
        VideoListActivity videos = openVideos(StartTest.launch());
        RecyclerView playlists = loaded(videos.adapter.getItem(1), R.id.all_video_list_view);
        assertEquals(10 + 1, playlists.getAdapter().getItemCount());
        assertEquals("Indian Polity", text(row(playlists, 0), R.id.playlist_title));
        assertEquals("12 videos", text(row(playlists, 0), R.id.playlist_item_count));
        assertEquals(View.GONE, loadMore(playlists, 10).getVisibility());
        // The second page of playlists brought two more, 12 in all, and ended paging.
        assertEquals(12 + 1, playlists.getAdapter().getItemCount());

        row(playlists, 0).performClick();
        PlaylistVideoActivity playlist = next(videos, PlaylistVideoActivity.class);
        assertTrue(playlist.getSupportActionBar().getTitle().toString().contains("Indian Polity"));
        final RecyclerView list = (RecyclerView) playlist.findViewById(R.id.play_list_video_list);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        loadMore(list, 10);
        assertEquals(12 + 1, list.getAdapter().getItemCount());

        // Row 11 is the twelfth and last video of the playlist. Tapping it opens the player with
        // that video's id, playing in full screen.
        row(list, 11).performClick();
        YouTubePlayer player = playerOf(next(playlist, YouTubePlayerActivity.class));
        assertEquals("djOZPzLRfbz", player.videoId);
        assertTrue(player.playing);
        assertTrue(player.fullscreen);
    }

    @Test
    public void rajyaSabhaTvTabsLoadMoreOfTheirOwnProgramme() throws Exception {
        RajyaSabhaVideoActivity tv = openRajyaSabhaTv(StartTest.launch());
        TabLayout tabs = (TabLayout) tv.findViewById(R.id.tabs);
        // The Rajya Sabha TV screen has six programme tabs, one per pager page.
        assertEquals(6, tabs.getTabCount());
        // The first two tabs (each hides its own load-more row) and the sixth.
        for (int i : new int[]{0, 1, 5}) {
            ((ViewPager) tv.findViewById(R.id.viewpager)).setCurrentItem(i);
            final RecyclerView list = loaded(tv.adapter.getItem(i), R.id.rajya_sabha_video_list_view);
            assertEquals(10 + 1, list.getAdapter().getItemCount());
            View loadMore = loadMore(list, 10);
            // Each tested tab's second page adds one video to its list, giving 11 plus the
            // load-more row.
            assertEquals(11 + 1, list.getAdapter().getItemCount());
            // The sixth programme's second page also holds a private video, which is left out.
            String programme = tabs.getTabAt(i).getText().toString();
            // Row 10 is the first video of the second page. Its title, upper-cased, starts with
            // the tab's title and " - ", which ties the page to that tab's programme.
            assertTrue(programme, text(row(list, 10), R.id.video_list_title).toUpperCase().startsWith(programme + " - "));
            // The last page is in: this tab's load-more row goes, while the user stays at the list's end.
            assertEquals(programme, View.GONE, loadMore.getVisibility());
            // row() throws when no holder exists, so this shows the last position still lays out
            // after the load-more row is hidden.
            row(list, 11);
        }
    }

    @Test
    public void rajyaSabhaTvLoadsMoreOnTheShownTabAfterTheScreenIsRecreated() throws Exception {
        ActivityController<RajyaSabhaVideoActivity> controller = Robolectric.buildActivity(RajyaSabhaVideoActivity.class).setup();
        controller.recreate();
        // After recreate, the restored page is found under the tag FragmentPagerAdapter gives it:
        // "android:switcher:", then the pager id, ":" and the position. Loading more must still
        // reach that fragment's list.
        Fragment shown = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        RecyclerView list = loaded(shown, R.id.rajya_sabha_video_list_view);
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        loadMore(list, 10);
        assertEquals(11 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutAStoreAppTheRateItemOfRajyaSabhaTvAndOfAPlaylistOpensTheStorePage() {
        MainActivity main = StartTest.launch();
        RajyaSabhaVideoActivity tv = openRajyaSabhaTv(main);
        PlaylistVideoActivity playlist = Robolectric.buildActivity(PlaylistVideoActivity.class,
                new Intent(main, PlaylistVideoActivity.class).putExtra("playlistID", "PLLIzTkp2E1Bkx").putExtra("title", "Indian Polity")).setup().get();
        // With no store app installed, the rate item's next intent carries STORE_PAGE as its data
        // on both screens.
        HomeAndMenuTest.withoutStoreApp();
        for (Activity screen : new Activity[]{tv, playlist}) {
            shadowOf(screen).clickMenuItem(R.id.rate_us);
            assertEquals(HomeAndMenuTest.STORE_PAGE, shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void bookmarkedVideosOfBothKindsShowOnTheVideosTabAndOneIsRemoved() throws Exception {
        MainActivity main = StartTest.launch();
        VideoListActivity videos = openVideos(main);
        RecyclerView list = loaded(videos.adapter.getItem(0), R.id.all_video_list_view);
        menu(videos, row(list, 0), "Bookmark");
        assertEquals("Added to bookmark list", ShadowToast.getTextOfLatestToast());
        // Bookmarking the same row again shows no toast, so the count stays at 1.
        menu(videos, row(list, 0), "Bookmark");
        assertEquals("a video already bookmarked is not added again", 1, ShadowToast.shownToastCount());
        menu(videos, row(list, 0), "Share");
        // Share starts a chooser whose EXTRA_INTENT holds the shared text with the video's short
        // link.
        Intent share = shadowOf(videos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://youtu.be/Wg8Mo_CEayW"));

        RajyaSabhaVideoActivity tv = openRajyaSabhaTv(main);
        menu(tv, row(loaded(tv.adapter.getItem(0), R.id.rajya_sabha_video_list_view), 0), "Bookmark");
        // The Rajya Sabha bookmark is a second toast, which shows the two kinds are kept apart.
        assertEquals(2, ShadowToast.shownToastCount());

        View page = videoBookmarks(main);
        RecyclerView general = (RecyclerView) page.findViewById(R.id.listView1);
        RecyclerView rajyaSabha = (RecyclerView) page.findViewById(R.id.listView2);
        assertEquals("Lecture 1: Fundamental Rights explained", text(row(general, 0), R.id.video_list_title));
        assertEquals("The Big Picture - GST rollout", text(row(rajyaSabha, 0), R.id.video_list_title));
        // The page count adds up both lists, 1 + 1 = 2.
        assertEquals("2", text(page, R.id.bookmark_count));

        // Signed out, a bookmarked video asks for sign-in instead of playing.
        row(rajyaSabha, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Signed out, the row shows a dialog and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        menu(main, row(general, 0), "Remove");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // After removal the general list is empty and shows its heading. The count is 1 because
        // the Rajya Sabha item is left.
        assertEquals(0, general.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_bookmark_head).getVisibility());
        assertEquals("1", text(page, R.id.bookmark_count));
        page.findViewById(R.id.no_topic_button).performClick();
        // The empty-state button opens the video list screen.
        assertEquals(VideoListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInABookmarkPlaysAndEditModeRemovesTheSelectedOfBothLists() throws Exception {
        // Two general videos, keyed by _id, and one Rajya Sabha video, keyed by rajya_id, are
        // seeded, so the page opens with 2 + 1 = 3.
        TortaRixDatabaseHelper db = new TortaRixDatabaseHelper(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"Wg8Mo_CEayW", "-S2e_57zy2q"}) {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("title", "video " + id);
            db.insertVideo(values);
        }
        ContentValues values = new ContentValues();
        values.put("rajya_id", "9RUwYtF6O8c");
        values.put("title", "The Big Picture - GST rollout");
        db.insertRajyaSabhaVideo(values);

        MainActivity main = StartTest.launch();
        // Once signed in, tapping a bookmark plays it instead of asking for sign-in.
        signIn(main, "Asha Rao", "asha@mail.example");
        View page = videoBookmarks(main);
        RecyclerView general = (RecyclerView) page.findViewById(R.id.listView1);
        RecyclerView rajyaSabha = (RecyclerView) page.findViewById(R.id.listView2);
        assertEquals("3", text(page, R.id.bookmark_count));

        row(rajyaSabha, 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the stored rajya_id as its videoID extra.
        assertEquals("9RUwYtF6O8c", play.getStringExtra("videoID"));

        page.findViewById(R.id.edit_mode_button).performClick();
        row(general, 0).findViewById(R.id.checkbox).performClick();
        row(rajyaSabha, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("2 selected", text(page, R.id.select_count));
        page.findViewById(R.id.remove_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation counts the selected items of both lists together.
        assertEquals("2 videos will be removed", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();

        assertEquals(1, general.getAdapter().getItemCount());
        assertEquals(0, rajyaSabha.getAdapter().getItemCount());
        assertEquals("1", text(page, R.id.bookmark_count));
        // One of the two general items remains, so the count is 1. The Rajya Sabha list is empty,
        // so its own heading, no_bookmark_head1, shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_bookmark_head1).getVisibility());
    }

    @Test
    public void aFurtherPageJoinsTheShownListOnTheMainThread() throws Exception {
        MainActivity main = StartTest.launch();
        VideoListActivity videos = openVideos(main);
        RajyaSabhaVideoActivity tv = openRajyaSabhaTv(main);
        for (RecyclerView list : new RecyclerView[]{loaded(videos.adapter.getItem(0), R.id.all_video_list_view),
                loaded(tv.adapter.getItem(0), R.id.rajya_sabha_video_list_view)}) {
            int shown = list.getAdapter().getItemCount();
            // The last position is the load-more row.
            row(list, shown - 1).performClick();
            // The page is fetched and read while the main thread is busy elsewhere.
            Thread.sleep(1500);
            // The count is unchanged after 1.5 s of not idling the looper. The new page is applied
            // only by a main-looper task, which idleUntil then runs.
            assertEquals(shown, list.getAdapter().getItemCount());
            idleUntil(() -> list.getAdapter().getItemCount() > shown);
        }
    }

    @Test
    public void aRajyaSabhaTvTabShowsItsVideosAgainWhenItsViewIsRebuilt() throws Exception {
        RajyaSabhaVideoActivity tv = openRajyaSabhaTv(StartTest.launch());
        Fragment tab = tv.adapter.getItem(0);
        loaded(tab, R.id.rajya_sabha_video_list_view);

        // Detach and attach rebuild the fragment's view but keep the fragment.
        tv.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        tv.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rajya_sabha_video_list_view);
        // The value -1 stands for a missing adapter, so the check fails with a number rather than
        // an exception. The rebuilt list must again hold 10 + 1 items with the progress view
        // hidden.
        assertEquals(10 + 1, list.getAdapter() == null ? -1 : list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.progress1).getVisibility());
    }

    @Test
    public void videoBookmarksRemovedElsewhereLeaveBothListsOnResume() throws Exception {
        TortaRixDatabaseHelper db = new TortaRixDatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("_id", "Wg8Mo_CEayW");
        values.put("title", "Lecture 1: Fundamental Rights explained");
        db.insertVideo(values);
        values = new ContentValues();
        values.put("rajya_id", "9RUwYtF6O8c");
        values.put("title", "The Big Picture - GST rollout");
        db.insertRajyaSabhaVideo(values);
        TortaRixLaunchActivity launcher = Robolectric.setupActivity(TortaRixLaunchActivity.class);
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        View page = videoBookmarks(controller.get());
        assertEquals("2", text(page, R.id.bookmark_count));

        controller.pause();
        // Both ids are removed while the screen is paused. onResume must reload both lists, so the
        // count reads 0 and both empty headings show.
        db.removeAllSelectedItems(new ArrayList<>(Arrays.asList("Wg8Mo_CEayW", "9RUwYtF6O8c")));
        controller.resume();
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals("0", text(page, R.id.bookmark_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_bookmark_head).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_bookmark_head1).getVisibility());
    }

    @Test
    public void aPageOfPlaylistsArrivingAfterTheVideosScreenClosedIsLeftAlone() throws Exception {
        MainActivity main = StartTest.launch();
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        shadowOf(main.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.study_material_list_view)).getChildAt(2).performClick();
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView playlists = loaded(controller.get().adapter.getItem(1), R.id.all_video_list_view);
        // Tapping the playlists' load-more row and then destroying the screen leaves that page
        // request in flight.
        row(playlists, 10).performClick();
        controller.pause().stop().destroy();
        // The loop gives about 60 × 25 ms = 1.5 s of idling, and the test passes if nothing throws
        // when the page arrives.
        for (int i = 0; i < 60; i++) {
            shadowOf(main.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
