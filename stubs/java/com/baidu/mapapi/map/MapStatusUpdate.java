// Stand-in for the Baidu map SDK's MapStatusUpdate: records which change was asked for (zoom, centre or bounds).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final Float zoomBy;
    private final LatLng target;
    private final LatLngBounds bounds;

    MapStatusUpdate(Float zoomBy, LatLng target, LatLngBounds bounds) {
        this.zoomBy = zoomBy;
        this.target = target;
        this.bounds = bounds;
    }

    /** The zoom step of a zoomBy update, else null. */
    public Float getZoomBy() {
        return zoomBy;
    }

    /** The centre of a newLatLng update, else null. */
    public LatLng getTarget() {
        return target;
    }

    /** The bounds of a newLatLngBounds update, else null. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
