/*
 * Orders a trip to the airport paid by card with a billing address, confirms the recap dialog,
 * then reads the booking back from the test server. The recap must repeat the payment method and
 * the exact price shown on the form, and add the note that the card is charged at the end of the
 * trip. The current trip id appears in the shared preferences only after the recap's action button
 * is pressed. That id is then the key used to fetch the booking.
 */
package com.welremex.tessa.demo.order;

import android.app.Dialog;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J27: paying by card with a billing address; the recap is confirmed and the booking carries the card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class, OrderFlow.Filtering.class})
public class PaymentTest {
    @Test
    public void cardAndBillingAddressThroughTheRecap() {
        BaseActivity main = OrderFlow.launch("3");
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        OrderFlow.destination(main, "Aéroport", "Avenue de l'Aéroport");
        Host.waitUntil("price", () -> OrderFlow.text(main, R.id.price).endsWith("€"));
        String onBoard = OrderFlow.text(main, R.id.price);
        main.findViewById(R.id.payment_method_cc).performClick();
        // Waiting for a price that differs from the on-board one ensures the card fee is applied
        // before the form's price is compared with the recap's.
        Host.waitUntil("card price", () -> OrderFlow.text(main, R.id.price).endsWith("€") && !OrderFlow.text(main, R.id.price).equals(onBoard));
        main.findViewById(R.id.payment_addresses).performClick();
        OrderFlow.tapMenu("Dupont Conseil - Bordeaux");

        main.findViewById(R.id.order_layout).performClick();
        // The wait checks for the card-note view, so it passes only once the dialog on screen is
        // the recap, not just any dialog.
        Host.waitUntil("recap", () -> OrderFlow.dialog() != null && OrderFlow.dialog().findViewById(R.id.cgv_info) != null);
        Dialog recap = OrderFlow.dialog();
        assertEquals(main.getString(R.string.credit_card), OrderFlow.text(recap, R.id.payment));
        assertEquals(OrderFlow.text(main, R.id.price), OrderFlow.text(recap, R.id.price));
        assertEquals("Le paiement par carte est débité à la fin de la course.", OrderFlow.text(recap, R.id.cgv_info));
        recap.findViewById(R.id.button_action).performClick();

        // The stored trip id stays empty until the order is placed; once set, it is used below to
        // fetch the booking from the server.
        Host.waitUntil("booking", () -> !BaseActivity.mPreferences.getString("current_trip", "").isEmpty());
        JsonObject booking = Host.SERVER.booking(BaseActivity.mPreferences.getString("current_trip", ""));
        assertEquals("card", booking.getAsJsonObject("payment").get("method").getAsString());
        assertTrue(booking.getAsJsonObject("destination").get("address").getAsString().contains("Aéroport"));
    }
}
