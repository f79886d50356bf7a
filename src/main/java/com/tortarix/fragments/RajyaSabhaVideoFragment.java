/*
 * Loads pages of a playlist from a JSON web API and shows them as a scrolling list of videos.
 * onCreate reads the first-page URL from the arguments and starts a JSONObjectFromURLLoader at
 * once. The loader fetches and parses the response off the main thread into maps keyed videoId,
 * title, description and thumbnail, then on the main thread appends them to videoList and builds
 * or refreshes the AllVideoListAdapter. Each response's nextPageToken is kept in a shared field,
 * and viewClick uses it to request the next ten items of one of six fixed playlists, appended to
 * the same list. The loader's main-thread step uses the list view and progress bar that
 * onCreateView looks up.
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
import com.tortarix.R;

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

public class RajyaSabhaVideoFragment extends Fragment {
    /**
     * Request for the first page, taken from the "url_link" argument; the load-more methods build
     * their own URLs instead.
     */
    String url;
    /**
     * Page token from the latest response. The loader writes it in its background step, and it is
     * null when the response has none; each load-more URL embeds its current value.
     */
    public String nextPageToken;
    /**
     * The list the adapter displays; loaders only append to it, so earlier pages stay above later
     * ones.
     */
    ArrayList<HashMap<String, String>> videoList;
    private RecyclerView rajyaSabhaVideoList;
    AllVideoListAdapter mAllVideoListAdapter;
    int fragmentNum;
    private LinearLayout mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // getArguments() must return a bundle here, so the fragment has to be created with
        // "url_link" and "fragmentNo" set; a missing int key gives 0.
        url = mBundle.getString("url_link");
        fragmentNum = mBundle.getInt("fragmentNo");
        // The first request is made once per fragment instance, not once per view, so views made
        // again do not fetch again.
        loadFirstPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rajya_sabha_fragment_layout, container, false);
        rajyaSabhaVideoList = (RecyclerView) rootView.findViewById(R.id.rajya_sabha_video_list_view);
        mProgressBar = (LinearLayout) rootView.findViewById(R.id.progress1);
        // A view made again after the first load shows the videos already loaded.
        if (mAllVideoListAdapter != null) {
            mProgressBar.setVisibility(View.GONE);
            rajyaSabhaVideoList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            rajyaSabhaVideoList.setAdapter(mAllVideoListAdapter);
        }
        return rootView;
    }

    private void loadFirstPage() {
        // A fresh list for the first load; the adapter built later is bound to this object.
        videoList = new ArrayList<>();
        new JSONObjectFromURLLoader().execute(url);
    }

    /**
     * Takes the request URL as its only parameter and returns nothing; results travel through the
     * page field and the shared nextPageToken.
     */
    class JSONObjectFromURLLoader extends AsyncTask<String, Void, Void> {
        // The page is read into this list off the main thread, and moved into videoList, which
        // the adapter reads, on the main thread.
        ArrayList<HashMap<String, String>> page = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            URL url;
            HttpURLConnection urlConnection = null;
            Log.i("appdev", "4");
            try {
                url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                // Timeouts are in milliseconds: 10 seconds to read, 15 to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with newlines, which the JSON parser treats as
                    // whitespace.
                    sb.append(line + "\n");
                }
                br.close();
                String jsonString = sb.toString();
                Log.i("appdev", "5");
                JSONObject responseObject = new JSONObject(jsonString);
                // A missing token is stored as null, which makes onPostExecute hide the load-more
                // row.
                if (responseObject.has("nextPageToken")) {
                    nextPageToken = responseObject.getString("nextPageToken");
                } else {
                    nextPageToken = null;
                }
                // getJSONArray and the getJSONObject calls below throw JSONException when a key is
                // missing. That ends the loop, and items already in page are still shown.
                JSONArray mVideoArray = responseObject.getJSONArray("items");
                for (int i = 0; i < mVideoArray.length(); i++) {
                    JSONObject object = (JSONObject) mVideoArray.get(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    JSONObject contentDetails = object.getJSONObject("contentDetails");
                    if (contentDetails.has("videoId")) {
                        hashMap.put("videoId", contentDetails.getString("videoId"));
                    }
                    JSONObject snippet = object.getJSONObject("snippet");
                    if (snippet.has("title")) {
                        // Only a title equal to "Private video" skips the item; an item without a
                        // title key is still added, just without a title entry.
                        if (!snippet.getString("title").equals("Private video")) {
                            hashMap.put("title", snippet.getString("title"));
                        }else{
                            continue;
                        }
                    }

                    if (snippet.has("description")) {
                        hashMap.put("description", snippet.getString("description"));
                    }
                    if (snippet.has("thumbnails")) {
                        // The medium-size thumbnail URL is taken; an item whose thumbnails lack
                        // "medium" throws and ends the loop.
                        hashMap.put("thumbnail", snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
                    }
                    page.add(hashMap);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For example, a response of ten items with two titled "Private video" adds eight
            // rows.
            videoList.addAll(page);
            mProgressBar.setVisibility(View.GONE);
            // The first finished load creates the adapter and sets up the list view; every later
            // load only tells the adapter its list grew.
            if (mAllVideoListAdapter == null) {
                mAllVideoListAdapter = new AllVideoListAdapter(videoList
                        , getActivity()
                );
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                rajyaSabhaVideoList.setLayoutManager(mLayoutManager);
                rajyaSabhaVideoList.setItemAnimator(new DefaultItemAnimator());
                rajyaSabhaVideoList.setHorizontalScrollBarEnabled(false);
                rajyaSabhaVideoList.setAdapter(mAllVideoListAdapter);
            } else {
                mAllVideoListAdapter.notifyDataSetChanged();
            }
            // The load-more layout is the last row of this tab's own list (every tab has one). It
            // is only ever hidden here, never shown again.
            if (getView() != null && getView().findViewById(R.id.load_more_layout) != null) {
                View loadMoreLayout = getView().findViewById(R.id.load_more_layout);
                // An empty token counts the same as a missing one.
                if (nextPageToken == null || nextPageToken.equalsIgnoreCase("")) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The position is zero-based, so 0 to 5 select the six playlists and any other value does
     * nothing. Each request carries the current nextPageToken and appends to this fragment's list.
     */
    public void viewClick(int position) {
        // Example: position 3 gives case 4, which requests the next page through
        // loadMoreSecurityScan.
        switch (position + 1) {
            case 1:
                loadMoreBigPicture();
                break;
            case 2:
                loadMorePolicyWatch();
                break;
            case 3:
                loadMoreDeshDeshantar();
                break;
            case 4:
                loadMoreSecurityScan();
                break;
            case 5:
                loadMoreIndiaWorld();
                break;
            case 6:
                loadMoreVishesh();
                break;
        }
    }

    private void loadMoreVishesh() {
        // Asks for ten items per page, starting at this fragment's current nextPageToken. It
        // requests the snippet and contentDetails parts, the two objects the loader reads.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PLVOgwA_DiGzqxZGyQtuYSGboLAXx0zpbI&key=YOUR_API_KEY";
        // The loader appends to videoList rather than replacing it. AsyncTask.execute runs tasks
        // one at a time on its serial executor, so a second click waits for the first request.
        new JSONObjectFromURLLoader().execute(url);
    }

    private void loadMoreIndiaWorld() {
        // Same request as loadMoreVishesh except for the playlist id.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PLVOgwA_DiGzpWrMV__M9_rHINn7PzABlM&key=YOUR_API_KEY";
        new JSONObjectFromURLLoader().execute(url);
    }

    private void loadMoreSecurityScan() {
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PLVOgwA_DiGzq0uDefnE7KGNq06vtdaD7s&key=YOUR_API_KEY";
        new JSONObjectFromURLLoader().execute(url);
    }

    private void loadMoreBigPicture() {
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PLVOgwA_DiGzoqQsGjmamTu6f453RWpm_I&key=YOUR_API_KEY";
        new JSONObjectFromURLLoader().execute(url);
    }

    private void loadMorePolicyWatch() {
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PL5A1EFF827E94624E&key=YOUR_API_KEY";
        new JSONObjectFromURLLoader().execute(url);
    }

    private void loadMoreDeshDeshantar() {
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=" + 10 + "&pageToken=" + nextPageToken + "&playlistId=PLA35FD0BB4504FE6E&key=YOUR_API_KEY";
        // The six load-more methods differ only in their playlist id. The token each one sends is
        // the one stored by this fragment's last completed load.
        new JSONObjectFromURLLoader().execute(url);

    }
}
