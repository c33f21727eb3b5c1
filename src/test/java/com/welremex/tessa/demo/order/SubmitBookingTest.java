/*
 * Places an immediate order twice from the map screen. On the first try the geocoder answer has no
 * town, so ordering is refused with a toast. No progress shows, the map screen returns and the
 * server still holds 2 bookings. With the town restored, the pickup lacks a street number, so
 * ordering opens a dialog asking for it. The number typed there goes into the booking, whose id
 * becomes the current trip. The shared geocoder answer is changed in place, so the order matters:
 * the town is cleared before the first relocation and restored before the second.
 */
package com.welremex.tessa.demo.order;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: an immediate order from the map screen; the pickup lacks a street number, the user gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class SubmitBookingTest {
    @Test
    public void orderNowAsksTheStreetNumberThenBooks() {
        BaseActivity main = OrderFlow.launch();
        // A pickup that the geocoder gives without a town is refused: the user is told and nothing is sent.
        OrderFlow.Geo.answer.setLocality(null);
        // Pressing the location button reads the pickup again; the wait confirms that the
        // town-less answer was used.
        main.findViewById(R.id.fab).performClick();
        Host.waitUntil("pickup without town", () -> !OrderFlow.text(main, R.id.depart).contains("Bordeaux"));
        main.findViewById(R.id.button_commander_now).performClick();
        Host.waitUntil("order form", () -> main.findViewById(R.id.order_layout).isShown());
        main.findViewById(R.id.order_layout).performClick();
        // The toast is read right after the click, with no wait, so the check for a missing town
        // runs before anything is sent.
        assertEquals(main.getString(R.string.no_city_start), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.bottom_sheet_progress).isShown());
        Host.waitUntil("map screen again", () -> main.findViewById(R.id.button_commander_now).isShown());
        // Still 2 bookings: the refused order added none.
        assertEquals(2, Host.SERVER.bookingIds(OrderFlow.EMAIL).size());
        OrderFlow.Geo.answer.setLocality("Bordeaux");
        main.findViewById(R.id.fab).performClick();
        Host.waitUntil("pickup in Bordeaux", () -> OrderFlow.text(main, R.id.depart).contains("Bordeaux"));

        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        main.findViewById(R.id.order_layout).performClick();
        // The dialog is recognised by its street-number field, not just by a dialog being shown.
        Host.waitUntil("street number asked", () -> OrderFlow.dialog() != null && OrderFlow.dialog().findViewById(R.id.street_number) != null);
        Dialog precision = OrderFlow.dialog();
        ((EditText) precision.findViewById(R.id.street_number)).setText("1");
        precision.findViewById(R.id.add).performClick();

        Host.waitUntil("booking", () -> !BaseActivity.mPreferences.getString("current_trip", "").isEmpty());
        List<String> ids = Host.SERVER.bookingIds(OrderFlow.EMAIL);
        // The newest booking is the last id in the list, and it must match the id stored as the
        // current trip.
        String id = ids.get(ids.size() - 1);
        assertEquals(id, BaseActivity.mPreferences.getString("current_trip", ""));
        JsonObject pickup = Host.SERVER.booking(id).getAsJsonObject("pickup");
        assertEquals("1", pickup.get("street_number").getAsString());
        assertEquals("Place de la Comédie", pickup.get("address").getAsString());
        assertEquals("Bordeaux", pickup.get("city").getAsString());
        // After booking, the taxi sheet shows and the first notification's title says a search is
        // running. The pickup line joins the address and the town.
        assertTrue(main.findViewById(R.id.bottom_sheet_taxi).isShown());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Recherche en cours", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Place de la Comédie Bordeaux", OrderFlow.text(main, R.id.depart_text).trim());
    }
}
