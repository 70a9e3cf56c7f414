/*
 * Turns the one or two pointer positions kept by a PointerTracker into pan, pinch-scale and
 * rotation values for a TransformListener. The detector registers itself as the tracker's
 * listener, forwards touch events to it and relays its begin, update and end callbacks. The
 * getters compute on demand from the tracker's start and current coordinates. commit makes the
 * current positions the new start, so later values are measured from there.
 */
package com.tellelia.doctruyentranhonline.common.zoom_able.gesture;

import android.view.MotionEvent;

public class ScaleRotateDetector implements PointerTracker.TrackerListener {
    public interface TransformListener {
        void onBegin(ScaleRotateDetector detector);
        void onUpdate(ScaleRotateDetector detector);
        void onEnd(ScaleRotateDetector detector);
    }

    private final PointerTracker tracker;
    private TransformListener listener;

    /**
     * Mean of the first len entries; with no pointers it returns 0 instead of dividing by zero, so
     * the focus and delta getters give 0 when nothing is tracked.
     */
    private float average(float[] array, int len) {
        float sum = 0;
        for (int i = 0; i < len; ++i) {
            sum += array[i];
        }
        return len > 0 ? sum / len : 0;
    }

    public static ScaleRotateDetector create() {
        return new ScaleRotateDetector(PointerTracker.create());
    }

    public ScaleRotateDetector(PointerTracker tracker) {
        this.listener = null;

        // Setting itself as listener replaces whatever listener the tracker had, so one tracker
        // feeds one detector.
        this.tracker = tracker;
        this.tracker.setListener(this);
    }

    @Override
    public void onBegin(PointerTracker tracker) {
        if (listener != null)
            listener.onBegin(this);
    }

    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true, because the tracker consumes every event it is given.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(event);
    }

    public void reset() {
        tracker.reset();
    }

    @Override
    public void onUpdate(PointerTracker tracker) {
        if (listener != null)
            listener.onUpdate(this);
    }

    /**
     * Does nothing unless a gesture is tracking; otherwise the listener gets onEnd and then
     * onBegin, and until the pointers move again the deltas are 0 and rotation is 0.
     */
    public void commit() {
        tracker.commitMove();
    }

    @Override
    public void onEnd(PointerTracker tracker) {
        if (listener != null)
            listener.onEnd(this);
    }

    public float getStartFocusX() {
        return average(tracker.getStartX(), tracker.getPointerCount());
    }

    public float getStartFocusY() {
        return average(tracker.getStartY(), tracker.getPointerCount());
    }

    /**
     * Movement of the centroid since the start; for example, two fingers that start at x 100 and
     * 300 and are now at 120 and 340 give 230 - 200 = 30.
     */
    public float getFocusDeltaX() {
        return average(tracker.getCurrentX(), tracker.getPointerCount())
                - average(tracker.getStartX(), tracker.getPointerCount());
    }

    public float getFocusDeltaY() {
        return average(tracker.getCurrentY(), tracker.getPointerCount())
                - average(tracker.getStartY(), tracker.getPointerCount());
    }

    /**
     * Ratio of the current to the starting distance between pointer slots 0 and 1; for example, a
     * start gap of (3,4), length 5, and a current gap of (6,8), length 10, give 2. With fewer than
     * two pointers it is the neutral 1.
     */
    public float getScale() {
        if (tracker.getPointerCount() < 2) {
            return 1;
        }

        float startDx = tracker.getStartX()[1] - tracker.getStartX()[0];
        float startDy = tracker.getStartY()[1] - tracker.getStartY()[0];
        float currDx = tracker.getCurrentX()[1] - tracker.getCurrentX()[0];
        float currDy = tracker.getCurrentY()[1] - tracker.getCurrentY()[0];

        float startDist = (float) Math.hypot(startDx, startDy);
        float currDist = (float) Math.hypot(currDx, currDy);

        return currDist / startDist;
    }

    /**
     * Radians that the line from pointer 0 to pointer 1 has turned, positive clockwise on screen
     * because view y grows downward; for example, a start gap of (1,0) and a current gap of (0,1)
     * give π/2. The difference is not wrapped, so crossing ±π jumps by about 2π.
     */
    public float getRotation() {
        if (tracker.getPointerCount() < 2) {
            return 0;
        }

        float startDx = tracker.getStartX()[1] - tracker.getStartX()[0];
        float startDy = tracker.getStartY()[1] - tracker.getStartY()[0];
        float currDx = tracker.getCurrentX()[1] - tracker.getCurrentX()[0];
        float currDy = tracker.getCurrentY()[1] - tracker.getCurrentY()[0];

        float startAngle = (float) Math.atan2(startDy, startDx);
        float currAngle = (float) Math.atan2(currDy, currDx);

        return currAngle - startAngle;
    }
}
