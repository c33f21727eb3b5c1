package com.welremex.tessa.demo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a content view above the soft keyboard: while the keyboard is shown, the bottom padding of
 * the view is the keyboard height.
 */
public class KeyboardUtil {

    private final View decorView;
    private final View contentView;
    private final int initialPaddingBottom;

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int screenHeight = decorView.getResources().getDisplayMetrics().heightPixels;
            int hidden = screenHeight - visible.bottom;

            // Less than a quarter of the screen is taken as system bars, not a keyboard.
            int paddingBottom = hidden > screenHeight / 4 ? hidden : initialPaddingBottom;
            if (contentView.getPaddingBottom() != paddingBottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), paddingBottom);
            }
        }
    };

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        this.initialPaddingBottom = contentView.getPaddingBottom();
    }

    public void enable() {
        // Removed first so enabling twice does not register the listener twice.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Safe to call more than once.
     */
    public void disable() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        if (contentView.getPaddingBottom() != initialPaddingBottom) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                    contentView.getPaddingRight(), initialPaddingBottom);
        }
    }
}
