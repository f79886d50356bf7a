/*
 * Shows one course product and lets the user buy it, select or unselect it for a caller, read its
 * FAQ, or switch the display language. getCrashCourseInfo asks the server for the product by the
 * id passed in the launching intent. Its response handler fills the name, price and validity
 * fields and the crashCourseItems list of topic and test rows, then draws the header and sets up
 * the list adapter. The language toggle, the buy button and onActivityResult all read that state
 * afterwards. onActivityResult handles the purchase screen's result (request 300) by showing a
 * payment dialog that fetches the product again, and handles quiz results (request 100) by
 * updating the matching row and showing a report dialog.
 */
package com.tortarix.ProductModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.R;
import com.tortarix.TestModule.PracticeQuiz;
import com.tortarix.TestModule.QuizReportActivity;
import com.tortarix.Topics;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields fill in two stages: view references in onCreate, then product data in the network
 * response callback. Any code that reads product data before that callback sees Java defaults (0,
 * false or null).
 */
public class CrashCourseViewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView mCrashCourseThumb;
    private TextView mCrashCourseTitle;
    private TextView mCrashCourseAmount;
    private TextView mBuyCC;
    /**
     * Formats dates for display as dd-MMM-yyyy in the Asia/Kolkata zone. dateFormatter1 parses the
     * yyyy-MM-dd expiry value that is then handed to this one.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat dateFormatter1;
    /**
     * Number of months from the server's "validity" field, shown in the price line as " •N
     * months".
     */
    private int validity;
    /**
     * Shared by all three dialog builders, so each new dialog replaces the last. The button
     * listeners dismiss through this field, so they act on whichever dialog was built most
     * recently.
     */
    private AlertDialog alertDialog;

    private TextView mCrashCourseFQ;
    private RecyclerView mCrashItemListView;
    private CrashCourseItemListAdapter mCrashCourseItemListAdapter;
    /**
     * Row order matches adapter positions; onActivityResult uses the "position" extra as an index
     * into this list.
     */
    private ArrayList<CrashCourseItem> crashCourseItems;
    private SharedPreferences sharedpreferences;
    /**
     * Marked price; it is shown struck through only when it differs from mCCDiscountPrice.
     */
    private int mCCPrice;
    /**
     * Price actually charged: shown on the buy button, bold in the price line, and passed to the
     * purchase screen.
     */
    private int mCCDiscountPrice;
    private String mCCThumb;
    /**
     * Public static, so it outlives this instance; onCreate resets it to null and the response
     * sets it from the first course-language entry.
     */
    public static String mCCName = null;
    public static String mCCNameHin;
    private TextView mCCInfo;
    private String info;
    private boolean alreadyAdded;
    /**
     * Both flags are set only when the intent carries "purchaseActivity" true; otherwise they stay
     * false and the buy button opens the purchase screen.
     */
    private boolean isFromPurchaseActivity;
    /**
     * Static and never reset in onCreate, so the chosen language carries over to later openings of
     * this screen in the same process.
     */
    public static boolean isHindi = false;
    private TextView engLang;

    /**
     * Set to -1 when the intent lacks "productId", and getCrashCourseInfo then returns without
     * sending a request.
     */
    private int mProductId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the static name so that, until the response arrives, it is null rather than a
        // value left by an earlier instance.
        mCCName = null;
        // The same "MyPrefs" store where parseNetworkResponse saves the session cookie under
        // "cookie_id".
        sharedpreferences = getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        setContentView(R.layout.crash_course_view_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mCrashCourseThumb = (ImageView) findViewById(R.id.crash_course_thumb);
        mCrashCourseTitle = (TextView) findViewById(R.id.crash_course_title);
        mCrashCourseAmount = (TextView) findViewById(R.id.crash_course_amount);
        mCrashCourseFQ = (TextView) findViewById(R.id.crash_course_faq);
        mCrashItemListView = (RecyclerView) findViewById(R.id.crash_course_item_listview);
        mCCInfo = (TextView) findViewById(R.id.cc_main_info);
        mBuyCC = (TextView) findViewById(R.id.buy_cc);
        mProductId = getIntent().getIntExtra("productId", -1);
        info = getIntent().getStringExtra("infoText");
        // Selection mode: the caller wants a pick result, not a purchase, and "isAdded" tells
        // whether this product is already in its selection.
        if (getIntent().hasExtra("purchaseActivity")
                && getIntent().getBooleanExtra("purchaseActivity", false)) {
            isFromPurchaseActivity = true;
            alreadyAdded = getIntent().getBooleanExtra("isAdded", false);
        }
        mCCInfo.setText(info);
        engLang = (TextView) findViewById(R.id.eng_lang);
        // changeLanguage flips on the current isHindi state, so each tap switches between the two
        // languages.
        engLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(false);
            }
        });
        mBuyCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the button returns to the caller with addItem=true either way.
                // The caller tells the cases apart by the result code: 1001 when the item was
                // already added (button labelled UNSELECT), 1000 otherwise (labelled SELECT).
                if (isFromPurchaseActivity) {
                    if (alreadyAdded) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("addItem", true);
                        setResult(1001,returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("addItem", true);
                        setResult(1000,returnIntent);
                        finish();
                    }

                } else {
                    // Opens the purchase screen with request code 300. onActivityResult treats
                    // result code 100 from it as a completed payment carrying "count" and
                    // "payment" extras.
                    Intent intent = new Intent();
                    intent.putExtra("productId", mProductId);
                    intent.putExtra("discountPrice", mCCDiscountPrice);
                    intent.setClass(CrashCourseViewActivity.this, PurchaseCCActivity.class);
                    startActivityForResult(intent, 300);
                }

            }
        });

        mCrashCourseFQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("productId", mProductId);
                intent.setClass(CrashCourseViewActivity.this,FaqActivity.class);
                startActivity(intent);
            }
        });
        // Only dateFormatter gets an explicit zone; dateFormatter1 parses in the device's default
        // zone.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        dateFormatter1 = new SimpleDateFormat(
                "yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // The request runs asynchronously, so the views keep their layout defaults until the
        // response handler fills them.
        getCrashCourseInfo();
    }

    /**
     * Toggles on isHindi, not on the argument. The toggle label always shows the other language's
     * letter: "Aa" while Hindi is active, "अ" while English is. The title switches between
     * mCCNameHin and mCCName.
     */
    private void changeLanguage(boolean hindi) {
        if (!isHindi) {
            isHindi = true;
            engLang.setText("Aa");
            mCrashCourseTitle.setText(mCCNameHin);
        } else {
            isHindi = false;
            mCrashCourseTitle.setText(mCCName);
            engLang.setText("अ");
        }
        // The adapter exists only after a successful response with at least one row, hence the
        // null check. The refresh re-binds the visible rows after the flag changes.
        if (mCrashCourseItemListAdapter != null)
        mCrashCourseItemListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen; the parent activity is not recreated from the up button here.
        finish();
        return super.onSupportNavigateUp();
    }
    /**
     * Builds a new Volley queue on every call; it is called from onCreate and again after a
     * successful payment.
     */
    private void getCrashCourseInfo() {
        if (mProductId == -1) return;
        RequestQueue queue = Volley.newRequestQueue(this);
        // Base API address from the launch activity's static string, with the product id as the
        // "product" query parameter.
        String url = TortaRixLaunchActivity.APIUrlString + "product/detail?product=" + mProductId;
        // A fresh list each time, paired with a new adapter set below, so a refetch after payment
        // rebuilds the rows instead of appending duplicates.
        crashCourseItems = new ArrayList<>();
        JsonObjectRequest productDetailRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If "code" is missing, it stays 0 and handling continues to the status check.
                int code = 0;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Server code 401 ends the session through the launch activity's logout and skips
                // all view updates.
                if (code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(CrashCourseViewActivity.this);
                    return;
                }
                try {
                    // Only a "success" status is parsed; any other status just falls through to
                    // the log line at the end.
                    if (response.get("status").toString().equals("success")) {

                        JSONObject jsonObject = response.getJSONObject("data");
                        // Everything below comes from the first course in productCourseQuizzes.
                        // Language entry 0 gives the English name and entry 1 the Hindi one. Any
                        // missing key throws JSONException, which skips the remaining view updates
                        // and shows an error toast.
                        mCCName = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getJSONArray("courseLangWises").getJSONObject(0).getString("name");
                        mCCPrice = jsonObject.getInt("markedPrice");
                        mCCDiscountPrice = jsonObject.getInt("discountPrice");
                        validity = jsonObject.getInt("validity");
                        mCCNameHin = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getJSONArray("courseLangWises").getJSONObject(1).getString("name");
                        mCCThumb = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getString("thumbnail");
                        JSONArray courseTopicQuizzes = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getJSONArray("courseTopicQuizzes");
                        int length = courseTopicQuizzes.length();

                        // Each entry becomes one CrashCourseItem, in server order: type 1 for a
                        // topic, type 2 for a test.
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject1 = courseTopicQuizzes.getJSONObject(i);
                            int id = jsonObject1.getInt("id");
                            boolean mLocked = jsonObject1.getBoolean("locked");
                            int courseId = jsonObject1.getInt("courseId");
                            //Checking if topic or test
                            int typeOfItem;
                            // An entry without a "topic" key is treated as a test, so it must
                            // carry a "test" object or parsing throws.
                            if (jsonObject1.has("topic")) {
                                typeOfItem = 1;
                            } else
                                typeOfItem = 2;
                                // Despite the indentation, these lines are not part of the else
                                // branch; they run for every entry of either type.
                                Topics topic = null;
                                PracticeQuiz quiz = null;
                                String mSyllabus = null;
                                boolean mTextExistsVideo = false;
                                if (typeOfItem == 1) {
                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("topic");
                                    int TopicId = jsonObject2.getInt("id");

                                    Boolean isVideoExist = jsonObject2.getBoolean("isVideo");
                                    Boolean isContentexist = jsonObject2.getBoolean("isContent");
                                    String thumbnail = jsonObject2.getString("thumbnail");
                                    // Marks the row as "Coming Soon" by case-insensitive match of
                                    // startedAtUnknownText.
                                    mTextExistsVideo = jsonObject2.getString("startedAtUnknownText").equalsIgnoreCase("Coming Soon");
                                    // For both kinds, mSyllabus receives the "startedAt" value,
                                    // which is passed to the row item.
                                    mSyllabus = jsonObject2.getString("startedAt");
                                    String engtopicTitle = jsonObject2.getJSONArray("topicLangWises").getJSONObject(0).getString("name");
                                    String hintopicTitle = jsonObject2.getJSONArray("topicLangWises").getJSONObject(1).getString("name");

                                    topic = new Topics(engtopicTitle, hintopicTitle, "", "", thumbnail, isVideoExist, isContentexist, TopicId, courseId);
                                }
                                // test item
                                else if (typeOfItem == 2) {
                                    // Captured at parse time and passed into the PracticeQuiz.
                                    Long end_Time_Test = System.currentTimeMillis();

                                    JSONObject jsonObject2 = jsonObject1.getJSONObject("test");
                                    int mQuizID = jsonObject2.getInt("id");
                                    String engtestTitle = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(0).getString("name");
                                    String hintestTitle = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(1).getString("name");
                                    String EngtestSyllabus = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(0).getString("syllabus");
                                    String EngtestInfo = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(0).getString("info");
                                    String HindtestSyllabus = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(1).getString("syllabus");
                                    String HindtestInfo = jsonObject2.getJSONArray("testInLangDescs").getJSONObject(1).getString("info");
                                    int quizDuration = jsonObject2.getInt("durationPerQuestion");
                                    int marksperques = jsonObject2.getInt("marksPerQuestion");
                                    mSyllabus = jsonObject2.getString("startedAt");
                                    boolean SpecialQuiz = jsonObject2.getBoolean("specialQuiz");
                                    // The "endedAt" string is stored in the quiz under the name
                                    // quizOpenTime.
                                    String quizOpenTime = jsonObject2.getString("endedAt");
                                    boolean partialAttempted = jsonObject2.getBoolean("partialAttempted");
                                    int attemptCount = jsonObject2.getInt("userTestAttemptCount");
                                    mLocked = jsonObject1.getBoolean("locked");
                                    int mNegMarks = jsonObject2.getInt("negativeMarkPerQuestion");
                                    int quesCount = jsonObject2.getInt("countOfQuestions");
                                    mTextExistsVideo = jsonObject2.getString("startedAtUnknownText").equalsIgnoreCase("Coming Soon");
                                    double score;
                                    // org.json returns the text "null" for a JSON null, so a test
                                    // with no score yet gets 0 instead of a parse error.
                                    if (jsonObject2.getString("score").compareToIgnoreCase("null") == 0) {
                                        score = 0;

                                    } else {
                                        score = jsonObject2.getDouble("score");

                                    }
                                    quiz = new PracticeQuiz(mQuizID, quesCount, 0, 0, marksperques, mNegMarks, quizDuration, engtestTitle, hintestTitle, quizOpenTime, 0, end_Time_Test, attemptCount, score, EngtestSyllabus, EngtestInfo, HindtestSyllabus, HindtestInfo, mLocked, false, false, partialAttempted,SpecialQuiz);
                                }
                                // Exactly one of topic or quiz is non-null, depending on
                                // typeOfItem.
                                crashCourseItems.add(new CrashCourseItem(id, courseId, mLocked, typeOfItem, topic, quiz, mSyllabus, mTextExistsVideo));



                            }

                            // A non-empty purchaseProducts array means the user already owns the
                            // product; it is handled after the price line is drawn.
                            JSONArray jsonArray = jsonObject.getJSONArray("purchaseProducts");
                            mCrashCourseTitle.setText(mCCName);
                            // Default label; selection mode overrides it to SELECT, or to UNSELECT
                            // when the caller reported the item as already added.
                            mBuyCC.setText("BUY FOR \u20b9" + mCCDiscountPrice);
                            if (isFromPurchaseActivity) {
                                mBuyCC.setText("SELECT");
                                if (alreadyAdded) {
                                    mBuyCC.setText("UNSELECT");
                                }
                            }
                            // Glide refuses to load into a destroyed activity, so the handler
                            // stops here if the screen closed while the request was in flight. The
                            // title and button text set above are already applied by then.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            Glide.with(CrashCourseViewActivity.this).load(mCCThumb).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(mCrashCourseThumb);

                            // Example: discount 499, marked 999 and validity 6 give "₹499  " in
                            // bold, then "₹999" smaller, grey and struck through, then " •6
                            // months". When both prices are equal, the middle part is empty and
                            // only the discount and validity show.
                            String discountPrice = "\u20b9" + mCCDiscountPrice+"  ";
                            String sellingPrice = "";
                            if (mCCDiscountPrice != mCCPrice) {
                                sellingPrice = "\u20b9" + mCCPrice;
                            }
                            String validityText = " \u2022"+validity + " months";

                            setCustomString(mCrashCourseAmount, discountPrice, sellingPrice, validityText, getResources().getColor(R.color.grey_color));
                            // For an owned product, the buy button is hidden and the price line is
                            // replaced with the first purchase's expiry date. If the date fails to
                            // parse, the price line stays.
                            if (jsonArray.length() != 0) {
                                mBuyCC.setVisibility(View.GONE);
                                try {
                                    mCrashCourseAmount.setText("Valid till: " + dateFormatter.format(dateFormatter1.parse(jsonArray.getJSONObject(0).getString("expiredAt"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // With zero rows no adapter is created, which leaves
                            // mCrashCourseItemListAdapter null for changeLanguage and
                            // onActivityResult.
                            if (length > 0) {
                                mCrashCourseItemListAdapter = new CrashCourseItemListAdapter(CrashCourseViewActivity.this, crashCourseItems);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CrashCourseViewActivity.this, LinearLayoutManager.VERTICAL, false);
                                mCrashItemListView.setLayoutManager(mLayoutManager);
                                mCrashItemListView.setItemAnimator(new DefaultItemAnimator());
                                mCrashItemListView.setHorizontalScrollBarEnabled(false);
                                mCrashItemListView.setAdapter(mCrashCourseItemListAdapter);
                            }
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CrashCourseViewActivity.this, "Error - " + e.toString(), Toast.LENGTH_SHORT).show();
                }

                // Runs after every parsed response except the 401 path, including the non-success
                // and exception paths.
                Log.i("VOLLEY", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the screen keeps whatever it showed before.
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the current session cookie kept in the launch activity's static mCookieID.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }


            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // When the server sends a new set-cookie header, it replaces the static cookie
                    // and is saved to preferences under "cookie_id", so later requests and later
                    // launches use it.
                    if (HttpHeaderParser.parseCacheHeaders(response)
                            .responseHeaders.containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID =
                                HttpHeaderParser.parseCacheHeaders(response)
                                        .responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor =
                                sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                // The JSON parsing itself is left to JsonObjectRequest.
                return super.parseNetworkResponse(response);
            }


            @Override
            public String getBodyContentType() {
                return "application/json";
            }

        };

        queue.add(productDetailRequest);
    }

    // Colours, enlarges and bolds the middle part of the text
    private void setCustomString1(final TextView mTvToUpdate,
                                 String baseString, String customString,
                                 String updateBaseString, int textColor) {
        final String WHOLE_STRING = baseString + customString
                + updateBaseString;
        Spannable working_spannable1 = new SpannableString(
                WHOLE_STRING);
        working_spannable1 = getCustomSpann1(textColor, baseString.length(),
                baseString.length() + customString.length(),
                working_spannable1);
        mTvToUpdate.setText(working_spannable1);
    }

    /**
     * The spans cover start inclusive to end exclusive; the middle part is coloured, shown at
     * twice the size and bolded.
     */
    private Spannable getCustomSpann1(int color, int start, int end,
                                     Spannable mSpannable) {

        mSpannable.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new RelativeSizeSpan(2.0f), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannable;

    }
    // Bolds the first part; colours, shrinks and strikes through the middle part
    private void setCustomString(final TextView mTvToUpdate,
                                 String baseString, String customString,
                                 String updateBaseString, int textColor) {
        final String WHOLE_STRING = baseString + customString
                + updateBaseString;
        Spannable working_spannable = new SpannableString(
                WHOLE_STRING);
        working_spannable = getCustomSpann(textColor, baseString.length(),
                baseString.length() + customString.length(),
                working_spannable);
        working_spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, baseString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvToUpdate.setText(working_spannable);
    }

    /**
     * The middle range gets the given colour, 0.7 times the text size and a strikethrough.
     */
    private Spannable getCustomSpann(int color, int start, int end,
                                     Spannable mSpannable) {

        mSpannable.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new RelativeSizeSpan(0.7f), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new StrikethroughSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannable;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase results return early, so their result codes never reach the quiz branches
        // below, which also use 100.
        if(requestCode == 300) {
            if (resultCode == 100) {
                int count, amount;
                count = data.getIntExtra("count", 0);
                amount = data.getIntExtra("payment",0);
                showSuccessDialog(count, amount);
            }
            return;
        }

        // A finished or paused quiz: "position" picks the row, whose attempt count goes up by one
        // and whose partial flag, report flag and rounded score are updated before that row alone
        // is redrawn.
        if(resultCode == 100) {
            if (requestCode == 100) {
                int position = data.getIntExtra("position", 0);
                boolean isContinue = data.getBooleanExtra("isContinue", false);
                boolean hasReport = data.getBooleanExtra("hasReport", false);
                double score = data.getDoubleExtra("score", 0.0);
                crashCourseItems.get(position).getQuiz().setUserTestAttemptCount(crashCourseItems.get(position).getQuiz().getUserTestAttemptCount()+1);
                crashCourseItems.get(position).getQuiz().setPartialAttempted(isContinue);
                // The report flag is only ever raised here, never cleared, so an earlier true
                // survives a result without a report.
                if(hasReport)
                    crashCourseItems.get(position).getQuiz().setHasReport(hasReport);
                double score1 = roundOff(score);
                crashCourseItems.get(position).getQuiz().setScore(score1);
                mCrashCourseItemListAdapter.notifyItemChanged(position);

                // The report dialog appears only when the quiz was submitted, not when the user
                // left it to continue later.
                if (!isContinue) {
                    showViewReportDialog(position, score1);
                }
            }
        }
        // Result 101 (special quiz) updates only the attempt count; no score is stored, and the
        // dialog shows when the report will be ready.
        if(resultCode == 101) {
            if(requestCode == 100) {
                int position = data.getIntExtra("position", 0);
                double score = data.getDoubleExtra("score", 0.0);
                crashCourseItems.get(position).getQuiz().setUserTestAttemptCount(crashCourseItems.get(position).getQuiz().getUserTestAttemptCount()+1);
                mCrashCourseItemListAdapter.notifyItemChanged(position);
                showSpecialQuizSubmittedDialog(position);
            }
        }
    }
    /**
     * Truncates to one decimal place. US symbols keep a dot as the separator, so
     * Double.parseDouble accepts the text in any device locale. Example: 7.99 formats as "7.9",
     * and 8.0 formats as "8" and parses back to 8.0.
     */
    private double roundOff(double scoreD) {
        DecimalFormat df = new DecimalFormat("##.#", DecimalFormatSymbols.getInstance(Locale.US)); // keeps one decimal place
        df.setRoundingMode(RoundingMode.DOWN); // example, this method with 25.36 will give you a 25.3 and 25.34 will give you the same.
        return Double.parseDouble(df.format(scoreD));
    }
    /**
     * Maximum marks are marks per question times question count. Example: 2 and 25 give
     * "SCORE\n7.5/50", with 7.5 enlarged and bolded.
     */
    private void showViewReportDialog(int position, double score) {
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton("VIEW DETAILED REPORT",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("testId",
                                        crashCourseItems.get(position).getQuiz().getmId());

                                // The time taken is sent only when a report exists;
                                // QuizReportActivity gets hasReport false otherwise.
                                if (crashCourseItems.get(position).getQuiz().isHasReport()) {
                                    intent.putExtra(
                                            "hasReport",
                                            true);
                                    intent.putExtra(
                                            "quiztime",
                                            crashCourseItems.get(position).getQuiz().getTimeTaken());
                                } else
                                    intent.putExtra(
                                            "hasReport",
                                            false);
                                intent.putExtra(
                                        "marksperques",
                                        crashCourseItems.get(position).getQuiz().getmMarksPerQues());
                                intent.putExtra(
                                        "negativemarksperques",
                                        crashCourseItems.get(position).getQuiz().getmNegativeMarks());
                                intent.putExtra(
                                        "quizTitle",
                                        crashCourseItems.get(position).getQuiz().getmTitle());
                                intent.putExtra("isspecial", crashCourseItems.get(position).getQuiz().isSpecialQuiz());
                                intent.putExtra(
                                        "timeperques",
                                        crashCourseItems.get(position).getQuiz().getmTimePerQues());
                                intent.setClass(CrashCourseViewActivity.this,
                                        QuizReportActivity.class);
                                startActivity(intent);
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.dismiss();
                            }
                        }).create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Your Quiz has been successfully submitted.");

                // This plain message is replaced by the styled version after show(), since the
                // message view can only be looked up once the dialog is shown.
                alertDialog.setMessage("Your Score    \n" + score + "/"
                        + crashCourseItems.get(position).getQuiz().getmMarksPerQues() * crashCourseItems.get(position).getQuiz().getmQuesCount());

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.ques_blue));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        // Must come before findViewById below; the dialog's message view is looked up only after
        // show().
        alertDialog.show();
        TextView messageTextView = (TextView) alertDialog
                .findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.CENTER);
        setCustomString1(
                messageTextView,
                "SCORE\n",
                score+"",
                "/" + crashCourseItems.get(position).getQuiz().getmMarksPerQues() * crashCourseItems.get(position).getQuiz().getmQuesCount(),
                getResources().getColor(R.color.black));
    }
    /**
     * Parses the quiz end time stored in the row and shows it as dd-MM-yyyy. A trailing "Z" is
     * replaced with "+00:00" before parsing against the pattern's zone field.
     */
    private void showSpecialQuizSubmittedDialog(int position) {
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton("DONE",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.dismiss();
                            }
                        }).create();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String quizEndTime = null;
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            // If parsing fails, quizEndTime stays null and the dialog shows only its title with no
            // date line.
            quizEndTime = sdf.format(isoFormatter.parse(crashCourseItems.get(position).getQuiz().getmEndTime().replace("Z", "+00:00")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("Your Quiz has been successfully submitted.");

        if (quizEndTime != null)
            alertDialog.setMessage("Your Report will be generated on\n" + quizEndTime);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.ques_blue));

            }
        });
        alertDialog.show();
    }

    /**
     * Shown after the purchase screen returns success; count and payment come from its result
     * extras.
     */
    private void showSuccessDialog(int count, int payment) {
        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setPositiveButton("OK, DONE",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK closes the whole screen, not just the dialog.
                                finish();
                                alertDialog.dismiss();
                            }
                        }).create();


        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("PAYMENT RECEIVED");

        alertDialog.setMessage("");

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.ques_blue));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
        TextView messageTextView = (TextView) alertDialog
                .findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.START);

        // Example: payment 499 and count 2 give "We have received your payment of ₹499", followed
        // by "You have purchased 2 products."
        String alertMessage = "We have received your payment of " + "\u20B9" + payment + "\n\n" +
                "PRODUCT PURCHASED" + "\nYou have purchased " + count + " products.\n\n" +
                "An email with Product Details & Invoice has been sent to your registered email address.\n\n" +
                "THANK YOU !";

        messageTextView.setText(alertMessage);
        // Fetches the product again so the new purchaseProducts entry hides the buy button and
        // shows the expiry date in place of the price line.
        getCrashCourseInfo();
    }

}
