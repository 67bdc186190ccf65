/*
 * Drives the user centre and income screens against the API server, reusing WorkplatformTest's
 * helpers. rows and row read the pull-to-refresh list while skipping header views, pull fires the
 * refresh listener directly, and seedMany reloads the server with twelve extra orders and
 * notifications. Tests log in by saved user id; id 99 makes the server answer with a refusal
 * toast, which exercises the paths that end a refresh. The last test reads LocationService's
 * private client by reflection to check that it starts and stops.
 */
package cn.melvotor.tianxiamendian;

import static cn.melvotor.tianxiamendian.WorkplatformTest.pull;
import static cn.melvotor.tianxiamendian.WorkplatformTest.row;
import static cn.melvotor.tianxiamendian.WorkplatformTest.rows;
import static cn.melvotor.tianxiamendian.WorkplatformTest.seedMany;
import static cn.melvotor.tianxiamendian.WorkplatformTest.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.activity.LoginActivity;
import cn.melvotor.tianxiamendian.activity.TakeInActivity;
import cn.melvotor.tianxiamendian.activity.UserCenterActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.entity.TakeInOrder;
import cn.melvotor.tianxiamendian.service.LocationService;
import cn.melvotor.tianxiamendian.util.SharedPreferencesUtil;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre, income by month and the location service. */
public class UserCenterTest extends AppTestBase {

    /** seedMany gives user 1 fifteen comments: ten on the first page. */
    @Test
    public void showsProfileStarsAndPagesComments() throws Exception {
        // Seeding must come before start so that the first load already sees the extra comments.
        seedMany();
        loggedInAs(1);
        UserCenterActivity u = start(UserCenterActivity.class, null);
        // Ten rows means only the first page of comments has arrived.
        waitFor(() -> rows(u) == 10);
        assertEquals("张师傅 13800138000 120 TX1001", text(u, R.id.userName) + " " + text(u, R.id.mobilephone)
                + " " + text(u, R.id.points) + " " + text(u, R.id.inviteCode));
        // The fifth star hidden and the fourth shown means the seeded rating draws exactly four
        // stars.
        assertEquals(View.INVISIBLE, u.findViewById(R.id.starFive).getVisibility());
        assertEquals(View.VISIBLE, u.findViewById(R.id.starFour).getVisibility());
        pull(u, true);
        // Pulling up appends the other five comments: 10 + 5 = 15.
        waitFor(() -> rows(u) == 15);
        u.findViewById(R.id.moneyDetailLayout).performClick();
        assertEquals(TakeInActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoBecomesTheNewHead() {
        loggedInAs(1);
        UserCenterActivity u = start(UserCenterActivity.class, null);
        waitFor(() -> "张师傅".equals(text(u, R.id.userName)));
        u.findViewById(R.id.headImage).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x40 PNG is served for the picked URI, so the activity has image bytes to decode
        // and upload.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The upload is confirmed only once the server's user record shows a head under /upload/,
        // read back through serverUser.
        waitFor(() -> serverUser(1).get("head").getAsString().startsWith("/upload/"));
    }

    @Test
    public void logOutClearsLoginStopsLocationAndOpensLogin() {
        loggedInAs(1);
        UserCenterActivity u = start(UserCenterActivity.class, null);
        u.findViewById(R.id.logOut).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStarted(u).getComponent().getClassName());
        // -1 is what the saved id reads as after logout clears it.
        assertEquals(Integer.valueOf(-1), SharedPreferencesUtil.getInstance().getSharpUserId(app()));
        // Logout must also stop LocationService, not just leave the screen.
        assertEquals(LocationService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(u.isFinishing());
    }

    /** seedMany adds 12 orders of 150 finished this month: total 2882, header and 16 rows over two pages. */
    @Test
    public void incomeShowsTheMonthPagesAndOtherMonths() throws Exception {
        seedMany();
        loggedInAs(1);
        TakeInActivity t = start(TakeInActivity.class, null);
        // Eleven rows: the month header row (type 0) plus the first ten orders; after the pull,
        // the header plus all 16 orders makes 17.
        waitFor(() -> rows(t) == 11);
        TakeInOrder head = (TakeInOrder) row(t, 0);
        assertEquals(0, (int) head.getType());
        ListView list = WorkplatformTest.list(t);
        // The month total sits in the header's own view, built at the first adapter position after
        // the list's header views.
        assertEquals("2882", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.monthAll));
        assertEquals(1, (int) ((TakeInOrder) row(t, 1)).getType());
        pull(t, true);
        waitFor(() -> rows(t) == 17);
        // Any month other than the current one will do; in January it picks 2 and in every other
        // month 1, so the click always changes the month.
        String month = LocalDate.now().getMonthValue() == 1 ? "2" : "1";
        ViewPager pager = (ViewPager) t.findViewById(R.id.viewpager);
        // The pager's children are its built month pages; the one labelled with the chosen month
        // is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (month.equals(text(pager.getChildAt(i), R.id.monthNumber))) {
                pager.getChildAt(i).performClick();
            }
        }
        // The other month has no seeded orders, so the list empties and the no-data view appears.
        waitFor(() -> rows(t) == 0 && t.findViewById(R.id.nodata) != null);
        // The no-data view is itself the TextView, so it is both the parent and the target of the
        // lookup.
        assertEquals("暂无数据", text(t.findViewById(R.id.nodata), R.id.nodata));
        // The left title button leads back to the user centre and the right one to the work
        // platform.
        t.findViewById(R.id.topleft).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        t.findViewById(R.id.topRight).performClick();
        assertEquals(WorkplatformActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refused income load ends the refresh; a refused page is asked for again on the next pull up. */
    @Test
    public void refusedIncomeLoadEndsRefreshAndKeepsThePage() throws Exception {
        seedMany();
        // User 99 is refused, and the refresh must still end, or the list would spin forever.
        loggedInAs(99);
        TakeInActivity t = start(TakeInActivity.class, null);
        assertEquals("用户不存在", waitForToast());
        assertFalse(((PullToRefreshListView) t.findViewById(R.id.listview)).isRefreshing());
        loggedInAs(1);
        // Pulling down as user 1 reloads the first page: header plus ten rows.
        pull(t, false);
        waitFor(() -> rows(t) == 11);
        // Clearing old toasts makes the next waitForToast see this pull's refusal, not the earlier
        // one.
        ShadowToast.reset();
        loggedInAs(99);
        // A refused pull up must not advance the page. The accepted pull that follows still
        // fetches page two, giving 17 rows rather than skipping to an empty page.
        pull(t, true);
        waitForToast();
        loggedInAs(1);
        pull(t, true);
        waitFor(() -> rows(t) == 17);
    }

    @Test
    public void locationServiceRunsItsClientUntilDestroyed() throws Exception {
        // create() runs only onCreate, which must already have started the client.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        // The client is private, so it is read by field name; renaming the field breaks this test.
        Field f = LocationService.class.getDeclaredField("locationClient");
        f.setAccessible(true);
        LocationClient client = (LocationClient) f.get(service.get());
        assertTrue(client.isStarted());
        service.destroy();
        assertFalse(client.isStarted());
    }

    /**
     * Takes either an activity or a view as the parent, so header rows and pager pages can be
     * searched as well; a missing id or a view that is not a TextView throws.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
