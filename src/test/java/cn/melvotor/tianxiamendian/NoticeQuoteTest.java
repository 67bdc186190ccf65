/*
 * Clicks through the order notice screen and the new-order quote screen, checking which activity
 * each button starts and how the quote price dialog behaves. The quote test opens the dialog twice
 * through openQuoteDialog, once to cancel and once to submit. It then reads the values the
 * activity kept through field(), which uses reflection.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.activity.NewOrderQuoteActivity;
import cn.melvotor.tianxiamendian.activity.NotificationAcceptActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.dialog.QuotePriceDialog;
import cn.melvotor.tianxiamendian.dialog.QuoteSubmitDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The order notice and the new order quote. */
public class NoticeQuoteTest extends AppTestBase {

    @Test
    public void noticeAcceptOpensQuoteAndBackOpensWorkplatform() {
        NotificationAcceptActivity notice =
                start(NotificationAcceptActivity.class, new Intent(app(), NotificationAcceptActivity.class));
        // Started intents are taken from a queue in order, so accept's intent must be read before
        // back is clicked.
        notice.findViewById(R.id.accept).performClick();
        assertEquals(NewOrderQuoteActivity.class.getName(),
                shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        notice.findViewById(R.id.imageBack).performClick();
        assertEquals(WorkplatformActivity.class.getName(),
                shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }

    /** Cancel toasts and closes the quote dialog; quote keeps price and remark, shows the submit dialog, opens start service. */
    @Test
    public void quoteDialogCancelsOrKeepsQuoteAndOpensStartService() throws Exception {
        NewOrderQuoteActivity quote = start(NewOrderQuoteActivity.class, new Intent(app(), NewOrderQuoteActivity.class));
        Dialog cancelled = openQuoteDialog(quote);
        cancelled.findViewById(R.id.cancel).performClick();
        assertEquals("我点了取消", waitForToast());
        assertFalse(cancelled.isShowing());
        // peek leaves the queue untouched, so the later check finds only the intent started by the
        // quote.
        assertEquals(null, shadowOf(quote).peekNextStartedActivity());

        Dialog dialog = openQuoteDialog(quote);
        // A cancelled dialog is not reused; clicking the price label again builds a new one.
        assertNotSame(cancelled, dialog);
        ((TextView) dialog.findViewById(R.id.quotePrice)).setText("350");
        ((TextView) dialog.findViewById(R.id.remark)).setText("含拆装");
        dialog.findViewById(R.id.quote).performClick();
        // quotePrice and remark are private fields of the activity, so they are read by
        // reflection.
        assertEquals("350", field(quote, "quotePrice"));
        assertEquals("含拆装", field(quote, "remark"));
        assertFalse(dialog.isShowing());
        // Submitting closes the price dialog and leaves a QuoteSubmitDialog showing as the latest
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuoteSubmitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(OrderStartServiceActivity.class.getName(),
                shadowOf(quote).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the price label and returns the dialog it shows. The test fails unless that dialog is
     * a showing QuotePriceDialog.
     */
    private static Dialog openQuoteDialog(NewOrderQuoteActivity quote) {
        quote.findViewById(R.id.quotePriceText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuotePriceDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * getDeclaredField looks only at the runtime class, not its superclasses, and throws
     * NoSuchFieldException if the name is absent there. setAccessible lets a private field be
     * read.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
