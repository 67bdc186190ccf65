// Stand-in for the Baidu map SDK's BitmapDescriptor: no bitmap is made.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
