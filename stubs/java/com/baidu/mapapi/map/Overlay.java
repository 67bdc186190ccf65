// Stand-in for the Baidu map SDK's Overlay: a handle returned by BaiduMap.addOverlay; it draws nothing.
package com.baidu.mapapi.map;

public class Overlay {
    Overlay() {
    }
}
