/*
 * Drives the map screen under Robolectric, taking its location fix from the baidu.location system
 * property. Tests set that property to a latitude,longitude pair, or leave it unset to get a
 * failed fix. Each test starts BaiduMapActivity with the order's position from destination() and
 * lets pending work run with idleFor(0). It then reads the map's overlays, the started intents or
 * the latest toast. The property is global state, so clearLocation removes it after every test.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.melvotor.tianxiamendian.activity.BaiduMapActivity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map: locate, both markers, walking route, navigation without the map app, failed fix. */
public class MapTest extends AppTestBase {

    /**
     * Without this, a fix set by one test would reach the next, and the failed-fix test would see
     * markers instead of the failure toast.
     */
    @After
    public void clearLocation() {
        System.clearProperty("baidu.location");
    }

    /** A fix adds my and the order's markers, then the route; navigating without the map app toasts. */
    @Test
    public void fixShowsMarkersAndRoute() {
        System.setProperty("baidu.location", "31.2,121.4");
        BaiduMapActivity a = start(BaiduMapActivity.class, destination());
        idleFor(0);
        // Overlays are expected in the order they are added: my marker at 0, the order's marker at
        // 1 and the route at 2. Any other order breaks the casts below.
        List<OverlayOptions> overlays = ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays();
        LatLng mine = new LatLng(31.2, 121.4);
        // The destination intent carries latitude 31.23 and longitude 121.47 as strings, and
        // LatLng takes latitude first.
        LatLng order = new LatLng(31.23, 121.47);
        assertEquals(mine, ((MarkerOptions) overlays.get(0)).getPosition());
        assertEquals(order, ((MarkerOptions) overlays.get(1)).getPosition());
        // The route runs from the fix to the order, in that order.
        assertEquals(List.of(mine, order), ((PolylineOptions) overlays.get(2)).getPoints());
        // No map app is installed in this test, so navigating falls back to the install toast.
        a.findViewById(R.id.baidubutton).performClick();
        assertEquals("您还没有安装百度地图客户端,请先安装再使用", ShadowToast.getTextOfLatestToast());
    }

    /** With the map app installed, navigating opens one driving navigation to the order. */
    @Test
    public void navigationOpensOneDrivingRoute() {
        System.setProperty("baidu.location", "31.2,121.4");
        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        shadowOf(app().getPackageManager()).installPackage(map);
        BaiduMapActivity a = start(BaiduMapActivity.class, destination());
        idleFor(0);
        a.findViewById(R.id.baidubutton).performClick();
        // Origin is the fix and destination is the order, each written as latitude,longitude:
        // 31.2,121.4 to 31.23,121.47.
        assertEquals("baidumap://map/direction?origin=31.2,121.4&destination=31.23,121.47&mode=driving",
                shadowOf(a).getNextStartedActivity().getDataString());
        // A second started activity here would mean navigation fired more than once.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Leaving before the fix arrives stops the location client, so no fix reaches the closed screen. */
    @Test
    public void leavingBeforeTheFixStopsLocating() {
        // Only create() runs, and no location property is set. A fix attempt reaching this screen
        // would raise the failure toast, which the null check rules out.
        ActivityController<BaiduMapActivity> c = Robolectric.buildActivity(BaiduMapActivity.class, destination()).create();
        c.destroy();
        idleFor(0);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Without a fix the failure toast shows and no marker is added. */
    @Test
    public void failedFixToastsAndAddsNothing() {
        BaiduMapActivity a = start(BaiduMapActivity.class, destination());
        idleFor(0);
        assertEquals("定位失败,请您检查是否禁用获取位置信息权限，尝试重新请求定位", ShadowToast.getTextOfLatestToast());
        assertTrue(((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
    }

    /**
     * Builds the start intent with the order's longitude and latitude as string extras; every test
     * here uses the same point.
     */
    private static Intent destination() {
        return new Intent(app(), BaiduMapActivity.class).putExtra("longitude", "121.47").putExtra("latitude", "31.23");
    }
}
