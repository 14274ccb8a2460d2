/*
 * An ImageView that passes every touch to a ScaleGestureDetector. Each scale callback multiplies a
 * running zoom and applies it as scaleX and scaleY, held between 1 and MAX_ZOOM.
 */
package com.elrevan.tatoodesign2017;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A pager page's image: a pinch zooms it in and out, between its own size and five times that.
 */
public class ZoomableImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped after multiplying: zoom 4 times a factor of 1.5 gives 6, which is held
                // at 5, and zoom 1 times 0.8 is held at 1.
                zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Consumes every event so the rest of the gesture keeps arriving; super is never called,
        // so touches do no click handling.
        return true;
    }
}
