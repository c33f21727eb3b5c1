/*
 * Checks that opening the partners map from the partners list puts one marker per partner on a
 * Google Map, with every marker inside the visible region. The test launches the logged-in main
 * screen, waits for a stored location, opens the partners drawer item, waits for six list rows and
 * then clicks the map button. The intent that click records is replayed into a map activity built
 * by hand. That activity's map fragment hands its map to a list through getMapAsync, and the
 * checks run once that map holds six markers.
 */
package com.welremex.tessa.demo.partners;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.PartnersMapActivity;
import com.welremex.tessa.demo.trips.LoggedIn;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: the partners listed are shown on a map, each a marker, all in view. */
@RunWith(RobolectricTestRunner.class)
public class PartnersMapTest {

    @Test
    public void mapShowsEveryPartner() {
        BaseActivity main = LoggedIn.launch();
        // Variables.LOCATION is static state, and this wait polls it until the app has stored a
        // position.
        Host.waitUntil("located", () -> Variables.LOCATION != null);
        LoggedIn.openDrawerItem(main, R.id.partners);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Host.waitUntil("partners", () -> list.getAdapter().getItemCount() == 6);
        main.findViewById(R.id.partners_map_button).performClick();

        // Robolectric does not start the next activity by itself. The click only records the
        // intent, which is read back here and then built by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnersMapActivity.class.getName(), next.getComponent().getClassName());
        PartnersMapActivity screen = Robolectric.buildActivity(PartnersMapActivity.class, next).setup().get();
        // getMapAsync delivers the map through a callback, so the map is collected into a list.
        // The wait below checks that the list is non-empty before it reads index 0.
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::add);
        Host.waitUntil("map", () -> !map.isEmpty() && map.get(0).getMarkers().size() == 6);
        // Every marker must fall within these bounds. A camera that does not fit all partners
        // fails the loop, with that marker's title as the failure message.
        LatLngBounds shown = map.get(0).getProjection().getVisibleRegion().latLngBounds;
        List<String> titles = new ArrayList<>();
        for (Marker m : map.get(0).getMarkers()) {
            titles.add(m.getTitle());
            assertTrue(m.getTitle(), shown.contains(m.getPosition()));
        }
        // The titles are gathered only to check the count and two known names. The count repeats
        // the condition the wait already required.
        assertEquals(6, titles.size());
        assertTrue(titles.contains("Le Chapon Fin") && titles.contains("La Cité du Vin"));
    }
}
