/*
 * Shows a test's syllabus and instructions as HTML in one WebView, switched between by two tabs.
 * The two HTML strings and the test id come from the launching Intent, and the first tab's label
 * includes that id. The syllabus is loaded directly at start because the tab listener is attached
 * only after the tabs exist, so the first selection never reaches it. Selecting a tab reloads the
 * WebView with that tab's HTML, and the close icon just finishes the activity.
 */
package com.tortarix.TestModule;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tortarix.R;

public class SyllabusActivity extends AppCompatActivity {


    private TabLayout mTabs;
    private WebView mMessage;
    private ImageView mCloseView;
    private int testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        mTabs = (TabLayout) findViewById(R.id.syllabus_tabs);
        mMessage = (WebView) findViewById(R.id.message_text);
        mCloseView = (ImageView) findViewById(R.id.close_activity);

        Intent intent = getIntent();
        final String syllabus = intent.getStringExtra("syllabus");
        final String instruction = intent.getStringExtra("instruction");
        // Defaults to -1 when the extra is absent, which then shows as "#-1" in the first tab
        // label.
        testId = intent.getIntExtra("testId",-1);

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTabs.addTab(mTabs.newTab());
        mTabs.addTab(mTabs.newTab());
        mTabs.getTabAt(0).setText("#"+testId +"  |  SYLLABUS");
        mTabs.getTabAt(1).setText("Instructions");

        // A missing extra leaves the WebView blank rather than loading null into it.
        if(syllabus!=null)
            mMessage.loadDataWithBaseURL(null, syllabus, "text/html", "UTF-8", null);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselecting the current tab goes to onTabReselected, which does nothing, so the
                // content only changes on a real switch between tabs.
                if (tab.getPosition() == 0) {
                    if(syllabus!=null)
                        mMessage.loadDataWithBaseURL(null, syllabus, "text/html", "UTF-8", null);
                }
                else if (tab.getPosition() == 1) {
                    if(instruction!=null)
                        mMessage.loadDataWithBaseURL(null, instruction, "text/html", "UTF-8", null);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
