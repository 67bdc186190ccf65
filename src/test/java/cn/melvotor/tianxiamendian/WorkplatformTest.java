/*
 * Exercises the work platform against the API server. It covers the per-tab counts, the switch
 * between the two service types, the tab fragments, paging and pull-to-refresh, opening an order
 * by its status, and notifications. The static helpers are shared with UserCenterTest. list, rows
 * and row read the pull-to-refresh ListView while skipping header and footer views. pull calls the
 * private refresh listener instead of simulating a drag, serverUser reads a user record back from
 * the server, and seedMany rewrites the server's seed data, so it must run before the screen
 * starts loading.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import apiserver.ApiServer;
import cn.melvotor.tianxiamendian.activity.EvaluationActivity;
import cn.melvotor.tianxiamendian.activity.NotificationSureActivity;
import cn.melvotor.tianxiamendian.activity.OrderFinishActivity;
import cn.melvotor.tianxiamendian.activity.OrderPayActivity;
import cn.melvotor.tianxiamendian.activity.OrderStartServiceActivity;
import cn.melvotor.tianxiamendian.activity.WorkplatformActivity;
import cn.melvotor.tianxiamendian.entity.NotificationModel;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.fragment.AllOrderFragment;
import cn.melvotor.tianxiamendian.fragment.NewOrderFragment;
import cn.melvotor.tianxiamendian.fragment.NotificationFragment;
import cn.melvotor.tianxiamendian.fragment.OrderFinishedFragment;
import cn.melvotor.tianxiamendian.fragment.WaitEvaluationFragment;
import cn.melvotor.tianxiamendian.service.LocationService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The work platform, order lists, notifications and the location service's start; seedMany() adds 12 copies 3001..3012 of order 1006 and 12 older notifications of them. */
public class WorkplatformTest extends AppTestBase {

    @Test
    public void showsCountsSendsPushIdAndStartsLocation() throws Exception {
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        // Waiting on the all count means the counts answer has arrived before the other four
        // counts are read together.
        waitFor(() -> "(9)".equals(text(w, R.id.allNumber)));
        assertEquals("(3)(1)(2)(5)", text(w, R.id.newOrderNumber) + text(w, R.id.evaluateNumber)
                + text(w, R.id.isOverNumber) + text(w, R.id.notificationNumber));
        // The push client id must reach the server as the user's getuiId field; the wait allows
        // for the asynchronous upload.
        String pushId = PushManager.getInstance().getClientid(app());
        waitFor(() -> pushId.equals(serverUser(1).get("getuiId").getAsString()));
        // Opening the platform must start LocationService.
        assertEquals(LocationService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // All orders is the tab shown first.
        assertEquals(AllOrderFragment.class, fragment(w).getClass());
    }

    @Test
    public void repairSwitchReloadsCountsAndTabsReplaceTheFragment() {
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        waitFor(() -> "(2)".equals(text(w, R.id.isOverNumber)));
        // The repair switch reloads both the counts and the list: the finished count drops from 2
        // to 1 and nine repair rows appear.
        w.findViewById(R.id.repairOrder).performClick();
        waitFor(() -> "(1)".equals(text(w, R.id.isOverNumber)) && rows(w) == 9);
        // Type 2 marks a repair order.
        assertEquals(2, (int) ((OrderModel) row(w, 0)).getType());
        int[] tabs = {R.id.newOrderLayout, R.id.evaluateLayout, R.id.isOverLayout, R.id.notificationLayout, R.id.allLayout};
        Class<?>[] shown = {NewOrderFragment.class, WaitEvaluationFragment.class, OrderFinishedFragment.class,
                NotificationFragment.class, AllOrderFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            w.findViewById(tabs[i]).performClick();
            // A zero-length idle lets the posted fragment replacement run before findFragmentById
            // is checked.
            idleFor(0);
            assertEquals(shown[i], fragment(w).getClass());
        }
    }

    /** After the switch to repair, a tab opened before lists repair orders. */
    @Test
    public void tabsFollowTheServiceType() {
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        w.findViewById(R.id.newOrderLayout).performClick();
        // Three rows matches the new-order count of (3) before the switch.
        waitFor(() -> rows(w) == 3);
        w.findViewById(R.id.repairOrder).performClick();
        // Clicking the already open tab after the switch must reload it with repair orders.
        w.findViewById(R.id.newOrderLayout).performClick();
        waitFor(() -> rows(w) > 0 && ((OrderModel) row(w, 0)).getType() == 2);
        settle(); // the tab's second load and the counts answer too
    }

    /** Each tab's refused list ends its refresh, and a refused answer after its tab is left breaks nothing. */
    @Test
    public void refusedListsEndTheirRefreshAndAreIgnoredAfterLeaving() throws Exception {
        // Every list request for user 99 is refused, starting with the default tab's.
        loggedInAs(99);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        waitFor(() -> !((PullToRefreshListView) w.findViewById(R.id.listview)).isRefreshing());
        for (int tab : new int[] {R.id.newOrderLayout, R.id.evaluateLayout, R.id.isOverLayout,
                R.id.notificationLayout, R.id.allLayout}) {
            // Each pass starts a reload on the current tab and leaves it at once, so its refused
            // answer arrives after that tab has been replaced.
            pull(w, false);
            w.findViewById(tab).performClick();
            // Runs the replacement now, so the wait below checks the new tab's list.
            w.getSupportFragmentManager().executePendingTransactions();
            waitFor(() -> !((PullToRefreshListView) w.findViewById(R.id.listview)).isRefreshing());
        }
        settle();
    }

    @Test
    public void orderListPagesUpAndReloadsDown() throws Exception {
        seedMany();
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        // Pages hold ten rows; the seed plus twelve copies fills two full pages.
        waitFor(() -> rows(w) == 10);
        pull(w, true);
        waitFor(() -> rows(w) == 20);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            ids.add(((OrderModel) row(w, i)).getId());
        }
        // Twenty distinct ids shows that page two appended new orders instead of repeating page
        // one.
        assertEquals(20, ids.size());
        // Pulling down reloads from the first page, replacing the twenty rows rather than
        // appending to them.
        pull(w, false);
        waitFor(() -> rows(w) == 10);
    }

