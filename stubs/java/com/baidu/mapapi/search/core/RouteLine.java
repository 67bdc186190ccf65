// Stand-in for the Baidu search SDK's RouteLine: a start node, an end node and the points of the line between.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<LatLng> points;

    public RouteLine(RouteNode starting, RouteNode terminal, List<LatLng> points) {
        this.starting = starting;
        this.terminal = terminal;
        this.points = new ArrayList<>(points);
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** The points of the line, start first. */
    public List<LatLng> getPoints() {
        return points;
    }
}
