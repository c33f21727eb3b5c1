/*
 * Drives an immediate order through three company rules that are set on the test server before
 * launch: the passenger maximum, a required destination and a card minimum. The test waits until
 * the mandatory-destination flag reaches the shared preferences before it opens the order form.
 * Each refused attempt is checked in two places: on screen (a hint, the limit message or a toast)
 * and on the server. The server's booking count for the account must stay at 2, so no refused
 * attempt adds a booking.
 */
package com.welremex.tessa.demo.order;

import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The company's order rules: above its passenger maximum ordering is blocked; its mandatory destination
 * is required; a card payment needs a fare of at least its card minimum (10 €; the short trip costs 9 to 9,50 €).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class, OrderFlow.Filtering.class})
public class OrderRulesTest {
    @Test
    public void passengerMaximumMandatoryDestinationCardMinimum() {
        Host.SERVER.setParameter("block_pax", "1");
        Host.SERVER.setParameter("dst_obl", "1");
        BaseActivity main = OrderFlow.launch("3");
        // Without this wait the click below could open the form before the rule arrives, and the
        // destination hint would not yet say it is required.
        Host.waitUntil("company rules", () -> BaseActivity.mPreferences.getBoolean("dst_obl", false));
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        assertEquals(main.getString(R.string.dest_address_req), ((TextView) main.findViewById(R.id.arrivee)).getHint().toString());

        main.findViewById(R.id.passengers).performClick();
        OrderFlow.tapMenu("5");
        // Five is above the maximum, so the order button is disabled and the limit message shows.
        // Choosing four then restores both, which shows the block follows the current choice and
        // does not stay on.
        assertFalse(main.findViewById(R.id.order_layout).isEnabled());
        assertTrue(main.findViewById(R.id.text_max_passengers).isShown());
        main.findViewById(R.id.passengers).performClick();
        OrderFlow.tapMenu("4");
        assertTrue(main.findViewById(R.id.order_layout).isEnabled());
        assertFalse(main.findViewById(R.id.text_max_passengers).isShown());

        // With no destination entered, ordering is refused with a toast and the form gives way to
        // the map screen, where the order-now button shows again.
        main.findViewById(R.id.order_layout).performClick();
        Host.settle(1000);
        assertEquals(main.getString(R.string.dest_empty_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Host.SERVER.bookingIds(OrderFlow.EMAIL).size());
        assertTrue(main.findViewById(R.id.button_commander_now).isShown());

        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        OrderFlow.destination(main, "Gare Saint-Jean", "Rue Charles Domercq");
        Host.waitUntil("price", () -> OrderFlow.text(main, R.id.price).endsWith("€"));
        String onBoard = OrderFlow.text(main, R.id.price);
        main.findViewById(R.id.payment_method_cc).performClick();
        // The card fare differs from the on-board fare, so waiting for a changed price ensures the
        // card price is computed before the billing address is chosen.
        Host.waitUntil("card price", () -> OrderFlow.text(main, R.id.price).endsWith("€") && !OrderFlow.text(main, R.id.price).equals(onBoard));
        main.findViewById(R.id.payment_addresses).performClick();
        OrderFlow.tapMenu("Dupont Conseil - Bordeaux");
        main.findViewById(R.id.order_layout).performClick();
        Host.settle(1000);
        // The short trip's card price is below the 10 € card minimum, so this attempt is refused
        // too and the server still holds 2 bookings.
        assertEquals("Le paiement par carte est possible à partir de 10 €.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Host.SERVER.bookingIds(OrderFlow.EMAIL).size());
    }
}
