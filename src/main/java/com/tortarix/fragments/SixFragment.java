/*
 * Fetches one RSS feed in the background when the fragment is created, lists its items, and opens
 * a tapped item in WebViewActivity. FetchFeedTask downloads the feed, and its parseFeed walks the
 * XML with a pull parser, keeping only title and link pairs. onPostExecute stores the items in
 * mFeedModelList and binds an RssFeedAdapter to the ListView. Until the first result arrives, the
 * loadViewer runnable animates the loading text through mHandler every 500 ms. The click listener
 * reads mFeedModelList by row position, and onDetach cancels the adapter's work and every fetch
 * task started.
 */
package com.tortarix.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.R;
import com.tortarix.RssFeedAdapter;
import com.tortarix.RssParser.RssItem;
import com.tortarix.WebViewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SixFragment extends Fragment {

    private String[] days = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };


    /**
     * Channel-level title and link found outside any item; mFeedTitle is passed into every item
     * parsed after it.
     */
    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;
    /**
     * Null until the first successful fetch, then the same list object the adapter holds.
     */
    private List<RssItem> mFeedModelList;
    RssFeedAdapter mRssfeedAdapter;
    private ListView editorialList;
    /**
     * Every fetch task ever started, kept so onDetach can cancel them; entries are never removed.
     */
    List<FetchFeedTask> mFetchFeedTaskList;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFetchFeedTaskList = new ArrayList<>();
        // getActivity() is non-null in onCreate because the fragment is already attached.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        loadRssFeed();
        // mHandler is set after the fetch starts. That works because onPostExecute and
        // onCreateView, which both use it, run on the main thread only after onCreate returns.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_two, container, false);
        editorialList = (ListView) rootView.findViewById(R.id.hindu_feed_list);
        loadingText = (TextView) rootView.findViewById(R.id.loading_text);
        // This text is the step-1 frame. With animationStep 1, the first run shows the step-2
        // frame, then the step-0 frame, then step 1 again.
        loadingText.setText("Please wait .    \nPreparing your newspaper");
        animationStep = 1;
        // A view made again after the feed loaded, as by the pager, takes the existing adapter.
        if (mRssfeedAdapter == null) {
            // Starts the dot animation at once; it runs until the first feed result arrives or the
            // view is destroyed.
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                // position indexes mFeedModelList, the list handed to the adapter, so a row and
                // its item match.
                String link = mFeedModelList.get(position).getLink();
                intent.putExtra("showBookmarkIcon", true);
                // String.replace changes every occurrence and leaves links without that text as
                // they are.
                link = link.replace("ReleseDetail", "ReleaseShare");
                intent.putExtra("title", mFeedModelList.get(position).getTitle());
                intent.putExtra("url_name", link);
                intent.putExtra("description", mFeedModelList.get(position).getDescription());
                intent.putExtra("thumbnail", mFeedModelList.get(position).getThumbnail());
                intent.putExtra("pubDate", mFeedModelList.get(position).getPubDate());
                intent.putExtra("category", "Press Information Bureau");
                // The analytics event carries the fixed category and the item title.
                Bundle bundle = new Bundle();
                bundle.putString("category", "Press Information Bureau");
                bundle.putString("Title", mFeedModelList.get(position).getTitle());
                firebaseAnalytics.logEvent("news_item_clicked", bundle);
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    private TextView loadingText;

    // Step of the dot animation in the loading text
    private int animationStep;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation updates this view's loading text, so it stops with the view.
        mHandler.removeCallbacks(loadViewer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter is null when no feed result ever arrived.
        if (mRssfeedAdapter != null) {
            mRssfeedAdapter.cancelAllTask();
        }
        Log.i("taskdev", "cancel all task ");

        for (int i = 0; i < mFetchFeedTaskList.size(); i++) {
            // cancel(true) may interrupt a running fetch. A cancelled task gets no onPostExecute,
            // and the isCancelled checks end parsing early.
            mFetchFeedTaskList.get(i).cancel(true);
        }
    }

    private void loadRssFeed() {
        // Null on the first call from onCreate; clearing keeps the adapter bound to the same list
        // object.
        if (mFeedModelList != null) {
            mFeedModelList.clear();
        }
        counter = 0;
        FetchFeedTask mTask = new FetchFeedTask();
        mFetchFeedTaskList.add(mTask);
        mTask.execute("http://pib.nic.in/RssMain.aspx?ModId=6&Lang=1&Regid=1");
    }

    Handler mHandler;
    int counter = 0;

    private class FetchFeedTask extends AsyncTask<String, Void, List<RssItem>> {
        private String urlLink;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<RssItem> doInBackground(String... params) {
            urlLink = params[0];
            counter++;
            if (isCancelled()) {
                return null;
            }
            try {
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;
                URL mUrl = new URL(urlLink);
                URLConnection mUrlConnection = mUrl.openConnection();
                InputStream mInputStream = mUrlConnection.getInputStream();
                // Connection and read failures surface as IOException and malformed XML as
                // XmlPullParserException; both are logged and give a null result.
                return parseFeed(mInputStream);
            } catch (IOException e) {
                Log.e("feeddev", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("feeddev", "Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> feedModelList) {
            if (isCancelled()) {
                return;
            }
            // Null comes from a failure or a cancellation and leaves the list and the loading text
            // unchanged.
            if (feedModelList == null) {
                return;
            }
            // The first result list is adopted as the shared list; later results are appended to
            // it.
            if (mFeedModelList == null) {
                mFeedModelList = feedModelList;
            } else {
                mFeedModelList.addAll(feedModelList);
            }

            // Only the first result stops the animation, hides the loading text and builds the
            // adapter.
            if (mRssfeedAdapter == null) {
                mHandler.removeCallbacks(loadViewer);
                loadingText.setVisibility(View.GONE);
                mRssfeedAdapter = new RssFeedAdapter(getActivity(),
                        -1, mFeedModelList);
                editorialList.setAdapter(mRssfeedAdapter);
            }
            mRssfeedAdapter.notifyDataSetChanged();
        }

        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {
            if (isCancelled()) {
                return null;
            }
            List<RssItem> mRssItemList = new ArrayList<>();
            Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            String title = null;
            String link = null;
            boolean isItem = false;
            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                // With namespaces off, a prefixed tag's name keeps its prefix, so it never equals
                // "title", "link" or "item".
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);
                // Moves to the root element; the loop's first next() steps past it.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if (isCancelled()) {
                        return null;
                    }
                    int eventType = xmlPullParser.getEventType();
                    // getName() is null for text events, so text outside the one-ahead read below
                    // is skipped.
                    String name = xmlPullParser.getName();
                    if (name == null)
                        continue;
                    if (eventType == XmlPullParser.END_TAG) {
                        // Leaving an item clears the flag, so later links count as channel data.
                        if (name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    }
                    if (eventType == XmlPullParser.START_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            continue;
                        }
                    }
                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    String result = "";
                    // Reads one event ahead and takes the element's text if it has any, else an
                    // empty string; only title and link keep it.
                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                        result = xmlPullParser.getText();
                    }
                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    }
                    // A link outside an item marks the channel. For a channel whose title A comes
                    // before its link B, mFeedTitle becomes A, and the pair is cleared before any
                    // item is read.
                    if (link != null && !isItem) {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = null;
                        Log.i("appdev", "Channel Title" + mFeedTitle);
                        title = null;
                        link = null;
                    }
                    // Waits until both halves of a pair are seen, in either order.
                    if (title == null || link == null) {
                        continue;
                    } else {
                        if (isItem) {
                            // Example: an item with title T followed by link L adds an entry with
                            // T, L and the channel title. The flag also clears, so another title
                            // and link later in the same item would be read as channel data.
                            RssItem item = new RssItem(title, link, null, null, mFeedTitle);
                            Log.i("feeddev", "Item Link" + link);
                            mRssItemList.add(item);
                        }
                        title = null;
                        link = null;
                        isItem = false;
                    }
                }
                return mRssItemList;
            } finally {
                // Closes the stream on every exit, including the cancelled returns inside the
                // loop.
                inputStream.close();
            }
        }
    }


    /**
     * The dot cycles through three positions every 500 ms (1→2→0→1). It keeps running until
     * onPostExecute or onDestroyView removes it.
     */
    Runnable loadViewer = new Runnable() {
        @Override
        public void run() {
            if (animationStep == 1) {
                loadingText.setText("Please wait   .  \nPreparing your newspaper");
                animationStep = 2;
            } else if (animationStep == 2) {
                animationStep = 0;
                loadingText.setText("Please wait     .\nPreparing your newspaper");
            } else {
                animationStep = 1;
                loadingText.setText("Please wait .    \nPreparing your newspaper");
            }
            // Removing pending copies first keeps at most one queued run, even if onCreateView
            // posts the runnable again.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 500);
        }
    };
}
