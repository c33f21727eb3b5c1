// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model): a marker image, here the
// drawable resource the stand-in map view draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
