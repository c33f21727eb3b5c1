package com.welremex.tessa.demo.order;

import android.view.View;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: "order now" opens the order form with the pickup pinned and the nearest free taxi's arrival time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class})
public class OrderNowEtaTest {
    @Test
    public void orderNowShowsTheNearestTaxisEta() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.button_commander_now).performClick();
        // Taxi 12 waits 200 m away: about half a minute by road, shown as one minute.
        Host.waitUntil("eta", () -> main.findViewById(R.id.eta_container).getVisibility() == View.VISIBLE);
        assertEquals("1 Minute", MapScreen.text(root, R.id.eta));
        assertEquals(1, CommandFragment.PANEL_CURRENT_PHASE);
        // The crosshair gave way to a marker pinned on the pickup.
        boolean pinned = false;
        for (Marker m : CommandFragment.getInstance().mMap.getMarkers()) pinned |= m.getPosition().equals(new LatLng(44.8425, -0.5745));
        assertTrue(pinned);
    }
}
