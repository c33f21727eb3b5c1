package com.welremex.tessa.demo.trips;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trips screen's rules: an upcoming trip shows its options decoded from their hex mask; a ride
 * the driver has meanwhile taken on board cannot be cancelled: the server's refusal is told and the
 * trip stays.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    @Test
    public void optionsShownAndABoardedRideIsNotCancelled() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openTrips(main);
        RecyclerView coming = LoggedIn.coming(), done = LoggedIn.done();
        LoggedIn.row(coming, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        List<String> detail = LoggedIn.texts(LoggedIn.row(coming, 0));
        assertEquals("Course enregistrée", detail.get(0));
        assertTrue(detail.toString(), detail.contains("clim "));

        Host.SERVER.driverUpdate("1002", 9);
        LoggedIn.row(coming, 0).findViewById(R.id.cancel).performClick();
        Host.waitUntil("refusal", () -> "Erreur lors de l'annulation de la réservation.".equals(LoggedIn.snackbar(main)));
        assertEquals(1, coming.getAdapter().getItemCount());
        assertEquals(1, done.getAdapter().getItemCount());
        assertEquals(9, Host.SERVER.rideState("1002"));
    }
}
