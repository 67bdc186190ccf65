/*
 * Opens NotificationSureActivity for orders held by ApiServer and checks what the main button does
 * for each order state. User 1 is logged in first. open() waits until the order's address is
 * filled in, which marks the order as loaded, before any button is pressed. Server-side effects
 * are checked by reading the order back through ApiServer.order.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.activity.EvaluationActivity;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.OrderFinishActivity;
import cn.melvotor.tianxiamendian.activity.OrderPayActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order message screen accepts, quotes, routes taken orders and previews the signboard. */
public class OrderMessageTest extends AppTestBase {

    @Test
    public void cleanOrderIsAcceptedOnceThenRefused() {
        loggedInAs(1);
        NotificationSureActivity a = open("1007");
        // The loaded cleaning order shows its quote of 105, and the button reads as accept.
        assertEquals("105", text(a, R.id.quoteText));
        assertEquals("接受订单", text(a, R.id.sure));
        a.findViewById(R.id.sure).performClick();
        // Accepting opens start service for the same order and assigns it on the server: status
        // becomes 10 and userId becomes 1.
        Intent next = waitForStarted(a);
        assertEquals(OrderStartServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("orderId"));
        JsonObject order = ApiServer.order("1007");
        assertEquals(10, order.get("status").getAsInt());
        assertEquals(1, order.get("userId").getAsInt());
        // The order is now taken, so a second accept is refused with a toast and starts nothing.
        a.findViewById(R.id.sure).performClick();
        assertEquals("订单已被接走", waitForToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void untakenRepairOrderIsQuoted() {
        loggedInAs(1);
        NotificationSureActivity a = open("2007");
        // The button only shows the quote label once the repair order has loaded, so the test
        // waits for that text.
        waitFor(() -> "报价".equals(text(a, R.id.sure)));
        a.findViewById(R.id.sure).performClick();
        Dialog quote = ShadowDialog.getLatestDialog();
        // An empty price is refused with a toast, and the dialog stays open for another try.
        quote.findViewById(R.id.quote).performClick();
        assertEquals("报价不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(quote.isShowing());
        ((TextView) quote.findViewById(R.id.quotePrice)).setText("350");
        ((TextView) quote.findViewById(R.id.remark)).setText("换面板");
        quote.findViewById(R.id.quote).performClick();
        // A valid quote returns to the work platform and finishes this screen. The price, remark
        // and quoting user are stored on the server.
        assertEquals(WorkplatformActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        JsonObject order = ApiServer.order("2007");
        assertEquals("350", order.get("price").getAsString());
        assertEquals("换面板", order.get("remark").getAsString());
        assertEquals(1, order.get("userId").getAsInt());
    }

    @Test
    public void takenRepairOrderGoesToTheScreenOfItsStatus() {
        loggedInAs(1);
        // ids[i] pairs with screens[i]. Each taken order opens the screen for its status without a
        // click, passes its id along and finishes the message screen.
        String[] ids = {"2001", "2003", "2004", "2006"};
        Class<?>[] screens = {OrderStartServiceActivity.class, OrderFinishActivity.class, OrderPayActivity.class,
                EvaluationActivity.class};
        for (int i = 0; i < ids.length; i++) {
            NotificationSureActivity a = start(NotificationSureActivity.class, withOrder(NotificationSureActivity.class, ids[i]));
            Intent next = waitForStarted(a);
            // The order id is the failure message, so a mismatch names the order that went wrong.
            assertEquals(ids[i], screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("orderId"));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void signboardPictureOpensFullSizeAndCloses() {
        loggedInAs(1);
        NotificationSureActivity a = open("1007");
        View full = a.findViewById(R.id.photoViewParentLayout);
        a.findViewById(R.id.signboardPicture).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        a.findViewById(R.id.photoView).performClick();
        // The full-size view is checked only after 1000 ms of idle time, so a delayed hide still
        // passes.
        idleFor(1000);
        assertEquals(View.GONE, full.getVisibility());
    }

    /**
     * Starts the screen for orderId and blocks until the address text is non-empty.
     */
    private static NotificationSureActivity open(String orderId) {
        NotificationSureActivity a = start(NotificationSureActivity.class, withOrder(NotificationSureActivity.class, orderId));
        waitFor(() -> !text(a, R.id.address).isEmpty());
        return a;
    }
}
