/*
 * Checks where the splash screen goes after about three seconds. With no saved user id it opens
 * the login screen and finishes itself. With user 1 saved it opens the work platform. The first
 * test also requires the map SDK to be initialized by the time any activity runs.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.melvotor.tianxiamendian.activity.GuidanceActivity;
import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;

import com.baidu.mapapi.SDKInitializer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start routes after 3 s by the saved user id; the application starts the map SDK. */
public class StartTest extends AppTestBase {

    @Test
    public void splashRoutesToLoginWithoutSavedUser() {
        assertTrue(SDKInitializer.isInitialized());
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // Nothing may have started at 2900 ms, so the route must fire in the last 100 ms before
        // the 3000 ms mark.
        idleFor(2900);
        assertEquals(null, shadowOf(guidance).peekNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(guidance).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Finishing keeps the splash off the back stack once login is shown.
        assertTrue(guidance.isFinishing());
    }

    @Test
    public void splashRoutesToWorkplatformWithSavedUser() {
        loggedInAs(1);
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        idleFor(3000);
        assertEquals(WorkplatformActivity.class.getName(),
                shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
    }
}
