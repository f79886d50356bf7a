package com.tortarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** All India Radio: the bulletin tabs and their player, downloads, and the AIR AUDIO bookmarks tab. */
public class RadioTest extends AppTestBase {

    @Before
    public void freshPlayer() {
        // The adapter's player is static; it starts released, as after the radio screen went away.
        // Its stand-in (ShadowMediaPlayer) takes every source as a 60-second track, but for a
        // file:// source that names no file, which it refuses as the phone's player does.
        AllIndiaRadioAdapter.releaseMediaPlayer();
        // The provider is asked for each data source, and a null answer makes preparation fail.
        // aBulletinThatCannotBePreparedShowsPlayAgain swaps in a provider that answers null for
        // everything.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String uri = ReflectionHelpers.getField(source, "dataSource");
            return uri.startsWith("file://") && !new File(uri.substring("file://".length())).exists()
                    ? null : new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /** From the start: Study material, then the All India Radio footer link, once its feeds are in. */
    private static AllIndiaRadioActivity openRadio() throws Exception {
        MainActivity main = StartTest.launch();
        // The Study material list carries the radio link in its footer, and idle() lets the
        // navigation switch finish before the link is looked up.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_study_material);
        idle();
        main.findViewById(R.id.all_india_radio).performClick();
        final AllIndiaRadioActivity radio = next(main, AllIndiaRadioActivity.class);
        // Waiting on the adapter field means list() is never called before the tab fragments
        // exist.
        idleUntil(() -> radio.adapter != null);
        return radio;
    }

    private static ListView list(AllIndiaRadioActivity radio, int tab) {
        // Both tabs use the same list id, so the tab index alone picks the list: 0 is DAILY NEWS
        // and 1 is REGIONAL NEWS.
        return (ListView) radio.adapter.getItem(tab).getView().findViewById(R.id.daily_news_list);
    }

    /** The AIR AUDIO tab of the Bookmarks screen. */
    private static View airAudio(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Index 4 is the fifth Bookmarks tab, AIR AUDIO, in the tab order that StartTest checks.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(4).getView();
    }

    /** Leaves the Bookmarks screen for Home, comes back and opens the AIR AUDIO tab afresh. */
    private static View reopenAirAudio(MainActivity main) {
        // Going to Home and back gives a fresh Bookmarks view. The persistence checks rely on
        // reading the list from that new view instead of the one they changed.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_home);
        idle();
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        idle();
        return airAudio(main);
    }

    /** The titles of the list's items, in its order (the rows on screen show the first ones). */
    private static List<String> titles(ListView list) {
        // Items are read through the adapter rather than the laid-out children, so every item
        // counts even when fewer rows are on screen.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((RssParser.RssItem) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock. listen is the
        // helper that advances time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (the player's clock and its progress loop). */
    private static void listen(long millis) {
        // For example, a track started at zero and followed by listen(2500) has run 2500 ms, so
        // its row shows 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(ImageButton button) {
        // The play/pause state is read from the resource id the button's drawable was created
        // from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Clicks a row's play button and waits until the player has buffered and started. */
    private static void clickPlay(ImageButton play) throws Exception {
        play.performClick();
        // The buffering dialog is captured right after the click, and the method waits for it to
        // hide. It hides whether preparation succeeds or fails, and the unpreparable-bulletin test
        // depends on that.
        final Dialog buffering = ShadowDialog.getLatestDialog();
        idleUntil(() -> !buffering.isShowing());
    }

    /** Chooses an item of the popup menu the last click opened. */
    private static void choose(String title) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The popup menu sits in its own window, so the last view added to the window manager is
        // searched for its list.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        ListView menu = findList(views.get(views.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // The view is null, and both position and id are the matching index. If no title
                // matches, the test fails with the missing title.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // Searches depth-first and returns the first ListView in the tree, or null if the tree
        // holds none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        // Presses the positive button of the newest alert dialog, then idles so the work that
        // button posts gets done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void grantStorage() {
        // Without this grant the download icon first asks for storage, as
        // downloadAsksForStorageFirstAndAFailedOneClosesItsDialog shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Downloads the given rows of the daily tab and waits until each row hides its icon. */
    private static void download(AllIndiaRadioActivity radio, int... rows) throws Exception {
        final List<View> icons = new ArrayList<>();
        // Every icon is clicked before the wait starts, so several downloads can run together. A
        // failed download leaves its icon visible, and then this wait never sees all icons gone.
        for (int row : rows) {
            // getChildAt counts laid-out rows, so a row number matches the item index only while
            // the list is at its top.
            View icon = list(radio, 0).getChildAt(row).findViewById(R.id.air_download_icon);
            icon.performClick();
            icons.add(icon);
        }
        idleUntil(() -> {
            for (View icon : icons) {
                if (icon.getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void bothTabsListTheirBulletinsAndARowPlaysPausesResumesAndSeeks() throws Exception {
        AllIndiaRadioActivity radio = openRadio();
        TabLayout tabs = (TabLayout) radio.findViewById(R.id.tabs);
        assertEquals("DAILY NEWS", tabs.getTabAt(0).getText().toString());
        assertEquals("REGIONAL NEWS", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Morning News 0810", "Midday News 1400", "Evening News 2100"), titles(list(radio, 0)));
        // The second daily row shows its publish time as day/month/year with a 12-hour clock.
        assertEquals("11/03/2024 02:00 PM", text(list(radio, 0).getChildAt(1), R.id.air_item_date));
        assertEquals(Arrays.asList("Hindi News 0900", "Tamil News 0715"), titles(list(radio, 1)));

        View row = list(radio, 1).getChildAt(0);
        ImageButton play = (ImageButton) row.findViewById(R.id.button_play);
        TextView position = (TextView) row.findViewById(R.id.current_time);
        clickPlay(play);
        // After 2500 ms the position shows 00:00:02, because it is cut to whole seconds. The end
        // time is the 60 000 ms length given by the provider.
        listen(2500);
        assertEquals(R.drawable.record_icon_pause, icon(play));
        assertEquals("00:00:02", position.getText().toString());
        assertEquals("00:01:00", text(row, R.id.end_time));

        play.performClick();
        // While paused, 2500 ms more pass but the position stays at 00:00:02, because the player's
        // clock does not run.
        listen(2500);
        assertEquals(R.drawable.record_icon_play, icon(play));
        assertEquals("00:00:02", position.getText().toString());

        play.performClick();
        // Resumed at 2.5 s, one more second gives 3.5 s, which shows as 00:00:03.
        listen(1000);
        assertEquals(R.drawable.record_icon_pause, icon(play));
        assertEquals("00:00:03", position.getText().toString());

        // Dragging the bar to its middle plays on from 30 of the 60 seconds.
        SeekBar bar = (SeekBar) row.findViewById(R.id.vr_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 500 puts the thumb at the bar's middle, half of 60 000 ms, so 30 000 ms shows
        // at once, before the drag ends.
        drag.onProgressChanged(bar, 500, true);
        assertEquals("00:00:30", position.getText().toString());
        drag.onStopTrackingTouch(bar);
        // After release, 1.5 s of play from 30 s gives 31.5 s, which shows as 00:00:31, and the
        // button still shows pause.
        listen(1500);
        assertEquals("00:00:31", position.getText().toString());
        assertEquals(R.drawable.record_icon_pause, icon(play));
    }

    @Test
    public void downloadedBulletinOpensOnTheAirAudioTabFromTheSnackbar() throws Exception {
        // Storage is granted first, so clicking the icon starts the download without a permission
        // dialog.
        grantStorage();
        AllIndiaRadioActivity radio = openRadio();
        download(radio, 1);

        // The "/" of the date cannot make folders: the name keeps title and description joined.
        File file = new File(Environment.getExternalStorageDirectory(), "AIR/Midday News 140011-03-2024 02:00 PM.mp3");
        byte[] audio = Files.readAllBytes(file.toPath());
        // The saved bytes are a RIFF audio file: a 44-byte header plus 3 × 8000 data bytes, 24 044
        // in all.
        assertEquals(44 + 3 * 8000, audio.length);
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
        // Only the downloaded row, row 1, hides its icon, and row 0 keeps its icon.
        assertEquals(View.VISIBLE, list(radio, 0).getChildAt(0).findViewById(R.id.air_download_icon).getVisibility());

        // The snackbar hangs off the radio screen's root view, so its text is looked up from
        // there.
        assertEquals("Audio downloaded", text(radio.findViewById(R.id.main_activity_radio_head).getRootView(), R.id.snackbar_text));
        // The snackbar's action starts the main screen with Bookmarks selected and tab 4 open.
        radio.findViewById(R.id.snackbar_action).performClick();
        MainActivity main = next(radio, MainActivity.class);
        idle();
        assertEquals(R.id.action_bookmarks, main.getBottomNavigationView().getSelectedItemId());
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        ListView downloads = (ListView) airAudio(main).findViewById(R.id.daily_news_list);
        assertEquals(Arrays.asList("Midday News 1400"), titles(downloads));
        assertEquals("Midday News 1400", text(downloads.getChildAt(0), R.id.air_item_title));
        // The second line of a download row is its title, a space, then its description.
        assertEquals("Midday News 1400 11/03/2024 02:00 PM", text(downloads.getChildAt(0), R.id.air_item_date));
    }

    @Test
    public void downloadAsksForStorageFirstAndAFailedOneClosesItsDialog() throws Exception {
        AllIndiaRadioActivity radio = openRadio();
        View icon = list(radio, 0).getChildAt(0).findViewById(R.id.air_download_icon);
        icon.performClick();
        // Without the grant the click opens a dialog first. Confirming it requests
        // WRITE_EXTERNAL_STORAGE with request code 2.
        confirm();
        ShadowActivity.PermissionsRequest request = shadowOf(radio).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grantStorage();
        // The permission result is handed to the activity directly. With the grant in place, the
        // activity answers with a toast and does not download.
        radio.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission received. Please download now.", ShadowToast.getTextOfLatestToast());

        // The network is gone: the progress dialog closes and the row can still be downloaded.
        server.stop();
        icon.performClick();
        // The progress dialog is captured right after the click, before any later dialog becomes
        // the latest one.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
        assertEquals(View.VISIBLE, icon.getVisibility());
        // No snackbar view exists at all, so the failure was not announced as a download.
        assertEquals(null, radio.findViewById(R.id.snackbar_text));
    }

    @Test
    public void airAudioTabPlaysRenamesAndDeletesOneAndMany() throws Exception {
        grantStorage();
        AllIndiaRadioActivity radio = openRadio();
        // Downloads happen in the order 0, 2, 1, which is Morning, Evening, Midday. The tab lists
        // them in the reverse of that order.
        download(radio, 0);
        download(radio, 2);
        download(radio, 1);

        // The tab is reached through a fresh launch of the main screen, not through the snackbar.
        MainActivity main = StartTest.launch();
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        idle();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        idle();
        View tab = airAudio(main);
        ListView downloads = (ListView) tab.findViewById(R.id.daily_news_list);
        assertEquals(Arrays.asList("Midday News 1400", "Evening News 2100", "Morning News 0810"), titles(downloads));
        assertEquals("3", text(tab, R.id.bookmark_count));

        // A downloaded file plays from the phone.
        ImageButton play = (ImageButton) downloads.getChildAt(1).findViewById(R.id.button_play);
        clickPlay(play);
        listen(1000);
        assertEquals("00:00:01", text(downloads.getChildAt(1), R.id.current_time));

        downloads.getChildAt(0).findViewById(R.id.air_item_more_option).performClick();
        choose("Rename");
        // The rename dialog's view holds the text field as its first child.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("Budget special");
        confirm();
        idle();
        assertEquals("Budget special", text(downloads.getChildAt(0), R.id.air_item_title));

        // The rename bound the rows again; the playing one still pauses, and resumes where it was.
        View playing = downloads.getChildAt(1);
        ImageButton pause = (ImageButton) playing.findViewById(R.id.button_play);
        pause.performClick();
        listen(1000);
        // The row had played 1 s, then 1 s passed while paused, then it resumed for 1 s. That
        // gives 2 s, shown as 00:00:02.
        assertEquals(R.drawable.record_icon_play, icon(pause));
        pause.performClick();
        listen(1000);
        assertEquals(R.drawable.record_icon_pause, icon(pause));
        assertEquals("00:00:02", text(playing, R.id.current_time));

        // The file name is the title joined to the description, as in the snackbar test.
        File evening = new File(Environment.getExternalStorageDirectory(), "AIR/Evening News 210011-03-2024 09:00 PM.mp3");
        assertTrue(evening.exists());
        downloads.getChildAt(1).findViewById(R.id.air_item_more_option).performClick();
        choose("Delete");
        confirm();
        idle();
        // Delete removes the file from disk as well as the row. Two downloads remain, so the count
        // is 2 and the empty-state heading stays hidden.
        assertFalse(evening.exists());
        assertEquals(Arrays.asList("Budget special", "Morning News 0810"), titles(downloads));
        assertEquals("2", text(tab, R.id.bookmark_count));
        assertEquals(View.GONE, tab.findViewById(R.id.no_bookmark_head).getVisibility());

        // The rename and the deletion are kept: the tab opened again reads them back.
        tab = reopenAirAudio(main);
        ListView reopened = (ListView) tab.findViewById(R.id.daily_news_list);
        assertEquals(Arrays.asList("Budget special", "Morning News 0810"), titles(reopened));

        // Renamed a second time, the bulletin still plays once the tab reads it back.
        reopened.getChildAt(0).findViewById(R.id.air_item_more_option).performClick();
        choose("Rename");
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(rename).getView()).getChildAt(0)).setText("Budget review");
        // reopenAirAudio idles on its own, so no extra idle is needed before reading the list
        // back.
        confirm();
        tab = reopenAirAudio(main);
        reopened = (ListView) tab.findViewById(R.id.daily_news_list);
        assertEquals(Arrays.asList("Budget review", "Morning News 0810"), titles(reopened));
        clickPlay((ImageButton) reopened.getChildAt(0).findViewById(R.id.button_play));
        listen(1000);
        assertEquals("00:00:01", text(reopened.getChildAt(0), R.id.current_time));

        tab.findViewById(R.id.edit_mode_button).performClick();
        idle();
        // Edit mode shows a checkbox on each row, and checking both rows gives "2 selected".
        reopened.getChildAt(0).findViewById(R.id.checkbox).performClick();
        reopened.getChildAt(1).findViewById(R.id.checkbox).performClick();
        assertEquals("2 selected", text(tab, R.id.select_count));
        tab.findViewById(R.id.remove_button).performClick();
        confirm();
        idle();
        assertEquals(0, reopened.getChildCount());
        // Removing both selected rows deletes every file in the AIR folder. The count drops to 0
        // and the empty-state heading appears.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "AIR").list().length);
        assertEquals("0", text(tab, R.id.bookmark_count));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_bookmark_head).getVisibility());

        // With nothing downloaded, the empty-state button starts the radio screen.
        tab.findViewById(R.id.no_topic_button).performClick();
        assertEquals(AllIndiaRadioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBulletinThatCannotBePreparedShowsPlayAgain() throws Exception {
        AllIndiaRadioActivity radio = openRadio();
        // Every source now fails to prepare. clickPlay still returns because the buffering dialog
        // closes, and the button goes back to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ImageButton play = (ImageButton) list(radio, 0).getChildAt(0).findViewById(R.id.button_play);
        clickPlay(play);
        assertEquals(R.drawable.record_icon_play, icon(play));
    }

    @Test
    public void aDownloadCutOffPartWayIsNeitherKeptNorAnnounced() throws Exception {
        grantStorage();
        AllIndiaRadioActivity radio = openRadio();
        // From now on the bulletin host sends the first part of any audio file and then stalls,
        // until the server goes away.
        final CountDownLatch gone = new CountDownLatch(1);
        // The handler for the daily bulletin host sends status 200 with length 0, which
        // HttpExchange takes as a chunked body of unknown length. It writes 4000 bytes and then
        // blocks on the latch.
        server.site(call -> {
            // The handler's argument keeps the raw exchange in a field named exchange, which is
            // read by reflection.
            HttpExchange exchange = ReflectionHelpers.getField(call, "exchange");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4000]);
            exchange.getResponseBody().flush();
            try {
                gone.await();
            } catch (InterruptedException e) {
                // Puts back the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        }, "air-daily.example");
        try {
            View icon = list(radio, 0).getChildAt(1).findViewById(R.id.air_download_icon);
            icon.performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            final File file = new File(Environment.getExternalStorageDirectory(), "AIR/Midday News 140011-03-2024 02:00 PM.mp3");
            // Waiting until some bytes reach the file makes the server stop cut the download
            // part-way.
            idleUntil(() -> file.length() > 0);
            server.stop();
            idleUntil(() -> !progress.isShowing());
            // After the cut the partial file is gone, the dialog is closed, the icon shows again
            // and no snackbar appears.
            assertFalse(file.exists());
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(null, radio.findViewById(R.id.snackbar_text));
        } finally {
            // Opens the latch whatever the outcome, so the handler thread does not stay blocked
            // after the test.
            gone.countDown();
        }
    }
}
