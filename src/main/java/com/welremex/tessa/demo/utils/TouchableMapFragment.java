/*
 * Wraps a map fragment's view in a TouchableWrapper so a listener is told when the map is touched
 * and released.
 */
package com.welremex.tessa.demo.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableMapFragment extends SupportMapFragment {
    private TouchableWrapper mTouchView;
    private View mOriginalContentView;

    /**
     * Works only after onCreateView has run, since mTouchView is created there.
     */
    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        mTouchView.setTouchListener(onTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);

        // The wrapper is built from the shared BASE_ACTIVITY context, not the inflater's.
        mTouchView = new TouchableWrapper(Variables.BASE_ACTIVITY);
        mTouchView.addView(mOriginalContentView);

        return mTouchView;
    }

    @Override
    public View getView() {
        // Returns the inner map view, not the wrapper that onCreateView returned.
        return mOriginalContentView;
    }
}
