package com.tortarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the replacement server (stubs/server) around each test, with fresh data, and waits for
 * the app's background work the way the paused main looper needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in from the main screen's Account tab as a user does: types the account into the
     * sign-in screen, hands its result back, and waits for the session cookie of social-login.
     */
    protected static void signIn(MainActivity main, String name, String email) throws Exception {
        main.getBottomNavigationView().setSelectedItemId(R.id.action_user_account);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        LoginPopupActivity login = Robolectric.buildActivity(LoginPopupActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        login.findViewById(R.id.google_sign_in).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idleUntil(() -> TortaRixLaunchActivity.mCookieID.startsWith("session="));
    }

    /** Starts the activity of the intent the given activity started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
