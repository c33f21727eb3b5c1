/*
 * Tries account deletion three times from the settings screen, changing the test server's ride
 * state between tries. With state 5 the server refuses: the error shows and both bookings and the
 * login flag remain. With the booking.host property pointed at a closed local port, the dialog
 * closes on a connectivity error. With state 10 the deletion goes through: the server has no
 * bookings left for the email, and the app shows the log-in buttons.
 */
package com.welremex.tessa.demo.settings;

import android.view.View;
import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J52: the account is deleted on the server and the app logs out; during a ride the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @Test
    public void deletesTheAccount() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        // Messages are searched in the whole window, not only in the settings fragment.
        View screen = main.getWindow().getDecorView();

        // Putting trip 1002 in state 5 is what makes the server refuse the deletion below.
        Host.SERVER.driverUpdate("1002", 5);
        main.findViewById(R.id.delete).performClick();
        // The cancel label's colour must match the accent colour resource.
        assertEquals("the dialog's labels in the accent colour", main.getColor(R.color.colorAccent),
                ((TextView) SignedIn.dialog().findViewById(R.id.cancel_action)).getCurrentTextColor());
        SignedIn.dialog().findViewById(R.id.button_action).performClick();
        Host.waitUntil("the refusal", () -> SignedIn.shows(screen, main.getString(R.string.delete_account_error)));
        assertEquals(2, Host.SERVER.bookingIds(SignedIn.EMAIL).size());
        assertTrue(BaseActivity.mPreferences.getBoolean("login", false));

        // The network drops (nothing answers at the server's address): the dialog closes on the error.
        main.findViewById(R.id.delete).performClick();
        // The old value is saved so the finally block can restore it even when the wait fails,
        // keeping the later steps on the real test server.
        String host = System.getProperty("booking.host");
        System.setProperty("booking.host", "http://127.0.0.1:1");
        try {
            SignedIn.dialog().findViewById(R.id.button_action).performClick();
            Host.waitUntil("the connectivity error", () -> SignedIn.shows(screen, main.getString(R.string.error_connectivity)));
        } finally {
            System.setProperty("booking.host", host);
        }
        // No dialog may remain on top after the connectivity error.
        assertNull(SignedIn.dialog());

        // State 10 ends the ride, which lets the third attempt delete the account.
        Host.SERVER.driverUpdate("1002", 10);
        main.findViewById(R.id.delete).performClick();
        SignedIn.dialog().findViewById(R.id.button_action).performClick();
        Host.waitUntil("logged out", () -> main.findViewById(R.id.login_buttons).isShown());
        assertTrue(Host.SERVER.bookingIds(SignedIn.EMAIL).isEmpty());
        assertFalse(BaseActivity.mPreferences.getBoolean("login", false));
    }
}
