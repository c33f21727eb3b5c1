package com.welremex.tessa.demo.order;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: the destination and the pickup are found by typing an address; the company's excluded places are not offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class AddressSearchTest {
    @Test
    public void findsDestinationAndPickupByText() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Rue Charles Domercq", "33800", "Bordeaux", 44.8256, -0.5562);
        HostGeocoder.know(null, "Place de la Bourse", "33000", "Bordeaux", 44.8412, -0.5696);
        // An address the geocoder gives by its line alone, with no street field.
        HostGeocoder.know(null, "Quai des Chartrons", "33000", "Bordeaux", 44.8530, -0.5690).setThoroughfare(null);
        Host.SERVER.setParameter("places_excl", "bdx-cenon-station,bdx-closed-halle");
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        // Two places match; the company excludes the old market hall (one of its two places_excl).
        RecyclerView list = MapScreen.search(main, R.id.arrivee, "Bordeaux 33800", "Gare de Bordeaux Saint-Jean");
        assertEquals(1, list.getAdapter().getItemCount());
        MapScreen.tapRow(list, 0, R.id.layout_autocomplete);
        Host.waitUntil("destination", () -> MapScreen.text(root, R.id.arrivee).contains("Rue Charles Domercq"));
        assertEquals("Gare de Bordeaux Saint-Jean  Rue Charles Domercq, 33800 Bordeaux", MapScreen.text(root, R.id.arrivee));
        GoogleMap map = CommandFragment.getInstance().mMap;
        Marker end = null;
        for (Marker m : map.getMarkers()) if ("Arrivée".equals(m.getTitle())) end = m;
        assertEquals(new LatLng(44.8256, -0.5562), end.getPosition());
        // The pickup, now: the map goes to the place found.
        list = MapScreen.search(main, R.id.depart, "Place de la Bourse", "Place de la Bourse");
        MapScreen.tapRow(list, 0, R.id.layout_autocomplete);
        Host.waitUntil("pickup found", () -> MapScreen.text(root, R.id.depart).contains("Place de la Bourse"));
        assertEquals(new LatLng(44.8412, -0.5696), map.getCameraPosition().target);
        assertTrue(MapScreen.text(root, R.id.depart).startsWith("Place de la Bourse"));
        // An address with no street field: its address line is the street.
        list = MapScreen.search(main, R.id.depart, "Quai des Chartrons", "20 Quai des Chartrons");
        MapScreen.tapRow(list, 0, R.id.layout_autocomplete);
        Host.waitUntil("pickup on the quay", () -> MapScreen.text(root, R.id.depart).contains("Quai des Chartrons, 33000 Bordeaux"));
    }
}
