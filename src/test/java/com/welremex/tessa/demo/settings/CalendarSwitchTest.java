/*
 * Checks the settings calendar switch by changing an upcoming booking from the trips screen twice.
 * Before launch, a device account with the signed-in email is added and the accounts permission is
 * granted. With the switch on, the booking change must start the account chooser at once.
 * Returning that account lets one event reach the test server's primary calendar. After the switch
 * is turned off and the booking changed again, the count stays at one.
 */
package com.welremex.tessa.demo.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J47: with the settings' calendar switch on, a booking changed from the trips screen goes into
 * the calendar without the app asking first; switched off, the next change does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CalendarSwitchTest {

    @Test
    public void publishesBookingsOnlyWhenSwitchedOn() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(SignedIn.EMAIL, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        // Each click toggles the switch, so it is taken to be off at the start. The second click
        // below turns it back off.
        main.findViewById(R.id.switch_calendar).performClick();

        changeBooking(main);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The first activity started for a result must be the chooser with request code 1002. This
        // rules out any confirmation step before it.
        assertEquals("no question, the account is asked for", 1002, chooser.requestCode);
        // The result is handed back by hand, because Robolectric never runs the chooser. The extra
        // carries the account name the app reads.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, SignedIn.EMAIL));
        Host.waitUntil("event", () -> Host.SERVER.calendarEvents("primary").size() == 1);

        SignedIn.open(main, R.id.settings);
        main.findViewById(R.id.switch_calendar).performClick();
        changeBooking(main);
        // A fixed settle replaces a wait here, because the check is that nothing arrives, so there
        // is no condition to poll for.
        Host.settle(2000);
        assertEquals(1, Host.SERVER.calendarEvents("primary").size());
    }

    /** Trips screen, the upcoming trip, "Modifier", then the order button of the form it fills. */
    private static void changeBooking(BaseActivity main) {
        SignedIn.open(main, R.id.trip);
        TripComingFragment list = TripComingFragment.Companion.getInstance();
        // getView() is null until the fragment's view exists, so it is checked before
        // requireView(), which would throw.
        Host.waitUntil("upcoming trip", () -> list.getView() != null
                && ((RecyclerView) list.requireView().findViewById(R.id.coming_trip_recyclerview)).getChildCount() == 1);
        RecyclerView coming = list.requireView().findViewById(R.id.coming_trip_recyclerview);
        // The cover is tapped first to expand the row, and the update button is then looked up in
        // that same child.
        coming.getChildAt(0).findViewById(R.id.layout_trip_cover).performClick();
        Host.settle(200);
        coming.getChildAt(0).findViewById(R.id.update).performClick();
        Host.settle(500);
        // Resetting the toasts makes the wait below see only this change's toast, not one left by
        // the earlier call.
        ShadowToast.reset();
        main.findViewById(R.id.order_layout).performClick();
        Host.waitUntil("booking updated", () -> main.getString(R.string.booking_updated).equals(ShadowToast.getTextOfLatestToast()));
    }
}
