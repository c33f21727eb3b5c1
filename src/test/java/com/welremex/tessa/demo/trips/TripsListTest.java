package com.welremex.tessa.demo.trips;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J35: the trips screen lists the upcoming and the past trips; a pull on the list reads them again. */
@RunWith(RobolectricTestRunner.class)
public class TripsListTest {

    @Test
    public void listsUpcomingAndPastTripsAndRefreshesOnPull() {
        BaseActivity main = LoggedIn.launch();
        LoggedIn.openTrips(main);
        RecyclerView coming = LoggedIn.coming(), done = LoggedIn.done();
        List<String> upcoming = LoggedIn.texts(coming.getChildAt(0));
        assertEquals("enregistrée", upcoming.get(0));
        assertTrue(upcoming.toString(), upcoming.contains("3 Allées de Tourny, Bordeaux"));
        List<String> past = LoggedIn.texts(done.getChildAt(0));
        assertEquals("terminée", past.get(0));
        assertTrue(past.toString(), past.contains("12 Cours de l'Intendance, Bordeaux"));

        // The driver's side takes tomorrow's booking: after a pull on the list it is with the past trips.
        Host.SERVER.driverUpdate("1002", 5);
        LoggedIn.pull(TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.refresh));
        Host.waitUntil("refreshed trips", () -> coming.getAdapter().getItemCount() == 0 && done.getAdapter().getItemCount() == 2);
        Host.settle(200);
        assertEquals("acceptée", LoggedIn.texts(done.getChildAt(0)).get(0));
        assertEquals(View.VISIBLE, TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.empty).getVisibility());
    }
}
