/*
 * Touch gesture detector that takes MotionEvents, reports through an OnGestureListener and tells
 * whether a scale is under way.
 */
package com.torbedor.found.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
