/*
 * A FrameLayout that reports touch-down and touch-up to an optional listener before normal
 * dispatch, leaving the events themselves unchanged.
 */
package com.welremex.tessa.demo.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

//extend from FrameLayout -> more easy to make it a parent layout returned in onCreateView
public class TouchableWrapper extends FrameLayout {
    private OnTouchListener onTouchListener;

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(onTouchListener == null) {
            return super.dispatchTouchEvent(event);
        }

        // Only ACTION_DOWN and ACTION_UP trigger callbacks; moves and cancels just pass through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }

        // The normal dispatch result is returned, so the listener never consumes events.
        return super.dispatchTouchEvent(event);
    }
}
