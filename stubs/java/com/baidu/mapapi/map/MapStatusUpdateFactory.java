// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomBy(float amount) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate();
    }
}
