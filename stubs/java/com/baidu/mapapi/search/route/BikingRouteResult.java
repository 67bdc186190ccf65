// Stand-in for the Baidu search SDK's BikingRouteResult: empty; the stand-in never searches for it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
