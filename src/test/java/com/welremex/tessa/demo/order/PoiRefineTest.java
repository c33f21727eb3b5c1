/*
 * Turns on the company's point-of-interest list, orders now and picks an entrance from the dialog
 * of places near the pickup. The test waits until the dialog fragment exists and its list has
 * rows. It then scans the rows by their description text, so the wanted entrance is found wherever
 * it sits in the list. Choosing it closes the dialog and rewrites the pickup text, and the booking
 * sent afterwards carries the entrance's coordinates and name.
 */
package com.welremex.tessa.demo.order;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.adapter.PlacesAroundAdapter;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J25: with the company's point-of-interest list on, ordering now offers the entrances near the pickup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class PoiRefineTest {
    @Test
    public void pickupRefinedToAnEntrance() {
        Host.SERVER.setParameter("poi_list", "1");
        BaseActivity main = OrderFlow.launch();
        main.findViewById(R.id.button_commander_now).performClick();
        // The fragment, its dialog and the list's rows appear over time, so the fragment and the
        // list are each checked for null and the row count for zero before any row is read.
        Host.waitUntil("points of interest", () -> {
            DialogFragment poi = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_poi");
            RecyclerView list = poi == null ? null : poi.requireDialog().findViewById(R.id.places);
            return list != null && list.getAdapter().getItemCount() > 0;
        });
        DialogFragment poi = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_poi");
        RecyclerView list = poi.requireDialog().findViewById(R.id.places);
        // Another list of places (the dialog opened again) starts with none of these.
        assertEquals(0, new PlacesAroundAdapter(main, (place, number) -> { }, R.layout.row_places_around).getItemCount());
        int entrance = 0;
        while (!OrderFlow.text(OrderFlow.row(list, entrance), R.id.desc).equals("Grand Théâtre - Entrée des artistes")) entrance++;
        OrderFlow.row(list, entrance).findViewById(R.id.layout_autocomplete).performClick();

        Host.waitUntil("pickup refined", () -> OrderFlow.text(main, R.id.depart).startsWith("Grand Théâtre - Entrée des artistes"));
        assertFalse(poi.isAdded());
        main.findViewById(R.id.order_layout).performClick();
        Host.waitUntil("booking", () -> !BaseActivity.mPreferences.getString("current_trip", "").isEmpty());
        String id = BaseActivity.mPreferences.getString("current_trip", "");
        // The 1e-6 tolerance checks the entrance's own latitude, not just a point somewhere near
        // it.
        assertEquals(44.8429, Host.SERVER.booking(id).getAsJsonObject("pickup").get("latitude").getAsDouble(), 1e-6);
        assertTrue(Host.SERVER.booking(id).getAsJsonObject("pickup").get("address").getAsString().startsWith("Grand Théâtre - Entrée des artistes"));
    }
}
