/*
 * Modifies the seeded upcoming booking 1002 from the trips screen. The row's update button goes
 * back to the map with the booking's pickup and comment filled in, and the comment is changed and
 * sent with the order button. The server must then show only the comment changed, with the same
 * date, luggage and passengers, and no booking added.
 */
package com.welremex.tessa.demo.trips;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J37: an upcoming trip is modified: back on the map with its data, the booking is updated. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ModifyUpcomingTripTest {

    @Test
    public void modifyOpensTheMapFilledAndUpdatesTheBooking() {
        // The date is read from the server before anything runs, so after the update it can show
        // that modifying kept the original date.
        String date = Host.SERVER.booking("1002").get("date_time").getAsString();
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.trip);
        RecyclerView coming = TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
        // Only the upcoming count is awaited here, whereas openTrips would also wait for the past
        // list.
        Host.waitUntil("trips", () -> coming.getAdapter().getItemCount() == 1);
        Host.settle(200);
        LoggedIn.row(coming, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        LoggedIn.row(coming, 0).findViewById(R.id.update).performClick();
        Host.settle(500);

        assertTrue(CommandFragment.getInstance().isVisible());
        assertEquals(" 3 Allées de Tourny Bordeaux", ((TextView) main.findViewById(R.id.depart)).getText().toString());
        EditText comment = main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.comment);
        assertEquals("Deux valises", comment.getText().toString());
        comment.setText("Deux valises et un chien");
        main.findViewById(R.id.order_layout).performClick();

        Host.waitUntil("booking updated", () -> "Réservation modifiée.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject booking = Host.SERVER.booking("1002");
        assertEquals("Deux valises et un chien", booking.get("comments").getAsString());
        assertEquals(date, booking.get("date_time").getAsString());
        assertEquals("2", booking.get("luggages").getAsString());
        assertEquals("2", booking.get("passengers").getAsString());
        // Two ids means the account still has just its two seeded bookings: booking 1002 was
        // updated in place, not duplicated.
        assertEquals(2, Host.SERVER.bookingIds(LoggedIn.EMAIL).size());
    }
}
