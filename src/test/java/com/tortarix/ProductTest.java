/*
 * Robolectric tests that drive the mentorship program from the Bookmarks menu through its lecture
 * and quiz rows, the cart, coupons, wallet, Razorpay checkout and the contribute screen. The tests
 * read and edit per-user state held by the base class's test server. The helpers chain together:
 * openProgram waits until every row is laid out, openCart builds the cart from the intent the
 * program started, and checkout reads the order id from the checkout intent. Robolectric's
 * app-wide started-activity list and its latest dialog and toast are shared between steps, so
 * helpers drain the list or count toasts before acting. The h2000dp qualifier gives a tall screen
 * so whole lists can be laid out at once.
 */
package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.tortarix.ProductModule.CrashCourseItem;
import com.tortarix.ProductModule.CrashCourseItemListAdapter;
import com.tortarix.ProductModule.CrashCourseViewActivity;
import com.tortarix.ProductModule.FaqActivity;
import com.tortarix.ProductModule.PurchaseCCActivity;
import com.tortarix.TestModule.PracticeQuiz;
import com.tortarix.TestModule.PracticeQuizActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The mentorship program: its product screen, the cart, payment, FAQ/terms and contributing. */
@Config(qualifiers = "h2000dp")
public class ProductTest extends AppTestBase {

    /**
     * Keys the user's entry in the backend's usersByEmail map, so state() works only after signIn
     * has used this same address.
     */
    private static final String EMAIL = "asha@mail.example";

    // ---- helpers ----

