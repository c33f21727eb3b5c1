/*
 * Drives a ride from search to a driver-side cancellation while the signed-in app is open, feeding
 * each server update through the push helper. After the search push it checks the stored trip and
 * state, the trip notification's title and the order button's label. After the cancellation push
 * it checks the notification title, the dialog text, the cleared preferences and the command
 * panel's phase. A final minute of simulated main-looper time checks the label once more.
 */
package com.welremex.tessa.demo.push;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.settings.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J54: with the app open, a search push shows the search; the driver's "client absent" cancels it with a dialog. */
@RunWith(RobolectricTestRunner.class)
public class RideCancelledPushTest {

    @Test
    public void searchThenClientAbsent() {
        BaseActivity main = SignedIn.launch();
        // Pushes queued during sign-in are taken and dropped, so the next delivery carries only
        // this test's updates.
        Host.SERVER.takePushes();

        Host.SERVER.driverUpdate("1002", 4);
        Fcm.deliverServerPushes();
        // State 4 from the server is stored as app_state 3, so the server's ride states and the
        // app's states are numbered differently.
        assertEquals("1002", BaseActivity.mPreferences.getString("current_trip", ""));
        assertEquals(3, BaseActivity.mPreferences.getInt("app_state", 0));
        assertEquals("Recherche en cours", Fcm.title(Fcm.shown(Fcm.TRIP)));
        assertEquals(main.getString(R.string.show_order), CommandFragment.getInstance().mTextOrderButton.getText().toString());

        Host.SERVER.driverUpdate("1002", 12);
        Fcm.deliverServerPushes();
        assertEquals("Client absent", Fcm.title(Fcm.shown(Fcm.TRIP)));
        assertTrue(SignedIn.shows(SignedIn.dialog(), "Votre taxi ne vous a pas trouvé."));
        assertEquals("", BaseActivity.mPreferences.getString("current_trip", "x"));
        assertEquals(0, BaseActivity.mPreferences.getInt("app_state", -1));
        // PANEL_CURRENT_PHASE is static, so the panel's reset phase can be read without a handle
        // on the fragment.
        assertEquals(0, CommandFragment.PANEL_CURRENT_PHASE);
        // The search has ended: a minute later its label does not turn to the taking-time text.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.getting_a_taxi), CommandFragment.getInstance().mLibelle.getText().toString());
    }
}
