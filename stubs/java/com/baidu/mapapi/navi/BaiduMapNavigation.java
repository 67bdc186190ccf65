// Stand-in for the Baidu navigation SDK's BaiduMapNavigation: hands the route to the Baidu map app
// ("com.baidu.BaiduMap") by a baidumap://map/direction Intent, or throws if that app is not installed.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
        }
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + point(para.getStartPoint())
                + "&destination=" + point(para.getEndPoint()) + "&mode=driving");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }
}
