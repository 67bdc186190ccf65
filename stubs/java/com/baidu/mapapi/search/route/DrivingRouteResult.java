// Stand-in for the Baidu search SDK's DrivingRouteResult: empty; the stand-in never searches for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
