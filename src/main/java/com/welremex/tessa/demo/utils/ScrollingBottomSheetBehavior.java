/*
 * A BottomSheetBehavior that never intercepts touch events, so touches go to the sheet's child
 * views instead of being captured to drag the sheet.
 */
package com.welremex.tessa.demo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ScrollingBottomSheetBehavior<V extends View> extends BottomSheetBehavior {

    public ScrollingBottomSheetBehavior() {
        super();
    }
    /**
     * The two-argument constructor lets the behavior be declared from layout XML.
     */
    public ScrollingBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return false;
    }
}
