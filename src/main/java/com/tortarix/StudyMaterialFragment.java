/*
 * Shows the ten study-material titles through StudyMaterialAdapter, with a footer below them
 * holding three links to news, TV and radio screens. onCreateView inflates the layout and passes
 * it to initView. initView builds the adapter, wires the footer's click handlers and attaches the
 * footer to the list. The adapter picks icons and routes taps by position, so the order of
 * itemNames decides what each row shows and opens.
 */
package com.tortarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class StudyMaterialFragment extends Fragment
    {
    ListView listView;
    /**
     * The order must match StudyMaterialAdapter's icons and click switch; for example, index 9,
     * "Current Affairs", is the row that asks MainActivity to switch fragments.
     */
    private static final String[] itemNames = {"Lecture Topics", "Courses","Concept Videos",  "NCERT BOOKS","Topper Notes", "Government Reports", "Previous Year Question Papers",
            "Syllabus","Book List","Current Affairs"};

    private static final String[] directedURLs = {"https://www.studyportal.example/downloads/",
            "https://www.studyportal.example/civil-services-syllabus/",
            "https://www.studyportal.example/book-list-to-crack-civil-services-exam-without-coaching/"};

    public static StudyMaterialFragment newInstance() {
        return new StudyMaterialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.study_material_fragment_layout, container, false);
            initView(v);
            // The view is still rebuilt on rotation, so initView runs again and listView points at
            // the new view.
            setRetainInstance(true); //to not kill on rotation
            return v;
        }

        private void initView(View view) {

            listView = (ListView) view.findViewById(R.id.study_material_list_view);


            StudyMaterialAdapter adapter ;


            // The activity is the adapter's context, and the adapter's row 9 casts it to
            // MainActivity.
            adapter = new StudyMaterialAdapter(getActivity(), itemNames);

            listView.setAdapter(adapter);

            // This is added as a footer, below the ten rows. Inflating with a null parent drops
            // the root's XML layout params.
            View footerView = getActivity().getLayoutInflater().inflate(R.layout.study_material_list_footer, null, false);


            // Each footer link starts its activity through the fragment's own startActivity and
            // does not depend on the list position.
            footerView.findViewById(R.id.news_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RssFeedActivity.class);
                    startActivity(intent);
                }
            });

            footerView.findViewById(R.id.rajya_sabha_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RajyaSabhaVideoActivity.class);
                    startActivity(intent);
                }
            });

            footerView.findViewById(R.id.all_india_radio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AllIndiaRadioActivity.class);
                    startActivity(intent);
                }
            });

            // The ListView wraps the adapter so that the footer takes position 10, and taps on it
            // never reach StudyMaterialAdapter's getView or its position switch.
            listView.addFooterView(footerView);

    }

    }
