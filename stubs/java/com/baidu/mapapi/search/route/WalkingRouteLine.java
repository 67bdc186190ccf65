// Stand-in for the Baidu search SDK's WalkingRouteLine: a RouteLine found by a walking search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class WalkingRouteLine extends RouteLine {
    public WalkingRouteLine(RouteNode starting, RouteNode terminal, List<LatLng> points) {
        super(starting, terminal, points);
    }
}
