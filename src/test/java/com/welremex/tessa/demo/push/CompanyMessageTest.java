/*
 * Sends a company message from the test server through the push helper and checks it first as a
 * notification, with its title and text. It then launches the signed-in app and checks that the
 * same message shows in a dialog and that the stored copy is cleared. After the dialog's action
 * button is pressed, a second message sent while the app is open must reach the dialog directly.
 */
package com.welremex.tessa.demo.push;

import android.app.Notification;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.settings.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J55: a company message is a notification while the app is closed and shows at its next start; an open app shows it at once. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMessageTest {

    @Test
    public void showsTheMessageNowOrAtNextStart() {
        Host.SERVER.sendCompanyMessage("Grève", "Service réduit jeudi.");
        Fcm.deliverServerPushes();
        Notification n = Fcm.shown(Fcm.MESSAGE);
        assertEquals("Grève", Fcm.title(n));
        assertEquals("Service réduit jeudi.", Fcm.text(n));

        SignedIn.launch();
        assertTrue(SignedIn.shows(SignedIn.dialog(), "Grève"));
        assertTrue(SignedIn.shows(SignedIn.dialog(), "Service réduit jeudi."));
        // The preference holding the pending message must be empty once the message is displayed,
        // so the next start does not show it again.
        assertEquals("shown once", "", BaseActivity.mPreferences.getString("messageInfoMessage", ""));
        SignedIn.dialog().findViewById(com.welremex.tessa.demo.R.id.button_action).performClick();

        Host.SERVER.sendCompanyMessage("Nouveau", "Paiement sans contact à bord.");
        Fcm.deliverServerPushes();
        assertTrue(SignedIn.shows(SignedIn.dialog(), "Paiement sans contact à bord."));
    }
}
