/*
 * Tracks whether the user is touching the map and whether the camera is moving, and turns these
 * into four callbacks. Three flags are shared by the camera listeners and the touch listener.
 * Settled and unsettled fire only on a change of mMapSettled, and every callback is posted to the
 * activity's UI thread. A typical order: finger down, camera starts moving (unsettled), camera
 * idle while still touched (nothing), finger up with the camera stopped (settled).
 */
package com.welremex.tessa.demo.utils;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Reports touches on the map of a TouchableMapFragment and whether its camera is moving.
 * The map is "settled" once the camera is idle and no finger is on the map.
 */
public abstract class MapStateListener {

    private final Activity mActivity;
    private boolean mMapTouched = false;
    private boolean mCameraMoving = false;
    /**
     * Starts false, so the first idle or release with no other activity reports settled once.
     */
    private boolean mMapSettled = false;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.mActivity = activity;

        // Setting these map listeners replaces any listeners of the same kind set earlier on the
        // same map. The move reason is ignored, so moves started by code also unsettle the map.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                mCameraMoving = true;
                unsettleMap();
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                mCameraMoving = false;
                // While a finger is down the map is not settled yet; the release handler settles
                // it instead.
                if (!mMapTouched) {
                    settleMap();
                }
            }
        });

        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                mMapTouched = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMapTouched();
                    }
                });
            }

            @Override
            public void onRelease() {
                mMapTouched = false;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMapReleased();
                    }
                });
                // If the camera is still moving, for example after a fling, settling waits for the
                // idle callback.
                if (!mCameraMoving) {
                    settleMap();
                }
            }
        });
    }

    private void settleMap() {
        // This guard collapses repeated idle and release events into a single onMapSettled until
        // the map is unsettled again.
        if (!mMapSettled) {
            mMapSettled = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMapSettled();
                }
            });
        }
    }

    private void unsettleMap() {
        if (mMapSettled) {
            mMapSettled = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMapUnsettled();
                }
            });
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapSettled();

    public abstract void onMapUnsettled();
}
