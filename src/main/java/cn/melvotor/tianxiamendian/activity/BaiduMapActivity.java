/*
 * Shows the user's position and a destination on a Baidu map, draws a walking route between them,
 * and lets a button hand both points to the Baidu Maps app for navigation. onCreate reads the
 * destination from the Intent and starts one location request through initMapSetup. The first
 * callback to the inner listener places both markers, starts the walking search and wires the
 * button. The search answers in onGetWalkingRouteResult, which draws the first returned route. The
 * map view, location client and route search are released in onDestroy.
 */
package cn.melvotor.tianxiamendian.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.melvotor.tianxiamendian.R;
import cn.melvotor.tianxiamendian.util.overlayutil.WalkingRouteOverlay;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.io.File;

public class BaiduMapActivity extends Activity implements OnGetRoutePlanResultListener {

    private LocationClient locationClient;
    private BDLocationListener bdLocationListener;
    private MapView mapView;
    private BaiduMap baiduMap;

    /**
     * Set to the first walking route when a search succeeds; nothing in this class reads it
     * afterwards.
     */
    private RouteLine routeLine;
    private RoutePlanSearch routePlanSearch;

    /**
     * Destination in degrees, parsed from the Intent in onCreate and used both for the second
     * marker and for the navigation end point.
     */
    private Double elongitude, elatitude;
    private Button button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_baidumap_layout);

        // 声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        // baiduMap must be set before initMapSetup, which changes its zoom.
        baiduMap = mapView.getMap();

        // 地图相关初始化设置
        initMapSetup();

        // 从Intent读取目的地经纬度
        elongitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        // Both extras must be decimal strings. A missing extra makes parseDouble throw
        // NullPointerException, and a malformed one throws NumberFormatException, so onCreate
        // fails either way.
        elatitude = Double.parseDouble(getIntent().getStringExtra("latitude"));

        // 路线规划
        routePlanSearch = RoutePlanSearch.newInstance();
        // showRoute uses this field, so it must be set before a location callback reaches
        // showRoute.
        routePlanSearch.setOnGetRoutePlanResultListener(this);
    }

    /**
     * 地图相关初始化设置
     */
    private void initMapSetup() {
        // 设置地图缩放级别
        MapStatusUpdate msum = MapStatusUpdateFactory.zoomBy(7);
        // zoomBy is relative: it raises the current zoom level by 7 rather than setting level 7.
        baiduMap.setMapStatus(msum);

        // 注册监听函数
        bdLocationListener = new MyLocationListener();
        // The listener is registered before start so that the first fix is delivered to it.
        locationClient.registerLocationListener(bdLocationListener);

        LocationClientOption option = new LocationClientOption();
        // Options are filled in before setLocOption and start so the client runs with them from
        // its first request.
        setLocationParameter(option);
        // 设置定位参数
        locationClient.setLocOption(option);
        // 启动
        locationClient.start();
        // 发起定位请求
        locationClient.requestLocation();

    }

    /**
     * 设置定位参数
     */
    private void setLocationParameter(LocationClientOption option) {
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        // Asks for a fix every 10000 ms, but the listener stops the client after its first
        // callback, so only one fix is used.
        option.setScanSpan(10000);// 设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setOpenGps(true);// 设置使用gps
        option.setLocationNotify(true);// 设置当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe()中得到
        option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation
        // .getPoiList()中得到
        option.setIgnoreKillProcess(false);// 设置在stop的时候杀死定位服务进程
        option.setNeedDeviceDirect(true);// 设置需要设备方向结果
    }

    /**
     * 地图添加覆盖物
     */
    private void mapAddOverlay(LatLng latLng, View view) {
        // fromView renders the inflated layout into a bitmap that becomes the marker icon.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromView(view);
        OverlayOptions overlayOptions = new MarkerOptions()
                // 必须
                .position(latLng)
                        // 必须
                .icon(bitmapDescriptor);

        baiduMap.addOverlay(overlayOptions);
    }

    /**
     * Only starts the search; the result arrives later through onGetWalkingRouteResult.
     */
    public void showRoute(LatLng start, LatLng end) {
        final PlanNode sNode = PlanNode.withLocation(start);//开始节点
        final PlanNode eNode = PlanNode.withLocation(end);//结束节点
        WalkingRoutePlanOption option = new WalkingRoutePlanOption().from(sNode).to(eNode);//步行路线方案

        //开始搜索
        routePlanSearch.walkingSearch(option);
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // A null result shows the toast and returns. A non-null failing result shows the toast and
        // then falls through to the checks below.
        if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(BaiduMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            if (walkingRouteResult == null) {
                return;
            }
        }
        // An ambiguous-address result also got the toast above, so the user sees two messages
        // before the return.
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有歧义
            Toast.makeText(BaiduMapActivity.this, "进了这儿吗", Toast.LENGTH_SHORT).show();
            return;
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only index 0 of the route list is drawn; an empty list here would throw
            // IndexOutOfBoundsException.
            routeLine = walkingRouteResult.getRouteLines().get(0);
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(baiduMap);
            overlay.setData(walkingRouteResult.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Only walking searches are started in this class, so the transit, driving and biking
     * callbacks have empty bodies.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            if (bdLocation != null) {
                // Codes 61 and 161 share one path that draws both markers; code 63 and every other
                // code only show a toast.
                int locType = bdLocation.getLocType();
                switch (locType) {
                    case 61:// GPS定位结果
                    case 161:// 网络定位结果
                        View maptipsView = getLayoutInflater().inflate(
                                R.layout.map_tips_mine_layout, null);
                        // LatLng takes latitude first, then longitude.
                        final LatLng myLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                        mapAddOverlay(myLatLng, maptipsView);
                        // 将地图中心移到当前定位位置
                        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(myLatLng);
                        baiduMap.animateMapStatus(msu);

                        final View othermaptipsView = getLayoutInflater().inflate(
                                R.layout.map_tips_other_layout, null);
                        // The destination point is built in the same latitude-then-longitude order
                        // from the fields parsed in onCreate.
                        final LatLng otherLatLng = new LatLng(elatitude, elongitude);

                        mapAddOverlay(otherLatLng, othermaptipsView);
                        // 规划步行路线
                        showRoute(myLatLng, otherLatLng);
                        // The click listener is set inside the callback, so the button does
                        // nothing until a GPS or network fix arrives.
                        button = (Button) findViewById(R.id.baidubutton);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Uses the captured bdLocation, so navigation starts from the
                                    // fix that enabled the button, not from a later position.
                                    LatLng startlatlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                    LatLng endlatlng = new LatLng(elatitude, elongitude);
                                    NaviParaOption para = new NaviParaOption();
                                    para.startPoint(startlatlng);
                                    para.startName("从这里开始");
                                    para.endPoint(endlatlng);
                                    para.endName(bdLocation.getAddrStr());
                                    // If this call throws, only the install toast is shown.
                                    BaiduMapNavigation.openBaiduMapNavi(para, BaiduMapActivity.this);
                                } catch (BaiduMapAppNotSupportNaviException e) {
                                    e.printStackTrace();
                                    Toast.makeText(BaiduMapActivity.this, "您还没有安装百度地图客户端,请先安装再使用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    // Code 63 gets its own message about the network connection.
                    case 63:
                        Toast.makeText(BaiduMapActivity.this, "定位失败,请检查您的网络连接,尝试重新请求定位", Toast.LENGTH_LONG).show();
                        break;
                    // Any other code, including unlisted failure codes, shows the permission
                    // message.
                    default:
                        Toast.makeText(BaiduMapActivity.this, "定位失败,请您检查是否禁用获取位置信息权限，尝试重新请求定位",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                Toast.makeText(BaiduMapActivity.this, "定位失败,请您检查是否禁用获取位置信息权限，尝试重新请求定位", Toast.LENGTH_LONG).show();
            }
            // Runs after every callback, including a null location or a failure, so each activity
            // run makes one location attempt and does not retry.
            locationClient.stop();// 停止定位
            locationClient.unRegisterLocationListener(bdLocationListener);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop and unregister that the listener may already have done, so the client
        // is released even if no callback arrived.
        locationClient.stop();
        locationClient.unRegisterLocationListener(bdLocationListener);
        // The map view and route search are destroyed last, after location updates are stopped.
        mapView.onDestroy();
        routePlanSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    /**
     * 检查手机上是否安装了指定的软件
     */
    private boolean isInstallByread(String packageName) {
        // Reports whether a directory named after the package exists under /data/data.
        return new File("/data/data/" + packageName).exists();
    }

}