    private static String text(View root, int id) {
        // The cast requires the id to name a TextView or a subclass, and an id absent from root
        // throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Bookmarks tab's own toolbar, whose menu shows the mentorship program and contribute. */
    private static Toolbar bookmarksToolbar(MainActivity main) {
        // Idling the main looper after the selection lets the fragment switch run, so
        // main_container holds the Bookmarks fragment when its view is read.
        main.getBottomNavigationView().setSelectedItemId(R.id.action_bookmarks);
        shadowOf(Looper.getMainLooper()).idle();
        return (Toolbar) main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView().findViewById(R.id.toolbar);
    }

    /** Opens the program from the menu and waits until all its rows are shown. */
    private static CrashCourseViewActivity openProgram(MainActivity main) throws Exception {
        Toolbar toolbar = bookmarksToolbar(main);
        // Checking visibility first makes a hidden menu item fail here rather than as a missing
        // activity later.
        assertTrue(toolbar.getMenu().findItem(R.id.mentorship_program).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.mentorship_program, 0);
        // next comes from the base class and yields the activity that main started.
        CrashCourseViewActivity program = next(main, CrashCourseViewActivity.class);
        final RecyclerView rows = (RecyclerView) program.findViewById(R.id.crash_course_item_listview);
        // Rows bind after the data loads, so this waits until the child count equals the item
        // count, meaning every adapter position has a laid-out holder.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getItemCount());
        return program;
    }

    private static View row(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must wait for the list to fill first or this throws.
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The lock icon's visibility of each row of the program. */
    private static boolean[] locks(CrashCourseViewActivity program) {
        RecyclerView rows = (RecyclerView) program.findViewById(R.id.crash_course_item_listview);
        boolean[] locked = new boolean[rows.getAdapter().getItemCount()];
        for (int i = 0; i < locked.length; i++) {
            // A visible unlock_image marks a locked row, so "[false, false, true, true, true]"
            // means only the first two rows are free.
            locked[i] = row(program, R.id.crash_course_item_listview, i).findViewById(R.id.unlock_image).getVisibility() == View.VISIBLE;
        }
        return locked;
    }

    /** Taps the program's buy button and opens the cart it starts, priced once its delayed update ran. */
    private static PurchaseCCActivity openCart(CrashCourseViewActivity program, ShadowActivity.IntentForResult[] request) throws Exception {
        program.findViewById(R.id.buy_cc).performClick();
        // The single-element array is an out parameter: callers keep the request to hand its
        // intent back through receiveResult after the cart finishes.
        request[0] = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(300, request[0].requestCode);
        // Robolectric records a started activity without creating it, so the cart is built by hand
        // from the recorded intent.
        final PurchaseCCActivity cart = Robolectric.buildActivity(PurchaseCCActivity.class, request[0].intent).setup().get();
        final RecyclerView list = (RecyclerView) cart.findViewById(R.id.cc_list);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        // Advancing the clock by one second runs tasks the cart posted with a delay, so the totals
        // read afterwards are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cart;
    }

    private static View footer(PurchaseCCActivity cart) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.cc_list);
        // The last adapter position is the summary row that holds the prices, the coupon button
        // and the terms link.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    private static void applyCoupon(PurchaseCCActivity cart, final String code) throws Exception {
        footer(cart).findViewById(R.id.coupon_discount).performClick();
        // The coupon prompt is a framework android.app.AlertDialog, which ShadowAlertDialog
        // tracks, unlike the support AlertDialog used elsewhere.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        // Counting toasts before the tap lets the wait end on the reply to this code, whether it
        // is accepted or rejected, as both show a toast.
        final int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Searches depth first, checking the view itself before its children, and returns the first
     * match or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The data Razorpay hands to onPaymentSuccess: its fields are set by Razorpay's own (obfuscated) code. */
    private static PaymentData paymentData(String orderId, String paymentId) throws Exception {
        PaymentData data = new PaymentData();
        // Each String field gets a marker value, then the getters show whether it backs the order
        // id, the payment id or neither.
        for (Field field : PaymentData.class.getDeclaredFields()) {
            if (field.getType() == String.class) {
                field.setAccessible(true);
                field.set(data, "probe");
                boolean isOrder = "probe".equals(data.getOrderId());
                boolean isPayment = "probe".equals(data.getPaymentId());
                // A field that backs neither getter is set to null, so only the two ids carry
                // values.
                field.set(data, isOrder ? orderId : isPayment ? paymentId : null);
            }
        }
        return data;
    }

    private JsonObject state(String name) {
        // Map.get returns null for an unknown address, which would throw here, so this needs a
        // signed-in user.
        return server.backend.usersByEmail.get(EMAIL).state(name);
    }

    /** Pays from the cart; returns the order id the Razorpay checkout (not run here) was opened with. */
    private static String checkout(PurchaseCCActivity cart) throws Exception {
        // Draining first ensures the next started activity comes from this click and not from an
        // earlier screen.
        forgetStarted();
        cart.findViewById(R.id.buy_cc).performClick();
        final ShadowActivity shadowCart = shadowOf(cart);
        // The order is created by a backend call before checkout opens, so the intent appears only
        // after some looper turns.
        idleUntil(() -> shadowCart.peekNextStartedActivity() != null);
        Intent checkout = shadowCart.getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // This order id is also the key of the order in the backend's orders state.
        return new JSONObject(checkout.getStringExtra("OPTIONS")).getString("order_id");
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    private static void forgetStarted() {
        // The empty body is intended: each call removes one entry until the list is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Waits until the progress dialog of a backend call is gone. */
    private static void idleUntilProgressDone() throws Exception {
        // The dialog is captured before waiting, so this must run right after the call that showed
        // it; if no dialog was shown, the wait throws.
        final Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    // ---- tests ----

    @Test
    public void programFromTheMenuListsLecturesAndQuizzesWithLocksAndOpensTheFreeOnes() throws Exception {
        // A fresh launch is not signed in, so this shows the free-row state.
        CrashCourseViewActivity program = openProgram(StartTest.launch());
        assertEquals("Mentorship Program 2025", text(program.getWindow().getDecorView(), R.id.crash_course_title));
        assertTrue(text(program.getWindow().getDecorView(), R.id.buy_cc).endsWith("2999"));
        String[] headers = {"LECTURE 1", "QUIZ 1", "LECTURE 2", "QUIZ 2", "LECTURE 3"};
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], text(row(program, R.id.crash_course_item_listview, i), R.id.cc_list_sub_title));
        }
        // Only the first lecture and first quiz are free.
        assertEquals("[false, false, true, true, true]", Arrays.toString(locks(program)));

        // A locked row only offers the purchase.
        row(program, R.id.crash_course_item_listview, 3).performClick();
        // A locked row offers the purchase dialog, and the null check below confirms nothing was
        // started.
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) purchase.findViewById(android.R.id.message)).getText().toString().contains("purchase this Mentorship Program"));
        assertNull(shadowOf(program).getNextStartedActivity());

        // The free lecture opens the topic screen, the free quiz the quiz after its START.
        row(program, R.id.crash_course_item_listview, 0).performClick();
        Intent lecture = shadowOf(program).getNextStartedActivity();
        assertEquals(TopicContentActivity.class.getName(), lecture.getComponent().getClassName());
        // The free lecture carries its topic id, 1, to the topic screen.
        assertEquals(1, lecture.getIntExtra("topicId", 0));
        row(program, R.id.crash_course_item_listview, 1).performClick();
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("START", start.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The quiz description is loaded into the dialog's WebView as HTML.
        assertEquals("<p>10 questions, 2 marks each, 0.66 negative.</p>",
                shadowOf((WebView) start.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // START opens the quiz for result with request code 100, passing the quiz id and the row's
        // adapter position, 1.
        ShadowActivity.IntentForResult quiz = shadowOf(program).getNextStartedActivityForResult();
        assertEquals(PracticeQuizActivity.class.getName(), quiz.intent.getComponent().getClassName());
        assertEquals(100, quiz.requestCode);
        assertEquals(601, quiz.intent.getIntExtra("testId", 0));
        assertEquals(1, quiz.intent.getIntExtra("position", -1));

        // The FAQ link shows the product's FAQ.
        program.findViewById(R.id.crash_course_faq).performClick();
        final WebView faq = (WebView) next(program, FaqActivity.class).findViewById(R.id.webview);
        // The FAQ text loads asynchronously, so the test waits for its heading rather than reading
        // the WebView once.
        idleUntil(() -> shadowOf(faq).getLastLoadData() != null && shadowOf(faq).getLastLoadData().data.contains("Mentorship Program: FAQ"));
    }

    @Test
    public void programQuizRowsShowTheirSummaryOnARecycledRowAndReadTheirEndTime() throws Exception {
        CrashCourseViewActivity program = openProgram(StartTest.launch());
        // The test builds its own adapter and binds one holder to each item in turn to mimic a
        // recycled row.
        Topics topic = new Topics("Preamble of the Constitution", "", "", "",
                "https://www.lecturehub.example/wp-content/uploads/topics/1.jpg", true, true, 1, 1);
        // A quiz whose endedAt is null, and an attempted special quiz whose report comes at its end.
        PracticeQuiz open = new PracticeQuiz(601, 10, 0, 0, 2, 1, 72, "Polity Quiz 1", "", "null", 0, 0L, 0, 0.0,
                "", "<p>Ten questions.</p>", "", "", false, false, false, false, false);
        // The first quiz has "null" as its end time, the second has an end date and its
        // second-to-last flag set; the toast below shows how that is read.
        PracticeQuiz special = new PracticeQuiz(603, 10, 0, 0, 2, 1, 72, "Special Quiz", "", "2099-12-31T18:29:59.000+0000", 0, 0L, 1, 0.0,
                "", "<p>One attempt.</p>", "", "", false, true, false, false, true);
        CrashCourseItemListAdapter adapter = new CrashCourseItemListAdapter(program, new ArrayList<>(Arrays.asList(
                new CrashCourseItem(1, 1, false, 1, topic, null, "null", false),
                new CrashCourseItem(2, 1, false, 2, null, open, "null", false),
                new CrashCourseItem(3, 1, false, 2, null, special, "null", false))));
        // One holder of view type 1 is reused for all three positions.
        CrashCourseItemListAdapter.MyViewHolder holder = adapter.createViewHolder((RecyclerView) program.findViewById(R.id.crash_course_item_listview), 1);
        adapter.bindViewHolder(holder, 0);
        // Binding the quiz after the lecture checks that the quiz binding itself shows comingInfo
        // and does not inherit the lecture's state.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.comingInfo.getVisibility());
        // The summary lists question count, total marks and duration on three lines.
        assertEquals("10 Questions\n20 Marks\n12 min.", holder.comingInfo.getText().toString());
        holder.itemView.performClick();
        assertEquals("START", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        adapter.bindViewHolder(holder, 2);
        holder.itemView.performClick();
        // The already-attempted quiz shows a toast instead of START, with the report date taken
        // from its end time as day-month-year.
        assertEquals("You have already attempted this quiz.\nYour report will be generated on 31-12-2099", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartTotalsWalletAndCouponsThenCheckoutOpensRazorpayWithTheOrder() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", EMAIL);
        // The wallet balance is set on the backend before the cart opens, so the cart reads it on
        // load.
        state("wallet").addProperty("balance", 200);
        PurchaseCCActivity cart = openCart(openProgram(main), new ShadowActivity.IntentForResult[1]);

        // Row 0 is the wallet header, row 1 the program, row 2 another product.
        assertTrue(text(row(cart, R.id.cc_list, 0), R.id.wallet_info).endsWith("\u20B9200"));
        assertEquals("Mentorship Program 2025", text(row(cart, R.id.cc_list, 1), R.id.cc_title));
        assertEquals("\u20B94999", text(footer(cart), R.id.total_price));
        assertEquals("- \u20B92000", text(footer(cart), R.id.discount_price));
        assertEquals("- \u20B9200", text(footer(cart), R.id.wallet_amount));
        // The final price is 4999 minus the 2000 discount minus the 200 wallet balance, giving
        // 2799.
        assertEquals("\u20B92799", text(footer(cart), R.id.final_price));

        applyCoupon(cart, "NOPE");
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the button label as it was.
        assertEquals("Apply Coupon", text(footer(cart), R.id.coupon_discount));
        applyCoupon(cart, "mentor10");
        assertEquals("-\u20B9299", text(footer(cart), R.id.coupon_discount));
        // The accepted coupon subtracts 299 more: 2799 minus 299 is 2500, also shown in the bottom
        // bar.
        assertEquals("\u20B92500", text(footer(cart), R.id.final_price));
        assertTrue(text(cart.getWindow().getDecorView(), R.id.final_amount).contains("\u20B92500"));

        // Adding a product checks the coupon again on the new cart.
        int toasts = ShadowToast.shownToastCount();
        // Selecting the second product changes the cart, and the toast count shows the coupon was
        // checked again.
        row(cart, R.id.cc_list, 2).findViewById(R.id.select_cc).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("\u20B96998", text(footer(cart), R.id.total_price));
        assertEquals("\u20B93849", text(footer(cart), R.id.final_price));

        footer(cart).findViewById(R.id.tandc_view).performClick();
        final WebView terms = (WebView) next(cart, FaqActivity.class).findViewById(R.id.webview);
        // The terms page loads asynchronously, like the FAQ.
        idleUntil(() -> shadowOf(terms).getLastLoadData() != null && shadowOf(terms).getLastLoadData().data.contains("Terms &amp; Conditions"));

        String orderId = checkout(cart);
        JsonObject order = state("orders").getAsJsonObject(orderId);
        // The backend order lists both selected products.
        assertEquals("[1,2]", order.get("products").toString());
    }

    @Test
    public void onlyAnOrderMarkedPaidUnlocksTheProgramOnPaymentSuccess() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", EMAIL);
        CrashCourseViewActivity program = openProgram(main);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        PurchaseCCActivity cart = openCart(program, request);
        String orderId = checkout(cart);

        // Razorpay reports a success or an error, but the billing side has received nothing.
        cart.onPaymentSuccess("pay_1", paymentData(orderId, "pay_1"));
        idleUntilProgressDone();
        cart.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled", new PaymentData());
        idleUntilProgressDone();
        // Neither report finishes the cart, and reopening the program shows the rows still locked.
        assertFalse(cart.isFinishing());
        assertEquals("[false, false, true, true, true]", Arrays.toString(locks(openProgram(main))));

        // Only the test marks the order paid; then the same success report completes the purchase.
        state("orders").getAsJsonObject(orderId).addProperty("paid", true);
        cart.onPaymentSuccess("pay_2", paymentData(orderId, "pay_2"));
        // The cart finishes after a backend check, so the test waits for isFinishing.
        idleUntil(cart::isFinishing);
        assertEquals(100, shadowOf(cart).getResultCode());
        // The cart's result code and intent are handed to the program as the reply to its request.
        shadowOf(program).receiveResult(request[0].intent, 100, shadowOf(cart).getResultIntent());
        AlertDialog received = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) received.findViewById(android.R.id.message)).getText().toString().contains("\u20B92999"));
        final View buy = program.findViewById(R.id.buy_cc);
        // The program refreshes asynchronously; the hidden buy button signals that the rows have
        // been reloaded.
        idleUntil(() -> buy.getVisibility() == View.GONE);
        assertEquals("[false, false, false, false, false]", Arrays.toString(locks(program)));
        // After the purchase, the price line shows the validity date instead.
        assertTrue(text(program.getWindow().getDecorView(), R.id.crash_course_amount).startsWith("Valid till: "));
    }

    @Test
    public void walletCoveringThePriceCompletesThePurchaseWithoutCheckout() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", EMAIL);
        // A balance above the price lets the wallet pay in full.
        state("wallet").addProperty("balance", 5000);
        PurchaseCCActivity cart = openCart(openProgram(main), new ShadowActivity.IntentForResult[1]);
        // With the wallet covering the price, the button reads CONFIRM.
        assertEquals("CONFIRM", text(cart.getWindow().getDecorView(), R.id.buy_cc));
        forgetStarted();

        cart.findViewById(R.id.buy_cc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(cart::isFinishing);
        assertEquals(100, shadowOf(cart).getResultCode());
        // No activity was started, so the purchase completed without Razorpay checkout.
        assertNull(shadowOf(cart).getNextStartedActivity());
        assertEquals("[false, false, false, false, false]", Arrays.toString(locks(openProgram(main))));
    }

    @Test
    public void signedOutCartAsksToSignInThenReloadsWithTheUsersWallet() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", EMAIL);
        state("wallet").addProperty("balance", 300);
        // Logging out leaves the backend wallet in place, so signing in again restores it.
        TortaRixLaunchActivity.performStaticLogout(main);

        final PurchaseCCActivity cart = openCart(openProgram(StartTest.launch()), new ShadowActivity.IntentForResult[1]);
        // Signed out, the cart shows a zero wallet.
        assertTrue(text(row(cart, R.id.cc_list, 0), R.id.wallet_info).endsWith("\u20B90"));
        cart.findViewById(R.id.buy_cc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(cart).getNextStartedActivityForResult();
        // Request code 2 is the sign-in screen the cart opens when buying signed out.
        assertEquals(2, request.requestCode);
        LoginPopupActivity login = Robolectric.buildActivity(LoginPopupActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Asha Rao");
        ((EditText) login.findViewById(R.id.login_email)).setText(EMAIL);
        login.findViewById(R.id.google_sign_in).performClick();
        // The login result is fed back by hand because the popup was built outside the cart.
        shadowOf(cart).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The wallet header is rebound after the reload, so it is looked up again on each check
        // until it shows 300.
        idleUntil(() -> {
            RecyclerView.ViewHolder header = ((RecyclerView) cart.findViewById(R.id.cc_list)).findViewHolderForAdapterPosition(0);
            return header != null && text(header.itemView, R.id.wallet_info).endsWith("\u20B9300");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the restored wallet, 4999 minus 2000 minus 300 gives 2699.
        assertEquals("\u20B92699", text(footer(cart), R.id.final_price));
        assertTrue(checkout(cart).startsWith("order_"));
    }

    @Test
    public void contributeFromTheMenuPaysTheEnteredAmountThroughRazorpay() throws Exception {
        MainActivity main = StartTest.launch();
        signIn(main, "Asha Rao", EMAIL);
        Toolbar toolbar = bookmarksToolbar(main);
        assertTrue(toolbar.getMenu().findItem(R.id.contribute).isVisible());
        // Contribute appears in the same toolbar menu as the program.
        toolbar.getMenu().performIdentifierAction(R.id.contribute, 0);
        PaymentActivity pay = next(main, PaymentActivity.class);
        // The name and email are filled from the signed-in user.
        assertEquals("Asha Rao", text(pay.getWindow().getDecorView(), R.id.payment_name));
        assertEquals(EMAIL, text(pay.getWindow().getDecorView(), R.id.payment_email));
        forgetStarted();

        pay.findViewById(R.id.payment_pay).performClick();
        assertEquals("Please enter an amount to contribute.", ShadowToast.getTextOfLatestToast());
        // An empty amount only shows a toast and starts nothing.
        assertNull(shadowOf(pay).getNextStartedActivity());
        ((EditText) pay.findViewById(R.id.payment_amount)).setText("500");
        pay.findViewById(R.id.payment_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(pay).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        // The checkout amount is the entered 500 multiplied by 100.
        assertEquals(50000, options.getInt("amount"));
        assertEquals(EMAIL, options.getJSONObject("prefill").getString("email"));

        pay.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled");
        // A cancelled payment keeps the screen open, and a success finishes it.
        assertFalse(pay.isFinishing());
        pay.onPaymentSuccess("pay_9");
        assertTrue(pay.isFinishing());
    }
}
