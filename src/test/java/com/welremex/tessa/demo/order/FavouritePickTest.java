/*
 * Launches the map screen expecting exactly one favourite, "Gare", in the favourites tab. It taps
 * that row, then checks that the destination field shows the geocoded address and that the map's
 * destination marker sits at the favourite's coordinates.
 */
package com.welremex.tessa.demo.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

/** J18: a saved favourite is picked as the destination from the search card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class FavouritePickTest {
    @Test
    public void picksAFavouriteAsDestination() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Rue Charles Domercq", "33800", "Bordeaux", 44.8256, -0.5562);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        RecyclerView favourites = MapScreen.favouritesTab(main);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Gare", MapScreen.text(MapScreen.row(favourites, 0), R.id.desc));
        MapScreen.tapRow(favourites, 0, R.id.layout_autocomplete);
        // The expected text starts with a space; this address was taught to the geocoder with no
        // street number.
        Host.waitUntil("destination", () -> MapScreen.text(root, R.id.arrivee).equals(" Rue Charles Domercq, 33800 Bordeaux"));
        Marker end = null;
        // The destination marker is found by its "Arrivée" title; if several share that title, the
        // last one wins.
        for (Marker m : CommandFragment.getInstance().mMap.getMarkers()) if ("Arrivée".equals(m.getTitle())) end = m;
        // LatLng equality compares exact latitude and longitude, so the marker must sit at the
        // coordinates taught to the geocoder.
        assertEquals(new LatLng(44.8256, -0.5562), end.getPosition());
    }
}
