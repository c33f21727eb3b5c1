package com.welremex.tessa.demo.order;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J22: on the order form, the destination marker is dragged to another street; the destination follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class MarkerDragTest {
    @Test
    public void destinationFollowsTheDraggedMarker() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know("134", "Quai de Bacalan", "33300", "Bordeaux", 44.8626, -0.5502);
        HostGeocoder.know("20", "Quai des Chartrons", "33000", "Bordeaux", 44.8530, -0.5690);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        RecyclerView results = MapScreen.search(main, R.id.arrivee, "cité du vin", "La Cité du Vin");
        MapScreen.tapRow(results, 0, R.id.layout_autocomplete);
        Host.waitUntil("destination", () -> MapScreen.text(root, R.id.arrivee).contains("Bacalan"));
        GoogleMap map = CommandFragment.getInstance().mMap;
        Marker end = null;
        for (Marker m : map.getMarkers()) if ("Arrivée".equals(m.getTitle())) end = m;
        // A long press on the red marker, then the finger carries it to the Quai des Chartrons.
        Point from = map.getProjection().toScreenLocation(end.getPosition());
        Point to = map.getProjection().toScreenLocation(new LatLng(44.8530, -0.5690));
        View touch = main.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y - 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", MapScreen.text(root, R.id.arrivee));
        for (int i = 1; i <= 5; i++)
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 + i * 16, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 5f, from.y - 10 + (to.y - from.y) * i / 5f, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, to.x, to.y - 10, 0));
        Host.waitUntil("dragged destination", () -> MapScreen.text(root, R.id.arrivee).equals("20 Quai des Chartrons Bordeaux"));
        assertEquals(44.8530, end.getPosition().latitude, 1e-4);
    }
}
