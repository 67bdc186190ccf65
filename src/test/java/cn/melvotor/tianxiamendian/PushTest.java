/*
 * Feeds the push receiver broadcasts carrying the push SDK's command extras and checks the
 * effects. These are client ids stored in MyApplication and sent to the server, the pay broadcast,
 * system notifications and in-app Croutons. push() limits delivery to the app's own package and
 * lets the receiver run. message() builds the JSON payload of a data message, whose type picks the
 * reaction. Whether an activity is in front decides between notification and Crouton, so tests
 * build, pause and stop activities before sending. The last test checks how the WeChat receiver
 * and MyReceiver are wired.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.OrderPayActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.application.MyApplication;
import cn.melvotor.tianxiamendian.broadcastreceiver.AppRegister;
import cn.melvotor.tianxiamendian.broadcastreceiver.MyReceiver;
import cn.melvotor.tianxiamendian.entity.UserSession;

import com.igexin.sdk.PushConsts;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The push receiver (client id, pay, notification or Crouton) and the WeChat receivers. */
public class PushTest extends AppTestBase {

    /**
     * Action of the broadcast the receiver sends for a pay message; payBroadcasts() counts it.
     */
    private static final String PAY_ACTION = "cn.melvotor.tianxiamendian.action.pay";

    @Test
    public void clientIdIsKeptWhenLoggedOutAndSentToServerWhenLoggedIn() throws Exception {
        // With no user logged in, the id is only kept locally, and the server's stored getuiId
        // stays empty.
        push(new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", "cid-a"));
        assertEquals("cid-a", MyApplication.getInstance().getPushId());
        assertTrue(serverLogin().contains("\"getuiId\":\"\""));
        UserSession session = new UserSession();
        session.setUserId("1");
        MyApplication.getInstance().setUser(session);
        push(new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", "cid-b"));
        // Once a user is set, the new id is sent to the server. The test waits for it to settle
        // before asking the server.
        waitFor(() -> "cid-b".equals(MyApplication.getInstance().getPushId()));
        assertTrue(serverLogin().contains("\"getuiId\":\"cid-b\""));
    }

    /** A pay message sends the pay broadcast only while OrderPayActivity is in front. */
    @Test
    public void payMessageBroadcastsOnlyOverOrderPay() {
        // setup() brings OrderPayActivity to the front, which makes a pay message broadcast.
        ActivityController<OrderPayActivity> pay =
                Robolectric.buildActivity(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1004")).setup();
        message("50", "1004", "t1");
        // The count covers every broadcast recorded so far, so staying at 1 shows the second
        // message sent none.
        assertEquals(1, payBroadcasts());
        pay.pause().stop();
        Robolectric.buildActivity(LoginActivity.class).setup();
        message("50", "1004", "t2");
        assertEquals(1, payBroadcasts());
    }

    /** Outside the app a message posts a notification, inside it a Crouton; each opens the screen its type names. */
    @Test
    public void messageNotifiesOutsideAndShowsCroutonInside() {
        // Every activity is stopped, so messages count as arriving outside the app and become
        // notifications.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        message("20", "1007", "t1");
        message("60", "1005", "t2");
        // Type 20 opens the order message screen and type 60 opens start service, each with the
        // payload's dataId as orderId.
        assertOpens(notificationIntent("t1"), NotificationSureActivity.class, "1007");
        assertOpens(notificationIntent("t2"), OrderStartServiceActivity.class, "1005");

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        message("20", "1008", "t3");
        // The Crouton is expected as the newest child of the content view, showing the payload's
        // text field.
        View crouton = lastCrouton(login);
        assertEquals("text 1008", ((TextView) crouton.findViewById(R.id.notificationData)).getText().toString());
        crouton.performClick();
        assertOpens(shadowOf(login).getNextStartedActivity(), NotificationSureActivity.class, "1008");
        message("60", "1005", "t4");
        lastCrouton(login).performClick();
        assertOpens(shadowOf(login).getNextStartedActivity(), OrderStartServiceActivity.class, "1005");
        shadowOf(app()).checkActivities(true); // a plain message names no screen: tapping it opens none
        message("10", "1008", "t5");
        lastCrouton(login).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** AppRegister listens for WeChat's refresh, MyReceiver is declared and toasts the action. */
    @Test
    public void weChatReceiversAreRegisteredAndMyReceiverToastsAction() throws Exception {
        // Collects the classes of the receivers registered for WeChat's refresh action; exactly
        // one, AppRegister, must match.
        List<Class<?>> wx = shadowOf(app()).getReceiversForIntent(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")).stream()
                .map(Object::getClass).collect(Collectors.toList());
        assertEquals(Arrays.asList(AppRegister.class), wx);
        ActivityInfo[] receivers = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        assertTrue(Arrays.stream(receivers).anyMatch(r -> r.name.equals(MyReceiver.class.getName())));
        // The explicit class sends the broadcast straight to MyReceiver, whose toast repeats the
        // intent's action.
        app().sendBroadcast(new Intent("cn.melvotor.tianxiamendian.TEST").setClass(app(), MyReceiver.class));
        assertEquals("cn.melvotor.tianxiamendian.TEST", waitForToast());
    }

    /**
     * Setting the package keeps delivery within this app. idleFor(0) then lets the receiver run
     * before the caller asserts.
     */
    private static void push(Intent intent) {
        app().sendBroadcast(intent.setAction("com.igexin.sdk.action.PUSH").setPackage(app().getPackageName()));
        idleFor(0);
    }

    /**
     * For example, message("20", "1007", "t1") sends {"type":"20","dataId":"1007","title":"title
     * 1007","text":"text 1007"} as UTF-8 bytes with taskid t1 and messageid m-t1.
     */
    private static void message(String type, String orderId, String taskId) {
        String payload = "{\"type\":\"" + type + "\",\"dataId\":\"" + orderId
                + "\",\"title\":\"title " + orderId + "\",\"text\":\"text " + orderId + "\"}";
        push(new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", taskId).putExtra("messageid", "m-" + taskId));
    }

    /**
     * Takes the last child of the content view; with no children, getChildAt(-1) gives null.
     */
    private static View lastCrouton(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Counts pay broadcasts across the whole test, not only since the last message.
     */
    private static long payBroadcasts() {
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> PAY_ACTION.equals(i.getAction())).count();
    }

    /**
     * The notification id is taskId.hashCode(), so each task id maps to its own notification. An
     * unknown id gives a null notification and a NullPointerException here.
     */
    private static Intent notificationIntent(String taskId) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(taskId.hashCode());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String orderId) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("orderId"));
    }

    /**
     * Logs in with a fixed account and returns the raw JSON reply, whose getuiId field shows the
     * id the server holds.
     */
    private static String serverLogin() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example/user/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("account=13800138000&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
