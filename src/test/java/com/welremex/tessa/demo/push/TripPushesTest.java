/*
 * Follows one ride through driver updates 5, 7, 8, 9 and 10, each taken from the test server and
 * delivered through the push helper while the signed-in app is open. After each push the test
 * reads the notification posted under the trip id. At the start and the end it also reads the
 * stored trip preferences. State 9 must leave no trip notification at all. State 10 moves the trip
 * id from current_trip to last_trip and shows a thank-you dialog.
 */
package com.welremex.tessa.demo.push;

import android.widget.TextView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.settings.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J54: the pushes of a ride (taxi found, near, here, on board, finished) update the app and its notification. */
@RunWith(RobolectricTestRunner.class)
public class TripPushesTest {

    @Test
    public void followsTheRide() {
        BaseActivity main = SignedIn.launch();
        // Pushes left from sign-in are discarded, so each delivery below holds only this ride's
        // update.
        Host.SERVER.takePushes();

        Host.SERVER.driverUpdate("1002", 5);
        Fcm.deliverServerPushes();
        assertEquals("1002", BaseActivity.mPreferences.getString("current_trip", ""));
        assertEquals(4, BaseActivity.mPreferences.getInt("app_state", 0));
        assertEquals("Taxi trouvé", Fcm.title(Fcm.shown(Fcm.TRIP)));
        String found = Fcm.text(Fcm.shown(Fcm.TRIP));
        // Only the prefix of the body is checked, because the taxi number in it comes from the
        // server's data.
        assertTrue(found, found.startsWith("Taxi n°"));
        assertEquals(main.getString(R.string.show_order), CommandFragment.getInstance().mTextOrderButton.getText().toString());

        Host.SERVER.driverUpdate("1002", 7);
        Fcm.deliverServerPushes();
        assertEquals("Taxi en approche", Fcm.title(Fcm.shown(Fcm.TRIP)));
        Host.SERVER.driverUpdate("1002", 8);
        Fcm.deliverServerPushes();
        assertEquals("Votre taxi est arrivé", Fcm.title(Fcm.shown(Fcm.TRIP)));
        Host.SERVER.driverUpdate("1002", 9);
        Fcm.deliverServerPushes();
        // A null result means that no notification is posted under the trip id any more, not that
        // it was replaced.
        assertNull(Fcm.shown(Fcm.TRIP));

        Host.SERVER.driverUpdate("1002", 10);
        Fcm.deliverServerPushes();
        // The finished ride's id is kept as last_trip while current_trip is emptied. The "x"
        // default proves the key holds an empty string rather than being missing.
        assertEquals("1002", BaseActivity.mPreferences.getString("last_trip", ""));
        assertEquals("", BaseActivity.mPreferences.getString("current_trip", "x"));
        assertTrue(SignedIn.shows(SignedIn.dialog(), "Merci d'avoir voyagé avec Taxis Garonne !"));
    }
}
