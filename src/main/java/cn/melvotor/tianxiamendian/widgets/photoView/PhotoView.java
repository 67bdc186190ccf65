/*
 * An ImageView with optional pinch zoom and open and close animations between two places on the
 * screen. getInfo records where a view and its drawn image sit on the screen. placeOf turns such
 * an Info into the scale and translation that lay this view over that image. animaFrom starts
 * there and animates back to its normal place, and animaTo animates out to it. Both animations
 * work only on the view's own scale and translation properties, so a pinch zoom that is still
 * applied changes where they start.
 */
package cn.melvotor.tianxiamendian.widgets.photoView;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be pinch-zoomed once enabled, and that grows from, or shrinks back to,
 * where another image is on the screen.
 */
public class PhotoView extends ImageView {

    /**
     * Length of both animations, in milliseconds.
     */
    private static final int ANIMA_DURATION = 300;

    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on pinch zoom, from 1x to 3x. */
    public void enable() {
        // Until this is called, scaleDetector stays null and touches go straight to ImageView.
        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Scales the whole view, not its image matrix, and clamps the result to
                        // between 1 and 3. For example, a scale of 2.5 times a factor of 1.5 gives
                        // 3.75, which becomes 3.
                        float scale = Math.max(1f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                        setScaleX(scale);
                        setScaleY(scale);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            // The detector sees each event before ImageView does, and the super result is still
            // returned.
            scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public Info getInfo() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        RectF imageRect = new RectF();
        if (getDrawable() != null) {
            // Maps the drawable's bounds through the image matrix to get the drawn image inside
            // the view. It then shifts that by the view's screen position plus its padding, to get
            // screen coordinates.
            imageRect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(imageRect);
            imageRect.offset(rect.left + getPaddingLeft(), rect.top + getPaddingTop());
        }
        return new Info(rect, imageRect);
    }

    /** Starts where info's image is and grows to this view's own place and size. */
    public void animaFrom(Info info) {
        float[] from = placeOf(info);
        setScaleX(from[0]);
        setScaleY(from[1]);
        setTranslationX(from[2]);
        setTranslationY(from[3]);
        // The view jumps at once to info's place and then animates back to scale 1 with no
        // translation.
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(ANIMA_DURATION).start();
    }

    /** Shrinks back to where info's image is, then runs end. */
    public void animaTo(Info info, final Runnable end) {
        float[] to = placeOf(info);
        // end must not be null. The end action puts the view back to its normal scale and position
        // before calling end, so a reused view starts again from its own place.
        animate().scaleX(to[0]).scaleY(to[1]).translationX(to[2]).translationY(to[3]).setDuration(ANIMA_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setScaleX(1f);
                        setScaleY(1f);
                        setTranslationX(0f);
                        setTranslationY(0f);
                        end.run();
                    }
                }).start();
    }

    /** Scale and translation that lay this view over info's image, or a point at its centre. */
    private float[] placeOf(Info info) {
        // Uses the image rectangle when there is one, or else the view's bounds. With no usable
        // target, or before layout gives this view a size, all four values are 0, so the view
        // collapses to a point at its own centre.
        RectF target = info == null ? null : (info.imageRect.isEmpty() ? info.rect : info.imageRect);
        if (target == null || target.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return new float[]{0f, 0f, 0f, 0f};
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Subtracts the current translation, so the centre is taken as if the view were not
        // translated.
        float centerX = location[0] - getTranslationX() + getWidth() / 2f;
        float centerY = location[1] - getTranslationY() + getHeight() / 2f;
        // Scale is the target's size over the view's size, and translation is the distance between
        // the centres. For example, a 1000 by 2000 view centred at (500, 1000) over a 250 by 500
        // target centred at (300, 400) gives 0.25, 0.25, -200 and -600.
        return new float[]{target.width() / getWidth(), target.height() / getHeight(),
                target.centerX() - centerX, target.centerY() - centerY};
    }
}
