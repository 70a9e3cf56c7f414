package com.tellelia.doctruyentranhonline.common.zoom_able.gesture;

import android.view.MotionEvent;

/**
 * Tracks the first two pointers of a gesture by slot, keeping start and current positions and
 * telling a listener when tracking begins, updates and ends.
 */
public class PointerTracker {
    public interface TrackerListener {
        void onBegin(PointerTracker tracker);
        void onUpdate(PointerTracker tracker);
        void onEnd(PointerTracker tracker);
    }

    private static final int POINTER_COUNT = 2;

    private final int[] pointerIds = new int[POINTER_COUNT];
    private int pointerCount;
    private final float[] startX = new float[POINTER_COUNT];
    private final float[] startY = new float[POINTER_COUNT];
    private final float[] currentX = new float[POINTER_COUNT];
    private final float[] currentY = new float[POINTER_COUNT];
    private TrackerListener listener = null;
    private boolean tracking;
    private int eventPointerCount;

    public PointerTracker() {
        reset();
    }

    private int resolveIndex(MotionEvent event, int idx) {
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // Khi nhấc hoặc bỏ con trỏ, Android vẫn liệt kê tất cả con trỏ
        // Đang giữ trên màn hình. Dịch chuyển chỉ mục để bỏ qua một
        // Được nhấc hoặc bỏ.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && idx >= actionIndex) {
            // For example, with pointers at indices 0, 1 and 2 and index 1 lifting, slot 1 reads
            // index 2.
            idx++;
        }
        // Nếu theo quy tắc trỏ vào không còn trên màn hình.
        if (idx >= count) {
            return -1;
        }
        return idx;
    }

    public static PointerTracker create() {
        return new PointerTracker();
    }

    private static int countActivePointers(MotionEvent event) {
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        // The lifting pointer is still in the event, so it is not counted; an UP with one pointer
        // gives 0.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            count -= 1;
        }
        return count;
    }

    private void captureStartPoints(MotionEvent event) {
        int count = 0;
        // Only the first two remaining pointers are captured, and a third finger is ignored.
        // Filled slots always come first.
        for (int i = 0; i < POINTER_COUNT; ++i) {
            int idx = resolveIndex(event, i);

            // Phải khởi tạo tất cả các điểm, ngay cả khi không được sử dụng.
            if (idx == -1) {
                pointerIds[i] = -1;
            } else {
                pointerIds[i] = event.getPointerId(idx);
                currentX[i] = startX[i] = event.getX(idx);
                currentY[i] = startY[i] = event.getY(idx);
                ++count;
            }
        }
        pointerCount = count;
    }

    private void updateCurrentPoints(MotionEvent event) {
        // Lặp trên các vị trí con trỏ đang theo dõi
        // Phải sử dụng index trỏ vào id, không phải vị trí con trỏ
        // Khi tổng số con trỏ thay đổi, vị trí cũng thay đổi
        // Và id của con trỏ không thay đổi trong một lần.
        for (int i = 0; i < POINTER_COUNT; ++i) {
            int index = event.findPointerIndex(pointerIds[i]);
            // A slot with id -1 is never found and keeps its last values.
            if (index != -1) {
                currentX[i] = event.getX(index);
                currentY[i] = event.getY(index);
            }
        }
    }

    private void beginTracking() {
        if (!tracking) {
            if (listener != null)
                listener.onBegin(this);
            tracking = true;
        }
    }

    private void endTracking() {
        if (tracking) {
            tracking = false;
            if (listener != null)
                listener.onEnd(this);
        }
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Any change in finger count ends the current gesture and restarts from fresh
                // start points, so deltas never mix pointer sets.
                eventPointerCount = countActivePointers(event);
                endTracking();
                captureStartPoints(event);
                if (pointerCount > 0 && shouldBegin())
                    beginTracking();
                break;
            case MotionEvent.ACTION_MOVE:
                updateCurrentPoints(event);
                if (!tracking && pointerCount > 0) {
                    if (shouldBegin()) {
                        beginTracking();
                    }
                }
                if (tracking) {
                    if (listener != null)
                        listener.onUpdate(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                eventPointerCount = 0;
                endTracking();
                reset();
                break;
        }
        // Every event is consumed.
        return true;
    }

    public void reset() {
        tracking = false;
        pointerCount = 0;
        for (int i = 0; i < POINTER_COUNT; ++i) {
            pointerIds[i] = -1;
        }
    }

    /**
     * Subclasses can override this to delay the start of tracking; the default starts at once.
     */
    protected boolean shouldBegin() {
        return true;
    }

    /**
     * Rebases start points to the current ones between onEnd and onBegin, so later deltas are
     * measured from here.
     */
    public void commitMove() {
        if (!tracking) {
            return;
        }
        endTracking();

        for (int i = 0; i < POINTER_COUNT; ++i) {
            startX[i] = currentX[i];
            startY[i] = currentY[i];
        }

        beginTracking();
    }

    public int getPointerCount() {
        return pointerCount;
    }

    /**
     * These are the live arrays, not copies; only the first getPointerCount() entries are
     * meaningful.
     */
    public float[] getStartX() {
        return startX;
    }

    public float[] getStartY() {
        return startY;
    }

    public float[] getCurrentX() {
        return currentX;
    }

    public float[] getCurrentY() {
        return currentY;
    }
}
