/*
 * Shows one merged, newest-first list of opinion articles from four RSS feeds and opens a tapped
 * article in WebViewActivity. onCreate starts four FetchFeedTask instances; each downloads one
 * feed off the main thread and parses it into RssItem objects, stopping at the first item not
 * dated today or in the three days before. Each task's onPostExecute, on the main thread, adds its
 * items to the shared mFeedModelList, re-sorts it by date and then either creates the list adapter
 * or refreshes it. Until the first feed arrives, the loadViewer runnable animates a waiting
 * message through mHandler. onDestroyView stops that animation, and onDetach cancels the fetch
 * tasks and the adapter's tasks.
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

/**
 * The feed list and the adapter live in fields rather than in the view, so a view made again shows
 * them at once.
 */
public class OneFragment extends Fragment {

    /**
     * Items from every feed that has arrived so far, newest first. It stays null until the first
     * task returns a list, and that list then becomes this one; the adapter is built on it and the
     * click handler reads it by position.
     */
    private List<RssItem> mFeedModelList;
    /**
     * These hold the title, link and description of the latest channel header read by either
     * parser. They belong to the fragment, so all four tasks write them, and parseFeed passes
     * mFeedTitle to each item it builds.
     */
    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;
    /**
     * Created in onCreate on the main thread, so the loading animation and its removal both run
     * there.
     */
    Handler mHandler;
    /**
     * Holds the four tasks started by loadRssFeed so that onDetach can cancel each of them.
     */
    List<FetchFeedTask> mFetchFeedTaskList;
    private TextView loadingText;
    /**
     * The dot position loadViewer shows next: 1, then 2, then 0, then back to 1.
     */
    private int loadingStep;
    /**
     * Stays null until the first feed arrives; onCreateView and onPostExecute both test it to tell
     * whether the list is ready.
     */
    RssFeedAdapter mRssfeedAdapter;


