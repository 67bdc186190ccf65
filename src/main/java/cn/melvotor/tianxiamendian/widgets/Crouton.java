/*
 * Shows a view across the top of an activity's content and removes it after a fixed delay. make
 * only pairs the activity with the view, and show does the work: it adds the view to the content
 * frame and posts its removal on that same frame.
 */
package cn.melvotor.tianxiamendian.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a view over the top of an activity's content for a few seconds, then removes it.
 */
public class Crouton {

    /**
     * Time in milliseconds that the view stays shown.
     */
    private static final long DURATION = 3000;

    private final Activity activity;
    private final View view;

    private Crouton(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static Crouton make(Activity activity, View view) {
        return new Crouton(activity, view);
    }

    public void show() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The view must have no parent when show is called. Calling show again before the removal
        // runs would try to add a view that already has a parent, which Android rejects.
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The removal is posted on the content view, so it runs on the main thread once 3000 ms
        // have passed.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, DURATION);
    }
}
