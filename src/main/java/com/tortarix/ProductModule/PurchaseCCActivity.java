/*
 * Lets a signed-in user pick products, apply a coupon and wallet balance, and pay for them, then
 * returns the purchase count and amount to the caller. getProductList loads the catalogue into an
 * adapter whose selection callbacks recompute the total shown in the price bar. redeemCoupon asks
 * the server to re-price the cart, and checkOutCart creates the purchase. A STARTED reply opens
 * Razorpay Checkout through continuePayment, whose success or error callback reports back through
 * finishPayment before the activity finishes with result 100. Static fields such as wbalUsed,
 * walletBalance and couponCode carry cart state between these steps, and each request sends the
 * session cookie kept in TortaRixLaunchActivity.mCookieID.
 */
package com.tortarix.ProductModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TortaRixLaunchActivity;
import com.tortarix.LoginPopupActivity;
import com.tortarix.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so that Razorpay Checkout, opened in continuePayment,
 * delivers onPaymentSuccess and onPaymentError with their PaymentData to this activity.
 */
public class PurchaseCCActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    private RecyclerView mCCListView;
    private PurchaseCCListAdapter mCrashCourseItemListAdapter;
    /**
     * Callbacks handed to the adapter. They recompute wbalUsed and the price bar, and this
     * activity also calls them directly after the list loads, after a coupon reply and after
     * request code 100 results.
     */
    private PurchaseCCListAdapter.OnSelectionChangeListener onSelectionChangeListener;
    /**
     * Product rows in display order, with the product whose id equals selectedId at index 0. Each
     * getProductList call replaces this list before it sends its request.
     */
    private ArrayList<CrashCourse> mProductList;
    /**
     * Price bar text built by setCustomString. Tapping it scrolls to the summary row and shakes
     * the price details.
     */
    private TextView mPayAmount;
    private TextView purchaseProducts;
    private SharedPreferences sharedpreferences;
    private int scrollstate = 0;
    /**
     * selectedId is the productId intent extra, or -1 if absent, and moves that product to the
     * top. wbalUsed is the wallet amount applied to the current total. The callbacks clamp it so
     * the amount left to pay never goes below zero.
     */
    public static int selectedId, wbalUsed;
    /**
     * Intent extra, default 0. It sets only the first price shown before the adapter exists, and
     * acts as a flag in the request code 1 branch of onActivityResult.
     */
    private int discountPrice;
    /**
     * Cleared while a coupon request is in flight, so the updateFinalPrice call made from that
     * request's reply does not start another redeemCoupon.
     */
    private boolean isUpdateApi = true;
    /**
     * couponCode is the text last entered in the coupon dialog; redeemCoupon and checkOutCart send
     * it. termsCondition is read here only for the purchase payload. latestOffer is filled from
     * the product list reply.
     */
    public static String latestOffer, couponCode, termsCondition;
    /**
     * Wallet amount from the product list reply or a social-login reply. It is copied into
     * wbalUsed while the adapter's wallet option is selected.
     */
    public static int walletBalance;
    private SharedPreferences sharedpreferences1;
    /**
     * Loaded from the LOGINTYPE preference. -1 means no sign-in is stored, which makes the buy
     * button show the sign-in dialog. The values 0, 1 and 2 match the loginID branches in
     * onActivityResult.
     */
    public static int loginType = -1;
    private AlertDialog alertDialog;
    /**
     * Amount left to pay after the wallet, captured in checkOutCart and returned as the payment
     * extra.
     */
    private int payment;
    private String mName;
    private String mEmail;
    private String mDob;
    private String mPincode;
    private String mFbID;
    /**
     * Number of products sent by the last checkOutCart, returned as the count extra.
     */
    private int purchaseCount;
    /**
     * Keys in the user_details preferences, which onCreate and onActivityResult read and write.
     */
    private static String LOGINTYPE = "logintype";
    private static String ISFBLOGIN = "isfblogin";
    private static String ISGOOGLELOGIN = "isgooglelogin";
    private static String ISLOGIN = "islogin";
    private static String REFERRALCOUNT = "referralcount";
    private static String USERLOGIN = "user_details";
    private static String USERNAME = "username";
    private static String EMAILID = "emailId";
    /**
     * Set from a STARTED purchase reply. continuePayment passes orderID to Checkout, and
     * onPaymentError reuses it.
     */
    private String orderID, purchaseId;
    /**
     * One shared non-cancelable dialog. checkOutCart, redeemCoupon and the payment callbacks show
     * it, and their response and error handlers dismiss it.
     */
    ProgressDialog mProgressDialog;

    /**
     * Reads the stored login type, wires the price bar, the buy button and the adapter callbacks,
     * then starts the product list request. The adapter is created only when that request
     * succeeds, so the buy button checks it for null before using it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        sharedpreferences1 = getSharedPreferences(USERLOGIN, MODE_PRIVATE);
        loginType = sharedpreferences1.getInt(LOGINTYPE, -1);
        mProgressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_purchase_cc);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mCCListView = findViewById(R.id.cc_list);
        // If no product has this id, the list keeps the server's order.
        selectedId = getIntent().getIntExtra("productId", -1);
        discountPrice = getIntent().getIntExtra("discountPrice", 0);
        mPayAmount = findViewById(R.id.final_amount);
        purchaseProducts = findViewById(R.id.buy_cc);
        mPayAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position mProductList.size() + 1 is the row the callbacks rebind after every
                // total change. The shake waits 500 ms on the main thread, giving the scroll time
                // to bring that row on screen before shakePriceView looks it up.
                mCCListView.scrollToPosition(mProductList.size() + 1);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shakePriceView();
                    }
                }, 500);
            }
        });
        purchaseProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored type of -1 means no sign-in yet. The dialog launches LoginPopupActivity
                // with request code 2.
                if (loginType == -1) {
                    showLoginAlertDialog();
                } else {
                    // Purchase needs three things: the adapter, which exists only after a
                    // successful product list; at least one selected product; and the terms box
                    // checked. Example: final payment 500 with 120 wallet leaves 380 > 0, so
                    // checkout starts at once. With a 600 wallet, wbalUsed was clamped to 500, the
                    // remainder is 0, and the user must confirm first.
                    if (mCrashCourseItemListAdapter != null && mCrashCourseItemListAdapter.getSelectedCount() > 0) {
                        if (mCrashCourseItemListAdapter.isIstcChecked()) {
                            if (mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed > 0) {
                                checkOutCart();
                            } else {
                                showConfirmDialog();
                            }
                        } else {
                            // Brings the row at size() + 1 into view before asking the user to
                            // accept the terms.
                            mCCListView.scrollToPosition(mProductList.size() + 1);
                            Toast.makeText(PurchaseCCActivity.this, "Please check the terms and conditions.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PurchaseCCActivity.this, "Please select one or more product to continue", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Both callbacks share the same wallet and total arithmetic. Only updateFinalPrice changes
        // the button label and triggers a coupon re-price.
        onSelectionChangeListener = new PurchaseCCListAdapter.OnSelectionChangeListener() {
            @Override
            public int updateFinalPrice() {
                // Example: final payment 500 and walletBalance 120 show ₹380 with PAY SECURELY.
                // With walletBalance 600 the remainder is not positive, so wbalUsed is clamped to
                // 500, the bar shows ₹0, and the button reads CONFIRM.
                if (mCrashCourseItemListAdapter.isWalletSelected())
                    wbalUsed = walletBalance;
                else
                    wbalUsed = 0;

                if (mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed > 0) {
                    String str1 = mCrashCourseItemListAdapter.getSelectedCount() + " items in cart\n";
                    String str2 = "₹" + (mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed);
                    String str3 = "  View Details\n" + "Inclusive of GST@18%";
                    setCustomString(mPayAmount, str1, str2, str3, getResources().getColor(R.color.black));
                    purchaseProducts.setText("PAY SECURELY");
                } else {
                    wbalUsed = mCrashCourseItemListAdapter.getFinalPayment();
                    // The count reads 0 whenever nothing remains to pay, even though products are
                    // still selected.
                    String str1 = 0 + " items in cart\n";
                    String str2 = "₹" + (0);
                    String str3 = "  View Details\n" + "Inclusive of GST@18%";
                    setCustomString(mPayAmount, str1, str2, str3, getResources().getColor(R.color.black));
                    purchaseProducts.setText("CONFIRM");
                }
                // Rebinds the row at size() + 1 so it picks up the new wbalUsed and total.
                mCrashCourseItemListAdapter.notifyItemChanged(mProductList.size() + 1);
                // Re-prices through the server while a coupon is applied. redeemCoupon clears
                // isUpdateApi before its request, so the call made from its own reply does not
                // loop back here.
                if (isUpdateApi && mCrashCourseItemListAdapter.isCoupon()) {
                    redeemCoupon();
                }
                // Always returns 0, and no call in this class reads the value.
                return 0;
            }

            @Override
            public void applyCoupon() {
                // The adapter calls this when the user asks to enter a coupon.
                showCouponDialog();
            }

            @Override
            public void updateRedeemWallet() {
                // Same wallet clamping and price bar as updateFinalPrice. It leaves the button
                // label unchanged and never calls redeemCoupon.
                if (mCrashCourseItemListAdapter.isWalletSelected())
                    wbalUsed = walletBalance;
                else
                    wbalUsed = 0;

                if (mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed > 0) {
                    String str1 = mCrashCourseItemListAdapter.getSelectedCount() + " items in cart\n";
                    String str2 = "₹" + (mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed);
                    String str3 = "  View Details\n" + "Inclusive of GST@18%";
                    setCustomString(mPayAmount, str1, str2, str3, getResources().getColor(R.color.black));
                } else {
                    wbalUsed = mCrashCourseItemListAdapter.getFinalPayment();
                    String str1 = 0 + " items in cart\n";
                    String str2 = "₹" + (0);
                    String str3 = "  View Details\n" + "Inclusive of GST@18%";
                    setCustomString(mPayAmount, str1, str2, str3, getResources().getColor(R.color.black));
                }
                mCrashCourseItemListAdapter.notifyItemChanged(mProductList.size() + 1);
            }

        };
        // The adapter and the first real total are set up from this request's reply.
        getProductList();
    }

    /**
     * Shown when the wallet covers the whole total. Only the positive button goes on to
     * checkOutCart; dismissing the dialog any other way leaves the cart untouched.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PurchaseCCActivity.this);
        alertDialogBuilder1.setTitle("Purchase").setMessage("\nAre you sure to purchase the selected product?")
                .setPositiveButton(R.string.login_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                checkOutCart();
                            }
                        });

        // The dialog is created before the listener so onShow can reach its buttons, which
        // getButton returns only once the dialog is shown.
        final AlertDialog alertDialog = alertDialogBuilder1.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    /**
     * Request code 2 routes the sign-in result to the requestCode == 2 branch of onActivityResult.
     */
    private void showLoginAlertDialog() {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PurchaseCCActivity.this);
        alertDialogBuilder1.setTitle("SIGN IN ").setMessage("\nPlease SIGN IN/SIGN UP to proceed for payment.")
                .setPositiveButton(R.string.login_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                intent.setClass(PurchaseCCActivity.this, LoginPopupActivity.class);
                                startActivityForResult(intent, 2);
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder1.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.ques_blue));
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a dialog in code with the framework AlertDialog. The single-line, upper-case input
     * sits in a vertical LinearLayout so its 60 px left and 40 px right margins apply.
     */
    private void showCouponDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(60, 0, 40, 0);
        // Set up the input
        final EditText input = new EditText(this);
        input.setLayoutParams(lp);
        input.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.actionBarTitle_color));
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setAllCaps(true);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setLines(1);
        input.setMaxLines(1);
        input.setHorizontallyScrolling(true);
        linearLayout.addView(input, lp);

        builder.setTitle("Apply coupon code");
        builder.setView(linearLayout);
        builder.setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                input.getText();
                // The entered text goes into the static couponCode before redeemCoupon reads it.
                // An empty entry is still sent.
                couponCode = input.getText().toString();
                redeemCoupon();
            }
        });
        // Dialog buttons dismiss the dialog themselves, so CANCEL needs no action.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final android.app.AlertDialog mCouponCodeDialog = builder.create();

        mCouponCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                input.requestFocus();
                // The support AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE are the shared
                // DialogInterface constants, so they select the right buttons on this framework
                // dialog.
                mCouponCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                mCouponCodeDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.grey_color));
                mCouponCodeDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.button_green));
            }
        });
        mCouponCodeDialog.show();
    }

    /**
     * price_details is looked up in the whole activity on each call. When that view is not
     * attached, nothing animates.
     */
    private void shakePriceView() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        if (findViewById(R.id.price_details) != null) {
            findViewById(R.id.price_details).startAnimation(shake);
        }
    }

    /**
     * Finishing here sets no result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }


    /**
     * Fetches the catalogue with the stored cookie. On success it rebuilds mProductList, reads the
     * wallet balance and offer text, shows an initial price and creates a fresh adapter. It runs
     * from onCreate and again after sign-in results, and each run replaces the adapter, so any
     * selection held in the old one is dropped.
     */
    private void getProductList() {
        if (TortaRixLaunchActivity.categoryId <= 0) {
            TortaRixLaunchActivity.getCategoryId();
        }
        // Each request method here creates its own RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = TortaRixLaunchActivity.APIUrlString + "purchase/products";
        // The list is replaced before the request is queued. The reply fills this same object, and
        // the click handlers may read its size before then.
        mProductList = new ArrayList<CrashCourse>();
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If code is absent, getInt throws and code stays 0. Only an explicit 401
                        // logs the user out; the status check decides the rest.
                        int code = 0;
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (code == 401) {
                            TortaRixLaunchActivity.performStaticLogout(PurchaseCCActivity.this);
                            return;
                        }
                        try {
                            // A missing field below throws JSONException, which is only logged.
                            // Products added before the failure stay in mProductList, but no
                            // adapter is created and the price bar is not updated.
                            if (response.get("status").toString().equals("success")) {
                                mProductList.clear();
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("products");
                                latestOffer = response.getJSONObject("data").getString("latestOffer");
                                walletBalance = response.getJSONObject("data").getInt("walletBalance");
                                // wbalUsed starts at the full balance. The first updateFinalPrice
                                // call then sets it from the wallet toggle and clamps it.
                                wbalUsed = walletBalance;
                                int productLength = jsonArray.length();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int id = jsonObject.getInt("id");
                                    String imageUrl = jsonObject.getString("thumbnail");
                                    String productTitle = jsonObject.getString("name");
                                    int price = jsonObject.getInt("markedPrice");
                                    int discount = jsonObject.getInt("discountPrice");
                                    int validity = jsonObject.getInt("validity");
                                    // expiredAt stays null when the product has no earlier
                                    // purchase. Otherwise the first purchase entry's expiredAt is
                                    // used.
                                    JSONArray purchaseProductArray = jsonObject.getJSONArray("purchaseProducts");
                                    String expiredAt = null;
                                    if (purchaseProductArray.length() != 0) {
                                        expiredAt = purchaseProductArray.getJSONObject(0).getString("expiredAt");
                                    }
                                    // Both counts come from the first quiz entry's course. An
                                    // empty productCourseQuizzes array throws and ends parsing for
                                    // the whole reply.
                                    int topicCount = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getInt("topicCount");
                                    int testCount = jsonObject.getJSONArray("productCourseQuizzes").getJSONObject(0).getJSONObject("course").getInt("testCount");
                                    // The product passed in as productId goes to index 0, and the
                                    // others keep the server order.
                                    if(id == selectedId) {
                                        mProductList.add(0,new CrashCourse(id, productTitle, topicCount,
                                                testCount, imageUrl, price, discount, validity, expiredAt));

                                    } else {
                                        mProductList.add(new CrashCourse(id, productTitle, topicCount,
                                                testCount, imageUrl, price, discount, validity, expiredAt));
                                    }

                                }
                                // Before the adapter computes its own totals, the bar assumes one
                                // item at discountPrice minus the whole wallet. Example:
                                // discountPrice 499 with walletBalance 100 shows ₹399. With
                                // walletBalance 600 it shows 0 items and ₹0.
                                if (discountPrice - wbalUsed > 0) {
                                    String str2 = "₹" + (discountPrice - wbalUsed);
                                    setCustomString(mPayAmount, 1 + " items in cart\n", str2, "  View Details\n" + "Inclusive of GST@18%", getResources().getColor(R.color.black));
                                } else {
                                    setCustomString(mPayAmount, 0 + " items in cart\n", "₹" + 0, "  View Details\n" + "Inclusive of GST@18%", getResources().getColor(R.color.black));
                                }
                                // With an empty products array nothing below runs, and the adapter
                                // field keeps its previous value, which is null on the first load.
                                if (productLength > 0) {
                                    mCrashCourseItemListAdapter = new PurchaseCCListAdapter(PurchaseCCActivity.this, mProductList);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PurchaseCCActivity.this, LinearLayoutManager.VERTICAL, false);
                                    mCCListView.setLayoutManager(linearLayoutManager);
                                    mCCListView.setItemAnimator(new DefaultItemAnimator());
                                    mCCListView.setVerticalScrollBarEnabled(false);
                                    mCCListView.setAdapter(mCrashCourseItemListAdapter);
                                    mCrashCourseItemListAdapter.setOnSelectionChangeListener(onSelectionChangeListener);
                                    // The first full recalculation runs one second later on the
                                    // main thread, after the adapter is attached. It sets the real
                                    // wallet usage and the button label, and re-prices through the
                                    // server if the adapter flags a coupon.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSelectionChangeListener.updateFinalPrice();
                                        }
                                    }, 1000);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("VOLLEY", response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged. The price bar and the list
                        // stay as they were.
                        Log.e("VOLLEY", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json");
                headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                        .containsKey("set-cookie")) {
                    TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                            .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                    editor.apply();
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        requestQueue.add(jsObjRequest);
    }

    /**
     * Creates the purchase on the server from the adapter's selection and totals. The reply either
     * starts a gateway payment (STARTED) or reports COMPLETED, which finishes the activity at
     * once.
     */
    private void checkOutCart() {
        mProgressDialog.setMessage("Processing your payment...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = TortaRixLaunchActivity.APIUrlString + "purchase";
            JSONObject params = new JSONObject();
            // purchaseCount and payment are captured here, and showSuccessDialog returns these
            // values even if the cart changes afterwards.
            JSONArray selectedArray = new JSONArray(mCrashCourseItemListAdapter.getSelectedProducts());
            purchaseCount = selectedArray.length();
            // Example: final payment 500 and wbalUsed 120 store 380.
            payment = mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed;
            if (mCrashCourseItemListAdapter.isCoupon()) {
                // The coupon key is sent only when the adapter reports an applied coupon.
                params.put("coupon", mCrashCourseItemListAdapter.isCoupon() ? couponCode : "");
            }
            params.put("products", selectedArray);
            params.put("redeemWallet", mCrashCourseItemListAdapter.isWalletSelected());
            params.put("totalMRP", mCrashCourseItemListAdapter.getPrice());
            // Sends getPrice minus getDiscount. For example, 1000 and 700 send 300. The coupon
            // amount goes separately as couponDiscount.
            params.put("discount", mCrashCourseItemListAdapter.getPrice() - mCrashCourseItemListAdapter.getDiscount());
            params.put("walletBalanceRedeem", wbalUsed);
            params.put("finalPrice", mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed);
            params.put("couponApplied", mCrashCourseItemListAdapter.isCoupon());
            params.put("couponDiscount", mCrashCourseItemListAdapter.getCoupon());
            params.put("termsAndConditions", termsCondition);
            // The same JSON is given to the request and also returned as UTF-8 bytes from getBody.
            final String requestBody = params.toString();
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            int code = 0;
                            try {
                                code = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A 401 logs the user out without reading the status, so no payment
                            // starts.
                            if (code == 401) {
                                TortaRixLaunchActivity.performStaticLogout(PurchaseCCActivity.this);
                                return;
                            }

                            try {
                                if (response.get("status").toString().equals("success")) {
                                    JSONObject data = response.getJSONObject("data");
                                    // STARTED stores the order and purchase ids before
                                    // continuePayment reads orderID. COMPLETED finishes with
                                    // result 100. Any other status only closes the progress
                                    // dialog.
                                    if (data.getString("purchaseStatus").equals("STARTED")) {
                                        orderID = data.getString("orderId");
                                        purchaseId = data.getString("purchaseId");
                                        continuePayment();
                                    } else if (data.getString("purchaseStatus").equals("COMPLETED")) {
                                        showSuccessDialog();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Log.e("VOLLEY", error.toString());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // Same cookie capture as in getProductList.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                            .containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                                .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // Initial timeout 0 and max retries -1: Volley's retry check fails after the first
            // attempt, so this POST is never resent automatically.
            jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(0, -1, 1.0f)));
            requestQueue.add(jsObjRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the Razorpay Checkout screen for the server's order. The outcome arrives in
     * onPaymentSuccess or onPaymentError on this activity.
     */
    private void continuePayment() {
        final Activity activity = this;

        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Acme Academy");
            options.put("description", "Acme Corp");
            options.put("currency", "INR");
            // Uses the same formula checkOutCart stored in payment, recomputed from the adapter at
            // this point.
            options.put("amount", mCrashCourseItemListAdapter.getFinalPayment() - wbalUsed);
            options.put("order_id", orderID);
            options.put("timeout", "600");//in seconds
            // Prefills the saved email, or an empty string if none is stored.
            String emailid = sharedpreferences1.getString(EMAILID, "");
            JSONObject preFill = new JSONObject();
            preFill.put("email", emailid);
            options.put("prefill", preFill);

            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to re-price the selected products with couponCode and the wallet flag. It
     * then copies the coupon result into the adapter and recalculates the bar. It is called from
     * the coupon dialog and from updateFinalPrice while a coupon is applied.
     */
    public void redeemCoupon() {
        mProgressDialog.setMessage("Updating your cart value...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Cleared before the request so the updateFinalPrice call in the reply below skips its own
        // redeemCoupon call.
        isUpdateApi = false;
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Same path as the catalogue GET, but sent as a POST with the cart in the body.
            String url = TortaRixLaunchActivity.APIUrlString + "purchase/products";
            JSONObject params = new JSONObject();
            JSONArray selectedArray = new JSONArray(mCrashCourseItemListAdapter.getSelectedProducts());
            params.put("coupon", couponCode);
            params.put("products", selectedArray);
            params.put("redeemWallet", mCrashCourseItemListAdapter.isWalletSelected());
            final String requestBody = params.toString();
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            int code = 0;
                            try {
                                code = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code == 401) {
                                TortaRixLaunchActivity.performStaticLogout(PurchaseCCActivity.this);
                                return;
                            }
                            try {
                                if (response.get("status").toString().equals("success")) {
                                    JSONObject jsonObject = response.getJSONObject("data");
                                    // An accepted coupon sets the discount amount and then the
                                    // flag. A rejected one clears both, so the recalculated total
                                    // carries no coupon.
                                    if (jsonObject.getBoolean("couponApplied")) {
                                        mCrashCourseItemListAdapter.setCoupon(jsonObject.getInt("couponDiscount"));
                                        mCrashCourseItemListAdapter.setCoupon(true);
                                    } else {
                                        mCrashCourseItemListAdapter.setCoupon(false);
                                        mCrashCourseItemListAdapter.setCoupon(0);
                                    }
                                    // Runs while isUpdateApi is still false, which keeps it from
                                    // calling redeemCoupon again. The server's message is then
                                    // shown as a toast.
                                    onSelectionChangeListener.updateFinalPrice();
                                    Toast.makeText(PurchaseCCActivity.this, response.get("message").toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Reset only after a reply that parses. A 401 return or a
                                // JSONException above leaves it false, and later selection changes
                                // then skip the coupon re-price.
                                isUpdateApi = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Log.e("VOLLEY", error.toString());
                            // A failed request resets the flag as well, so the next selection
                            // change can re-price again.
                            isUpdateApi = true;
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // Same cookie capture as in getProductList.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                            .containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                                .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // No automatic retry, as with checkout.
            jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(0, -1, 1.0f)));
            requestQueue.add(jsObjRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Razorpay callback after a completed payment. The payment id, signature and order id go to
     * the server for confirmation while the non-cancelable dialog blocks the screen.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        String paymentId = paymentData.getPaymentId();
        String signature = paymentData.getSignature();
        String orderId = paymentData.getOrderId();
        mProgressDialog.setMessage("Processing your payment...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        finishPayment(paymentId, signature, orderId);
    }

    /**
     * Posts the gateway result to order/payment. Only a reply with status success and the exact
     * message Payment Success finishes the activity; any other reply just closes the dialog.
     */
    private void finishPayment(String paymentId, String signature, String orderId) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = TortaRixLaunchActivity.APIUrlString + "order/payment";
            // With org.json, put with a null value removes the key, so the call from
            // onPaymentError sends only orderId.
            JSONObject params = new JSONObject();
            params.put("paymentId", paymentId);
            params.put("signature", signature);
            params.put("orderId", orderId);
            final String requestBody = params.toString();
            final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("VOLLEY", response.toString());
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            int code = 0;
                            try {
                                code = response.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A 401 logs the user out before the payment reply is checked.
                            if (code == 401) {
                                TortaRixLaunchActivity.performStaticLogout(PurchaseCCActivity.this);
                                return;
                            }

                            try {
                                if (response.get("status").toString().equals("success") &&
                                        response.get("message").toString().equals("Payment Success")) {
                                    showSuccessDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            Log.e("VOLLEY", error.toString());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }


                // Same cookie capture as in getProductList.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                            .containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                                .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            // No automatic retry, as with checkout.
            jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(0, -1, 1.0f)));
            requestQueue.add(jsObjRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows no dialog. It returns result code 100 with the count and payment captured in
     * checkOutCart, then closes the activity.
     */
    private void showSuccessDialog() {
        Intent intent = new Intent();
        intent.putExtra("count", purchaseCount);
        intent.putExtra("payment", payment);
        setResult(100, intent);
        finish();

    }

    /**
     * Builds the three-part price bar: s1 grey at 0.7 size, s2 bold in fontColor, s3 grey at 0.7
     * size, then the first 15 characters of s3 in blue. Each caller's s3 starts with two spaces,
     * View Details and a newline, exactly 15 characters, so only that label turns blue. An s3
     * shorter than 15 would make setSpan throw. Example: s1 "2 items in cart" plus newline is 16
     * characters and s2 "₹380" is 4, so blue covers 20 to 35 and grey covers 20 to 55.
     */
    private void setCustomString(TextView textView, String s1, String s2, String s3, int fontColor) {
        SpannableString spannableString;
        String finalString = s1 + s2 + s3;
        spannableString = new SpannableString(finalString);
        Spannable span = getCustomSpann1(getResources().getColor(R.color.ques_grey2), 0, s1.length(), spannableString);
        span = getCustomSpann(fontColor, s1.length(), (s1.length() + s2.length()), span);
        span = getCustomSpann1(getResources().getColor(R.color.ques_grey2), (s1.length() + s2.length()), (s1.length() + s2.length() + s3.length()), span);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ques_blue)), (s1.length() + s2.length()), (s1.length() + s2.length() + 15), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * Applies the given color and a 0.7 relative size to the range from start to end, exclusive,
     * and returns the same Spannable so the calls can chain.
     */
    private Spannable getCustomSpann1(int colorId, int start, int end, Spannable span) {
        span.setSpan(new ForegroundColorSpan(colorId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan((float) 0.7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Applies bold and the given color to the range; setCustomString uses it for the amount.
     */
    private Spannable getCustomSpann(int color, int start, int end, Spannable span) {
        span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Called by Razorpay when a payment fails. After a toast with the gateway message, the stored
     * orderID is reported to order/payment with no payment id or signature.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Toast.makeText(this, "onPaymentError " + s, Toast.LENGTH_SHORT).show();
        mProgressDialog.setMessage("Processing your payment...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        finishPayment(null, null, orderID);
    }

    /**
     * Branches on request code. Code 1 records a sign-in and reloads the list. Code 2 stores the
     * result of the sign-in popup started by showLoginAlertDialog. Code 100 checks or unchecks an
     * item in the adapter and recalculates the total.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 records sign-in type 2. Whatever the result, the list reloads; when the
        // screen was opened with a non-zero discountPrice, the adapter's selectView(1, false) runs
        // first.
        if (requestCode == 1) {
            if (resultCode == 100) {
                loginType = 2;
                SharedPreferences.Editor editor = sharedpreferences1.edit();
                editor.putBoolean(ISLOGIN, true);
                editor.putInt(LOGINTYPE, 2);
                editor.apply();
            }
            if (discountPrice != 0 && mCrashCourseItemListAdapter != null) {
                mCrashCourseItemListAdapter.selectView(1, false);
            }
            getProductList();
        }
        if (requestCode == 2) {
            if (resultCode == 100) {
                // loginID 0 stores the name and email. The social-login call runs only when no
                // sign-in was stored before, and getProductList follows from its success reply.
                if (data.getIntExtra("loginID", -1) == 0) {
                    mName = data.getStringExtra("name");
                    mEmail = data.getStringExtra("email");
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISGOOGLELOGIN, true);
                    editor.putInt(LOGINTYPE, 0);
                    editor.putString(USERNAME, mName);
                    editor.putString(EMAILID, mEmail);
                    editor.apply();
                    if (loginType == -1) {
                        signUpGoogleAccount();
                    }
                    loginType = 0;
                } else if (data.getIntExtra("loginID", -1) == 2) {
                    loginType = 2;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISLOGIN, true);
                    editor.putInt(LOGINTYPE, 2);
                    editor.putString(USERNAME, data.getStringExtra("name"));
                    editor.putString(EMAILID, data.getStringExtra("email"));
                    editor.putInt(REFERRALCOUNT, data.getIntExtra("referralRegister", 0));
                    editor.apply();
                    getProductList();
                } else if (data.getIntExtra("loginID", -1) == 1) {
                    mName = data.getStringExtra("name");
                    if (data.hasExtra("email")) {
                        mEmail = data.getStringExtra("email");
                    }
                    mFbID = data.getStringExtra("id");
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean(ISFBLOGIN, true);
                    editor.putInt(LOGINTYPE, 1);
                    editor.putString(EMAILID, mEmail);
                    editor.putString(USERNAME, mName);
                    editor.apply();
                    if (loginType == -1) {
                        signUpFaceBookAccount();
                    }
                }
            }
            // Result 101 is handled the same way as loginID 2 under result 100.
            if (resultCode == 101) {
                loginType = 2;
                SharedPreferences.Editor editor = sharedpreferences1.edit();
                editor.putBoolean(ISLOGIN, true);
                editor.putInt(LOGINTYPE, 2);
                editor.putString(USERNAME, data.getStringExtra("name"));
                editor.putString(EMAILID, data.getStringExtra("email"));
                editor.putInt(REFERRALCOUNT, data.getIntExtra("referralRegister", 0));
                editor.apply();
                getProductList();
            }
        }
        if (requestCode == 100) {
            // 1000 checks and 1001 unchecks an item in the adapter. The recalculation runs 100 ms
            // after notifyDataSetChanged, on the main thread.
            if (resultCode == 1000) {
                mCrashCourseItemListAdapter.checkItem();
                mCrashCourseItemListAdapter.notifyDataSetChanged();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSelectionChangeListener.updateFinalPrice();
                    }
                }, 100);
            } else if (resultCode == 1001) {
                mCrashCourseItemListAdapter.unCheckItem();
                mCrashCourseItemListAdapter.notifyDataSetChanged();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSelectionChangeListener.updateFinalPrice();
                    }
                }, 100);
            }
        }
    }

    /**
     * Sends the Google account to social-login. On success it stores the referral count, takes the
     * wallet balance from the user object and reloads the list, whose reply sets walletBalance
     * again. No retry policy is set, so Volley's default applies.
     */
    private void signUpGoogleAccount() {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = TortaRixLaunchActivity.APIUrlString + "social-login";
            JSONObject params = new JSONObject();
            params.put("name", mName);
            params.put("email", mEmail);
            params.put("platform", "google");
            final String requestBody = params.toString();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("VOLLEY", response.toString());
                            try {
                                if (response.get("status").toString().equals("success")) {
                                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                                    editor.putInt(REFERRALCOUNT, response.getJSONObject("data").getJSONObject("user").getInt("referralRegister"));
                                    editor.apply();
                                    walletBalance = response.getJSONObject("data").getJSONObject("user").getInt("walletBalance");
                                    getProductList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // Same cookie capture as in getProductList. This lets the session returned by
                // social-login reach the product list request that follows.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                            .containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                                .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as signUpGoogleAccount with platform facebook.
     */
    private void signUpFaceBookAccount() {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = TortaRixLaunchActivity.APIUrlString + "social-login";
            JSONObject params = new JSONObject();
            params.put("name", mName);
            // Without an email, the Facebook id is turned into an address, so the email field is
            // always present in the body.
            if(mEmail != null)
                params.put("email", mEmail);
            else
                params.put("email", mFbID + "@users.example");
            params.put("platform", "facebook");
            final String requestBody = params.toString();
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("VOLLEY", response.toString());
                            try {
                                if (response.get("status").toString().equals("success")) {
                                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                                    editor.putInt(REFERRALCOUNT, response.getJSONObject("data").getJSONObject("user").getInt("referralRegister"));
                                    editor.apply();
                                    walletBalance = response.getJSONObject("data").getJSONObject("user").getInt("walletBalance");
                                    getProductList();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("cookie", TortaRixLaunchActivity.mCookieID);
                    return headers;
                }

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                        return null;
                    }
                }

                // Same cookie capture as in getProductList, before the success handler reloads the
                // list with the new session.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    if (HttpHeaderParser.parseCacheHeaders(response).responseHeaders
                            .containsKey("set-cookie")) {
                        TortaRixLaunchActivity.mCookieID = HttpHeaderParser
                                .parseCacheHeaders(response).responseHeaders.get("set-cookie");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("cookie_id", TortaRixLaunchActivity.mCookieID);
                        editor.apply();
                    }
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsObjRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
