/*
 * Books a ride now and follows it to its end. The host server moves the ride on one step at a time
 * with driverUpdate, and after each step the test waits up to 30 s for the screen to show it. Once
 * the ride is finished, it checks the saved trip and app state.
 */
package com.welremex.tessa.demo.order;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30: the ride is followed live as the driver's side moves it on (the app polls every 20 s). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class FollowTripTest {
    @Test
    public void taxiFoundApproachingOnSiteOnBoardFinished() {
        // The geocoder answers with street number 3, so the pickup has the street number that
        // bookNow needs.
        BaseActivity main = OrderFlow.launch("3");
        String id = OrderFlow.bookNow(main);
        Host.waitUntil("taxi found", () -> OrderFlow.text(main, R.id.taxi_infos).equals("Peugeot 508 Noir"));
        assertEquals("12", OrderFlow.text(main, R.id.num_taxi_value));
        // Once a taxi is found, the saved app_state reads 4.
        assertEquals(4, BaseActivity.mPreferences.getInt("app_state", 0));

        // Each driverUpdate moves this booking one step on; the await that follows names the step
        // the screen must show.
        Host.SERVER.driverUpdate(id, 7);
        OrderFlow.await("approaching", 30, () -> OrderFlow.text(main, R.id.libelle_found).equals("Taxi en approche"));
        assertTrue(OrderFlow.text(main, R.id.eta_taxi).matches("[0-9]+"));
        Host.SERVER.driverUpdate(id, 8);
        OrderFlow.await("on site", 30, () -> OrderFlow.text(main, R.id.libelle_found).equals("Votre taxi est arrivé"));
        assertEquals("!", OrderFlow.text(main, R.id.eta_taxi));
        Host.SERVER.driverUpdate(id, 9);
        OrderFlow.await("on board", 30, () -> main.findViewById(R.id.bottomsheet_taxi_end).isShown());
        assertFalse(main.findViewById(R.id.bottomsheet_taxi_cancel).isShown());

        Host.SERVER.driverUpdate(id, 10);
        OrderFlow.await("finished", 30, () -> OrderFlow.dialog() != null && OrderFlow.dialog().findViewById(R.id.order_end_message) != null);
        // The defaults "-" and -1 differ from the expected values, so these pass only if the trip
        // is stored as empty and app_state is written back as 0, not merely left absent.
        assertEquals("", BaseActivity.mPreferences.getString("current_trip", "-"));
        assertEquals(0, BaseActivity.mPreferences.getInt("app_state", -1));
        assertTrue(main.findViewById(R.id.button_commander_now).isShown());
    }
}
