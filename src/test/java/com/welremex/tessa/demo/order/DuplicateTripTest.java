/*
 * Books tomorrow at 10:15, inside the window of the seeded 10:00 trip, and expects the app to
 * start a warning activity for a result instead of booking. The test builds that
 * DuplicateTripDialog itself from the started intent, presses send and relays its result code and
 * intent back to the main activity, after which the server holds three bookings. A second order at
 * 10:45 then books straight away: the server holds a fourth booking and no activity is started.
 */
package com.welremex.tessa.demo.order;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.dialog.DuplicateTripDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29's duplicate check: a trip within the company's window (20 min) of a booked one (seed: tomorrow
 * 10:00) is flagged, the user may send it anyway; one outside the window goes without a warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class DuplicateTripTest {
    @Test
    public void warnedWithinTheWindowOnly() {
        BaseActivity main = OrderFlow.launch("3");
        LocalDate tomorrow = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(1);
        main.findViewById(R.id.button_commander_resa).performClick();
        // 10:15 is 15 minutes after the 10:00 seed, inside the 20-minute window, so the warning is
        // expected.
        OrderFlow.pick(main, tomorrow, 10, 15);
        main.findViewById(R.id.order_layout).performClick();
        // Peeking leaves the intent in place, so the next line can take it.
        Host.waitUntil("duplicate warning", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult warning = shadowOf(main).getNextStartedActivityForResult();
        // The warning activity is built by hand from the same intent, because Robolectric records
        // the start but does not run the activity.
        DuplicateTripDialog duplicate = Robolectric.buildActivity(DuplicateTripDialog.class, warning.intent).setup().get();
        assertEquals("#1002", OrderFlow.text(duplicate.getWindow().getDecorView(), R.id.detail_trip_number));
        duplicate.findViewById(R.id.button_send).performClick();
        // Whatever result code and data the dialog set when send was pressed go back under the
        // original intent, as if the activity had finished.
        shadowOf(main).receiveResult(warning.intent, shadowOf(duplicate).getResultCode(), shadowOf(duplicate).getResultIntent());
        // The count moves to three once the flagged trip is sent.
        Host.waitUntil("booked anyway", () -> Host.SERVER.bookingIds(OrderFlow.EMAIL).size() == 3);
        Host.settle(300);

        // Closes the dialog left up after the booking before the next order begins.
        OrderFlow.dialog().findViewById(R.id.button_action).performClick();
        main.findViewById(R.id.button_commander_resa).performClick();
        // 10:45 is 45 minutes after the seed, outside the 20-minute window, so no warning is
        // expected.
        OrderFlow.pick(main, tomorrow, 10, 45);
        main.findViewById(R.id.order_layout).performClick();
        Host.waitUntil("booked", () -> Host.SERVER.bookingIds(OrderFlow.EMAIL).size() == 4);
        // Null shows that the second order started no activity for a result.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
