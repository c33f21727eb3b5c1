package com.welremex.tessa.demo.order;

import android.os.Looper;
import android.view.View;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ETA rules of J23, as the pickup changes on the order form: free and ending taxis within 1 km
 * count (states "06"), minutes in the plural, "unavailable" when none is near.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class EtaRulesTest {
    @Test
    public void etaFollowsThePickup() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Rue Charles Domercq", "33800", "Bordeaux", 44.8256, -0.5562);
        HostGeocoder.know(null, "Place de la Ve République", "33600", "Pessac", 44.8063, -0.6313);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.button_commander_now).performClick();
        Host.waitUntil("eta", () -> main.findViewById(R.id.eta_container).getVisibility() == View.VISIBLE);
        // At the station, taxi 41 ends a ride 500 m away.
        assertEquals("2 Minutes", etaAt(main, "Gare de Bordeaux Saint-Jean", "Domercq"));
        // No taxi within a kilometre of Pessac station.
        assertEquals(main.getString(R.string.unavailable), etaAt(main, "Gare de Pessac", "Pessac"));
    }

    private static String etaAt(BaseActivity main, String pickup, String street) {
        MapScreen.tapRow(MapScreen.search(main, R.id.depart, pickup, pickup), 0, R.id.layout_autocomplete);
        Host.waitUntil("pickup " + pickup, () -> MapScreen.text(main.getWindow().getDecorView(), R.id.depart).contains(street));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitUntil("eta at " + pickup, () -> main.findViewById(R.id.eta_container).getVisibility() == View.VISIBLE);
        return MapScreen.text(main.getWindow().getDecorView(), R.id.eta);
    }
}
