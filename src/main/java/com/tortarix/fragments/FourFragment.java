/*
 * Fetches six RSS feeds from an environment news site in background tasks, merges their items into
 * one list sorted newest first, shows it in a list view and opens a tapped item in
 * WebViewActivity. onCreate starts the fetches once per fragment instance, and each task's
 * onPostExecute builds the shared adapter on the first result and refreshes it on later ones. A
 * handler-driven runnable animates the loading text until then, and onDetach cancels all tasks.
 * The parser stops reading a feed at the first entry whose weekday falls outside today and the
 * three days before it.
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

public class FourFragment extends Fragment {
    private ListView editorialList;
    /**
     * Holds every task loadRssFeed starts so onDetach can cancel them; nothing removes entries.
     */
    List<FetchFeedTask> mFetchFeedTaskList;
    /**
     * Set in onCreate after the tasks start; their onPostExecute runs on the main thread only
     * after onCreate returns, so the handler is set by then.
     */
    Handler mHandler;
    /**
     * Stays null until the first non-null result, which is how onCreateView and onPostExecute tell
     * whether anything is shown.
     */
    RssFeedAdapter mRssfeedAdapter;
    private String mFeedTitle;
    private String mFeedLink;
    private String mFeedDescription;
    /**
     * The first non-null result list is used as this list and later results are appended. Adapter
     * and click handler share it, so row positions index it.
     */
    private List<RssItem> mFeedModelList;
    int counter = 0;
    private TextView loadingText;
    /**
     * 1, 2 and 0 put the loading dot left, middle and right.
     */
    private int loadingState;
    private FirebaseAnalytics firebaseAnalytics;




    /**
     * Indexed by DAY_OF_WEEK minus one, where Sunday is 1, so days[0] is Sun and days[6] is Sat;
     * parseFeed uses it when today is Wednesday or later.
     */
    private String[] days = new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    /**
     * Advances the dot one step and reposts itself every 500 ms: state 1 goes to middle and 2,
     * state 2 goes to right and 0, any other goes to left and 1. It keeps going until
     * onPostExecute or onDestroyView removes it.
     */
    Runnable loadViewer = new Runnable() {
        public void run() {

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
            // Dropping any pending copy before reposting keeps one chain running even if
            // loadViewer is posted twice.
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

        // Fetching here, once per instance, lets later views reuse the loaded list.
        loadRssFeed();

        mHandler = new Handler();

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
            // Cancelled tasks see isCancelled at their next check and return null, and AsyncTask
            // does not call their onPostExecute; finished tasks are left as they are.
            mFetchFeedTaskList.get(i).cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        editorialList = (ListView) rootView.findViewById(R.id.hindu_feed_list);
        loadingText = rootView.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nPreparing your newspaper");

        // Starting from state 1, the first posted run moves the dot to the middle.
        loadingState = 1;
        // A view made again after the first feed, as by the pager, takes the existing adapter.
        if (mRssfeedAdapter == null) {
            mHandler.post(loadViewer);
        } else {
            loadingText.setVisibility(View.GONE);
            editorialList.setAdapter(mRssfeedAdapter);
        }

        // Clicks need rows, and rows exist only after the adapter is set over mFeedModelList, so
        // the list is non-null here.
        editorialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The extras hold the tapped item's fields, and the analytics event logs its
                // category and title.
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


    /**
     * Clears earlier items and starts one task per section feed; mFetchFeedTaskList is appended to
     * and never cleared.
     */
    private void loadRssFeed(){
        if(mFeedModelList!=null)
            mFeedModelList.clear();
        counter = 0;
        FetchFeedTask downWorld = new FetchFeedTask();
        FetchFeedTask downIndia = new FetchFeedTask();
        FetchFeedTask downEconomy = new FetchFeedTask();
        FetchFeedTask downClimatechange = new FetchFeedTask();
        FetchFeedTask downEnvironment = new FetchFeedTask();
        FetchFeedTask downScienceTechnology = new FetchFeedTask();
        mFetchFeedTaskList.add(downWorld);
        mFetchFeedTaskList.add(downIndia);
        mFetchFeedTaskList.add(downEconomy);
        mFetchFeedTaskList.add(downClimatechange);
        mFetchFeedTaskList.add(downEnvironment);
        mFetchFeedTaskList.add(downScienceTechnology);
        // Tasks start in a different order from the one they were added in. Every result is merged
        // and stably sorted on arrival, so only items with equal dates depend on which task
        // finishes first.
        downIndia.execute("https://www.downtoearth.org.in/rss/india");
        downEconomy.execute("https://www.downtoearth.org.in/rss/economy");
        downClimatechange.execute("https://www.downtoearth.org.in/rss/climate-change");
        downEnvironment.execute("https://www.downtoearth.org.in/rss/environment");
        downScienceTechnology.execute("https://www.downtoearth.org.in/rss/science-technology");
        downWorld.execute("https://www.downtoearth.org.in/rss/world");
    }

    /**
     * Downloads and parses one feed in the background, then merges its items into the shared list
     * on the main thread.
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

                // IO and XML errors are logged and return null, which onPostExecute skips, so a
                // failed feed does not clear items from other feeds.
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
            // An empty but non-null first result becomes the list too, so the adapter is created
            // and the loading text hidden with no rows.
            if(mFeedModelList==null)
                mFeedModelList = items;
            else
                mFeedModelList.addAll(items);

            // The comparison runs from t1 to rssItem, so later dates come first. If only one date
            // is null, Boolean.compare(true, false) gives 1 and that item sorts after the other;
            // two nulls tie.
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
            // The first result creates the adapter and ends the animation; each later one only
            // calls notifyDataSetChanged on the same list.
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
         * Reads pull-parser events and builds an RssItem when an item element has title, link,
         * description and pubDate. It returns early once a pubDate falls outside a four-day
         * weekday window.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {

            String title = null;
            String link = null;
            String description = null;
            String pubDate = null;
            boolean isItem = false;
            List<RssItem> items = new ArrayList<>();

            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it is read once per parse.
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // nextTag positions on the root start tag, so the loop begins inside the root
                // element.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {

                    if (isCancelled()) {
                        return null;
                    }

                    int eventType = xmlPullParser.getEventType();

                    // Text events carry no name and are skipped; text is read right after each
                    // start tag instead.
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

                    // The event following a start tag is consumed here. An empty element yields
                    // its end tag, leaving result as the empty string, and the loop never checks
                    // the consumed event.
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

                    // Stop at the first entry whose weekday is not among the last four days, or whose
                    // date is too short to name one
                    if (pubDate != null && pubDate.length() < 3 || pubDate!=null &&weekDay>=4 && !pubDate.substring(0,3).equalsIgnoreCase(days[weekDay-1])
                            && !pubDate.substring(0,3).equalsIgnoreCase(days[weekDay-2]) && !pubDate.substring(0,3).equalsIgnoreCase(days[weekDay-3])
                            && !pubDate.substring(0,3).equalsIgnoreCase(days[weekDay-4]) || (pubDate!=null && weekDay==3 && !pubDate.substring(0,3).equalsIgnoreCase("Tue")
                            && !pubDate.substring(0,3).equalsIgnoreCase("Mon") && !pubDate.substring(0,3).equalsIgnoreCase("Sun")
                            && !pubDate.substring(0,3).equalsIgnoreCase("Sat")) || (pubDate!=null && weekDay==2 && !pubDate.substring(0,3).equalsIgnoreCase("Mon")
                            && !pubDate.substring(0,3).equalsIgnoreCase("Sun") && !pubDate.substring(0,3).equalsIgnoreCase("Sat") && !pubDate.substring(0,3).equalsIgnoreCase("Fri")) ||
                            (pubDate!=null && weekDay==1 && !pubDate.substring(0,3).equalsIgnoreCase("Thu") && !pubDate.substring(0,3).equalsIgnoreCase("Sun")
                                    && !pubDate.substring(0,3).equalsIgnoreCase("Sat") && !pubDate.substring(0,3).equalsIgnoreCase("Fri"))) {
                        // && binds tighter than ||, so each clause stands alone, and
                        // substring(0,3) is reached only after the first clause has ruled out
                        // dates shorter than three characters, such as an empty one. For example,
                        // on Tuesday weekDay is 3 and a date starting "Fri" matches none of Tue,
                        // Mon, Sun or Sat, so parsing returns here. The items gathered so far are
                        // kept and later entries are never read. A channel-level pubDate is
                        // checked too.
                        return items;
                    }


                    // Four set fields become an item only inside an item element, and are dropped
                    // otherwise. Clearing isItem limits each item element to one RssItem.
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

                    // Title, link and description set outside an item are stored as the channel's
                    // own, and that title then tags the items parsed after it.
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
                // Reached at document end; cancellation returns null instead, and a date outside
                // the window returns early with the items gathered so far.
                return items;
            } finally {
                inputStream.close();
            }
        }

    }
}