    @Test
    public void emptyListShowsNoDataView() {
        // User 2 has no finished orders, so that tab's list comes back empty.
        loggedInAs(2);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        w.findViewById(R.id.isOverLayout).performClick();
        waitFor(() -> w.findViewById(R.id.nodata) != null);
        assertEquals(0, rows(w));
        assertTrue(w.findViewById(R.id.nodata).isShown());
    }

    @Test
    public void rowsOpenTheScreenOfTheirStatus() {
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        w.findViewById(R.id.repairOrder).performClick();
        waitFor(() -> rows(w) == 9 && ((OrderModel) row(w, 0)).getType() == 2);
        Set<Class<?>> opened = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            OrderModel o = (OrderModel) row(w, i);
            int s = o.getStatus();
            // Any status not listed falls through to the evaluation screen, so five screens cover
            // all nine repair rows.
            Class<?> screen = s == 10 || s == 80 ? OrderStartServiceActivity.class
                    : s == 20 || s == 30 ? NotificationSureActivity.class : s == 40 ? OrderFinishActivity.class
                    : s == 50 ? OrderPayActivity.class : EvaluationActivity.class;
            // Only the first row of each screen is clicked, since every click consumes one started
            // intent.
            if (opened.add(screen)) { // one row per case of the status switch
                assertOpens(w, i, screen, o.getId());
            }
        }
        // All five screens must occur among the nine rows, so the seed has to keep a row for each
        // status group.
        assertEquals(5, opened.size());
        int[] tabs = {R.id.newOrderLayout, R.id.evaluateLayout, R.id.isOverLayout};
        Class<?>[] screens = {OrderFinishActivity.class, EvaluationActivity.class, EvaluationActivity.class};
        String[] firstIds = {"2003", "2005", "2006"};
        for (int i = 0; i < tabs.length; i++) {
            w.findViewById(tabs[i]).performClick();
            String id = firstIds[i];
            // Waiting for this tab's own first id ensures the click hits the newly loaded list,
            // not the previous tab's.
            waitFor(() -> rows(w) > 0 && id.equals(((OrderModel) row(w, 0)).getId()));
            assertOpens(w, 0, screens[i], id);
        }
    }

    @Test
    public void notificationsPageAndOpenTheirOrder() throws Exception {
        seedMany();
        loggedInAs(1);
        WorkplatformActivity w = start(WorkplatformActivity.class, null);
        w.findViewById(R.id.notificationLayout).performClick();
        waitFor(() -> rows(w) == 10);
        // Newest first: order 2009's notification leads, and the twelve copies are older than
        // every seeded one.
        assertEquals("2009", ((NotificationModel) row(w, 0)).getOrderId());
        pull(w, true);
        // Five seeded notifications plus twelve copies gives 17, across a first page of ten and a
        // second of seven.
        waitFor(() -> rows(w) == 17);
        String last = ((NotificationModel) row(w, 16)).getOrderId();
        // Copy 3001 has the earliest createTime, minute 01, so it sorts last.
        assertEquals("3001", last);
        assertOpens(w, 16, NotificationSureActivity.class, last);
    }

    private static void assertOpens(Activity a, int row, Class<?> screen, String orderId) {
        ListView lv = list(a);
        // Item positions include header views, so the data index is shifted by their count.
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The order id is the assertion message, so a failure names the row.
        assertEquals(orderId, screen.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
    }

    private static Object fragment(WorkplatformActivity w) {
        // Every tab's fragment replaces the one in the allContent container.
        return w.getSupportFragmentManager().findFragmentById(R.id.allContent);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
    }

    static int rows(Activity a) {
        ListView lv = list(a);
        // Header and footer views are subtracted, so 0 means no data rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static Object row(Activity a, int i) {
        return list(a).getAdapter().getItem(i + list(a).getHeaderViewsCount());
    }

    @SuppressWarnings("unchecked")
    static void pull(Activity a, boolean up) throws Exception {
        PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.listview);
        // The library keeps the two-way listener in a private field. The screen must have set an
        // OnRefreshListener2; with none set, l is null and the call throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
        // Up loads the next page and down reloads from the start; the gesture and its animation
        // are skipped.
        if (up) {
            l.onPullUpToRefresh(p);
        } else {
            l.onPullDownToRefresh(p);
        }
    }

    static JsonObject serverUser(int id) {
        // Each level of data.user must be a JSON object, or the chained calls fail.
        try (InputStream in = new URL("https://api.shop.example/order/userComment?userId=" + id).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user");
        } catch (java.io.IOException e) {
            // IO errors become unchecked so that waitFor lambdas can call this.
            throw new RuntimeException(e);
        }
    }

    static void seedMany() throws Exception {
        // The path is relative, so the tests must run from the project root.
        Path seed = Paths.get("stubs/server/seed.json");
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray orders = root.getAsJsonArray("orders");
        JsonArray notes = root.getAsJsonArray("notifications");
        for (int i = 1; i <= 12; i++) {
            // deepCopy keeps each copy separate; adding one shared object twelve times would leave
            // every entry carrying the last id, 3012.
            JsonObject o = orders.get(5).getAsJsonObject().deepCopy();
            o.addProperty("id", String.valueOf(3000 + i));
            orders.add(o);
            JsonObject n = notes.get(0).getAsJsonObject().deepCopy();
            n.addProperty("orderId", String.valueOf(3000 + i));
            // Minutes 01 to 12 of one day make copy 3001 the oldest and 3012 the newest.
            n.addProperty("createTime", String.format("2020-01-01 00:%02d", i));
            notes.add(n);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, root.toString().getBytes(StandardCharsets.UTF_8));
        // The rewritten seed reaches the server through the stub.seed property, which reset reads.
        System.setProperty("stub.seed", file.toString());
        try {
            ApiServer.reset();
        } finally {
            System.clearProperty("stub.seed");
            Files.delete(file);
        }
    }
}
