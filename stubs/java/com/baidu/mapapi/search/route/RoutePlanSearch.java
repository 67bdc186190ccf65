// Stand-in for the Baidu search SDK's RoutePlanSearch: there is no route server. A walking search posts to
// the main looper one straight WalkingRouteLine from the option's start location to its end location
// (RESULT_NOT_FOUND with no lines if either is missing).
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed) {
            return false;
        }
        LatLng start = option.getFrom() == null ? null : option.getFrom().getLocation();
        LatLng end = option.getTo() == null ? null : option.getTo().getLocation();
        final WalkingRouteResult result;
        if (start == null || end == null) {
            result = new WalkingRouteResult(List.of());
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new WalkingRouteResult(List.of(new WalkingRouteLine(
                    new RouteNode(start), new RouteNode(end), List.of(start, end))));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
