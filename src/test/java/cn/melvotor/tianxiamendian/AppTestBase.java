/*
 * Base for tests that drive real activities against a local API server under Robolectric. The
 * server starts once per test class and is reset before each test, so no test sees data changed by
 * another. The wait helpers run the main looper in a loop, because the app's HTTP answers come
 * back from other threads and reach the UI only when that looper runs.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the replacement server once, re-seeds it before each test, and waits for the app's answers. */
@RunWith(RobolectricTestRunner.class)
// The JDK server and HTTPS client here run in the test JVM; Conscrypt as provider breaks the JDK TLS.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs once for each test class, before any test in it.
        ApiServer.start();
    }

    @Before
    public void reseed() {
        // Runs before every test, so each test starts from the same server data.
        ApiServer.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves a login as LoginActivity does, so screens read this user id. */
    protected static void loggedInAs(int userId) {
        SharedPreferencesUtil.getInstance().setSharpUserId(userId, app());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so the screen's first
        // requests are already sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent withOrder(Class<?> type, String orderId) {
        // Screens read the order from the orderId extra.
        return new Intent(app(), type).putExtra("orderId", orderId);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers come from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds of real time, because the answers come from real threads, not
        // from the looper's virtual clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task now pending on the main looper, then tests the condition, so answers
            // that were posted since the last round are handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            sleep(10);
        }
    }

    /** Runs the main looper for half a second of real time, so that answers on their way arrive. */
    protected static void settle() {
        // Uses real time, not virtual time: answers still on their way need wall-clock time to
        // arrive, so a virtual idleFor would not bring them in.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /** Lets time pass on the main looper, e.g. for delayed posts and animations. */
    protected static void idleFor(long millis) {
        // Moves only the virtual clock, so delayed posts fire but nothing from other threads gets
        // time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String waitForToast() {
        // Any toast counts, even one shown before the action under test, so callers that need a
        // new toast reset ShadowToast first.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent waitForStarted(Activity activity) {
        // Peeks first so the intent is not used up while waiting, then takes it, so a later call
        // waits for the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrows unchecked, so the wait loops need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
