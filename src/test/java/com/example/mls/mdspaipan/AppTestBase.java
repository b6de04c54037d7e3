/*
 * Base for Robolectric tests that drive the app's real screens against a local HTTP server loaded
 * from stubs/server-data.txt. Before each test it starts that server on a free port and points the
 * "mdspaipan.server" property, which ServerApi.host reads, at it. It also resets the static
 * session, VIP flag and counters that would otherwise carry over between tests, and it stops the
 * server afterwards. The helpers open screens, type into fields and read texts and list rows.
 * waitFor pumps the main looper so that replies from request threads reach the screens. login and
 * post go through the real screens, so tests build their state the way a user would.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.mls.mdspaipan.Util.LoginHelper;
import com.example.mls.mdspaipan.Util.SessionUtil;
import com.example.mls.mdspaipan.user.AppState;
import com.example.mls.mdspaipan.user.ArticInput;
import com.example.mls.mdspaipan.user.ULogin;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs each test against its own stand-in server of stubs/, which the app's setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back from the
        // server's address.
        server = StandInServer.start(0, "stubs/server-data.txt");
        System.setProperty("mdspaipan.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // These statics live as long as the JVM, so without this each test would inherit the last
        // test's login, VIP flag and pending deltas.
        AppState.isVip = false;
        LoginHelper.clearSession();
        SessionUtil.commentDelta = SessionUtil.listCommentDelta = SessionUtil.likeDelta = 0;
        SessionUtil.articleEdited = false;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, while requests go on in their threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds. Each round idles the main looper so that posted callbacks
        // run, then checks the condition, and fails only after the deadline has passed; otherwise
        // it sleeps 10 ms. The check comes before the timeout test, so a condition that becomes
        // true in the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the list holds exactly this many items, without a "more" row. */
    protected static void waitForRows(final ListView list, final int rows) throws Exception {
        // A non-null last item marks a real row. For example, a comment list holding a first page
        // of 10 plus its "more" row has a count of 11 and a null item last, so waitForRows(list,
        // 12) keeps polling until the second page puts a twelfth comment there. With rows 0, only
        // an empty adapter matches.
        waitFor(() -> list.getAdapter().getCount() == rows && (rows == 0 || list.getAdapter().getItem(rows - 1) != null));
    }

    /** Clicks a dialog's button, whose listener runs from the main looper. */
    protected static void clickButton(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        // Idling after the click runs whatever the listener posted to the main looper before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so the screen is showing and
        // its first requests have started when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static void waitFinished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        // Takes any view root, so rowText can read a view that the adapter builds, not only views
        // on the screen.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a list row's view. */
    protected static String rowText(ListView list, int position, int id) {
        // Passing no recycled view makes the adapter build a fresh row from its current data,
        // independent of what the ListView last drew.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Logs in through the login screen. */
    protected static void login(String account, String password) throws Exception {
        // The wait ends only when ULogin finishes, which happens only on an r_code 0 reply, so a
        // refused login makes waitFor time out.
        ULogin screen = open(ULogin.class, null).get();
        type(screen, R.id.ulogin_account_et, account);
        type(screen, R.id.ulogin_password_et, password);
        screen.findViewById(R.id.ulogin_login_tv).performClick();
        waitFinished(screen);
    }

    protected static void submit(ArticInput screen, int category, String title, String content) {
        Spinner spinner = (Spinner) screen.findViewById(R.id.artic_input_style_sp);
        // Calls the spinner's listener directly with the position. Position 0 is the entry that
        // ArticInput refuses as no category chosen, and positions 1 to 3 are the article types.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, category, category);
        type(screen, R.id.artic_input_title_et, title);
        type(screen, R.id.artic_input_content_et, content);
        // The click only starts the request. post waits for the screen to finish, while tests of
        // refused input call submit alone and read the toast.
        screen.findViewById(R.id.activity_artic_input_title_ok_iv).performClick();
    }

    protected static void post(int category, String title, String content) throws Exception {
        ArticInput screen = open(ArticInput.class, null).get();
        submit(screen, category, title, content);
        waitFinished(screen);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    protected static Intent next(Activity activity) {
        // Each call takes the intent off the shadow's queue, so the next call returns a later
        // start or null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
