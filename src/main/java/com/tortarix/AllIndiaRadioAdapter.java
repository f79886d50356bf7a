/*
 * Binds RSS items to list rows that show a title, a date and play controls. When the host is
 * MainActivity, rows also get checkboxes for multi-select or an overflow menu to rename or delete;
 * under any other host they get a download button instead. One static MediaPlayer plays one item
 * at a time for every row and every adapter instance. Static references to the active row's seek
 * bar, play button and time labels follow the last row tapped, because the Player task, the
 * UpdateSongTime loop and the seek listener all write to those references. Selection is kept per
 * list position and flows through getSelectedFilePaths into removeAllSelectedItems. The database
 * helper backs the saved-item lookup, rename and delete.
 */
package com.tortarix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.RssParser.RssItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The list given to the constructor is also kept as rssItems, so removing from it changes what
 * getCount and the rows see.
 */
public class AllIndiaRadioAdapter extends ArrayAdapter<RssItem> {

    private Context mContext;
    private List<RssItem> rssItems;
    /**
     * Shared by every adapter instance, so starting an item in one list stops whatever another row
     * was playing. It is null after releaseMediaPlayer until the next play tap rebuilds it.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True only while the current item is paused by a tap on its own row. Resuming, starting a new
     * item or reaching the end of a track sets it back to false.
     */
    private static boolean playPause;
    /**
     * Read in getView: when true and the host is MainActivity, rows show checkboxes instead of the
     * overflow menu.
     */
    public boolean isActionMode;
    private boolean isAllSelected;
    /**
     * Recomputed by selectView from mSelectedItems and reset to 0 after a bulk delete or when
     * action mode ends.
     */
    public int mSelectedNum;
    /**
     * Passed into each Viewtag as its fragment field.
     */
    private int fragID;
    /**
     * The item that is playing or paused. Rows are compared with it by the item's link (see
     * Viewtag.isCurrent), so a row bound again still matches it.
     */
    private static Viewtag currentitem;
    private final TortaRixDatabaseHelper db;
    private OnSelectionChangeListener onSelectionChangeListener;
    /**
     * Keyed by list position. Unselecting stores false rather than removing the key, and the keys
     * are not shifted when items are removed.
     */
    private SparseBooleanArray mSelectedItems;
    /**
     * File paths of the items being bulk-deleted, handed to the database in one call.
     */
    private ArrayList<String> mIDsBeingDeleted;
    /**
     * Positions matching getSelectedFilePaths' result, filled from the highest index down.
     */
    private ArrayList<Integer> mPositionArray;

    /**
     * Created once and reused; showDeleteDialog rebinds its buttons on every call, so each show
     * acts on the position it was opened for.
     */
    private AlertDialog mDeleteDialog;

    private double startTime = 0;
    private double finalTime = 0;

    private int oneTimeOnly = 0;
    /**
     * The static views below always belong to the row whose item is playing or paused. Every
     * branch of the play click handler reassigns them before the progress loop or the seek
     * listener can write to them.
     */
    private static SeekBar currentSeekBar;
    private static ImageButton mPlayButton;
    private static TextView mStartTime;
    private static TextView mEndTime;
    /**
     * Seek bar scale. The setMax calls and the divisions by it in onProgressChanged rely on it.
     */
    private final int MAX_PROGRESS = 1000;
    /**
     * Runs UpdateSongTime on the thread that built the adapter, so the loop may touch views.
     */
    private Handler myHandler = new Handler();

    public AllIndiaRadioAdapter(Context context, int fragID, List<RssItem> rssItems) {
        super(context, -1, rssItems);
        // Required initialization
        this.mContext = context;
        this.rssItems = rssItems;
        this.fragID = fragID;

        // Used for the saved-item check in getView, for rename, and for single and bulk delete.
        db = new TortaRixDatabaseHelper(mContext);
        mIDsBeingDeleted = new ArrayList<>();

        mSelectedItems = new SparseBooleanArray();
        mPositionArray = new ArrayList<>();
    }

