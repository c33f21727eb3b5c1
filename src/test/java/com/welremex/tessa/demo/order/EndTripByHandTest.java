/*
 * Books a ride, moves it on the server to state 9 and waits, with a limit of 30 passed to await,
 * for the end button on the taxi sheet. Pressing it returns the app to the map screen with
 * app_state 0; the server keeps state 9 and the local trip loses its pickup. After the server
 * moves the ride to 10, a new order gets a new id, and the server's last two bookings are the old
 * one followed by the new one.
 */
package com.welremex.tessa.demo.order;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * J34: once on board, the user ends the trip on the phone (the server's ride is left as it is); once
 * the driver has closed the ride, the next order makes a new booking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class EndTripByHandTest {
    @Test
    public void endButtonOnBoardClosesTheTrip() {
        BaseActivity main = OrderFlow.launch("3");
        String id = OrderFlow.bookNow(main);
        Host.waitUntil("taxi found", () -> OrderFlow.text(main, R.id.taxi_infos).equals("Peugeot 508 Noir"));
        Host.SERVER.driverUpdate(id, 9);
        OrderFlow.await("on board", 30, () -> main.findViewById(R.id.bottomsheet_taxi_end).isShown());

        main.findViewById(R.id.bottomsheet_taxi_end).performClick();
        Host.waitUntil("map screen", () -> main.findViewById(R.id.button_commander_now).isShown());
        assertEquals(0, BaseActivity.mPreferences.getInt("app_state", -1));
        assertEquals(main.getString(R.string.order), OrderFlow.text(main, R.id.text_commander_now));
        // A null pickup shows that the local record is cleared; getCurrentTrip still returns a
        // record for this id.
        assertNull(SqlDatabase.getInstance(main).getCurrentTrip(id).getFromStr());
        // The server ride stays at 9, so ending by hand changes only the phone's side.
        assertEquals(9, Host.SERVER.rideState(id));

        Host.SERVER.driverUpdate(id, 10);
        String next = OrderFlow.bookNow(main);
        assertNotEquals(id, next);
        List<String> ids = Host.SERVER.bookingIds(OrderFlow.EMAIL);
        // Comparing only the tail of the list keeps the check independent of any bookings present
        // before the test.
        assertEquals(List.of(id, next), ids.subList(ids.size() - 2, ids.size()));
    }
}
