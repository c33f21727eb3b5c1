// Stand-in for the Google Maps SDK (com.google.android.gms.maps): makes camera changes.
// newLatLngBounds fits the bounds into the map view less the padding (Web Mercator, as Projection).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            Projection p = map.getProjection();
            double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
            double width = p.innerWidth() - 2.0 * padding, height = p.innerHeight() - 2.0 * padding;
            if (width <= 0 || height <= 0) throw new IllegalStateException("Map size is too small for the padding");
            // Zoom at which the bounds span exactly the free width or height (256 dp tiles at zoom 0).
            double tile = 256 * p.density;
            double zoom = Math.min(log2(width / (tile * Math.max(east - west, 1e-9))), log2(height / (tile * Math.max(south - north, 1e-9))));
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), bounds.getCenter().longitude);
            return new CameraPosition(centre, (float) zoom);
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