    static {
        // Applies to the player built at class load; each replacement player sets the same stream
        // type where it is created.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.air_item_layout, parent, false);

        TextView audioTitle = (TextView) itemView.findViewById(R.id.air_item_title);
        TextView audioDate = (TextView) itemView.findViewById(R.id.air_item_date);
        final ImageView downloadButton = (ImageView) itemView.findViewById(R.id.air_download_icon);
        ImageView menuOption = (ImageView) itemView.findViewById(R.id.air_item_more_option);
        final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

        // Saved items are already on the device, so the download button is hidden. The row shows
        // either checkboxes in action mode or the overflow menu.
        if (mContext instanceof MainActivity) {
            downloadButton.setVisibility(View.GONE);
            if (isActionMode) {
                checkBox.setVisibility(View.VISIBLE);
                // The tag carries the position into both listeners, since one listener object is
                // made per row.
                checkBox.setTag(position);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        int mPos = (int) compoundButton.getTag();
                        selectView(mPos, isChecked);
                    }
                });
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int mPos = (int) view.getTag();
                        if (((CheckBox) view).isChecked()) {
                            selectView(mPos, true);

                        } else {
                            selectView(mPos, false);
                        }
                        // Called without a null check, so setOnSelectionChangeListener must run
                        // before any checkbox is clicked in action mode.
                        onSelectionChangeListener.getSelectedCount();
                    }
                });
                // The change listener is already attached, so restoring a checked box calls
                // selectView again with the stored value; the map stays the same and only the
                // count is recomputed.
                if (mSelectedItems.get(position))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
                menuOption.setVisibility(View.GONE);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                menuOption.setTag(position);
                menuOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        final int id = (int) view.getTag();
                        PopupMenu popup = new PopupMenu(mContext, view);

                        //inflating menu from xml resource
                        popup.inflate(R.menu.air_item_menu);

                        popup.show();

                        Menu mMenu = popup.getMenu();
                        // Only rename and remove stay visible for saved items.
                        mMenu.findItem(R.id.share_item).setVisible(false);
                        //adding click listener with position
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                if (menuItem.getItemId() == R.id.rename_item) {

                                    showRenameDialog(id);
                                }
                                if (menuItem.getItemId() == R.id.remove_item) {
                                    showDeleteDialog(id);
                                }

                                // Returning false leaves the click unconsumed; the popup still
                                // closes after the actions above.
                                return false;
                            }
                        });

                    }
                });
            }
        } else {
            menuOption.setVisibility(View.GONE);
            // The key is title, a space and description, matched against air_descp in air_table.
            // If a saved row matches, the button is hidden so the item cannot be downloaded twice.
            boolean isSaved = checkforBookmark(rssItems.get(position).getTitle() + " " + rssItems.get(position).getDescription());
            if (isSaved == false) {
                downloadButton.setTag(new Integer(position));
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = (int) v.getTag();
                        final String mDownloadUrl = rssItems.get(position).getLink();
                        // Title and description are joined with no separator. Slashes are replaced
                        // with "-" when the task starts, so the name cannot add path levels.
                        final String mDownloadTitle = rssItems.get(position).getTitle() + rssItems.get(position).getDescription();

                        // Without storage permission this branch only shows an explanation and
                        // asks for the permission with request code 2; it does not start the
                        // download. The cast requires that a non-MainActivity host be
                        // AllIndiaRadioActivity.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                !=
                                PackageManager.PERMISSION_GRANTED) {
                            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setMessage("We need permission to download files to your phone (one time permission).\n\nPlease tap on ALLOW in the next step.");
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Proceed", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityCompat.requestPermissions((AllIndiaRadioActivity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                                    messageText.setTextSize(16);
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.permission_dialog_button));
                                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));
                                }
                            });
                            dialog.show();
                        }else {
                            // The event captures this row's button, so a finished download hides
                            // it only on the row instance that started it.
                            DownloadCompleteEvent event = new DownloadCompleteEvent() {
                                @Override
                                public void onDownloadComplete() {
                                    downloadButton.setVisibility(View.GONE);
                                }
                            };
                            DownloadFile downloadFile = new DownloadFile(mContext, rssItems.get(position), event);
                            downloadFile.execute(mDownloadUrl, mDownloadTitle.replaceAll("/", "-"));
                        }
                    }
                });
            } else {
                downloadButton.setVisibility(View.GONE);
            }
        }

        final ImageButton play_button = (ImageButton) itemView.findViewById(R.id.button_play);
        final SeekBar mSeekbar = (SeekBar) itemView.findViewById(R.id.vr_progress);
        // Stays disabled until this row becomes the active player, so a drag cannot seek someone
        // else's track.
        mSeekbar.setEnabled(false);
        final TextView startTimeView = (TextView) itemView.findViewById(R.id.current_time);
        final TextView endTimeView = (TextView) itemView.findViewById(R.id.end_time);
        audioTitle.setText((rssItems.get(position).getTitle()));
        if(mContext instanceof MainActivity){
        // For saved items, a description ending in AM or PM is shown whole. Otherwise only the
        // last space-separated token is kept; for example, "Morning News 0800" shows "0800".
        if (rssItems.get(position).getDescription().endsWith("PM") || rssItems.get(position).getDescription().endsWith("AM"))
            audioDate.setText(rssItems.get(position).getDescription());
        else {
            String date = rssItems.get(position).getDescription();
            String[] dt = date.split(" ");
            audioDate.setText(dt[dt.length - 1]);
        }
        }else{
            audioDate.setText(rssItems.get(position).getDescription());
        }

        // A new Viewtag is made each time the row is bound. It names the same item as the tag of
        // the row it replaces, so the checks below still find the current item.
        play_button.setTag(new Viewtag(position, fragID));

        // Only the icon is restored here. The seek bar and time labels of a rebound row stay in
        // their initial state until the row is tapped.
        if (((Viewtag) play_button.getTag()).isCurrent()) {
            play_button.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_pause));
        }

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Local items are checked before the player is touched, so a missing file shows a
                // toast and leaves any current playback running.
                if(rssItems.get(((Viewtag) view.getTag()).position).getLink().startsWith("file://"))
                {
                    String file_path=rssItems.get(((Viewtag) view.getTag()).position).getLink().replace("file://","");
                    File file = new File(file_path);
                    if(!file.exists()){
                        Toast.makeText(mContext,"File Not found",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // releaseMediaPlayer leaves the player null, so it is rebuilt on the next click.
                if (mediaPlayer == null)
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                // Four cases follow. A tap on another row while something plays switches tracks; a
                // tap on the playing row pauses; a tap on the paused row resumes; anything else
                // starts this row's item from scratch.
                if (mediaPlayer.isPlaying()) {
                    if (!((Viewtag) view.getTag()).isCurrent()) {
                        // The old player is released and a fresh one is put in the static field,
                        // and it is this fresh instance that the new Player task captures. The old
                        // row's bar, icon and labels are reset before the statics move to this
                        // row.
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        if (currentSeekBar != null) {
                            currentSeekBar.setProgress(0);
                            currentSeekBar.setEnabled(false);
                        }
                        mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
                        mStartTime.setVisibility(View.INVISIBLE);
                        mEndTime.setVisibility(View.INVISIBLE);

                        currentSeekBar = mSeekbar;
                        currentSeekBar.setEnabled(true);
                        currentSeekBar.setOnSeekBarChangeListener(timeBarListener);

                        mPlayButton = play_button;
                        mStartTime = startTimeView;
                        mEndTime = endTimeView;
                        mEndTime.setVisibility(View.VISIBLE);
                        mStartTime.setVisibility(View.VISIBLE);
                        // The loop is stopped here; Player.onPostExecute posts it again once the
                        // new stream has started.
                        myHandler.removeCallbacks(UpdateSongTime);
                        currentSeekBar.setMax(MAX_PROGRESS);

                        // Runs on the thread pool rather than the default serial executor, so
                        // buffering does not wait behind tasks started with execute(), such as the
                        // download task.
                        new Player().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rssItems.get(((Viewtag) view.getTag()).position).getLink());

                        // The icon turns to pause at once while buffering; onPostExecute sets it
                        // back to play if preparation fails.
                        playPause = false;
                        mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_pause));
                        // Recorded before preparation ends, so a rebind during buffering already
                        // shows this row as current.
                        currentitem = (Viewtag) view.getTag();

                    } else {
                        // The statics are pointed at this row's views because the row may have
                        // been rebound since playback began. The loop is stopped so the labels and
                        // bar freeze at the paused position.
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                        playPause = true;
                        currentitem = (Viewtag) view.getTag();
                        currentSeekBar = mSeekbar;
                        currentSeekBar.setEnabled(true);
                        currentSeekBar.setOnSeekBarChangeListener(timeBarListener);
                        mPlayButton = play_button;
                        mStartTime = startTimeView;
                        mEndTime = endTimeView;
                        myHandler.removeCallbacks(UpdateSongTime);
                        mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
                    }

                } else if (playPause==true && ((Viewtag) view.getTag()).isCurrent()) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    // The row may have been bound again since the pause, so the progress loop
                    // and the icon move to this row's views.
                    currentSeekBar = mSeekbar;
                    currentSeekBar.setEnabled(true);
                    currentSeekBar.setMax(MAX_PROGRESS);
                    currentSeekBar.setOnSeekBarChangeListener(timeBarListener);
                    mPlayButton = play_button;
                    mStartTime = startTimeView;
                    mEndTime = endTimeView;
                    mStartTime.setVisibility(View.VISIBLE);
                    mEndTime.setVisibility(View.VISIBLE);
                    myHandler.postDelayed(UpdateSongTime,100);
                    mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_pause));
                    playPause = false;
                } else {

                    // Covers the first tap ever, a tap after a track finished (the completion
                    // listener resets the player, so it is neither playing nor paused), and a tap
                    // on another row while one is paused.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // The null checks cover the first play, when no row has been active yet.
                    if (currentSeekBar != null) {
                        currentSeekBar.setProgress(0);
                        currentSeekBar.setEnabled(false);
                    }

                    if(mPlayButton!=null)
                    {
                        mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
                    }

                    if(mStartTime!=null){
                        mStartTime.setVisibility(View.INVISIBLE);
                    }

                    if(mEndTime!=null){
                        mEndTime.setVisibility(View.INVISIBLE);
                    }

                    currentSeekBar = mSeekbar;
                    mPlayButton = play_button;
                    currentSeekBar.setEnabled(true);
                    currentSeekBar.setOnSeekBarChangeListener(timeBarListener);
                    mStartTime = startTimeView;
                    mEndTime = endTimeView;
                    mEndTime.setVisibility(View.VISIBLE);
                    mStartTime.setVisibility(View.VISIBLE);
                    myHandler.removeCallbacks(UpdateSongTime);
                    currentSeekBar.setMax(MAX_PROGRESS);

                    new Player().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rssItems.get(((Viewtag) view.getTag()).position).getLink());
                    playPause = false;

                    mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_pause));


                    currentitem = (Viewtag) view.getTag();
                }

            }
        });

        return itemView;
    }


    /**
     * Leaves playPause and the icon as they are, so the click handler then sees the item as
     * neither playing nor paused and a later tap starts it anew.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }


    /**
     * Prepares the shared player off the main thread, because prepare() blocks while the stream
     * buffers, then starts it on the main thread if it prepared and is still the shared player.
     */
    class Player extends AsyncTask<String, Void, Boolean> {

        /**
         * Built when the task is constructed, so the task must be created on the main thread with
         * an activity context.
         */
        private ProgressDialog progress = new ProgressDialog(mContext);
        /** The player this task prepares. A click on another row while buffering replaces it. */
        private final MediaPlayer player = mediaPlayer;

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;

            try {
                // Happens when releaseMediaPlayer ran after the task was created; the task reports
                // failure without touching any player.
                if (mediaPlayer == null) {
                    return false;
                }
                mediaPlayer.setDataSource(strings[0]);

                // At the end of a track the player is stopped and reset to idle and playPause is
                // cleared, so the next tap on any row takes the start-from-scratch branch. The
                // icon changed is whichever row is active at that moment.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playPause = false;
                        mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                // Blocks until enough of the stream is buffered. Each exception below is turned
                // into false, so onPostExecute can put the play icon back.
                mediaPlayer.prepare();
                prepared = true;

            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Buffering...");
            progress.show();
            // Taps outside do not dismiss the buffering dialog; it closes in onPostExecute.
            progress.setCanceledOnTouchOutside(false);

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progress.isShowing()) {
                progress.cancel();
            }
            Log.d("Prepared", "//" + aBoolean);
            // Returns when release ran or another tap replaced the player during buffering, so a
            // stale task never starts playback or changes the row that is now active.
            if (mediaPlayer == null || mediaPlayer != player) {
                return;
            }
            // A stream that failed to prepare cannot start, so the row shows play again.
            if (!aBoolean) {
                mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
                return;
            }
            // The loop is posted only after start(), because UpdateSongTime stops itself whenever
            // the player is not playing.
            mediaPlayer.start();
            finalTime = mediaPlayer.getDuration();
            startTime = mediaPlayer.getCurrentPosition();
            myHandler.postDelayed(UpdateSongTime,100);

        }
    }


    /**
     * Every 100 ms it writes the position and duration labels and the bar of the active row. It
     * reposts itself only while playing, so a pause, a drag or the end of a track ends the loop,
     * and every resume path must post it again. Example: 3,725,000 ms gives 3725 s, shown as
     * 01:02:05. The hour field wraps at 60 because of % 60.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                long finalTime = mediaPlayer.getDuration();
                long startTime = mediaPlayer.getCurrentPosition();
                String timeString = String.format("%02d:%02d:%02d",
                        (startTime / 1000) / 60 / 60 % 60,
                        (startTime / 1000) / 60 % 60,
                        (startTime / 1000) % 60);

                String duration = String.format("%02d:%02d:%02d",
                        (finalTime / 1000) / 60 / 60 % 60,
                        (finalTime / 1000) / 60 % 60,
                        (finalTime / 1000) % 60);

                mStartTime.setText(timeString);
                mEndTime.setText(duration);

                int currentProgress = 0;
                // Equal values, including both zero, show a full bar and keep 0/0 out of the
                // division. Example: 90,000 of 360,000 ms gives 0.25 × 1000 = 250.
                if (startTime == finalTime) {
                    currentProgress = MAX_PROGRESS;
                } else {
                    currentProgress = (int) (((float) startTime / finalTime) * MAX_PROGRESS);
                }

                currentSeekBar.setProgress(currentProgress);

                myHandler.postDelayed(this, 100);
            }
        }
    };


    /**
     * One listener is shared by every row that becomes active. A drag pauses playback, shows the
     * time under the thumb, seeks on release, and resumes only if the drag itself paused playback.
     */
    private SeekBar.OnSeekBarChangeListener timeBarListener = new SeekBar.OnSeekBarChangeListener() {

        final String hourFormat = "%02d:%02d:%02d";
        final String format = "%02d:%02d:%02d";
        // selectedTime is in seconds for the label; progressTime is in milliseconds for seekTo.
        long selectedTime;
        long progressTime;
        String timeString_played;
        Boolean isPaused;


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the loop so it cannot overwrite the label or pull the thumb back during the
            // drag.
            myHandler.removeCallbacks(UpdateSongTime);
            if(mediaPlayer.isPlaying()) {
                isPaused = true;
                mediaPlayer.pause();
                mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_play));
            }

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser && mediaPlayer!=null) {
                long totalDuration = mediaPlayer.getDuration();
                // progress is int and totalDuration is long, so the product is long and cannot
                // overflow int. Example: progress 250 with a 360,000 ms track gives 90,000 ms, and
                // 250 × 360 / 1000 = 90 s, shown as 00:01:30.
                progressTime = (progress * totalDuration) / MAX_PROGRESS;
                selectedTime = ((progress * (totalDuration / 1000)) / MAX_PROGRESS);
                timeString_played = String.format(format,
                        (selectedTime / 60) / 60 % 60,
                        (selectedTime / 60) % 60,
                        selectedTime % 60);
                      mStartTime.setText(timeString_played);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks to the time computed by the last user move of the bar.
            if(mediaPlayer != null)
                mediaPlayer.seekTo((int) progressTime);
            // resume only if playback was paused by this drag
            if(mediaPlayer != null && isPaused != null && isPaused) {
                // Cleared so a later drag that starts while paused does not resume playback.
                isPaused = false;
                mediaPlayer.start();
                if (mPlayButton != null)
                    mPlayButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.record_icon_pause));
                if(myHandler!=null)
                    myHandler.post(UpdateSongTime);
            }
        }
    };

    /**
     * The positive button switches MainActivity's bottom navigation to the account tab, so this
     * dialog needs a MainActivity host.
     */
    private void showLoginAlertDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle("SIGN IN ").
                setMessage("\nPlease SIGN IN to access this feature.").
                setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) mContext).getBottomNavigationView().
                                setSelectedItemId(R.id.action_user_account);
                    }
                });

        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button messageText = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                messageText.setTextSize(16);
                messageText.setTypeface(null, Typeface.BOLD);
                messageText.setTextColor(mContext.getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }


    /**
     * Buttons and the show listener are set again on each call, so the delete acts on the position
     * passed this time. After the delete the selection listener is notified, so it must be set.
     */
    private void showDeleteDialog(final int position){
        if (mDeleteDialog == null) {
            mDeleteDialog = new AlertDialog.Builder(mContext).create();
        }
        mDeleteDialog.setTitle("Are you sure you want to delete this?");
        mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTheItem(position);
                onSelectionChangeListener.getSelectedCount();
            }
        });
        mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteDialog.dismiss();
            }
        });

        mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mDeleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.red_color));
                mDeleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));
                TextView textView = (TextView) mDeleteDialog.findViewById(android.R.id.message);
                textView.setTextSize(18);
            }
        });
        mDeleteDialog.show();
    }

    private void showRenameDialog(final int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);


        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are in raw pixels, so their visual size depends on screen density.
        params.setMargins(80, 0, 40, 0);


        final EditText input = new EditText(mContext);
        input.setLayoutParams(params);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setLines(1);
        input.setMaxLines(1);
        input.setHorizontallyScrolling(true);


        layout.addView(input, params);

        builder.setTitle("Enter new title");
        builder.setMessage(" ");
        builder.setView(layout);
        builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is passed on as typed, empty or not.
                String newTitle = input.getText().toString();
                changeAudioName(pos, newTitle);
            }
        });


        final AlertDialog renameDialog = builder.create();
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                renameDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.grey_color));
            }
        });
        builder.show();
    }


    /**
     * Both branches store the value, so an unselected position keeps a false entry. The count is
     * then rebuilt by scanning positions 0 to getCount() - 1.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItems.put(position, value);
        } else {
            mSelectedItems.put(position, value);
        }

        mSelectedNum = getcheckedItemsCount();
    }

    /**
     * Keys at or above getCount(), left behind after removals, are not counted.
     */
    private int getcheckedItemsCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (mSelectedItems.get(i))
                count++;
        }
        return count;
    }


    /**
     * Walks from the last position to the first, so mPositionArray is in descending order.
     * removeAllSelectedItems depends on that: removing higher indices first keeps the lower ones
     * valid. Example: selections 1 and 4 give [4, 1]; after removing 4, index 1 still names the
     * same item.
     */
    public ArrayList<String> getSelectedFilePaths() {

        mPositionArray.clear();

        final SparseBooleanArray selectedPositions = mSelectedItems;

        final ArrayList<String> filePaths = new ArrayList<String>();

        int i = (this.getCount() - 1);

        while (i >= 0) {
            if (selectedPositions.get(i)) {

                // The database rows are removed by these getFilePath values, while the files on
                // disk are found from the link.
                filePaths.add(rssItems.get(i).getFilePath());
                mPositionArray.add(i);
            }
            i -= 1;
        }

        return filePaths;
    }


    /**
     * Rebinds every row so the checkboxes appear.
     */
    public void startActionMode() {
        isActionMode = true;
        this.notifyDataSetChanged();
    }

    /**
     * Clears the selection map so no box comes back checked in the next action mode.
     */
    public void destroyActionMode() {
        isAllSelected = false;
        isActionMode = false;
        mSelectedItems.clear();
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        this.notifyDataSetChanged();
    }

    /**
     * getSelectedFilePaths must run first, because it fills mPositionArray, which the loop below
     * walks. mSelectedItems is not cleared here.
     */
    public void removeAllSelectedItems() {
        mIDsBeingDeleted = getSelectedFilePaths();
        db.removeAllAIRItems(mIDsBeingDeleted);
        for (int i = 0; i < mPositionArray.size(); i++) {
            // A file that cannot be deleted is skipped silently, since the boolean result is not
            // checked.
            new File(rssItems.get(mPositionArray.get(i)).getLink().replace("file://","")).delete();
            rssItems.remove((int) (mPositionArray.get(i)));
        }
        mIDsBeingDeleted.clear();
        mSelectedNum = 0;
        this.notifyDataSetChanged();
    }

    /**
     * The file is deleted only if it exists, the database row is removed by description, then the
     * item leaves the list and the rows are rebound.
     */
    private void deleteTheItem(int position){
        String desc = rssItems.get(position).getDescription();
        String filePath=rssItems.get(position).getLink().replace("file://","");
        File file = new File(filePath);
        if (file.exists())
            file.delete();
        db.deleteAIRITEM(desc);
        rssItems.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * The row is found by the item's description, and the new title is also set on the in-memory
     * item so the rebind shows it without a reload.
     */
    private void changeAudioName(int position, String value) {
        ContentValues cv = new ContentValues();
        cv.put("air_title", value);
        cv.put("air_link", rssItems.get(position).getFilePath());
        cv.put("air_descp",rssItems.get(position).getDescription());
        cv.put("air_filepath",rssItems.get(position).getLink().replace("file://",""));

        db.updateAIRItem(cv, rssItems.get(position).getDescription());
        rssItems.get(position).setTitle(value);
        this.notifyDataSetChanged();
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    /**
     * Writes the value for every current position, so false entries are stored rather than
     * removed.
     */
    public void setAllSelected(boolean value) {
        isAllSelected = value;
        if (value) {
            for (int i = 0; i < this.getCount(); i++) {
                mSelectedItems.put(i, value);

            }
        } else {
            for (int i = 0; i < this.getCount(); i++) {
                mSelectedItems.put(i, value);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Called after each checkbox click and after a single delete; the returned count is not used
     * here.
     */
    public interface OnSelectionChangeListener {
        int getSelectedCount();
    }

    /**
     * Returns true when at least one air_table row has air_descp equal to the key. The key is
     * passed as a bound argument, not spliced into the SQL.
     */
    private boolean checkforBookmark(String searchKey) {
        SQLiteDatabase mDatabase = db.getWritableDatabase();
        String selectQuery = "SELECT  * FROM air_table WHERE air_descp = ? ";
        Cursor cursor = mDatabase.rawQuery(selectQuery, new String[]{searchKey});
        int count = cursor.getCount();
        cursor.close();
        if (count == 0)
            return false;
        else
            return true;
    }

    /**
     * Static, so it can be called without an adapter. Afterwards the click handler builds a new
     * player and any Player task still running returns false.
     */
    public static void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Clears currentitem so rebound rows no longer show the pause icon, and stops the progress
     * loop. The player itself is left as it is.
     */
    public void removeAllCallBacks() {
        currentitem = null;
        myHandler.removeCallbacks(UpdateSongTime);

    }

    /**
     * Called by DownloadFile when a download finishes; getView uses it to hide that row's download
     * button.
     */
    public interface DownloadCompleteEvent {
        void onDownloadComplete();
    }

    /**
     * Row tag for play buttons. position and the item's link are read in this class; fragment
     * holds the adapter's fragID.
     */
    public class Viewtag {
        int position;
        int fragment;
        String link;

        /**
         * The link is read once here, so the tag still names its item by link when compared later.
         */
        public Viewtag(int position, int fragment) {
            this.position = position;
            this.fragment = fragment;
            this.link = rssItems.get(position).getLink();
        }

        /** True when this row's item is the one playing or paused. */
        boolean isCurrent() {
            // Two items with the same link both count as current; a null link or no current item
            // is never current.
            return currentitem != null && link != null && link.equals(currentitem.link);
        }
    }
}
