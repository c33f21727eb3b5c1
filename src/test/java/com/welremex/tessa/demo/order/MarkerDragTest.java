/*
 * Drags the destination marker on the order form and checks that the destination text follows it.
 * The geocoder knows three addresses, a search sets the destination at the Bacalan one, and drag
 * replays a long press and a finger move on the map view. A second drag, after the geocoder
 * forgets every address, checks that the failed look-up leaves the pickup as it was and shows the
 * no-address hint in the destination field.
 */
package com.welremex.tessa.demo.order;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
        // The first result must be named "La Cité du Vin"; tapping it sets a destination whose
        // text names Quai de Bacalan.
        RecyclerView results = MapScreen.search(main, R.id.arrivee, "cité du vin", "La Cité du Vin");
        MapScreen.tapRow(results, 0, R.id.layout_autocomplete);
        Host.waitUntil("destination", () -> MapScreen.text(root, R.id.arrivee).contains("Bacalan"));
        GoogleMap map = CommandFragment.getInstance().mMap;
        Marker end = null;
        // The loop keeps the last marker titled "Arrivée"; end stays null if none has that title,
        // and drag needs it non-null.
        for (Marker m : map.getMarkers()) if ("Arrivée".equals(m.getTitle())) end = m;
        drag(main, end, new LatLng(44.8530, -0.5690));
        // The drop point is the Chartrons address's coordinates, so the reverse look-up returns
        // that address; its number, street and city make the expected text.
        Host.waitUntil("dragged destination", () -> MapScreen.text(root, R.id.arrivee).equals("20 Quai des Chartrons Bordeaux"));
        // Screen points are whole pixels, so the dropped marker's latitude is only checked to
        // within 1e-4.
        assertEquals(44.8530, end.getPosition().latitude, 1e-4);
        // Where the geocoder knows no address, the destination is cleared and the pickup stays.
        HostGeocoder.reset();
        drag(main, end, new LatLng(44.8600, -0.5600));
        Host.waitUntil("failed look-up", () -> MapScreen.text(root, R.id.depart).isEmpty() || main.findViewById(R.id.arrivee).isShown());
        assertEquals("Place de la Comédie Bordeaux", MapScreen.text(root, R.id.depart).trim());
        assertEquals(main.getString(R.string.no_address_found), ((TextView) main.findViewById(R.id.arrivee)).getHint().toString());
    }

    /** A long press on the marker, then the finger carries it to the place. */
    private static void drag(BaseActivity main, Marker marker, LatLng place) {
        GoogleMap map = CommandFragment.getInstance().mMap;
        Point from = map.getProjection().toScreenLocation(marker.getPosition());
        Point to = map.getProjection().toScreenLocation(place);
        View touch = main.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        // The press starts 10 px above the marker's anchor point, and every later event keeps that
        // same offset.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y - 10, 0));
        // The finger stays down for 600 ms of main-looper time, longer than Android's default
        // long-press timeout, so the press counts as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // While the marker is held, the destination field is expected to be empty.
        assertEquals("", MapScreen.text(main.getWindow().getDecorView(), R.id.arrivee));
        // Five moves, 16 ms apart, each go a fifth further along the straight line: from x 100 to
        // x 200 they reach 120, 140, 160, 180 and 200.
        for (int i = 1; i <= 5; i++)
            touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 + i * 16, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 5f, from.y - 10 + (to.y - from.y) * i / 5f, 0));
        // The finger lifts at the drop point 800 ms after the press began.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, to.x, to.y - 10, 0));
    }
}
