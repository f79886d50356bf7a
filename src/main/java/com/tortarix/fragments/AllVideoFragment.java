/*
 * Lists either the videos of one playlist or the playlists of one channel in a RecyclerView,
 * fetching pages from the YouTube Data API. onCreate reads the "id" argument and starts the first
 * request: 1 selects playlist items, and any other value selects channel playlists. Each loader
 * task downloads and parses one page in the background into its own list, then on the main thread
 * appends it to the shared videoList. It builds the adapter on the first page and only notifies it
 * on later pages. The next-page token from each response is kept in a field that loadMoreVideos or
 * loadMorePlaylist puts into the following request, so those calls depend on a page having arrived
 * first.
 */
package com.tortarix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortarix.AllVideoListAdapter;
import com.tortarix.PlaylistAdapter;
import com.tortarix.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllVideoFragment extends Fragment {

    private RecyclerView videoListView;
    private PlaylistAdapter mPlaylistAdapter;
    AllVideoListAdapter mAllVideoListAdapter;
    private int scrollState;
    /**
     * Written by each JSONObjectFromURLLoader from the response; null when the response carries no
     * "nextPageToken", which is the signal for hiding the load-more layout.
     */
    public String nextPageToken;
   /**
    * Static, so it is shared by every instance of this fragment, and the latest PlayListLoader to
    * finish in any instance decides its value.
    */
   public static String  nextPlaylistToken;
    /**
     * Taken from the "id" argument; only the value 1 selects the playlist-items mode.
     */
    int fragmentID;

    public AllVideoFragment() {
    }

    /**
     * Backing list handed to whichever adapter is built. Rows hold
     * videoId/title/description/thumbnail in video mode, or itemCount/title/id/thumbnail in
     * playlist mode. loadFirstPage replaces it with an empty list.
     */
    ArrayList<HashMap<String, String>> videoList;
    private LinearLayout mProgressBar;
    private  FirebaseAnalytics firebaseAnalytics;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate. A bundle without "id" reads as 0 and selects the
        // playlists mode.
        Bundle b=getArguments();
        fragmentID=b.getInt("id");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
//Enable analytics now
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The request starts before onCreateView assigns videoListView and mProgressBar; the
        // loaders touch those views only in onPostExecute, after the download completes.
        loadFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.all_video_list, container, false);
        videoListView =  (RecyclerView) rootView.findViewById(R.id.all_video_list_view);
        mProgressBar =  (LinearLayout) rootView.findViewById(R.id.progress1);
        return rootView;
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Both first requests ask for 10 results, and the list they fill starts empty each time this
     * runs.
     */
    private void loadFirstPage() {
        videoList = new ArrayList<>();
        if (fragmentID==1) {
            JSONObjectFromURLLoader mJSONObjectFromURLLoader = new JSONObjectFromURLLoader();
            mJSONObjectFromURLLoader.execute("https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&playlistId=YOUR_PLAYLIST_ID&key=YOUR_API_KEY");
        }
        else {
            PlayListLoader mPlayListLoader=new PlayListLoader();
            mPlayListLoader.execute("https://www.googleapis.com/youtube/v3/playlists?part=snippet%2CcontentDetails&channelId=YOUR_CHANNEL_ID&maxResults=10&key=YOUR_API_KEY");

        }

    }

    /**
     * Fetches the page after the last one loaded. Its rows are appended to videoList, and the
     * existing adapter is only notified.
     */
    public void loadMoreVideos(){
        String nextPageUrl="https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=10&pageToken="+nextPageToken+"&playlistId=YOUR_PLAYLIST_ID&key=YOUR_API_KEY";
        JSONObjectFromURLLoader mJSONObjectFromURLLoader = new JSONObjectFromURLLoader();
        mJSONObjectFromURLLoader.execute(nextPageUrl);
    }
    public void loadMorePlaylist(){
        // Later playlist pages ask for 25 results, while the first page asks for 10.
        String nextPageUrl="https://www.googleapis.com/youtube/v3/playlists?part=snippet%2CcontentDetails&channelId=YOUR_CHANNEL_ID&maxResults=25&pageToken="+nextPlaylistToken+"&key=YOUR_API_KEY";
        PlayListLoader mPlayListLoader = new PlayListLoader();
        mPlayListLoader.execute(nextPageUrl);
    }

    /**
     * Loads one page of playlist items. Malformed URL, I/O and JSON errors are only printed; rows
     * parsed before the error stay in page. For example, if the fourth item throws, the first
     * three still get appended.
     */
    class JSONObjectFromURLLoader extends AsyncTask<String, Void, Void>
    {
        // The page is read into this list off the main thread, and moved into videoList, which
        // the adapter reads, on the main thread.
        ArrayList<HashMap<String, String>> page = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params)
        {
            Log.i("videoLoader","4");
            String url = params[0];
            try
            {
                URL jsonUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) jsonUrl.openConnection();
                conn.setRequestMethod("GET");
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setDoOutput(true);
                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(jsonUrl.openStream()));
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null){
                    // A newline is re-added after each line, and the JSON parser treats it as
                    // whitespace.
                    buffer.append(line + "\n");}

                reader.close();

                String result = buffer.toString();  //result is the whole string
                Log.i("videoLoader","5");


                JSONObject obj = new JSONObject(result);
                JSONArray items = obj.getJSONArray("items");
                // Set on the background thread and read later by onPostExecute on the main thread
                // to decide whether more pages exist.
                if (obj.has("nextPageToken"))
                    nextPageToken=  obj.getString("nextPageToken");
                else
                    nextPageToken=null;

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = (JSONObject) items.get(i);


                    HashMap<String, String> video = new HashMap<>();
                    JSONObject contentDetail = item.getJSONObject("contentDetails");
                    if (contentDetail.has("videoId"))
                        video.put("videoId", contentDetail.getString("videoId"));

                    JSONObject snippetObject = item.getJSONObject("snippet");

                    if (snippetObject.has("title")) {
                        // Items whose title is exactly "Private video" (case-sensitive) are
                        // dropped without adding a row.
                        if (snippetObject.getString("title").equals("Private video"))
                            continue;
                        video.put("title", snippetObject.getString("title"));
                    }

                    if (snippetObject.has("description"))
                        video.put("description", snippetObject.getString("description"));

                    // Uses the "medium" thumbnail URL; a thumbnails object without "medium" throws
                    // JSONException, which ends the loop for the remaining items.
                    if (snippetObject.has("thumbnails"))
                        video.put("thumbnail", snippetObject.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));

                    // videoList is assigned by loadFirstPage before any task is executed.
                    if (videoList!=null)
                    page.add(video);
                }
            }



            catch (MalformedURLException e)
            {
                e.printStackTrace();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }


        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // Rows are merged only here on the main thread, so the adapter's list is never changed
            // from the background thread.
            videoList.addAll(page);
            // A null adapter marks the first page: the list view is configured once, and later
            // pages only call notifyDataSetChanged.
            if (mAllVideoListAdapter==null) {

                mAllVideoListAdapter=new AllVideoListAdapter(videoList,getActivity());
                mProgressBar.setVisibility(View.GONE);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                if (videoListView==null) return;
                videoListView.setLayoutManager(mLayoutManager);
                videoListView.setItemAnimator(new DefaultItemAnimator());
                videoListView.setHorizontalScrollBarEnabled(false);
                videoListView.setAdapter(mAllVideoListAdapter);

             }

            else
            {
                mAllVideoListAdapter.notifyDataSetChanged();
            }

            // Hides the activity's load-more layout once the token is null or empty, which can
            // already happen after the first page.
            if(getActivity()!=null && getActivity().findViewById(R.id.load_more_layout)!=null && (nextPageToken==null||nextPageToken.equalsIgnoreCase("")))
            getActivity().findViewById(R.id.load_more_layout).setVisibility(View.GONE);

        }


    }

    /**
     * Same download and merge as the video loader, for a channel's playlists; it stores the token
     * in the static nextPlaylistToken.
     */
    class PlayListLoader extends AsyncTask<String, Void, Void>
    {
        // The page is read into this list off the main thread, and moved into videoList, which
        // the adapter reads, on the main thread.
        ArrayList<HashMap<String, String>> page = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params)
        {
            Log.i("videoLoader","4");
            String url = params[0];
            try
            {
                URL jsonUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) jsonUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setDoOutput(true);
                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(jsonUrl.openStream()));
                StringBuilder buffer = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null){
                    buffer.append(line + "\n");}

                reader.close();

                String result = buffer.toString();  //result is the whole string
                Log.i("videoLoader","5");


                JSONObject obj = new JSONObject(result);
                if (obj.has("nextPageToken"))
                    nextPlaylistToken=  obj.getString("nextPageToken");
                else
                    nextPlaylistToken=null;

                JSONArray items = obj.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = (JSONObject) items.get(i);


                    HashMap<String, String> video = new HashMap<>();
                    JSONObject contentDetail = item.getJSONObject("contentDetails");
                    // getString returns the text form of a numeric JSON value, so itemCount is
                    // stored as a string such as "12".
                    if (contentDetail.has("itemCount"))
                        video.put("itemCount", contentDetail.getString("itemCount"));

                    JSONObject snippetObject = item.getJSONObject("snippet");

                    if (snippetObject.has("title")) {
                        if (snippetObject.getString("title").equals("Private video"))
                            continue;
                        video.put("title", snippetObject.getString("title"));
                    }

                    // The playlist's id comes from the item's top-level "id" field, not from
                    // contentDetails.
                    if (item.has("id"))
                        video.put("id", item.getString("id"));

                    if (snippetObject.has("thumbnails"))
                        video.put("thumbnail", snippetObject.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));

                    if (videoList!=null)
                        page.add(video);
                }
            }



            catch (MalformedURLException e)
            {
                e.printStackTrace();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }


        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // The fragment has left its activity.
            if (getActivity() == null)
                return;
            videoList.addAll(page);
            if (mPlaylistAdapter==null) {

                mPlaylistAdapter=new PlaylistAdapter(videoList,getActivity());
                mProgressBar.setVisibility(View.GONE);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                if (videoListView==null) return;
                videoListView.setLayoutManager(mLayoutManager);
                videoListView.setItemAnimator(new DefaultItemAnimator());
                videoListView.setHorizontalScrollBarEnabled(false);
                videoListView.setAdapter(mPlaylistAdapter);

            }

            else
            {
                mPlaylistAdapter.notifyDataSetChanged();
                // The playlist load-more layout is hidden only from this branch, that is after a
                // page following the first, when the stored token is null or empty.
                if(nextPlaylistToken==null||nextPlaylistToken.equalsIgnoreCase("") )
                    getActivity().findViewById(R.id.playlist_load_more_layout).setVisibility(View.GONE);
            }



        }


    }

}
