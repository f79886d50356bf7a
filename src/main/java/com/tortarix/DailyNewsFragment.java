/*
 * Shows the radio news list inside AllIndiaRadioActivity. onCreateView sets up a "Please wait"
 * label animated by loadViewer on a Handler, then calls inflateList, which stops the animation,
 * hides the label and fills the ListView from the list held by the host activity.
 * AllIndiaRadioParser is a second path: it downloads and parses an RSS feed in the background and,
 * when it finishes, fills the list in the same way. onDetach cancels the parser if one is stored,
 * and onDestroy has the adapter remove its callbacks. The host must be an AllIndiaRadioActivity,
 * because inflateList casts to it.
 */
package com.tortarix;

import android.content.pm.PackageManager;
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
import android.widget.Toast;

import com.tortarix.RssParser.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DailyNewsFragment extends Fragment{
    private ListView newsListView;
    private List<RssItem> mFeedModelList ;
    private AllIndiaRadioAdapter mAllIndiaRadioAdapter;
    private AllIndiaRadioParser mAllIndiaRadioParser;
    private TextView loadingText;
    private int dotsState;
    Handler mHandler;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the looper of the calling thread, the main thread here, so posted
        // runnables may touch views; onCreate runs before onCreateView, so mHandler is ready when
        // the animation is posted.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.daily_news_layout, container, false);
        newsListView = (ListView) view.findViewById(R.id.daily_news_list);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        // This frame matches the one loadViewer shows for dotsState 1, so the cycle starts here.
        loadingText.setText("Please wait .    \nTuning your radio");
        dotsState=1;
        // Only queues the first run; loadViewer then reposts itself every 500 ms until
        // removeCallbacks stops it.
        mHandler.post(loadViewer);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

            // inflateList runs before the queued first run is handled, so it removes that run
            // again and hides the label at once on this path.
            inflateList();
        return view;
    }

    private void inflateList(){
        // loadViewer reposts itself, so removing its callbacks is the only thing that ends the
        // animation loop.
        mHandler.removeCallbacks(loadViewer);
        loadingText.setVisibility(View.GONE);
        // Takes the list already held by the host activity; the cast fails if the fragment is
        // attached to any other activity.
        mFeedModelList = ((AllIndiaRadioActivity)getActivity()).getmDailyList();
        mAllIndiaRadioAdapter = new AllIndiaRadioAdapter(getActivity(), -1, mFeedModelList
        );
        newsListView.setAdapter(mAllIndiaRadioAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mAllIndiaRadioParser!=null){
            // cancel(true) interrupts the worker thread, and AsyncTask then calls onCancelled
            // instead of onPostExecute; doInBackground and parseFeed also check isCancelled so
            // they can stop early.
            mAllIndiaRadioParser.cancel(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAllIndiaRadioAdapter != null){
            mAllIndiaRadioAdapter.removeAllCallBacks();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 2 is handled. grantResults is empty when the permission request is
        // interrupted, which the length check turns into the denied message.
        switch (requestCode) {
            case 2:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission received. Please download now." , Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Permission denied. Unable to download.", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Cycles the dot through three positions (dotsState goes 1 → 2 → 0 → 1) every 500 ms.
     * Removing before reposting keeps at most one pending copy.
     */
    Runnable loadViewer = new Runnable() {
        @Override
        public void run() {


            if(dotsState == 1){
                loadingText.setText("Please wait   .  \nTuning your radio");
                dotsState=2;
            }

            else if(dotsState == 2){
                dotsState =0;
                loadingText.setText("Please wait     .\nTuning your radio");
            }
            else{
                dotsState = 1;
                loadingText.setText("Please wait .    \nTuning your radio");
            }

            mHandler.removeCallbacks(this);
            // Because the runnable reposts itself, it keeps running until removeCallbacks is
            // called from inflateList or onPostExecute.
            mHandler.postDelayed(this, 500);
        }
    };


    /**
     * Takes the feed address as the first parameter and returns the parsed items, or null on
     * cancellation or error.
     */
    public class AllIndiaRadioParser extends AsyncTask<String,Void,List<RssItem>> {
        private String urlLink;
        @Override
        protected List<RssItem> doInBackground(String... strings) {
            urlLink = strings[0];
            // Skips all network work if the task was cancelled before it started.
            if (isCancelled()) {

                return null;
            }
            try {
                URL url;
                if(urlLink.startsWith("http://") || urlLink.startsWith("https://")) {
                    url = new URL(urlLink);
                }
                else {
                    urlLink = "http://" + urlLink;
                    url = new URL(urlLink);
                }
                URLConnection connection = url.openConnection();
                InputStream mFeedStream = connection.getInputStream();
                return parseFeed(mFeedStream);
            }
            catch (IOException e) {
                // Errors yield null, which makes onPostExecute return early and leaves the loading
                // text in place.
                Log.e("nrmalik", "Error", e);
            } catch (XmlPullParserException e) {
                Log.e("nrmalik", "Error", e);
            }
            return null;
        }

        /**
         * Walks the XML events and tracks whether the parser is inside an item element. The text
         * of each title, link and description tag is kept until all three are set; that trio
         * becomes an RssItem only if it was read inside an item.
         */
        public List<RssItem> parseFeed(InputStream inputStream) throws XmlPullParserException,
                IOException {
            String title = null;
            String link = null;
            String description = null;
            boolean isItem = false;

            if (isCancelled()) {
                Log.i("nmmalik", "is cancelled parseFeed " + urlLink);
                return null;
            }
            Log.i("nmmalik", "parseFeed " + urlLink);

            List<RssItem> items = new ArrayList<RssItem>();

            try {
                XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);

                // Moves onto the root element's start tag, so the loop's first next() begins
                // inside the document root.
                xmlPullParser.nextTag();
                while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                    if (isCancelled()) {
                        Log.i("nmmalik", "is cancelled parseFeed " + urlLink);
                        return null;
                    }
                    Log.i("nmmalik","parseFeed "+urlLink);
                    int eventType = xmlPullParser.getEventType();

                    String name = xmlPullParser.getName();
                    // Text and other events without a tag name return null here and are skipped.
                    if (name == null)
                        continue;

                    // The only end tag that matters is an item's, which marks the end of item
                    // scope.
                    if (eventType == XmlPullParser.END_TAG) {
                        if (name.equalsIgnoreCase("item")) {
                            isItem = false;
                        }
                        continue;
                    }

                    if (eventType == XmlPullParser.START_TAG) {
                        // Entering an item clears any partial fields so values read outside the
                        // item cannot mix into it.
                        if (name.equalsIgnoreCase("item")) {
                            isItem = true;
                            title = null;
                            link = null;
                            description = null;
                            continue;
                        }
                    }
                    // Reached only for start tags other than item.
                    Log.d("MyXmlParser", "Parsing name ==> " + name);
                    String result = "";
                    // This next() consumes one more event: for a tag holding text, such as a title
                    // containing "News", result becomes "News"; for a tag holding child elements
                    // or nothing, result stays "".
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

                    // All three are set, so they are emitted if inside an item and then always
                    // reset. For example, a channel's own title, link and description complete
                    // before any item, and with isItem false they are discarded. isItem is also
                    // cleared, so further fields in the same item are not emitted unless a new
                    // item tag starts.
                    if (title != null && link != null && description != null) {
                        if (isItem) {
                            RssItem item = new RssItem(title, link, description);
                            Log.i("nrmalik","Item Link"+link);
                            items.add(item);
                        }
                        title = null;
                        link = null;
                        description = null;
                        isItem = false;
                    }
                    if (title != null && link != null && description != null) {
                        if (!isItem) {
                            title = null;
                            link = null;
                            description = null;
                        }
                    }

                }
            } finally {
                // The finally block closes the stream on every exit, including the early cancelled
                // returns and parse errors.
                inputStream.close();
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<RssItem> rssItems) {
            // Guards against updating views after cancellation, on top of AsyncTask's own rule.
            if(isCancelled()){
                return;
            }
            super.onPostExecute(rssItems);
            if(rssItems == null){
                return;
            }
            // Stops the dot animation and hides the label before showing the new list, as
            // inflateList does.
            mHandler.removeCallbacks(loadViewer);
            loadingText.setVisibility(View.GONE);
            mFeedModelList = rssItems;

            mAllIndiaRadioAdapter = new AllIndiaRadioAdapter(getActivity(), -1, mFeedModelList
                    );
            newsListView.setAdapter(mAllIndiaRadioAdapter);
        }
    }
}
