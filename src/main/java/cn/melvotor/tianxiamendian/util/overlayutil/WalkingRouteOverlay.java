/*
 * Draws a walking route onto a BaiduMap and can zoom the map to fit it. setData must come before
 * addToMap or zoomToSpan; until then, both return without doing anything. Every call to addToMap
 * adds new overlays, and nothing here removes the earlier ones.
 */
package cn.melvotor.tianxiamendian.util.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * 在地图上绘制一条步行路线：路线折线、起点和终点标记。
 */
public class WalkingRouteOverlay {
    /**
     * ARGB colour and pixel width for the route line.
     */
    private static final int LINE_COLOR = 0xAA3A8EE6;
    private static final int LINE_WIDTH = 10;

    private final BaiduMap baiduMap;
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * 添加路线折线及起终点标记
     */
    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        List<LatLng> points = routeLine.getPoints();
        // A polyline needs at least two points, so a route with one point gets only its markers.
        if (points.size() >= 2) {
            baiduMap.addOverlay(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH));
        }
        // Start and end markers are each optional. A missing node is skipped, not drawn at a
        // default place.
        if (routeLine.getStarting() != null) {
            baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting().getLocation())
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        }
        if (routeLine.getTerminal() != null) {
            baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        }
    }

    /**
     * 缩放地图，使路线全部可见
     */
    public void zoomToSpan() {
        // Returns for an empty route, since a bounds box needs at least one point.
        if (routeLine == null || routeLine.getPoints().isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : routeLine.getPoints()) {
            builder.include(point);
        }
        // The bounds contain every route point, so the whole line fits in view. A route with one
        // point gives a box of zero size around that point.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
