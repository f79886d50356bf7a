/*
 * Shows one of three banner images and, on a tap, logs an analytics event and opens the screen
 * tied to that banner. The index given to newInstance picks both the drawable in onCreateView and
 * the branch taken in the click listener. onSaveInstanceState and onCreate carry that index across
 * a rebuilt fragment. onCreate must run before any click, because the listener uses the analytics
 * instance that onCreate sets.
 */
package com.tortarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class SelectModelFragment extends Fragment{

    /**
     * Bundle key under which the banner index is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_CONTENT = "SelectModelFragment:Content";

    private int mSelectModelObj;
    ImageView imageViewIcon;
    static Integer[] id_ = {1, 2,3};
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * The index is stored on the field directly rather than in arguments, and is kept in the saved
     * state for a rebuilt fragment. Any value other than 0 to 2 leaves the layout's own image and
     * makes clicks do nothing.
     */
    public static SelectModelFragment newInstance(int selectedModelObj) {
        SelectModelFragment fragment = new SelectModelFragment();
        fragment.mSelectModelObj = selectedModelObj;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt fragment is created through the no-argument constructor, so without this
        // restore the index would fall back to 0. On first creation there is no saved state, and
        // the value set by newInstance stands.
        if (savedInstanceState != null) {
            mSelectModelObj = savedInstanceState.getInt(KEY_CONTENT);
        }

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cards_layout, container, false);
        imageViewIcon = (ImageView) v.findViewById(R.id.slider_image);

            // The index picks the image: 0 shows ad1, 1 shows ad2 and 2 shows ad3.
            if (mSelectModelObj == 0)
                imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad1));
            else if (mSelectModelObj == 1)
                imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad2));
            else if (mSelectModelObj == 2)
                imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.ad3));

        imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log the banner click and open the screen that belongs to this banner

                Bundle params = new Bundle();
                // All three branches log the same event name and differ only in the "clicked item"
                // value, so the value is what tells the banners apart in analytics.
                if(mSelectModelObj==0) {
                    params.putString("clicked item", "topics");
                    firebaseAnalytics.logEvent("banner clicked", params);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    startActivity(intent);
                }
                else if(mSelectModelObj==1) {
                    params.putString("clicked item", "current affairs");
                    firebaseAnalytics.logEvent("banner clicked", params);

                    ((MainActivity)getActivity()).changeToCurrentAffairFragments();

                }
                else if(mSelectModelObj==2) {
                    params.putString("clicked item", "downloads");
                    firebaseAnalytics.logEvent("banner clicked", params);
                    Intent intent = new Intent();
                    // WebViewActivity receives the page to open under the "url_name" extra.
                    intent.putExtra("url_name", "https://www.studyportal.example/downloads/");
                    intent.setClass(getActivity(), WebViewActivity.class);
                    startActivity(intent);
                }

            }
        });

        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so that onCreate can restore the index when the fragment is rebuilt.
        outState.putInt(KEY_CONTENT, mSelectModelObj);
    }

}
