/*
 * Shows the user's bookmarks in five tabs of a ViewPager: topics, videos, questions, news articles
 * and AIR audio. They sit under the fragment's own toolbar, and the activity's action bar is
 * hidden while the view is built. onCreate loads the saved login type from the "user_details"
 * preferences into a static field and keeps the arguments. onCreateView uses those arguments to
 * decide whether to open on the audio tab. The toolbar menu is routed into onOptionsItemSelected,
 * which opens web pages, mail and share choosers, the store listing, the mentorship product or the
 * payment screen.
 */
package com.tortarix.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.MainActivity;
import com.tortarix.PaymentActivity;
import com.tortarix.ProductModule.CrashCourseViewActivity;
import com.tortarix.R;
import com.tortarix.SampleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ContentBookmarkFragment extends Fragment {
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
    private Bundle arguments;

    private static String USERLOGIN = "user_details";
    private static String LOGINTYPE = "logintype";
    private SharedPreferences sharedpreferences;
    /**
     * Public and static, so other classes read the last value loaded. It is -1 when no login type
     * has been saved.
     */
    public static int loginType=-1;

    public static ContentBookmarkFragment newInstance() {

        return  new ContentBookmarkFragment() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity. Elevation is cleared only when
        // that activity has an action bar.
        if (((AppCompatActivity)getActivity()).getSupportActionBar()!=null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);

        arguments = getArguments();
        // The key is read with -1 as its default, so the field stays -1 when nothing has been
        // stored.
        loginType=-1;
        sharedpreferences = getActivity().getSharedPreferences(USERLOGIN, Context.MODE_PRIVATE);
        loginType = sharedpreferences.getInt(LOGINTYPE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_bookmark_layout, container, false);
        toolbar=(Toolbar)rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        toolbar.setTitle(Html.fromHtml("<font color='#012243'>Bookmarks</font>"));
        toolbar.inflateMenu(R.menu.main);
        // The shared main menu is reused, with share_page hidden and the mentorship and contribute
        // items shown.
        toolbar.getMenu().findItem(R.id.share_page).setVisible(false);
        toolbar.getMenu().findItem(R.id.mentorship_program).setVisible(true);
        toolbar.getMenu().findItem(R.id.contribute).setVisible(true);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every click is passed on and reported as handled with true, whatever branch
                // onOptionsItemSelected takes.
                onOptionsItemSelected(item);
                return true;
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to three pages on each side of the current one. For example, from tab 0 the
        // tabs 1 to 3 are retained and tab 4 may be destroyed.
        viewPager.setOffscreenPageLimit(3);
        // Opens page index 4 only when "openAirDownload" is exactly the string "true". Any other
        // value, or no arguments, leaves the first tab selected.
        if (arguments!=null && arguments.getString("openAirDownload")!=null && arguments.getString("openAirDownload").equals("true")){
            // Index 4 is the AIR AUDIO page, following the order used in setupViewPager.
            viewPager.setCurrentItem(4);
        }
        return rootView;

    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside touch. Its button selects the
     * account item of the bottom navigation, which requires the host to be MainActivity.
     */
    private void showLoginAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("SIGN IN ").setMessage("\nPlease SIGN IN to access this feature.")
                .setPositiveButton(R.string.login_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) getActivity()).getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
                    }
                });
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // getButton returns the button only once the dialog is shown, so styling is done
                // in the show listener.
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextSize(16);
                positiveButton.setTypeface(null, Typeface.BOLD);
                positiveButton.setTextColor(getActivity().getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Index 2 is the questions page added in setupViewPager. adapter is assigned in
        // onCreateView, so this relies on the view having been created.
        adapter.getItem(2).onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch breaks to the super call, whose return value is ignored by the toolbar
        // listener.
        switch (item.getItemId()) {
            case R.id.about_us:
                Intent aboutUsIntent = new Intent();
                aboutUsIntent.setClass(getActivity(), SampleWebViewActivity.class);
                aboutUsIntent.putExtra("id", 15);
                aboutUsIntent.putExtra("title", "About us");
                startActivity(aboutUsIntent);
                break;
            case R.id.contact_us:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help me and solve my queries");
                emailIntent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                // Both mail items go to the same address and put
                // TortaRixLaunchActivity.infoString in the body.
                String uriText = "mailto:info@support.example";
                // Intent.setData clears the type set above, so the intent is resolved by its
                // mailto: URI.
                emailIntent.setData(Uri.parse(uriText));
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    // The chooser throws when no app can handle the intent; the user then gets a
                    // toast instead of a crash.
                    Toast.makeText(getActivity(),
                            "There are no Email app installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.issue_report:
                Intent feedbackintent = new Intent(Intent.ACTION_SENDTO);
                feedbackintent.setType("message/rfc822");
                feedbackintent.putExtra(Intent.EXTRA_SUBJECT, "Report Issue/Feedback" + " for " + "Samajho App");
                feedbackintent.putExtra(Intent.EXTRA_TEXT, TortaRixLaunchActivity.infoString);
                String uriTextFeedback = "mailto:info@support.example";
                feedbackintent.setData(Uri.parse(uriTextFeedback));
                try {
                    startActivity(Intent.createChooser(feedbackintent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.rate_us:
                final String GP_SAMAJHO = "market://details?id=com.tortarix";
                Uri uri = Uri.parse(GP_SAMAJHO);
                try {
                    // Tries the store app's market: scheme first and falls back to the web listing
                    // when nothing handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tortarix")));
                }
                break;
            case R.id.share_app:

                Intent shareAppIntent = new Intent(Intent.ACTION_SEND);
                shareAppIntent.setType("text/plain");
                shareAppIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tortarix&hl=en\nHey, Download the Samajho Learning app now to get Free Lectures, Courses, Current Affairs News, Notes & much more.");
                startActivity(Intent.createChooser(shareAppIntent, "Share"));
                break;

            case R.id.share_page:

                Intent sharePageIntent = new Intent(Intent.ACTION_SEND);
                sharePageIntent.setType("text/plain");
                sharePageIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/app. Shared via Samajho Learning app. Download now to get Free Lectures, Courses, Current Affairs News, Notes & much more:\nhttps://share.example/app");
                startActivity(Intent.createChooser(sharePageIntent, "Share"));
                break;

            case R.id.mentorship_program:
                // The mentorship program is product 1 of the backend.
                startActivity(new Intent(getActivity(), CrashCourseViewActivity.class).putExtra("productId", 1));
                break;
            case R.id.contribute:
                // Missing preference values are sent as empty strings.
                startActivity(new Intent(getActivity(), PaymentActivity.class)
                        .putExtra("userName", sharedpreferences.getString("username", ""))
                        .putExtra("emailId", sharedpreferences.getString("emailId", "")));
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The add order fixes the page indices 0 to 4, which onCreateView (index 4) and onDestroyView
     * (index 2) rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        // A child fragment manager ties the pages to this fragment rather than to the activity.
        adapter=new ViewPagerAdapter(getChildFragmentManager());
        TopicBookmarkFragment topicBookmarkFragment=new TopicBookmarkFragment();
        adapter.addFrag(topicBookmarkFragment,"TOPICS");
        VideoBookMarkFragment videoBookMarkFragment=new VideoBookMarkFragment();
        adapter.addFrag(videoBookMarkFragment,"VIDEOS");
        QuestionBookMarkFragment questionBookMarkFragment=new QuestionBookMarkFragment();
        adapter.addFrag(questionBookMarkFragment,"Questions");
        EditorialBookmarkFragment editorialBookmarkFragment = new EditorialBookmarkFragment();
        adapter.addFrag(editorialBookmarkFragment,"NEWS ARTICLES");
        AirDownloadFragment airDownloadFragment = new AirDownloadFragment();
        adapter.addFrag(airDownloadFragment,"AIR AUDIO");
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps fragments and titles in two parallel lists indexed alike; addFrag must run before
     * setAdapter, because the count comes from these lists.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance instead of creating one; position must be below
            // getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
