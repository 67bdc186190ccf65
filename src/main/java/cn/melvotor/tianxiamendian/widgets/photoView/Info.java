/*
 * Holds two screen rectangles taken by PhotoView.getInfo: the view's bounds and its drawn image.
 * imageRect is empty when the view has no drawable.
 */
package cn.melvotor.tianxiamendian.widgets.photoView;

import android.graphics.RectF;

/**
 * Where a PhotoView and its image are on the screen.
 */
public class Info {

    final RectF rect;
    final RectF imageRect;

    Info(RectF rect, RectF imageRect) {
        this.rect = rect;
        this.imageRect = imageRect;
    }
}
