/*
 * Draws the Drawee image through a matrix that two-finger gestures rewrite. Touch events go to a
 * ScaleRotateDetector, which calls back onBegin, onUpdate and onEnd on this view. onBegin
 * snapshots the current matrix. Each onUpdate rebuilds the matrix from that snapshot plus the
 * gesture's scale and focus shift, then invalidates so onDraw paints through it. The matrix
 * outlives a gesture, so the next gesture starts from wherever the last one left the image.
 */
package com.tellelia.doctruyentranhonline.common.zoom_able.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.tellelia.doctruyentranhonline.common.zoom_able.gesture.ScaleRotateDetector;

/**
 * Drawee view that zooms with two fingers and pans by drawing through a matrix built from the
 * detector's scale and focus shift. Rotation is ignored.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy>
        implements ScaleRotateDetector.TransformListener {
    /**
     * Each view owns its own detector; every constructor registers this view as the listener, so a
     * new constructor must do the same or gestures reach nobody.
     */
    private final ScaleRotateDetector detector = ScaleRotateDetector.create();
    private final Matrix matrix = new Matrix();
    // The matrix when the current gesture began; updates are applied on top of it.
    private final Matrix startMatrix = new Matrix();

    public ZoomableDraweeView(Context context) {
        super(context);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector.setListener(this);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        detector.setListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the concat so the zoom applies only to this view's own drawing
        // and not to anything drawn on the canvas afterwards.
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While two fingers are down the list or pager must not take the gesture as a scroll.
        if (event.getPointerCount() > 1 && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(event);
    }

    @Override
    public void onBegin(ScaleRotateDetector detector) {
        startMatrix.set(matrix);
    }

    @Override
    public void onUpdate(ScaleRotateDetector detector) {
        float scale = detector.getScale();
        // Each update starts over from the snapshot taken in onBegin, so the scale and focus shift
        // read here act as totals since the gesture began, not as steps on top of the last update.
        // Example: postScale(2, 2, 100, 100) keeps (100, 100) in place and moves (150, 100) to
        // (200, 100), then postTranslate(10, 0) shifts it to (210, 100).
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, detector.getStartFocusX(), detector.getStartFocusY());
        matrix.postTranslate(detector.getFocusDeltaX(), detector.getFocusDeltaY());
        invalidate();
    }

    @Override
    public void onEnd(ScaleRotateDetector detector) {
    }
}
