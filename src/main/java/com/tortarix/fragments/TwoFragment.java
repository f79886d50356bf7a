/*
 * Fetches seven RSS feeds in the background, merges their items into one list sorted newest first,
 * and shows them in a ListView; tapping a row opens WebViewActivity with that item's fields and
 * logs an analytics event. onCreate starts every fetch before any view exists, while onCreateView
 * shows a dotted loading text animated by a self-reposting Runnable. The first feed to return a
 * non-null list stops the animation and builds the adapter, and each later feed is appended to the
 * same list before the adapter is notified. onDetach cancels every fetch task and the adapter's
 * own tasks.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TwoFragment extends Fragment {

    private ListView editorialList;

    /**
     * The shared list the adapter is built from. It is null until a feed returns, and then every
     * task's items are added to it on the UI thread.
     */
    private List<RssItem> mFeedModelList;

    private FirebaseAnalytics firebaseAnalytics;

    RssFeedAdapter mRssfeedAdapter;


    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;

    /**
     * Animation frame counter: 1, 2 and 0 each choose where the dot sits, and each run of
     * loadViewer moves to the next.
     */
    private int loadingState;
    Handler mHandler;
    private TextView loadingText;

    /**
     * One frame of the loading animation, run on mHandler. From state 1 it draws the middle dot
     * and sets 2, from 2 the last dot and sets 0, and otherwise the first dot and sets 1, so the
     * dot walks left to right and repeats.
     */
    Runnable loadViewer = new Runnable() {

        @Override
        public void run() {

            if (loadingState == 1) {
                loadingText.setText("Please wait   .  \nPreparing your newspaper");
                loadingState = 2;
            } else if (loadingState == 2) {
                loadingState = 0;
                loadingText.setText("Please wait     .\nPreparing your newspaper");
            } else {
                loadingState = 1;
                loadingText.setText("Please wait .    \nPreparing your newspaper");

            }
            // Clearing pending posts first keeps at most one queued run, so posting loadViewer
            // again does not make the dots move twice as fast.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Holds every FetchFeedTask started, so onDetach can cancel them. Nothing removes entries from
     * it.
     */
    List<FetchFeedTask> mFetchFeedTaskList;

    public TwoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFetchFeedTaskList = new ArrayList<>();
        // getActivity() is used here, so the fragment must already be attached when onCreate runs.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mHandler = new Handler();
        // Fetching starts here rather than in onCreateView, so a view rebuilt by the pager does
        // not fetch the feeds again.
        loadRssFeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        editorialList = (ListView) view.findViewById(R.id.hindu_feed_list);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nPreparing your newspaper");
        loadingState = 1;
        // A view made again after the first feed, as by the pager, takes the existing adapter.
        if (mRssfeedAdapter == null) {
            // No adapter means no feed has arrived yet. The Runnable is posted with no delay and
            // then keeps rescheduling itself every 500 ms.
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }

        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("showBookmarkIcon", true);
                // The row position indexes mFeedModelList directly, so the adapter's rows must
                // follow that list's order.
                intent.putExtra("url_name", mFeedModelList.get(position).getLink());
                intent.putExtra("title", mFeedModelList.get(position).getTitle());
                intent.putExtra("description", mFeedModelList.get(position).getDescription());
                intent.putExtra("thumbnail", mFeedModelList.get(position).getThumbnail());
                intent.putExtra("pubDate", mFeedModelList.get(position).getPubDate());
                intent.putExtra("category", mFeedModelList.get(position).getCategory());

                Bundle bundle = new Bundle();
                bundle.putString("category", mFeedModelList.get(position).getCategory());
                bundle.putString("Title", mFeedModelList.get(position).getTitle());
                firebaseAnalytics.logEvent("news_item_clicked", bundle);

                getActivity().startActivity(intent);
            }
        });
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation updates this view's loading text, so it stops with the view.
        mHandler.removeCallbacks(loadViewer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mRssfeedAdapter != null) {
            mRssfeedAdapter.cancelAllTask();
        }
        Log.i("jmdoe", "cancel all task ");
        // cancel(true) also interrupts the worker thread. doInBackground and parseFeed check
        // isCancelled() and return null, and onPostExecute ignores a cancelled task.
        for (int i = 0; i < mFetchFeedTaskList.size(); i++) {
            mFetchFeedTaskList.get(i).cancel(true);
        }
    }

    private void loadRssFeed() {
        // Tasks append to this list instead of replacing it, so old items are dropped before new
        // fetches begin.
        if (mFeedModelList != null) {
            mFeedModelList.clear();
        }
        FetchFeedTask fetchFeedTask_hindu_editorial = new FetchFeedTask();
        FetchFeedTask fetchFeedTask_hindu_editorial_lead = new FetchFeedTask();
        FetchFeedTask fetchFeedTask_hindu_editorial_Op = new FetchFeedTask();

        FetchFeedTask fetchFeedTask_hindu_world = new FetchFeedTask();
        FetchFeedTask fetchFeedTask_hindu_sci_energy = new FetchFeedTask();
        FetchFeedTask fetchFeedTask_hindu_sci_health = new FetchFeedTask();
        FetchFeedTask fetchFeedTask_hindu_sci_science = new FetchFeedTask();

        mFetchFeedTaskList.add(fetchFeedTask_hindu_editorial);
        mFetchFeedTaskList.add(fetchFeedTask_hindu_editorial_lead);
        mFetchFeedTaskList.add(fetchFeedTask_hindu_editorial_Op);

        mFetchFeedTaskList.add(fetchFeedTask_hindu_world);
        mFetchFeedTaskList.add(fetchFeedTask_hindu_sci_energy);
        mFetchFeedTaskList.add(fetchFeedTask_hindu_sci_health);
        mFetchFeedTaskList.add(fetchFeedTask_hindu_sci_science);


        // AsyncTask.execute runs tasks one after another on its default serial executor, so the
        // feeds arrive in turn and the list grows feed by feed.
        fetchFeedTask_hindu_editorial.execute("https://www.thehindu.com/opinion/?service=rss");
        fetchFeedTask_hindu_editorial_lead.execute("https://www.thehindu.com/opinion/lead/?service=rss");
        fetchFeedTask_hindu_editorial_Op.execute("https://www.thehindu.com/opinion/op-ed/?service=rss");

        fetchFeedTask_hindu_world.execute("https://www.thehindu.com/news/international/?service=rss");
        fetchFeedTask_hindu_sci_energy.execute("https://www.thehindu.com/sci-tech/energy-and-environment/?service=rss");
        fetchFeedTask_hindu_sci_health.execute("https://www.thehindu.com/sci-tech/health/?service=rss");
        fetchFeedTask_hindu_sci_science.execute("https://www.thehindu.com/sci-tech/science/?service=rss");

    }

    /**
     * Downloads and parses one feed URL off the UI thread, then merges the result into the
     * fragment's list on the UI thread.
     */
    private class FetchFeedTask extends AsyncTask<String, Void, List<RssItem>> {
        private String urlLink;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<RssItem> doInBackground(String... params) {

            if (isCancelled()) return null;

            urlLink = params[0];
            try {
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://")) {
                    urlLink = "http://" + urlLink;
                }
                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();
                return parseFeed(inputStream);
            } catch (IOException e) {
                // A network or parse failure is logged and gives null, which onPostExecute skips,
                // so a failing feed only adds nothing.
                Log.e("jdoe", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("jdoe", "Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> items) {
            if (isCancelled()) return;
            if (items == null) return;


            if (mFeedModelList == null) {
                // The first list that arrives becomes the shared list itself. Each later list is
                // added to it.
                mFeedModelList = items;
            } else {
                mFeedModelList.addAll(items);
            }


            // The list is sorted again after every merge, because each feed adds items in its own
            // order. rhs.compareTo(lhs) puts newer dates first: an item dated the 5th comes before
            // one dated the 3rd.
            Collections.sort(mFeedModelList, new Comparator<RssItem>() {
                @Override
                public int compare(RssItem lhs, RssItem rhs) {
                    if (lhs.getDate() == null || rhs.getDate() == null) {
                        // An item whose date does not parse goes last.
                        return Boolean.compare(lhs.getDate() == null, rhs.getDate() == null);
                    }
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });


            // Only the first result builds the adapter, hides the loading text and stops the
            // animation. Later results reach the screen through notifyDataSetChanged below.
            if (mRssfeedAdapter == null) {
                mHandler.removeCallbacks(loadViewer);
                loadingText.setVisibility(View.GONE);
                mRssfeedAdapter = new RssFeedAdapter(getActivity(), -1, mFeedModelList);
                editorialList.setAdapter(mRssfeedAdapter);
            }

            mRssfeedAdapter.notifyDataSetChanged();
        }

        /**
         * Walks the XML events with a state flag. The four item fields may come in any order, and
         * an item is created when the last of them is read inside an <item>. The stream is always
         * closed in the finally block.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {
            if (isCancelled()) return null;

            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();

            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // Moves to the root element, so the loop below starts just inside it.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if (isCancelled()) return null;

                    int eventType = xmlPullParser.getEventType();

                    String name = xmlPullParser.getName();

                    // Text and other nameless events have no name and are skipped here. Element
                    // text is read by the next() call below instead.
                    if (name == null) continue;

                    if (eventType == XmlPullParser.END_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    } else if (eventType == XmlPullParser.START_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            // A date read before this item, as the channel's own, is not its date.
                            pubDate = null;
                            continue;
                        }
                    }

                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    String result = "";
                    // This step reads the element's text. An empty element such as <title/> gives
                    // END_TAG right away and leaves the value as an empty string.
                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                        result = xmlPullParser.getText();
                    }
                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pubDate = result;
                    }

                    // Example: inside an item, title, link and description are read, then pubDate
                    // arrives and the item is created with all four. Everything is then reset, and
                    // isItem stays false until the next <item> tag.
                    if (title != null && link != null && description != null && pubDate != null ) {
                        if (isItem) {
                            RssItem item = new RssItem(title, link, description,
                                    pubDate, mFeedTitle);
                            Log.i("jdoe", "Item Link" + link);
                            items.add(item);
                        }

                        title = null;
                        link = null;
                        description = null;
                        pubDate = null;
                        isItem = false;
                    }

                    // Values outside an <item> describe the channel itself
                    if (title != null && link != null && description != null && !isItem) {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = description;
                        Log.i("alex", "Channel Title" + mFeedTitle);

                        title = null;
                        link = null;
                        description = null;
                    }
                }

                return items;
            } finally {
                // The stream is closed here on every path out of the loop, including a return
                // caused by cancellation and a parse exception.
                inputStream.close();
            }
        }
    }
}
