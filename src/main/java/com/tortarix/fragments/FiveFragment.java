/*
 * Fetches eight RSS feeds from a news site in background tasks, merges their items into one list
 * sorted newest first, shows it in a list view and opens a tapped item in WebViewActivity.
 * onCreate starts every fetch once per fragment instance, while onCreateView may run several
 * times. The views it finds and the shared adapter are used by each task's onPostExecute, which
 * builds the adapter on the first result and refreshes it on later ones. Until then a
 * handler-driven runnable animates a loading text, and onDetach cancels every task started so far.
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

public class FiveFragment extends Fragment {
    private ListView editorialList;
    /**
     * Every task loadRssFeed starts is kept here so onDetach can cancel them; entries are only
     * ever added.
     */
    List<FetchFeedTask> mFetchFeedTaskList;
    /**
     * Created on the main thread in onCreate after the tasks start. onPostExecute posts to the
     * main thread and cannot run before onCreate returns, so it always finds the handler set.
     */
    Handler mHandler;
    /**
     * Null until the first non-null feed result; onCreateView and onPostExecute treat null as
     * "nothing shown yet".
     */
    RssFeedAdapter mRssfeedAdapter;
    /**
     * Channel title parsed most recently by any task; parseFeed passes it as the fifth RssItem
     * argument, so items carry whichever channel title was read last.
     */
    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;
    /**
     * The first non-null result list becomes this list, and later results are appended to it. The
     * adapter and the click handler use the same object, so a row position indexes it directly.
     */
    private List<RssItem> mFeedModelList;
    int counter = 0;
    private TextView loadingText;
    /**
     * Dot position of the loading animation: 1 left, 2 middle, 0 right, matching the text each
     * branch sets.
     */
    private int loadingState;
    private FirebaseAnalytics firebaseAnalytics;




    private String[] days = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    /**
     * Cycles loadingState 1 → 2 → 0 → 1 and moves the dot every 500 ms until onPostExecute or
     * onDestroyView removes the callback.
     */
    Runnable loadViewer = new Runnable() {
        public void run() {

            // Each run shows the position after the current one: state 1 writes the middle-dot
            // text and moves to 2, state 2 writes the right-dot text and moves to 0, and any other
            // value writes the left-dot text and moves to 1.
            if(loadingState == 1){
                loadingText.setText("Please wait   .  \nPreparing your newspaper");
                loadingState = 2;
            }
            else if(loadingState == 2){
                loadingState = 0;
                loadingText.setText("Please wait     .\nPreparing your newspaper");
            }
            else{
                loadingState = 1;
                loadingText.setText("Please wait .    \nPreparing your newspaper");
            }
            // Removing any pending copy first keeps a single chain of posts alive, so posting
            // loadViewer again does not speed up the animation.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this,500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        mFetchFeedTaskList = new ArrayList<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Feeds load once per fragment instance here, not per view, so a recreated view reuses the
        // loaded list instead of fetching again.
        loadRssFeed();

        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        editorialList = (ListView) rootView.findViewById(R.id.hindu_feed_list);
        loadingText = rootView.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nPreparing your newspaper");

        // The first run of loadViewer, posted below, finds state 1 and moves the dot to the
        // middle.
        loadingState = 1;
        // The animation stops when a feed returns items or the view goes. A view made again after
        // the first feed, as by the pager, takes the existing adapter instead.
        if (mRssfeedAdapter == null) {
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }

        // Rows exist only once the adapter is set over mFeedModelList, so the list is non-null
        // whenever a click arrives.
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The extras carry the tapped item's fields under these keys, and the analytics
                // event below logs its category and title.
                Intent i = new Intent();
                i.setClass(getActivity(), WebViewActivity.class);
                i.putExtra("showBookmarkIcon",true);
                i.putExtra("url_name",mFeedModelList.get(position).getLink());
                i.putExtra("title",mFeedModelList.get(position).getTitle());
                i.putExtra("description",mFeedModelList.get(position).getDescription());
                i.putExtra("thumbnail",mFeedModelList.get(position).getThumbnail());
                i.putExtra("pubDate",mFeedModelList.get(position).getPubDate());
                i.putExtra("category",mFeedModelList.get(position).getCategory());

                Bundle bundle = new Bundle();
                bundle.putString("category",mFeedModelList.get(position).getCategory());
                bundle.putString("Title",mFeedModelList.get(position).getTitle());
                firebaseAnalytics.logEvent("news_item_clicked",bundle);


                getActivity().startActivity(i);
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

    public void onDetach(){
        super.onDetach();
        if(mRssfeedAdapter!=null )
            mRssfeedAdapter.cancelAllTask();
        Log.i("nmmalik","cancel all task ");
        for(int i=0;i<mFetchFeedTaskList.size();i++)
        {
            // cancel(true) makes isCancelled true, so doInBackground and parseFeed return null at
            // their next check. AsyncTask then skips onPostExecute for that task, and tasks that
            // already finished are unaffected.
            mFetchFeedTaskList.get(i).cancel(true);
        }
    }



    /**
     * Clears any earlier items and starts one task per section feed, appending the tasks to
     * mFetchFeedTaskList without clearing it. Each result is merged and re-sorted on arrival, and
     * the sort is stable, so finishing order only matters for items with equal dates.
     */
    private void loadRssFeed(){
        if(mFeedModelList!=null)
            mFeedModelList.clear();
        counter = 0;
        FetchFeedTask theNation = new FetchFeedTask();
        FetchFeedTask coverStory = new FetchFeedTask();
        FetchFeedTask socialIssuesVal = new FetchFeedTask();
        FetchFeedTask artsCultureVal = new FetchFeedTask();
        FetchFeedTask economyVal = new FetchFeedTask();
        FetchFeedTask worldAffairsVal = new FetchFeedTask();
        FetchFeedTask environmentTask = new FetchFeedTask();
        FetchFeedTask scienceTechnologyTask = new FetchFeedTask();
        mFetchFeedTaskList.add(theNation);
        mFetchFeedTaskList.add(coverStory);
        mFetchFeedTaskList.add(socialIssuesVal);

        mFetchFeedTaskList.add(artsCultureVal);
        mFetchFeedTaskList.add(economyVal);
        mFetchFeedTaskList.add(worldAffairsVal);
        mFetchFeedTaskList.add(environmentTask);
        mFetchFeedTaskList.add(scienceTechnologyTask);
        coverStory.execute("https://www.frontline.in/cover-story/feeder/default.rss");

        theNation.execute("https://www.frontline.in/the-nation/feeder/default.rss");
        socialIssuesVal.execute("https://www.frontline.in/social-issues/feeder/default.rss");

        artsCultureVal.execute("https://www.frontline.in/arts-and-culture/feeder/default.rss");
        economyVal.execute("https://www.frontline.in/economy/feeder/default.rss");
        worldAffairsVal.execute("https://www.frontline.in/world-affairs/feeder/default.rss");
        environmentTask.execute("https://www.frontline.in/environment/feeder/default.rss");
        scienceTechnologyTask.execute("https://www.frontline.in/science-and-technology/feeder/default.rss");


    }

    /**
     * Downloads and parses one feed off the main thread, then merges its items into the shared
     * list on the main thread.
     */
    private class FetchFeedTask extends AsyncTask<String, Void, List<RssItem>> {
        private String urlLink;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<RssItem> doInBackground(String... params) {
            urlLink = params[0];
            counter++;

            if (isCancelled())
                return null;

            try {
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;

                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();

                // IO and XML errors are logged and give null, which onPostExecute ignores, so one
                // failed feed leaves the other feeds' items in place.
                return parseFeed(inputStream);
            } catch (IOException e) {
                Log.e("nrmalik" ,"Error", e);

            } catch (XmlPullParserException e) {
                Log.e("nrmalik" ,"Error", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> items) {
            if (isCancelled()) {

                return;
            }

            if (items == null) {
                return;
            }
            // The first non-null result becomes the shared list itself. An empty result still
            // counts, creating the adapter below and hiding the loading text with no rows.
            if(mFeedModelList==null)
                mFeedModelList = items;
            else
                mFeedModelList.addAll(items);

            // Sorts newest first because t1 is compared to rssItem, reversing the dates' natural
            // order. With one null date, Boolean.compare(true, false) is 1, which places the
            // null-dated item after the other; two nulls compare equal.
            Collections.sort(mFeedModelList, new Comparator<RssItem>() {
                @Override
                public int compare(RssItem rssItem, RssItem t1) {
                    if (rssItem.getDate() == null || t1.getDate() == null) {
                        // An item whose date does not parse goes last.
                        return Boolean.compare(rssItem.getDate() == null, t1.getDate() == null);
                    }
                    return t1.getDate().compareTo(rssItem.getDate());
                }

            });
            // Only the first result builds the adapter and stops the animation; later results
            // reach the screen through notifyDataSetChanged on the same list object.
            if(mRssfeedAdapter == null)
            {
                mHandler.removeCallbacks(loadViewer);
                loadingText.setVisibility(View.GONE);
                mRssfeedAdapter = new RssFeedAdapter(getActivity(), -1, mFeedModelList);
                editorialList.setAdapter(mRssfeedAdapter);
            }
            mRssfeedAdapter.notifyDataSetChanged();
        }

        /**
         * Walks pull-parser events and builds an RssItem once an item element has supplied title,
         * link, description and pubDate. Element text is read from the event right after its start
         * tag, and the only end tag acted on is item.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {

            if (isCancelled()) {
                return null;
            }

            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();

            Calendar calendar = Calendar.getInstance();
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // nextTag moves to the root element's start tag, so the loop starts with the
                // events inside it.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

                    if (isCancelled()) {
                        return null;
                    }

                    int eventType = xmlPullParser.getEventType();

                    String name = xmlPullParser.getName();
                    // Text events have no name and are skipped here; element text is read right
                    // after its start tag further down.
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

                    // The event after a start tag is consumed here. For a text-only element it is
                    // the text; for an empty element it is the end tag, which leaves result as the
                    // empty string. The loop's checks never see that event.
                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                        result = xmlPullParser.getText();

                    }

                    // Names other than these four, such as channel, leave all four fields
                    // unchanged.
                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pubDate = result;
                    }



                    // Once all four are set, they form an item only inside an item element;
                    // otherwise they are cleared and dropped. isItem is cleared too, so one item
                    // element yields at most one RssItem.
                    if (title != null && link != null && description != null && pubDate != null)  {
                        if(isItem) {

                            RssItem item = new RssItem(title, link, description, pubDate,mFeedTitle);
                            Log.i("nrmalik","Item Link"+link);
                            items.add(item);
                        }

                        title = null;
                        link = null;
                        description = null;
                        pubDate = null;
                        isItem = false;
                    }

                    // Three fields set outside an item are taken as the channel's title, link and
                    // description. For example, a channel that lists these before its first item
                    // stores its title here, and that title then tags every item after it.
                    if (title != null && link != null && description != null && !isItem)  {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDescription = description;
                        Log.i("nitin","Channel Title"+mFeedTitle);

                        title = null;
                        link = null;
                        description = null;
                    }
                }
                // Reached at document end; a cancellation mid-stream returns null instead and
                // drops the items gathered so far.
                return items;
            } finally {
                inputStream.close();
            }
        }

    }
}
