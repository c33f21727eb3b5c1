/*
 * Books a ride, waits for a taxi, then moves the server's ride to state 10 and hands each
 * resulting push to a freshly created ListenerService, the way Firebase would deliver it. The test
 * then checks the end-of-trip summary, with the company's thanks and a cleared current_trip, and
 * dismisses it. Finally it checks that the rating dialog lists four criteria and that last_trip is
 * cleared.
 */
package com.welremex.tessa.demo.order;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.fcm.ListenerService;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BookingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J33: the ride ends (the server's push arrives), the company's thanks are shown and the user rates the trip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class EndOfTripTest {
    @Test
    public void summaryThenRatingOfTheFinishedTrip() {
        BaseActivity main = OrderFlow.launch("3");
        String id = OrderFlow.bookNow(main);
        Host.waitUntil("taxi found", () -> OrderFlow.text(main, R.id.taxi_infos).equals("Peugeot 508 Noir"));
        // Draining the pushes here discards those sent while booking, so the loop below delivers
        // only the ones the state change produces.
        Host.SERVER.takePushes();
        Host.SERVER.driverUpdate(id, 10);
        // Each push is rebuilt as a RemoteMessage from its recipient and data and passed straight
        // to onMessageReceived, since no messaging service runs in the test.
        for (BookingServer.Push push : Host.SERVER.takePushes())
            Robolectric.buildService(ListenerService.class).create().get()
                    .onMessageReceived(new RemoteMessage.Builder(push.to).setData(push.data).build());

        // dialog() is checked for null first, because no dialog may be up yet; the end-message
        // view tells the summary apart from other dialogs.
        Host.waitUntil("summary", () -> OrderFlow.dialog() != null && OrderFlow.dialog().findViewById(R.id.order_end_message) != null);
        Dialog summary = OrderFlow.dialog();
        assertTrue(OrderFlow.text(summary, R.id.order_end_message).startsWith("Merci d'avoir voyagé avec Taxis Garonne !"));
        // Empty rather than the "-" default proves that the key is present but cleared.
        assertEquals("", BaseActivity.mPreferences.getString("current_trip", "-"));
        summary.findViewById(R.id.button_action).performClick();

        // The rating bar marks the rating dialog, which appears after the summary's action button
        // is pressed.
        Host.waitUntil("criteria", () -> OrderFlow.dialog() != null && OrderFlow.dialog().findViewById(R.id.rating_bar) != null);
        RecyclerView criteria = OrderFlow.dialog().findViewById(R.id.recycler_view);
        assertEquals(4, criteria.getAdapter().getItemCount());
        assertEquals("Ponctualité", OrderFlow.text(OrderFlow.row(criteria, 0), R.id.rating_title));
        // Again empty rather than "-", so last_trip is stored as cleared, not absent.
        assertEquals("", BaseActivity.mPreferences.getString("last_trip", "-"));
    }
}
