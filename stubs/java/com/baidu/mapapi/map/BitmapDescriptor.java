// Stand-in for the Baidu map SDK's BitmapDescriptor: no bitmap is made; it keeps the view it came from, if any.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    /** The view given to BitmapDescriptorFactory.fromView, or null for the default marker. */
    public View getView() {
        return view;
    }
}
