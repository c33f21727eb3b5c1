package com.welremex.tessa.demo.order;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J15: the user moves the map under the crosshair; the pickup follows and the taxis around are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class})
public class PickupByMapTest {
    @Test
    public void pickupFollowsTheMapAndNearbyTaxisShow() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know("12", "Cours de l'Intendance", "33000", "Bordeaux", 44.8420, -0.5770);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        Host.waitUntil("pickup", () -> MapScreen.text(main.getWindow().getDecorView(), R.id.depart).contains("Comédie"));
        GoogleMap map = CommandFragment.getInstance().mMap;
        Host.waitUntil("taxis around", () -> taxis(map).size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A finger drags the map by the way from the Cours de l'Intendance to the crosshair (the camera target).
        Point from = map.getProjection().toScreenLocation(new LatLng(44.8420, -0.5770));
        Point to = map.getProjection().toScreenLocation(map.getCameraPosition().target);
        float dx = to.x - from.x, dy = to.y - from.y, x = to.x - dx / 2, y = to.y - dy / 2;
        View touch = main.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        Host.waitUntil("new pickup", () -> MapScreen.text(main.getWindow().getDecorView(), R.id.depart).equals(" 12 Cours de l'Intendance Bordeaux"));
        assertEquals(44.8420, map.getCameraPosition().target.latitude, 1e-4);
        // Half the screen's diagonal around the new centre holds taxi 12 only (27 is 600 m off, 89 off duty).
        Host.waitUntil("taxis around the new pickup", () -> taxis(map).size() == 1);
        assertEquals(new LatLng(44.8410, -0.5760), taxis(map).get(0).getPosition());
    }

    /** In this phase the map holds only the radar's taxis (the crosshair marks the pickup). */
    private static List<Marker> taxis(GoogleMap map) {
        return map.getMarkers();
    }
}
