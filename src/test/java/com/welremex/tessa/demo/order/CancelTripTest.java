/*
 * Books a ride now, waits until a taxi is assigned, then cancels it from the taxi bottom sheet. It
 * checks both sides: the server's ride reaches state 11, and the app clears current_trip, returns
 * app_state to 0 and shows the order button again.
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
import static org.junit.Assert.assertTrue;

/** J31: the current trip is cancelled from the taxi sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class CancelTripTest {
    @Test
    public void cancelledOnTheServerAndBackToTheMap() {
        BaseActivity main = OrderFlow.launch("3");
        String id = OrderFlow.bookNow(main);
        Host.waitUntil("taxi found", () -> OrderFlow.text(main, R.id.taxi_infos).equals("Peugeot 508 Noir"));

        main.findViewById(R.id.bottomsheet_taxi_cancel).performClick();
        // The short settle gives the confirmation dialog time to show before OrderFlow.dialog()
        // looks it up.
        Host.settle(200);
        OrderFlow.dialog().findViewById(R.id.button_action).performClick();
        // Both conditions are awaited together because the server state and the local preference
        // can change in either order; the "-" default keeps a missing key from passing as empty.
        Host.waitUntil("cancelled", () -> Host.SERVER.rideState(id) == 11 && BaseActivity.mPreferences.getString("current_trip", "-").isEmpty());
        // Settling lets the map screen redraw before the visibility and text checks.
        Host.settle(300);
        assertEquals(0, BaseActivity.mPreferences.getInt("app_state", -1));
        assertTrue(main.findViewById(R.id.button_commander_now).isShown());
        assertEquals(main.getString(R.string.order), OrderFlow.text(main, R.id.text_commander_now));
    }
}
