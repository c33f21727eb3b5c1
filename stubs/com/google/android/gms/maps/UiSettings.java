// Stand-in for the Google Maps SDK (com.google.android.gms.maps): the map's gesture and control
// switches. Scroll gestures decide whether a finger pans the stand-in map view.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGestures = true, zoomGestures = true, rotateGestures = true;
    private boolean myLocationButton = true, mapToolbar = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
