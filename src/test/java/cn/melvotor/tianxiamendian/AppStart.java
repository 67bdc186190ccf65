/*
 * Starts the app as Android would and saves a picture of the first real screen. It starts the
 * local API server, can save a login first, launches GuidanceActivity, and advances the clock by 3
 * seconds. It then follows the activity that the splash started, runs that activity while it waits
 * for answers, and draws its window into a PNG file.
 */
package cn.melvotor.tianxiamendian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.activity.GuidanceActivity;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): starts the replacement server, launches GuidanceActivity as Android
 * would, lets the 3 s splash route, prints which screen shows and writes its PNG under target/.
 * With -Dstart.userId=N a saved login is there first, so the splash routes to the work platform.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK server and HTTPS client here run in the test JVM; Conscrypt as provider breaks the JDK TLS.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer.start();
        // With no start.userId property, no login is saved, so the splash routes as it does for a
        // user who is logged out.
        String userId = System.getProperty("start.userId");
        if (userId != null) {
            SharedPreferencesUtil.getInstance().setSharpUserId(Integer.valueOf(userId), RuntimeEnvironment.getApplication());
        }
        // setup runs create, start, resume and visible, so the splash's delayed routing is posted.
        Activity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // Advances the main looper's clock 3 seconds without waiting in real time, so the delayed
        // routing fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(guidance).getNextStartedActivity();
        // next must be non-null. The class is looked up by name from the intent's component, so
        // whichever screen the splash picked is the one launched.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The same intent is passed on, so the screen sees any extras the splash set.
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        // 100 rounds of 30 ms pass about 3 seconds on both the virtual and the real clock. HTTP
        // answers arrive on other threads and are posted to the main looper only in real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        View decor = shown.getWindow().getDecorView();
        // The decor view must already be laid out, since a width or height of 0 cannot make a
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        File png = new File("target", "start-" + screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + screen.getName() + ", picture: " + png.getAbsolutePath());
    }
}
