package com.obrovo.auto.background.changer.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the turn of the line through the first two fingers. The delta is in degrees and
 * positive for a counter-clockwise turn on screen.
 */
public class RotateGestureDetector {

    private final SimpleOnRotateGestureListener listener;
    private boolean inProgress;
    private float prevAngle;
    private float delta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    prevAngle = angle(event);
                    inProgress = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float current = angle(event);
                    delta = prevAngle - current;
                    // Crossing the +-180 line is a small turn, not a full one.
                    if (delta > 180) delta -= 360;
                    if (delta < -180) delta += 360;
                    if (listener.onRotate(this))
                        prevAngle = current;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return true;
    }

    /** Screen angle of the line from the first to the second finger; y grows downwards. */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public float getRotationDegreesDelta() {
        return delta;
    }

    public static class SimpleOnRotateGestureListener {
        /** Returns true once the delta is used, so the next one counts from here. */
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
