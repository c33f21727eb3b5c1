/*
 * Opens the trips screen with its seeded one upcoming and one past trip, expands the upcoming row
 * and taps cancel. It then waits until the lists read zero upcoming and two past. The server must
 * record the ride as cancelled, a snackbar must confirm it, and the cancelled trip's address must
 * show first in the past list.
 */
package com.welremex.tessa.demo.trips;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J36: an upcoming trip is cancelled from the trips screen; it moves to the past trips. */
@RunWith(RobolectricTestRunner.class)
public class CancelUpcomingTripTest {

    @Test
    public void cancelMovesTheTripToThePastOnes() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openTrips(main);
        RecyclerView coming = LoggedIn.coming(), done = LoggedIn.done();

        LoggedIn.row(coming, 0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        assertTrue(LoggedIn.row(coming, 0).findViewById(R.id.cancel).isShown());
        LoggedIn.row(coming, 0).findViewById(R.id.cancel).performClick();

        Host.waitUntil("trip cancelled", () -> coming.getAdapter().getItemCount() == 0 && done.getAdapter().getItemCount() == 2);
        // 11 is within the server's cancelled ride states, 11 to 14.
        assertEquals(11, Host.SERVER.rideState("1002"));
        Host.settle(200);
        assertEquals("Course annulée", LoggedIn.snackbar(main));
        assertTrue(LoggedIn.texts(LoggedIn.row(done, 0)).contains("3 Allées de Tourny, Bordeaux"));
    }
}
