// Stand-in for the Baidu navigation SDK's BaiduMapAppNotSupportNaviException: thrown when the Baidu map app is absent.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
