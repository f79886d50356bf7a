/*
 * A horizontal ProgressDialog is shown in onPreExecute and moved by publishProgress while bytes
 * are copied; onPostExecute dismisses it. Only when fileName is still set and the file exists does
 * onPostExecute notify the DownloadCompleteEvent, insert a row with the item's title, link, search
 * text and file path, and show a Snackbar whose VIEW action opens MainActivity with
 * openAirDownload. The context must be an AllIndiaRadioActivity, since the Snackbar anchor is
 * found through that cast.
 */
package com.tortarix;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.tortarix.RssParser.RssItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one audio file to AIR/<name>.mp3 in external storage; params are {url, name}. A file that
 * ends up on disk is recorded in the database and announced with a Snackbar.
 */
public class DownloadFile extends AsyncTask<String, Integer,String> {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private TortaRixDatabaseHelper db;
    private AllIndiaRadioAdapter.DownloadCompleteEvent mDownloadCompleteEvent;
    private RssItem rssItem;
    private String fileName;
    public DownloadFile(Context context, RssItem rssItem, AllIndiaRadioAdapter.DownloadCompleteEvent downloadCompleteEvent){
        mContext = context;
        this.rssItem = rssItem;
        // Each task opens its own database helper on the given context.
        db = new TortaRixDatabaseHelper(mContext);
        mDownloadCompleteEvent =downloadCompleteEvent ;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle("Downloading the audio file");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... f_url) {

        try {
            // f_url[0] is the audio URL and f_url[1] is the base file name without extension.
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            // This connection is used only to read the content length; the bytes come from a
            // separate stream opened on the same URL below.
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // input streams
            InputStream input = new BufferedInputStream(url.openStream());
            File folder = new File(Environment.getExternalStorageDirectory(), "AIR/");
            if (!folder.exists() || !folder.isDirectory()) {

                // mkdir creates only the last level, which is enough because the external storage
                // root already exists.
                folder.mkdir();
            }
            // Output stream
            File target = new File(folder, f_url[1] + ".mp3");
            // Rejects names that resolve outside AIR, such as one containing "../". The trailing
            // separator also stops a sibling folder like AIR2 from passing the prefix test.
            if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                input.close();
                throw new IOException("Invalid file name: " + f_url[1]);
            }
            // fileName is set only after the name passes the check. A rejected name, an earlier
            // exception or a failed transfer leaves it null, and onPostExecute then returns at once.
            fileName = target.getPath();
            OutputStream output = new FileOutputStream(fileName);

            byte data[] = new byte[1024];

            long total = 0;

            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                int progress = (int) ((total * 100) / lengthOfFile);
                publishProgress(progress);
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("nmmalik", "Exception" + e);
            // A download that failed part way leaves no file behind, so it is neither announced
            // nor saved.
            if (fileName != null) {
                new File(fileName).delete();
                fileName = null;
            }
        }

        // Always null. Success is judged in onPostExecute by whether the complete file exists.
        return null;
    }


    /**
     * This Integer overload is the one AsyncTask calls for publishProgress; it moves the dialog
     * bar.
     */
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setProgress(progress[0]);
    }

    protected void onProgressUpdate(String... progress) {
        Log.d("ANDRO_ASYNC", progress[0]);
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String unused) {
        // The dialog is dismissed before any early return, so it never stays open after a failure.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (fileName == null)
            return;
        File mediaFile = new File(fileName);
        // Success is decided by the file existing at this path.
        if (mediaFile.exists()) {
            mDownloadCompleteEvent.onDownloadComplete();
            addFiletoDatabase(fileName);
            // The anchor view is found through the cast to AllIndiaRadioActivity;
            // LENGTH_INDEFINITE keeps the Snackbar up until it is dismissed or replaced.
            Snackbar snackbar = Snackbar.make(((AllIndiaRadioActivity)mContext).findViewById(R.id.main_activity_radio_head),"Audio downloaded",Snackbar.LENGTH_INDEFINITE)
                    .setAction("VIEW", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, MainActivity.class);
                            // The extra is the string "true", not a boolean.
                            intent.putExtra("openAirDownload", "true");
                            mContext.startActivity(intent);
                        }
                    });
            snackbar.getView().setBackgroundColor(mContext.getResources().getColor(R.color.snackbar_background));
            snackbar.setActionTextColor(mContext.getResources().getColor(R.color.snackbar_action_color));
            snackbar.show();
        }
    }

    private void addFiletoDatabase(String fileName) {
        ContentValues values = new ContentValues();
        // The search text joins title and description with a space, and it is stored in air_descp.
        // For example, the title "Morning News" and the description "Bulletin" give "Morning News
        // Bulletin".
        String searchKey = rssItem.getTitle() + " " + rssItem.getDescription();
        values.put("air_title", rssItem.getTitle());
        values.put("air_link", rssItem.getLink());
        values.put("air_descp", searchKey);
        values.put("air_filepath", fileName);
        db.insertAIRItem(values);
    }
}
