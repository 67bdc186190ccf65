// Stand-in for the Baidu map SDK's LatLngBounds: no box is worked out, as no map is drawn.
package com.baidu.mapapi.model;

public class LatLngBounds {

    public static class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