    private ListView editorialList;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from SUNDAY as 1 to
     * SATURDAY as 7. For a Thursday, 5, days[4] is "Thu".
     */
    private String days[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before loadRssFeed adds the tasks to it.
        mFetchFeedTaskList = new ArrayList<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Loading starts here rather than in onCreateView, so the feeds load once for the fragment
        // even when its view is made again.
        loadRssFeed();
        // The tasks are already running, but the main thread is busy in onCreate. Their
        // onPostExecute, which uses this handler, can only be delivered after onCreate returns, so
        // the handler is set by then.
        mHandler =new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);
        editorialList=(ListView)rootView.findViewById(R.id.hindu_feed_list);
        loadingText = (TextView)rootView.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nPreparing your newspaper");
        // The dot starts in its left place, which matches step 1; loadViewer moves it to the
        // middle on its first run.
        loadingStep = 1;
        // The dots move every 500 ms until the first feed is shown and onPostExecute removes the
        // callback. A view made again after that, as by the pager, takes the existing adapter.
        if (mRssfeedAdapter == null) {
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }
        // The tapped row's position is used as an index into mFeedModelList, the list the adapter
        // was built on.
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent webViewIntent = new Intent();
                webViewIntent.setClass(getActivity(), WebViewActivity.class);
                webViewIntent.putExtra("showBookmarkIcon", true);
                webViewIntent.putExtra("url_name", mFeedModelList.get(position).getLink());
                webViewIntent.putExtra("title", mFeedModelList.get(position).getTitle());
                webViewIntent.putExtra("description", mFeedModelList.get(position).getDescription());
                webViewIntent.putExtra("thumbnail", mFeedModelList.get(position).getThumbnail());
                webViewIntent.putExtra("pubDate", mFeedModelList.get(position).getPubDate());
                webViewIntent.putExtra("category", mFeedModelList.get(position).getCategory());
                Bundle params = new Bundle();
                params.putString("category",mFeedModelList.get(position).getCategory());
                params.putString("Title",mFeedModelList.get(position).getTitle());
                // The tap is logged with the item's category and title before the article opens.
                firebaseAnalytics.logEvent("news_item_clicked",params);
                getActivity().startActivity(webViewIntent);
            }
        });

        return rootView;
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
        // The adapter exists only once a feed has been shown, so a fragment detached earlier has
        // no adapter tasks to cancel.
        if(mRssfeedAdapter!=null)
                mRssfeedAdapter.cancelAllTask();
        Log.i("kdoe","cancel all task ");
        // cancel(true) may interrupt a task that is still downloading. A task that is still
        // parsing returns null at its next isCancelled check. AsyncTask calls onCancelled instead
        // of onPostExecute for a cancelled task, so the list is no longer changed.
        for(int index = 0;index < mFetchFeedTaskList.size();index++){
            mFetchFeedTaskList.get(index).cancel(true);
        }

    }

    private void loadRssFeed() {
        // One task per feed lets each feed be downloaded and parsed on its own and show up as soon
        // as its task finishes.
        FetchFeedTask mFetchFeedTask1 =new FetchFeedTask();
        FetchFeedTask mFetchFeedTask2 =new FetchFeedTask();

        FetchFeedTask mFetchFeedTask3 =new FetchFeedTask();
        FetchFeedTask mFetchFeedTask4 =new FetchFeedTask();

        mFetchFeedTaskList.add(mFetchFeedTask1);
        mFetchFeedTaskList.add(mFetchFeedTask2);
        mFetchFeedTaskList.add(mFetchFeedTask3);
        mFetchFeedTaskList.add(mFetchFeedTask4);

        // execute queues each task on AsyncTask's default executor, which runs them one after
        // another on a background thread. Results therefore come in this order, and the first one
        // that returns a list ends the waiting message.
        mFetchFeedTask1.execute("https://www.thehindu.com/opinion/lead/?service=rss");

        mFetchFeedTask2.execute("https://www.thehindu.com/opinion/op-ed/?service=rss");

        mFetchFeedTask3.execute("https://indianexpress.com/section/opinion/editorials/feed/");

        mFetchFeedTask4.execute("https://indianexpress.com/section/opinion/columns/feed/");
    }

    Runnable loadViewer = new Runnable() {
        @Override
        public void run() {
            // Each run moves the dot one place to the right, wraps from the right end back to the
            // left, and schedules the next run.
            if(loadingStep ==1){
                loadingText.setText("Please wait   .  \nPreparing your newspaper");
                loadingStep = 2;
            }else if(loadingStep == 2){
                loadingStep =0;
                loadingText.setText("Please wait     .\nPreparing your newspaper");
            }
            else{
                loadingStep =1;
                loadingText.setText("Please wait .    \nPreparing your newspaper");
            }
            // Removing any pending copy first keeps only one run queued, so posting loadViewer
            // again never makes the dots move faster.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this,500);
        }
    };
    /**
     * Downloads and parses one feed in doInBackground, then merges the items into the fragment's
     * list in onPostExecute. Each instance runs once, for a single URL.
     */
    private class FetchFeedTask extends AsyncTask<String, Void, List<RssItem>> {

        private String urlLink;
        /**
         * Set in doInBackground when the URL holds the marker it checks. The last two addresses in
         * loadRssFeed contain it, and for them parseFeed leaves each item's description null.
         */
        boolean isIndianExpress;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<RssItem> doInBackground(String... strings) {
            urlLink = strings[0];
            // A task cancelled before it starts does no network work.
            if(isCancelled()) {
                return null;
            }
            try {
                // A URL without a scheme is read as plain http. The four addresses here already
                // start with https and pass through unchanged.
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;
                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();
                // This marker appears in none of the four addresses that loadRssFeed, the only
                // place tasks are made, passes in. Every task therefore goes to parseFeed.
                if(urlLink.contains("livemint.com")) {
                    return parseFeedLive(inputStream);
                }else{
                    if(urlLink.contains("indianexpress")){
                        isIndianExpress = true;
                    }
                    return parseFeed(inputStream);
                }
            } catch (IOException e) {
                Log.e("jdoe", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("jdoe", "Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> rssFeedModels) {
            // A cancelled task or a failed feed leaves the list and the adapter untouched.
            if(isCancelled()){
                return;
            }
            if(rssFeedModels == null)
                return;

            // The first list returned is kept as the shared list itself, so later feeds are
            // appended to that same object.
            if(mFeedModelList == null) {
                mFeedModelList = rssFeedModels;
            }
            else
                mFeedModelList.addAll(rssFeedModels);
            // The list is sorted again after every merge so it stays newest first across feeds.
            // Comparing o2 against o1 puts later dates first. When only o1 has no date,
            // Boolean.compare(true, false) gives 1 and o1 sorts after o2; two undated items
            // compare equal.
            Collections.sort(mFeedModelList, new Comparator<RssItem>() {
                public int compare(RssItem o1, RssItem o2) {
                    if (o1.getDate() == null || o2.getDate() == null) {
                        // An item whose date does not parse goes last.
                        return Boolean.compare(o1.getDate() == null, o2.getDate() == null);
                    }
                    return o2.getDate().compareTo(o1.getDate());
                }});

            // Only the first feed to arrive takes this path: it stops the dots, hides the message
            // and puts the list on screen. Later feeds skip straight to the refresh below.
            if(mRssfeedAdapter == null) {
                mHandler.removeCallbacks(loadViewer);
                loadingText.setVisibility(View.GONE);
                // The adapter is handed mFeedModelList itself, the object that later feeds add to
                // and sort again.
                mRssfeedAdapter = new RssFeedAdapter(getActivity(), -1, mFeedModelList);
                editorialList.setAdapter(mRssfeedAdapter);
            }
            // The list redraws after the merge and sort, on the first pass too.
            mRssfeedAdapter.notifyDataSetChanged();


        }

        /**
         * Parses a feed whose items carry a thumbnail element and tags each item with a fixed
         * source label. It returns the items read before the end of the document or before the
         * first item outside the date window, or null when cancelled. The stream is closed on
         * every path once the try block is entered.
         */
        private List<RssItem> parseFeedLive(InputStream inputStream) throws XmlPullParserException,
                IOException {
            if(isCancelled()){
                Log.i("kdoe","is cancelled  parseFeedLive "+urlLink);
                return null;
            }
            Log.i("kdoe","parseFeedLive "+urlLink);
            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            String thumbnail = null;
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            // day runs from 1 for Sunday to 7 for Saturday and decides which weekday names the
            // date check below accepts. These are today and the three days before: on a Thursday,
            // Thu, Wed, Tue and Mon, and on Sunday to Tuesday the set wraps back through the end
            // of the week.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                // With namespace processing off, getName reports a prefixed tag by its full name,
                // prefix included.
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // Moves to the root element's start tag, past the XML declaration and any
                // whitespace, so the loop begins inside the document.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if(isCancelled()){
                        Log.i("kdoe","is cancelled  parseFeedLive "+urlLink);
                        return null;
                    }
                    Log.i("kdoe","parseFeedLive "+urlLink);
                    int eventType = xmlPullParser.getEventType();

                    // Text and other nameless events are skipped here; the text the parser needs
                    // is read right after its start tag below.
                    String name = xmlPullParser.getName();
                    if(name == null)
                        continue;

                    // Only the end of an item matters. End tags of fields are passed over, as is
                    // the end tag left after a field's text is read below.
                    if(eventType == XmlPullParser.END_TAG) {
                        if(name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    }

                    if (eventType == XmlPullParser.START_TAG) {
                        if(name.equalsIgnoreCase("item")) {
                            isItem = true;
                            // A date read before this item, as the channel's own, is not its date.
                            pubDate = null;
                            continue;
                        }
                    }

                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    // Only a start tag other than item reaches this point. One more event is read:
                    // if it is text, that is the element's value, and otherwise the value is the
                    // empty string. An empty field is still not null, so it counts as present in
                    // the checks below.
                    String result = "";
                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                        result = xmlPullParser.getText();
                    }

                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        if (result.indexOf('>') >= 0) {
                            // This keeps from the first '>' up to, but not including, the last
                            // character. For example, "<img src=a>Hi." gives ">Hi". Text without
                            // a '>' is kept whole.
                            description = result.substring(result.indexOf('>'), result.length() - 1);
                        } else {
                            description = result;
                        }
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pubDate = result;
                    }
                    else if(name.equalsIgnoreCase("thumbnail")){
                        thumbnail = result;
                    }

                    // Stop once an item older than the last four days, or one whose date is too
                    // short to name its day, is reached
                    if (pubDate != null && pubDate.length() < 3 || (pubDate != null &&day >= Calendar.WEDNESDAY &&   !pubDate.substring(0,3).equalsIgnoreCase(days[day-1]) && !pubDate.substring(0,3).equalsIgnoreCase(days[day-2])&&
                            !pubDate.substring(0,3).equalsIgnoreCase(days[day-3])&&!pubDate.substring(0,3).equalsIgnoreCase(days[day-4])) ||
                            (pubDate!=null&&day == Calendar.TUESDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Tue")&&!pubDate.substring(0,3).equalsIgnoreCase("Mon")&&
                            !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat"))||
                            (pubDate!=null&&day == Calendar.MONDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Mon")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Fri")) ||
                            (pubDate!=null&&day == Calendar.SUNDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Thu")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Fri"))){
                        // Returning here ends parsing for the whole feed, so items further down
                        // are never read, whatever their dates. The window is judged by the
                        // three-letter weekday at the front of pubDate alone, not by the full
                        // date.
                        return items;
                    }

                    // An item is complete once all five fields have been seen since the last
                    // reset. It is kept only while inside an item element. The fields are cleared
                    // either way, and isItem is reset, so fields read later in the same item can't
                    // form a second kept item.
                    if (title != null && link != null && description != null&&pubDate!=null && thumbnail != null) {
                        if(isItem ) {
                            RssItem item = new RssItem(title, link, description, pubDate,thumbnail,"Opinion - Livemint");
                            Log.i("jdoe", "Item Link" + link);
                            items.add(item);
                        }
                        title = null;
                        link = null;
                        description = null;
                        pubDate = null;
                        thumbnail = null;
                        isItem = false;
                        continue;
                    }
                    // Title, link and description seen outside any item are taken as the channel's
                    // own. They are stored on the fragment and cleared, so the first item starts
                    // without them.
                    if(title != null && link != null && description != null && !isItem) {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = description;
                        Log.i("sam", "Channel Title"+mFeedTitle);
                        title = null;
                        link = null;
                        description = null;
                        continue;
                    }
                }

                // The end of the document was reached, and every complete item read in the window
                // is returned.
                return items;
            } finally {
                // The stream is closed on every path through the try block, including an early
                // return and a parse error.
                inputStream.close();
            }
        }

        /**
         * Walks the feed the same way as parseFeedLive, but no thumbnail is needed, the
         * description is kept whole, and each item takes the current mFeedTitle as its last
         * argument.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {
            if(isCancelled()){
                Log.i("kdoe","is cancelled parseFeed "+urlLink);
                return null;
            }
            Log.i("kdoe","parseFeed "+urlLink);
            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            // day picks the same four accepted weekday names as in parseFeedLive.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if(isCancelled()){
                        Log.i("kdoe","is cancelled parseFeed "+urlLink);
                        return null;
                    }
                    Log.i("kdoe","parseFeed "+urlLink);
                    int eventType = xmlPullParser.getEventType();

                    String name = xmlPullParser.getName();
                    if(name == null)
                        continue;

                    if(eventType == XmlPullParser.END_TAG) {
                        if(name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    }

                    if (eventType == XmlPullParser.START_TAG) {
                        if(name.equalsIgnoreCase("item")) {
                            isItem = true;
                            // A date read before this item, as the channel's own, is not its date.
                            pubDate = null;
                            continue;
                        }
                    }

                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    String result = "";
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


                    // Stop once an item older than the last four days, or one whose date is too
                    // short to name its day, is reached
                    if (pubDate != null && pubDate.length() < 3 || (pubDate != null &&day >= Calendar.WEDNESDAY &&   !pubDate.substring(0,3).equalsIgnoreCase(days[day-1]) && !pubDate.substring(0,3).equalsIgnoreCase(days[day-2])&&
                            !pubDate.substring(0,3).equalsIgnoreCase(days[day-3])&&!pubDate.substring(0,3).equalsIgnoreCase(days[day-4])) ||
                            (pubDate!=null&&day == Calendar.TUESDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Tue")&&!pubDate.substring(0,3).equalsIgnoreCase("Mon")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat"))||
                            (pubDate!=null&&day == Calendar.MONDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Mon")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Fri")) ||
                            (pubDate!=null&&day == Calendar.SUNDAY&&!pubDate.substring(0,3).equalsIgnoreCase("Thu")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Sun")&&!pubDate.substring(0,3).equalsIgnoreCase("Sat")&&
                                    !pubDate.substring(0,3).equalsIgnoreCase("Fri"))){
                        // As in parseFeedLive, this gives up on the rest of the feed and returns
                        // only the items read so far.
                        return items;
                    }

                    // A complete item needs all four fields. It is kept only inside an item
                    // element, and the fields are cleared either way.
                    if (title != null && link != null && description != null&&pubDate!=null) {
                        if(isItem ) {
                            RssItem item;
                            // For URLs holding the marker checked in doInBackground, the
                            // description is dropped and null is passed in its place. mFeedTitle
                            // is the channel title this walk stored when it passed the header, if
                            // it found one; otherwise it is whatever an earlier feed left in the
                            // field.
                            if(isIndianExpress)
                                item = new RssItem(title, link, null, pubDate,mFeedTitle);
                            else
                                 item = new RssItem(title, link, description, pubDate,mFeedTitle);
                            Log.i("jdoe", "Item Link" + link);
                            items.add(item);
                        }
                        title = null;
                        link = null;
                        description = null;
                        pubDate = null;
                        isItem = false;
                        continue;
                    }
                    // The channel header is captured as in parseFeedLive, and the title stored
                    // here becomes the label on this feed's later items.
                    if(title != null && link != null && description != null && !isItem) {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = description;
                        Log.i("sam", "Channel Title"+mFeedTitle);
                        title = null;
                        link = null;
                        description = null;
                        continue;
                    }
                }

                // The end of the document was reached, and every complete item read in the window
                // is returned.
                return items;
            } finally {
                inputStream.close();
            }
      }

    }

}
