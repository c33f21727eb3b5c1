/*
 * Sets trip options on the order form and checks each one in the booking the server stores: five
 * passengers, some luggage, one constraint and a comment. Five passengers is above the maximum;
 * here that only shows the seven-seat message, and the order still goes through. The constraint
 * list is bound again once, to check that rebinding does not pile extra tags into a row.
 */
package com.welremex.tessa.demo.order;

import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J26: passengers (above the company's maximum: its message), luggage, a constraint and a comment go with the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class TripOptionsTest {
    @Test
    public void optionsAreSentWithTheBooking() {
        BaseActivity main = OrderFlow.launch("3");
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        main.findViewById(R.id.passengers).performClick();
        OrderFlow.tapMenu("5");
        assertTrue(main.findViewById(R.id.text_max_passengers).isShown());
        assertEquals("Au-delà de 4 passagers, un véhicule 7 places vous sera envoyé.", OrderFlow.text(main, R.id.text_max_passengers));
        main.findViewById(R.id.luggages).performClick();
        // The luggage entry is picked by its localised label, and the server receives it as "2".
        OrderFlow.tapMenu(main.getString(R.string.some));
        RecyclerView constraints = main.findViewById(R.id.recycler_constraints);
        ((ViewGroup) OrderFlow.row(constraints, 1)).getChildAt(0).performClick(); // "clim", mask 2
        // Bound again (as when the list scrolls), a row still holds its one tag.
        constraints.getAdapter().notifyDataSetChanged();
        // A second child here would mean each bind appends a tag instead of replacing the old one.
        assertEquals(1, ((ViewGroup) OrderFlow.row(constraints, 1)).getChildCount());
        ((EditText) main.findViewById(R.id.comment)).setText("Sonner à l'interphone");

        main.findViewById(R.id.order_layout).performClick();
        Host.waitUntil("booking", () -> !BaseActivity.mPreferences.getString("current_trip", "").isEmpty());
        JsonObject booking = Host.SERVER.booking(BaseActivity.mPreferences.getString("current_trip", ""));
        assertEquals("5", booking.get("passengers").getAsString());
        assertEquals("2", booking.get("luggages").getAsString());
        // Constraints travel as a hexadecimal bit mask. With only the second row chosen, its mask
        // 2 is the whole value, so the string "2" parses to 2.
        assertEquals(2, Long.parseLong(booking.get("constraints").getAsString(), 16));
        assertEquals("Sonner à l'interphone", booking.get("comments").getAsString());
        // The recap shows the passenger count that was sent, not a value capped at the maximum.
        assertEquals("5", OrderFlow.text(main, R.id.text_passengers_recap));
    }
}
