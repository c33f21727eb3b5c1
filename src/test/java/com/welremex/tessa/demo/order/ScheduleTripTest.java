/*
 * Checks ordering for later against the company's booking hours, 07:00 to 21:00, which are set on
 * the test server before launch. The test waits until the end hour reaches the shared preferences
 * and takes tomorrow's date. It first tries 22:15, which a refusal dialog rejects; after that
 * dialog is closed, 10:30 is accepted, shown on the form and sent. A second test calls the
 * time-window helper directly on a window that spans midnight.
 */
package com.welremex.tessa.demo.order;

import android.app.Dialog;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J28: a trip ordered for later; a time outside the company's booking hours is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class ScheduleTripTest {
    @Test
    public void bookedForTomorrowWithinBookingHours() {
        Host.SERVER.setParameter("resa_hour_start", "07:00");
        Host.SERVER.setParameter("resa_hour_end", "21:00");
        BaseActivity main = OrderFlow.launch("3");
        Host.waitUntil("booking hours", () -> BaseActivity.mPreferences.getString("resa_hour_end", "").equals("21:00"));
        // Taking tomorrow in the Paris zone keeps the expected date independent of the time zone
        // of the machine running the test.
        LocalDate tomorrow = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(1);

        main.findViewById(R.id.button_commander_resa).performClick();
        OrderFlow.pick(main, tomorrow, 22, 15);
        Dialog refused = OrderFlow.dialog();
        assertEquals("Les réservations ne sont pas possibles à 22:15.", OrderFlow.text(refused, R.id.message));
        refused.findViewById(R.id.button_back).performClick();
        Host.settle(300);

        main.findViewById(R.id.button_commander_resa).performClick();
        OrderFlow.pick(main, tomorrow, 10, 30);
        // The pattern expects a capitalised day name, the two-digit day of the month, any text,
        // then the time; the date text also serves as the failure message.
        assertTrue(OrderFlow.text(main, R.id.date), OrderFlow.text(main, R.id.date).matches("[A-Z][a-z]+ " + String.format("%02d", tomorrow.getDayOfMonth()) + " .+ à 10:30"));
        main.findViewById(R.id.order_layout).performClick();
        // The account's count reaches 3 with this booking, and index 2 is the last of the three
        // ids.
        Host.waitUntil("booking", () -> Host.SERVER.bookingIds(OrderFlow.EMAIL).size() == 3);
        String id = Host.SERVER.bookingIds(OrderFlow.EMAIL).get(2);
        assertEquals(tomorrow + " 10:30:00", Host.SERVER.booking(id).get("date_time").getAsString());
        assertEquals(1, Host.SERVER.rideState(id));
    }

    /** Booking hours over midnight, 22:00 to 02:00: 23:00 and 01:00 are inside, 03:00 is not. */
    @Test
    public void bookingHoursOverMidnight() throws Exception {
        // In the 22:00 to 02:00 window, 23:00 comes after the start and 01:00 before the end, so
        // both are inside. 03:00 is both after the end and before the start, so it is outside.
        assertTrue(Utils.isTimeBetweenTwoTime("22:00", "02:00", "23:00"));
        assertTrue(Utils.isTimeBetweenTwoTime("22:00", "02:00", "01:00"));
        assertFalse(Utils.isTimeBetweenTwoTime("22:00", "02:00", "03:00"));
    }
}
