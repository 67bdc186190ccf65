/*
 * Walks orders held by ApiServer through the service screens: start service, finish service,
 * payment and the finished order's detail. Screens load the order asynchronously, so each test
 * first waits for a field that appears only once loading is done. It then edits views and checks
 * both the screen and what the server stored, read through status() and ApiServer.order. Photos
 * reach the finish screen through its image sheet. sheetRow picks a row from the latest dialog,
 * and pickPhoto returns a generated PNG as the gallery result, then waits for the upload to reach
 * order 1003.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.activity.BaiduMapActivity;
import cn.melvotor.tianxiamendian.activity.EvaluationActivity;
import cn.melvotor.tianxiamendian.activity.OrderFinishActivity;
import cn.melvotor.tianxiamendian.activity.OrderPayActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;

import com.google.gson.JsonElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start service, finish service, payment, order detail with comment. */
public class ServiceFlowTest extends AppTestBase {

    /** Start service shows the order, re-prices an edit, asks the customer to confirm, map, preview, starts. */
    @Test
    public void startServiceRepricesChangesPriceAndStarts() {
        OrderStartServiceActivity a = start(OrderStartServiceActivity.class, withOrder(OrderStartServiceActivity.class, "1001"));
        // The address appears only once the order has loaded. settle() then lets pending work
        // finish before the starting quote of 150 is checked.
        waitFor(() -> text(a, R.id.address).equals("上海市黄浦区南京东路100号"));
        assertEquals("王先生", text(a, R.id.customerName));
        settle();
        assertEquals("150", text(a, R.id.quoteText));
        ((TextView) a.findViewById(R.id.signboardWidth)).setText("5");
        waitFor(() -> text(a, R.id.quoteText).equals("180"));
        assertEquals("150", ApiServer.order("1001").get("price").getAsString());
        assertEquals(10, status("1001"));
        // Change price stores 180 on the server and moves the order to status 80 to await the
        // customer's confirmation.
        a.findViewById(R.id.changePrice).performClick();
        assertEquals("修改成功,等待客户确认", waitForToast());
        assertEquals(80, status("1001"));
        assertEquals("180", ApiServer.order("1001").get("price").getAsString());
        a.findViewById(R.id.addressImg).performClick();
        // The map screen receives the order's coordinates as string extras.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("121.47", map.getStringExtra("longitude"));
        assertEquals("31.23", map.getStringExtra("latitude"));
        a.findViewById(R.id.orderPic).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.photoViewParentLayout).getVisibility());
        // Starting service opens the finish screen for the same order and sets status 40.
        a.findViewById(R.id.startService).performClick();
        Intent next = waitForStarted(a);
        assertEquals(OrderFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("orderId"));
        assertEquals(40, status("1001"));
    }

    /** Start service, repair branch: width and height each in its own read-only view. */
    @Test
    public void repairOrderShowsWidthAndHeightApart() {
        OrderStartServiceActivity a = start(OrderStartServiceActivity.class, withOrder(OrderStartServiceActivity.class, "2001"));
        // The repair order's quote of 200 marks it as loaded. Its width and height are shown as
        // decimals in their own views.
        waitFor(() -> text(a, R.id.quoteText).equals("200"));
        assertEquals("4.0", text(a, R.id.signboardWidthRepair));
        assertEquals("1.2", text(a, R.id.signboardHeightRepair));
    }

    /** Finish service: the complete checks in order: width, height, no photo, one photo. */
    @Test
    public void finishChecksSizesAndPhotos() {
        OrderFinishActivity a = start(OrderFinishActivity.class, withOrder(OrderFinishActivity.class, "1003"));
        waitFor(() -> text(a, R.id.address).equals("上海市徐汇区漕溪北路300号"));
        TextView width = a.findViewById(R.id.signboardWidth);
        TextView height = a.findViewById(R.id.signboardHeight);
        // Each step fixes the previous failure so the next check fires: empty width, then empty
        // height, then no photo, then only one photo.
        width.setText("");
        assertEquals("门头长不能为空", complete(a));
        width.setText("3.0");
        height.setText("");
        assertEquals("门头宽不能为空", complete(a));
        height.setText("1.0");
        assertEquals("请上传完成图片", complete(a));
        pickPhoto(a, R.id.uploadImageOne, "content://test/one");
        assertEquals("请至少上传两张图片", complete(a));
        // None of the refused completes changed the order, which stays at status 40.
        assertEquals(40, status("1003"));
    }

    /** Finish service: a repair order's sizes are not re-priced with the cleaning rule. */
    @Test
    public void finishKeepsRepairQuote() {
        OrderFinishActivity a = start(OrderFinishActivity.class, withOrder(OrderFinishActivity.class, "2003"));
        waitFor(() -> text(a, R.id.quoteText).equals("180"));
        ((TextView) a.findViewById(R.id.signboardHeight)).setText("3");
        settle();
        assertEquals("180", text(a, R.id.quoteText));
    }

    /** Finish service: gallery photos are compressed and uploaded, an edit re-prices, complete opens payment at that price. */
    @Test
    public void finishUploadsPhotosAndEndsService() {
        // Mounted storage lets the camera row start a capture later in this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OrderFinishActivity a = start(OrderFinishActivity.class, withOrder(OrderFinishActivity.class, "1003"));
        waitFor(() -> text(a, R.id.address).equals("上海市徐汇区漕溪北路300号"));
        settle();
        assertEquals("100", text(a, R.id.quoteText));
        ((TextView) a.findViewById(R.id.signboardHeight)).setText("2");
        waitFor(() -> text(a, R.id.quoteText).equals("180"));
        String path = pickPhoto(a, R.id.uploadImageOne, "content://test/one");
        // The picked PNG is stored under a .jpeg path, so it was re-encoded before upload.
        assertTrue(path, path.matches("/upload/.*\\.jpeg"));
        assertTrue(text(a, R.id.startTimeText).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        pickPhoto(a, R.id.uploadImageTwo, "content://test/two");
        // The server keeps photo paths comma-separated in finishPicture, so two picks give two
        // entries.
        assertEquals(2, ApiServer.order("1003").get("finishPicture").getAsString().split(",").length);
        a.findViewById(R.id.uploadImageThree).performClick();
        // Row 0 is the camera, which asks for a capture into the file given in EXTRA_OUTPUT.
        sheetRow(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // With storage removed, the camera row shows a toast instead of starting a capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.findViewById(R.id.uploadImageThree).performClick();
        sheetRow(0);
        assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
        // Clears the queued intents so the next one read is the one that complete starts.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.complete).performClick();
        Intent pay = waitForStarted(a);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1003", pay.getStringExtra("orderId"));
        // Complete moves the order to status 50 and saves the edited height of 2.0. The payment
        // screen then shows the same 180.
        assertEquals(50, status("1003"));
        assertEquals(2.0, ApiServer.order("1003").get("signboardHeight").getAsDouble(), 0);
        OrderPayActivity b = start(OrderPayActivity.class, pay);
        waitFor(() -> text(b, R.id.quoteText).equals("180"));
    }

    /** Payment: the pay sheet's Alipay row opens evaluation; WeChat asks the server and stays unpaid. */
    @Test
    public void paySheetRows() {
        OrderPayActivity a = start(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1004"));
        a.findViewById(R.id.pay).performClick();
        // The Alipay row opens evaluation for the order at once, without asking the server.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.methodAliPay).performClick();
        Intent evaluation = shadowOf(a).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), evaluation.getComponent().getClassName());
        assertEquals("1004", evaluation.getStringExtra("orderId"));
        OrderPayActivity b = start(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1004"));
        b.findViewById(R.id.pay).performClick();
        View weChat = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.methodWeChat);
        weChat.performClick();
        Dialog asking = ShadowDialog.getLatestDialog();
        assertEquals("请求中...", ((TextView) asking.findViewById(R.id.tipWords)).getText().toString());
        // Once the request dialog closes, the WeChat row stays disabled, no error toast appears
        // and the order is still unpaid at status 50.
        waitFor(() -> !asking.isShowing());
        assertFalse(weChat.isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(50, status("1004"));
        // Order 1005 is not payable, so the server's refusal is shown as a toast.
        OrderPayActivity c = start(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1005"));
        c.findViewById(R.id.pay).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.methodWeChat).performClick();
        assertEquals("订单不可支付", waitForToast());
    }

    /** Payment: the pay broadcast shows "paying", after 3 s the success popup, after 3 more s evaluation. */
    @Test
    public void payBroadcastShowsPayingThenSuccessThenEvaluation() {
        OrderPayActivity a = start(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1004"));
        // The same action the push receiver sends for a pay message, sent here directly.
        app().sendBroadcast(new Intent("cn.melvotor.tianxiamendian.action.pay"));
        idleFor(0);
        Dialog paying = ShadowDialog.getLatestDialog();
        assertEquals("支付中...", ((TextView) paying.findViewById(R.id.tipWords)).getText().toString());
        assertTrue(paying.isShowing());
        // The paying dialog lasts 3000 ms. The success popup then shows, and nothing is started
        // until another 3000 ms have passed.
        idleFor(3000);
        assertFalse(paying.isShowing());
        PopupWindow success = shadowOf(app()).getLatestPopupWindow();
        assertTrue(success.isShowing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        idleFor(3000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("orderId"));
    }

    /** Payment: leaving the screen while payment is confirmed cancels the popup and the evaluation screen. */
    @Test
    public void leavingDuringPaymentOpensNothing() {
        ActivityController<OrderPayActivity> c =
                Robolectric.buildActivity(OrderPayActivity.class, withOrder(OrderPayActivity.class, "1004")).setup();
        settle();
        app().sendBroadcast(new Intent("cn.melvotor.tianxiamendian.action.pay"));
        idleFor(0);
        // The screen is destroyed before the first 3 s delay ends, and the idle of 6000 ms covers
        // both delays. Nothing started shows that the pending steps were cancelled.
        c.pause().stop().destroy();
        idleFor(6000);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
    }

    /** Order detail: fields, the comment with its stars (5 and 4), back to the work platform. */
    @Test
    public void evaluationShowsCommentAndStars() {
        EvaluationActivity a = start(EvaluationActivity.class, withOrder(EvaluationActivity.class, "1006"));
        waitFor(() -> text(a, R.id.evaluationDesc).equals("师傅很专业，门头洗得很干净"));
        assertEquals("周老板", text(a, R.id.wechatUserName));
        assertEquals("上海市虹口区四川北路600号", text(a, R.id.address));
        // Order 1006 shows five stars; order 2006 hides the fifth star and shows the fourth.
        assertEquals(View.VISIBLE, a.findViewById(R.id.starFive).getVisibility());
        EvaluationActivity b = start(EvaluationActivity.class, withOrder(EvaluationActivity.class, "2006"));
        waitFor(() -> text(b, R.id.evaluationDesc).equals("维修及时，灯箱恢复正常"));
        assertEquals(View.GONE, b.findViewById(R.id.starFive).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.starFour).getVisibility());
        b.findViewById(R.id.imageBack).performClick();
        assertEquals(WorkplatformActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the order's status code from the test server.
     */
    private static int status(String orderId) {
        return ApiServer.order(orderId).get("status").getAsInt();
    }

    /**
     * Returns the latest toast without resetting the record, so callers rely on each check showing
     * a text different from the one before.
     */
    private static String complete(Activity a) {
        a.findViewById(R.id.complete).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds the row's view through the adapter and clicks it in the latest dialog's list, with
     * both position and id equal to row. Here 0 is the camera and 1 is the gallery.
     */
    private static void sheetRow(int row) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Picks a small PNG from the gallery for this image of order 1003; returns the path the server keeps. */
    private static String pickPhoto(Activity a, int imageId, String uriText) {
        Uri uri = Uri.parse(uriText);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 bitmap encoded as PNG is served at the URI, so the screen can read it as the
        // chosen image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The upload count is taken before the pick, so the wait below can tell when a new path
        // arrives.
        int before = pictures();
        a.findViewById(imageId).performClick();
        sheetRow(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the URI back as the gallery's result, as if the user had chosen it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits until the server holds one more path and the latest dialog has closed.
        waitFor(() -> pictures() > before && !ShadowDialog.getLatestDialog().isShowing());
        String[] all = ApiServer.order("1003").get("finishPicture").getAsString().split(",");
        // The newest upload is the last path in the list.
        return all[all.length - 1];
    }

    private static int pictures() {
        JsonElement p = ApiServer.order("1003").get("finishPicture");
        // A missing finishPicture field counts as no pictures.
        return p == null ? 0 : p.getAsString().split(",").length;
    }
}
