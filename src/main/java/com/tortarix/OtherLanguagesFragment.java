/*
 * Shows a list of regional feed items taken from the host activity, with a cycling "Please wait"
 * text shown while loading. It also holds an AsyncTask that can download and parse an RSS feed
 * into the same list view. onCreate makes the Handler used by the dot animation, so it must run
 * before onCreateView. onCreateView posts the animation and then fills the list at once through
 * inflateList; the parser's onPostExecute would replace the adapter with freshly parsed items.
 * onDetach and onDestroy stop the background task and the adapter's callbacks.
 */
package com.tortarix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.RssParser.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OtherLanguagesFragment extends Fragment {

    private AllIndiaRadioAdapter mAllIndiaRadioAdapter;
    private ListView newsListView;
    private List<RssItem> mFeedModelList;
    private TextView loadingText;
    /**
     * Which of three dot positions the loading text shows next (1, 2 or 0), advanced in that cycle
     * by loadViewer.
     */
    private int dotsState;
    private AllIndiaRadioParser mAllIndiaRadioParser;
    Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate, the main thread, so runnables posted to it can
        // update views.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.daily_news_layout, container, false);
        newsListView = (ListView)view.findViewById(R.id.daily_news_list);
        loadingText = (TextView)view.findViewById(R.id.loading_text);
        loadingText.setText("Please wait .    \nTuning your radio");
        dotsState = 1;
        // Starts the dot animation; inflateList below removes this callback and hides the text on
        // the same thread.
        mHandler.post(loadViewer);
        newsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long id) {

                    }
                });


        // Fills the list straight from the host activity, so the list is shown without waiting for
        // any download.
        inflateList();
        return view;
    }

    // Cycles the loading dots every 500 ms while the list is loading.
    Runnable loadViewer = new Runnable() {

        @Override
        public void run() {
            if (dotsState == 1) {
                loadingText.setText("Please wait   .  \nTuning your radio");
                dotsState = 2;
            } else if (dotsState == 2) {
                dotsState = 0;
                loadingText.setText("Please wait     .\nTuning your radio");
            } else {
                dotsState = 1;
                loadingText.setText("Please wait .    \nTuning your radio");
            }
            // Removing any pending copy first keeps a single tick queued, so repeated run calls
            // never speed up the cycle.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 500);
        }
    };

    private void inflateList() {
        mHandler.removeCallbacks(loadViewer);
        loadingText.setVisibility(View.GONE);
        // The cast requires the host to be an AllIndiaRadioActivity; any other host throws
        // ClassCastException here.
        mFeedModelList = ((AllIndiaRadioActivity)getActivity()).getmRegionalList();
        mAllIndiaRadioAdapter = new AllIndiaRadioAdapter(getActivity(), -1, mFeedModelList);
        newsListView.setAdapter(mAllIndiaRadioAdapter);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling makes the isCancelled checks in doInBackground, parseFeed and onPostExecute
        // return early, so a finished download cannot set an adapter on a detached fragment.
        if(mAllIndiaRadioParser != null)
            mAllIndiaRadioParser.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreateView never ran, so the check avoids a
        // NullPointerException.
        if(mAllIndiaRadioAdapter != null)
            mAllIndiaRadioAdapter.removeAllCallBacks();
    }

    /**
     * Downloads the first URL passed to execute, parses it as RSS on a background thread, and on
     * the main thread swaps the loading text for a list of the parsed items.
     */
    public class AllIndiaRadioParser extends AsyncTask<String, Void, List<RssItem>> {
        private String urlLink;

        @Override
        protected List<RssItem> doInBackground(String... urls) {
            urlLink = urls[0];
            if(isCancelled())
            {
                return null;
            }
            try {
                if(!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;
                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();
                return parseFeed(inputStream);
            } catch (IOException e) {
                Log.e("nrmalik", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("nrmalik", "Error", e);
            }

            // Network or XML errors are logged and yield null, which onPostExecute treats as
            // nothing to show.
            return null;
        }

        @Override
        protected void onPostExecute(List<RssItem> feedModelList) {
            if(isCancelled())
            {
                return;
            }
            super.onPostExecute(feedModelList);

            // On failure the loading text and its animation stay as they are.
            if(feedModelList == null)
                return;
            mHandler.removeCallbacks(loadViewer);
            loadingText.setVisibility(View.GONE);
            mFeedModelList = feedModelList;
            mAllIndiaRadioAdapter = new AllIndiaRadioAdapter(getActivity(), -1, mFeedModelList);
            newsListView.setAdapter(mAllIndiaRadioAdapter);
        }

        /**
         * Walks the pull-parser events once, collecting title, link and description text; an
         * RssItem is added only when all three have been seen while inside an item element.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {
            if(isCancelled())
            {
                Log.i("nmmalik", "is cancelled parseFeed " + urlLink);
                return null;
            }
            Log.i("nmmalik", "parseFeed " + urlLink);
            String title = null;
            String link = null;
            String description = null;
            boolean insideItem = false;

            List<RssItem> items = new ArrayList<>();

            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // Moves to the root element's start tag so the loop begins with its children.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    // Checked on every event so a cancelled task stops promptly mid-document.
                    if(isCancelled())
                    {
                        Log.i("nmmalik", "is cancelled parseFeed " + urlLink);
                        return null;
                    }
                    Log.i("nmmalik", "parseFeed " + urlLink);
                    int eventType = xmlPullParser.getEventType();

                    String name = xmlPullParser.getName();
                    // Text and other unnamed events have no name and are skipped here; element
                    // text is read below instead.
                    if(name ==null) continue;




                    if(eventType == XmlPullParser.END_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            insideItem = false;
                        }
                        // Other end tags carry no data and are skipped.
                        continue;
                    }

                    // Each new item clears fields left over from channel-level elements, so a
                    // channel title or link never leaks into an item.
                    if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("item")) {
                        insideItem = true;
                        title = null;
                        link = null;
                        description = null;
                        continue;
                    }

                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    String result = "";
                    // Advancing here reads the element's text; an empty element gives END_TAG and
                    // leaves result empty, and a nested start tag is consumed without being
                    // handled.
                    if (xmlPullParser.next() == XmlPullParser.TEXT) {
                        result = xmlPullParser.getText();
                    }

                   if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    }

                    // For example, an item with title, link and description is added once
                    // description is read, while the same three at channel level, outside an item,
                    // are discarded. Fields and insideItem then reset, so extra elements after
                    // these three in the same item cannot form a second item.
                    if (title != null && link != null && description != null) {
                        if(insideItem) {
                            RssItem item = new RssItem(title, link, description);
                            Log.i("nrmalik", "Item Link" + link);
                            items.add(item);
                        }
                        title = null;
                        link = null;
                        description = null;
                        insideItem = false;
                    }

                    if(title != null && link != null && description != null && insideItem == false) {
                        title = null;
                        link = null;
                        description = null;
                    }
                }

                return items;
            } finally {
                inputStream.close();
            }
        }

    }
}
