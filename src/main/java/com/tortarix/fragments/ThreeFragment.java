/*
 * Shows one list of recent articles merged from six RSS feeds, with an animated loading message
 * until the first feed arrives. Creating the fragment starts one background task per feed URL.
 * Each task downloads and pull-parses its feed, and it stops reading at the first entry dated
 * outside today and the three days before. Back on the main thread, each task appends its items to
 * one shared list and sorts that list newest first. The first task to deliver hides the loading
 * text and attaches an adapter over that same list, so later feeds need only a refresh; tapping a
 * row opens the article in a web view activity and logs an analytics event, and detaching cancels
 * every task.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThreeFragment extends Fragment {

    /**
     * Merged items from all feeds; it becomes the adapter's backing list, so a clicked row's
     * position indexes straight into it. It stays null until the first feed succeeds.
     */
    private List<RssItem> mFeedModelList;
    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;
    /**
     * Every fetch task started, kept so onDetach can cancel each one.
     */
    List<FetchFeedTask> mFetchFeedTaskList;
    private ListView editorialList;
    RssFeedAdapter mRssfeedAdapter;
    private int counter = 0;
    private TextView loadingText;
    /**
     * Which dot position loadViewer shows next; it cycles through 1, 2 and 0.
     */
    private int loadingStep;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Three-letter day prefixes indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1 and
     * Saturday is 7; parseFeed matches them against the start of a pubDate that begins with its
     * weekday.
     */
    private String days[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Moves the dot every 500 ms: step 1 shows the middle dot and goes to 2, step 2 shows the
     * right dot and goes to 0, and step 0 shows the left dot and goes to 1, so the three states
     * repeat.
     */
    Runnable loadViewer = new Runnable() {
        @Override
        public void run() {

            if (loadingStep == 1) {
                loadingText.setText("Please wait   .  \nPreparing your newspaper");
                loadingStep = 2;
            } else if (loadingStep == 2) {
                loadingStep = 0;
                loadingText.setText("Please wait     .\nPreparing your newspaper");
            } else {
                loadingStep = 1;
                loadingText.setText("Please wait .    \nPreparing your newspaper");
            }

            // Removing first keeps at most one pending copy of this runnable, even if it was also
            // posted from elsewhere.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 500);
        }
    };
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The list must exist before loadRssFeed adds tasks to it.
        mFetchFeedTaskList = new ArrayList<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Fetching starts before the view exists; results arrive later on the main thread and use
        // the list view, loading text and handler set in onCreateView.
        loadRssFeed();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        editorialList = view.findViewById(R.id.hindu_feed_list);
        loadingText = view.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nPreparing your newspaper");
        loadingStep = 1;
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long 	d) {
                Intent articleIntent = new Intent();
                articleIntent.setClass(getActivity(), WebViewActivity.class);
                articleIntent.putExtra("showBookmarkIcon", true);
                // The adapter shares mFeedModelList, so the row position is the same index here;
                // the item's fields travel as extras to the web view activity.
                articleIntent.putExtra("url_name", mFeedModelList.get(position).getLink());
                articleIntent.putExtra("title", mFeedModelList.get(position).getTitle());
                articleIntent.putExtra("description", mFeedModelList.get(position).getDescription());
                articleIntent.putExtra("thumbnail", mFeedModelList.get(position).getThumbnail());
                articleIntent.putExtra("pubDate", mFeedModelList.get(position).getPubDate());
                articleIntent.putExtra("category", mFeedModelList.get(position).getCategory());
                // The item's category and title go with the click event as its parameters.
                Bundle eventParameters = new Bundle();
                eventParameters.putString("category",  mFeedModelList.get(position).getCategory());
                eventParameters.putString("Title",  mFeedModelList.get(position).getTitle());
                firebaseAnalytics.logEvent("news_item_clicked",eventParameters);
                getActivity().startActivity(articleIntent);
            }
        });
        // Main-thread handler, used both to animate the loading text and to stop that animation
        // once data arrives.
        mHandler = new Handler();
        // A view made again after the first feed, as by the pager, takes the existing adapter.
        if (mRssfeedAdapter == null) {
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets the adapter stop its own pending work as well as the feed tasks below.
        if (mRssfeedAdapter != null)
            mRssfeedAdapter.cancelAllTask();
        Log.i("asmith", "cancel all task ");
        for (int i = 0; i < mFetchFeedTaskList.size(); i++) {
            // cancel(true) may interrupt the download; doInBackground and parseFeed also poll
            // isCancelled, and AsyncTask skips onPostExecute for a cancelled task.
            mFetchFeedTaskList.get(i).cancel(true);
        }
    }

    private void loadRssFeed() {

        // Clearing rather than replacing keeps any adapter that already holds this list in step
        // with it.
        if (mFeedModelList != null)
            mFeedModelList.clear();
        counter = 0;
        FetchFeedTask fetchFeedTask1 = new FetchFeedTask();
        FetchFeedTask fetchFeedTask2 = new FetchFeedTask();
        FetchFeedTask fetchFeedTask3 = new FetchFeedTask();
        FetchFeedTask fetchFeedTask4 = new FetchFeedTask();
        FetchFeedTask fetchFeedTask5 = new FetchFeedTask();
        FetchFeedTask fetchFeedTask6 = new FetchFeedTask();
        mFetchFeedTaskList.add(fetchFeedTask1);
        mFetchFeedTaskList.add(fetchFeedTask2);
        mFetchFeedTaskList.add(fetchFeedTask3);
        mFetchFeedTaskList.add(fetchFeedTask4);
        mFetchFeedTaskList.add(fetchFeedTask5);
        mFetchFeedTaskList.add(fetchFeedTask6);
        // execute() uses AsyncTask's default serial executor, so the feeds are read one after
        // another and merge in the order they finish.
        fetchFeedTask1.execute("https://indianexpress.com/section/opinion/editorials/feed/");
        fetchFeedTask2.execute("https://indianexpress.com/section/world/feed/");
        fetchFeedTask3.execute("https://indianexpress.com/section/lifestyle/health/feed/");
        fetchFeedTask4.execute("https://indianexpress.com/section/opinion/feed/");
        fetchFeedTask5.execute("https://indianexpress.com/section/technology/feed/");
        fetchFeedTask6.execute("https://indianexpress.com/section/opinion/columns/feed/");

    }
    //----------------------------------------------AsyncTask---------------------------------------------------------

    private class FetchFeedTask extends AsyncTask<String, Void, List<RssItem>> {

        private String urlLink;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected List<RssItem> doInBackground(String... strings) {
            // A task cancelled before it started reads nothing.
            if (this.isCancelled())
                return null;
            urlLink = strings[0];
            counter++;
            try {
                if (!(urlLink.startsWith("http://") || urlLink.startsWith("https://"))) {
                    urlLink = "http://" + urlLink;
                }

                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();
                // parseFeed closes the stream in its finally block, whether it returns, breaks
                // early or throws.
                return parseFeed(inputStream);

            } catch (IOException e) {
                // Network and parse errors are logged and give null, which onPostExecute ignores,
                // so one failing feed leaves the others shown.
                Log.e("jdoe", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("jdoe", "Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> items) {
            if (this.isCancelled())
                return;
            if (items == null)
                return;
            // The first list to arrive becomes the shared list itself; later ones are appended to
            // it.
            if (mFeedModelList == null)
                mFeedModelList = items;

            else
                mFeedModelList.addAll(items);
            // The whole merged list is sorted again after each append.
            Collections.sort(mFeedModelList, new Comparator<RssItem>() {
                @Override
                public int compare(RssItem lhs, RssItem rhs) {
                    // If only lhs is null, Boolean.compare(true, false) is 1, placing it after
                    // rhs; if both are null they compare equal.
                    if (lhs.getDate() == null || rhs.getDate() == null) {
                        // An item whose date does not parse goes last.
                        return Boolean.compare(lhs.getDate() == null, rhs.getDate() == null);
                    }
                    // The arguments are reversed for descending order, so an item dated later
                    // compares as smaller and comes first.
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
            // Only the first delivery builds the adapter and stops the loading animation; the
            // adapter keeps a reference to mFeedModelList, so later appends show after
            // notifyDataSetChanged.
            if (mRssfeedAdapter == null) {
                mHandler.removeCallbacks(loadViewer);
                loadingText.setVisibility(View.GONE);
                mRssfeedAdapter = new RssFeedAdapter(getActivity(), -1, mFeedModelList);
                editorialList.setAdapter(mRssfeedAdapter);
            }
            mRssfeedAdapter.notifyDataSetChanged();
        }

        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException, IOException {
            if (this.isCancelled())
                return null;
            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            String thumbnail = null;
            // Read once per parse; Sunday is 1 and Saturday is 7, and the date window below builds
            // on this value.
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // True while inside an item element; fields read outside one describe the channel.
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();

            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // With namespaces off, a prefixed tag keeps its full name, such as
                // media:thumbnail, which the comparisons below rely on.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                // Moves to the root element before the loop starts.
                parser.nextTag();

                while (parser.next() != XmlPullParser.END_DOCUMENT) {

                    if (isCancelled())
                        return null;
                    int eventType = parser.getEventType();

                    // Text and other nameless events are skipped here.
                    String name = parser.getName();
                    if (name == null)
                        continue;

                    // End tags carry no value; closing an item only clears isItem.
                    if (eventType == XmlPullParser.END_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    }

                    if (eventType == XmlPullParser.START_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            // A date read before this item, as the channel's own, is not its date.
                            pubDate = null;
                            continue;
                        }
                    }

                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    // Reads one event ahead: text content becomes the value, and a media:thumbnail
                    // with no text gives its first attribute. The loop's own next() then continues
                    // after the consumed event.
                    String result = "";
                    if (parser.next() == XmlPullParser.TEXT) {
                        result = parser.getText();

                    } else {
                        if (name.equalsIgnoreCase("media:thumbnail"))
                            result = parser.getAttributeValue(0);
                    }

                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pubDate = result;
                    } else if (name.equalsIgnoreCase("media:thumbnail")) {
                        thumbnail = result;
                    }


                    // Stop at the first entry not published today or in the three days before, or
                    // whose date is too short to name its day
                    if (pubDate != null &&
                            (pubDate.length() < 3 || (dayOfWeek >= 4 && !pubDate.substring(0, 3).equalsIgnoreCase(days[dayOfWeek - 1]) && !pubDate.substring(0, 3).equalsIgnoreCase(days[dayOfWeek - 2]) && !pubDate.substring(0, 3).equalsIgnoreCase(days[dayOfWeek - 3]) && !pubDate.substring(0, 3).equalsIgnoreCase(days[dayOfWeek - 4])) ||
                                    (pubDate != null && (dayOfWeek == 3 && !pubDate.substring(0, 3).equalsIgnoreCase("Tue") && !pubDate.substring(0, 3).equalsIgnoreCase("Mon") && !pubDate.substring(0, 3).equalsIgnoreCase("Sun") && !pubDate.substring(0, 3).equalsIgnoreCase("Sat"))) ||
                                    (pubDate != null && (dayOfWeek == 2 && !pubDate.substring(0, 3).equalsIgnoreCase("Mon") && !pubDate.substring(0, 3).equalsIgnoreCase("Sun") && !pubDate.substring(0, 3).equalsIgnoreCase("Sat") && !pubDate.substring(0, 3).equalsIgnoreCase("Fri"))) ||
                                    (pubDate != null && (dayOfWeek == 1 && !pubDate.substring(0, 3).equalsIgnoreCase("Thu") && !pubDate.substring(0, 3).equalsIgnoreCase("Sun") && !pubDate.substring(0, 3).equalsIgnoreCase("Sat") && !pubDate.substring(0, 3).equalsIgnoreCase("Fri")))
                            )) {
                        // Example: on a Thursday dayOfWeek is 5, so days[4] down to days[1] allow
                        // Thu, Wed, Tue and Mon, and a date starting Sun stops the parse. Days 1
                        // to 3 are listed by hand because the index would fall below zero and the
                        // window wraps back into the previous week. Leaving the loop returns the
                        // items gathered so far, and later entries are not read.
                        break;
                    }

                    // An entry is complete once all five fields are set. It is kept only inside an
                    // item, and the fields reset either way, so the next entry starts empty; each
                    // item gets the channel title as its last argument.
                    if (title != null && link != null && description != null && pubDate != null && thumbnail != null) {
                        if (isItem) {
                            RssItem item = new RssItem(title, link, null, pubDate, thumbnail, mFeedTitle);
                            Log.i("jdoe", "Item Link" + link);
                            items.add(item);
                        }
                        title = null;
                        link = null;
                        description = null;
                        pubDate = null;
                        thumbnail = null;
                        isItem = false;
                    }
                    // A title, link and description seen outside an item describe the channel;
                    // they are saved so later items carry the channel title.
                    if (title != null && link != null && description != null && !isItem) {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = description;
                        Log.i("bjones", "Channel Title" + mFeedTitle);

                        title = null;
                        link = null;
                        description = null;
                        isItem = false;
                    }


                }
                // Reached at the end of the document or after the date-window break.
                return items;
            } finally {
                inputStream.close();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation updates this view's loading text, so it stops with the view.
        mHandler.removeCallbacks(loadViewer);
    }
}
