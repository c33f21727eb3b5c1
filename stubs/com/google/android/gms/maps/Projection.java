// Stand-in for the Google Maps SDK (com.google.android.gms.maps): screen <-> lat/lng for the
// current camera, by Web Mercator: the world is 256 dp * 2^zoom wide, the camera target sits at the
// centre of the view less its padding, north is up. The view size is the map view's, or the
// display's while the view is not laid out yet.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    final float density;
    private final int width, height, left, top, right, bottom;
    private final double worldSize, targetX, targetY;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.width = width;
        this.height = height;
        left = padding[0];
        top = padding[1];
        right = padding[2];
        bottom = padding[3];
        this.density = density;
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        targetX = worldX(camera.target.longitude) * worldSize;
        targetY = worldY(camera.target.latitude) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) * worldSize - targetX;
        dx -= Math.rint(dx / worldSize) * worldSize; // the shorter way round the world
        double dy = worldY(location.latitude) * worldSize - targetY;
        return new Point((int) Math.round(centreX() + dx), (int) Math.round(centreY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (targetX + point.x - centreX()) / worldSize;
        double y = Math.max(0, Math.min(1, (targetY + point.y - centreY()) / worldSize));
        return new LatLng(latitude(y), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height)), nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0)), farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds.Builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    int innerWidth() {
        return width - left - right;
    }

    int innerHeight() {
        return height - top - bottom;
    }

    private double centreX() {
        return left + innerWidth() / 2.0;
    }

    private double centreY() {
        return top + innerHeight() / 2.0;
    }

    /** Longitude as a fraction of the world width, 0 at 180 degrees west. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world height, 0 at the top (about 85 degrees north). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
