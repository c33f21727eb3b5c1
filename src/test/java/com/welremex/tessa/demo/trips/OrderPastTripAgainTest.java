/*
 * Reorders the seeded past trip with the replay dialog's order-now button and checks that the map
 * is filled with that trip's pickup. After ordering, the server must hold a third booking for the
 * account with the same street number and destination as booking 1001. The app must store it as
 * its current trip. Replaying while that ride runs must then be refused with a snackbar.
 */
package com.welremex.tessa.demo.trips;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripDoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** J38: a past trip is ordered again, now; while that order runs, ordering again is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OrderPastTripAgainTest {

    @Test
    public void orderAgainNowBooksTheSameTrip() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openDrawerItem(main, R.id.trip);
        RecyclerView done = TripDoneFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
        Host.waitUntil("trips", () -> done.getAdapter().getItemCount() == 1);
        Host.settle(200);
        LoggedIn.row(done, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        LoggedIn.row(done, 0).findViewById(R.id.replay).performClick();
        // The replay dialog is taken as the most recent dialog Robolectric recorded, so it is read
        // straight after the click that shows it.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.button_order_now).performClick();
        Host.settle(500);

        assertEquals(" 12 Cours de l'Intendance Bordeaux", ((TextView) main.findViewById(R.id.depart)).getText().toString());
        main.findViewById(R.id.order_layout).performClick();
        // bookingIds lists oldest first, so with two seeded bookings the new one sits at index 2.
        Host.waitUntil("booking", () -> Host.SERVER.bookingIds(LoggedIn.EMAIL).size() == 3);
        List<String> ids = Host.SERVER.bookingIds(LoggedIn.EMAIL);
        JsonObject booking = Host.SERVER.booking(ids.get(2));
        assertEquals("12", booking.getAsJsonObject("pickup").get("street_number").getAsString());
        assertEquals(Host.SERVER.booking("1001").get("destination"), booking.get("destination"));
        // The order only counts as running once the app's preferences hold the new id as
        // current_trip; the refusal checked at the end relies on this.
        Host.waitUntil("ordering", () -> ids.get(2).equals(BaseActivity.mPreferences.getString("current_trip", "")));

        // Back to the map's first panel (the ride goes on); the new ride, its taxi found, is listed
        // first with the past trips, then the old one.
        main.onBackPressed();
        Host.settle(300);
        LoggedIn.openDrawerItem(main, R.id.trip);
        Host.waitUntil("trips", () -> done.getAdapter().getItemCount() == 2);
        Host.settle(200);
        LoggedIn.row(done, 1).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        LoggedIn.row(done, 1).findViewById(R.id.replay).performClick();
        Host.settle(200);
        assertEquals("Une commande est déjà en cours.", LoggedIn.snackbar(main));
    }
}
