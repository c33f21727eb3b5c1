/*
 * Drives a later booking through the map screen and checks that it becomes an event in the
 * server's primary calendar. The test first seeds a Google account and the GET_ACCOUNTS
 * permission, then books tomorrow at 15:00. It answers the app's calendar question through ask(),
 * then feeds the account chooser's result back to the activity by hand, because Robolectric
 * records the start but runs no chooser. Finally it waits for the event on the host server and
 * checks its location, start and summary, and the two preferences the app stores.
 */
package com.welremex.tessa.demo.order;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J32: a trip booked for later goes into the user's Google calendar once the user agrees and picks the account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = OrderFlow.PHONE, shadows = {OrderFlow.Jobs.class, OrderFlow.Geo.class})
public class CalendarTest {
    @Test
    public void scheduledTripAddedToTheCalendar() {
        // The phone's Google account, and the user's leave to list accounts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(OrderFlow.EMAIL, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        BaseActivity main = OrderFlow.launch("3");
        // The date is fixed in the Paris zone, and the same value later builds the expected start
        // string, so the booked day and the checked day always agree.
        LocalDate tomorrow = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(1);
        main.findViewById(R.id.button_commander_resa).performClick();
        OrderFlow.pick(main, tomorrow, 15, 0);
        main.findViewById(R.id.order_layout).performClick();

        // The question dialog appears after the order is sent, so the test waits until ask() finds
        // it before clicking its action button.
        Host.waitUntil("calendar question", () -> ask() != null);
        ask().findViewById(R.id.button_action).performClick();
        // Taking the next started activity for a result also removes it from the queue; its
        // request code must be 1002, the code receiveResult routes back to the activity.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        // The result carries KEY_ACCOUNT_NAME set to the seeded address, shaped as a system
        // account chooser returns it.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, OrderFlow.EMAIL));

        Host.waitUntil("event", () -> !Host.SERVER.calendarEvents("primary").isEmpty());
        List<JsonObject> events = Host.SERVER.calendarEvents("primary");
        assertEquals(1, events.size());
        assertEquals(" 3 Place de la Comédie Bordeaux", events.get(0).get("location").getAsString());
        // Only the first 19 characters (yyyy-MM-ddTHH:mm:ss) are compared, so an offset such as
        // +01:00 after the local time is ignored.
        assertEquals(tomorrow + "T15:00:00", events.get(0).getAsJsonObject("start").get("dateTime").getAsString().substring(0, 19));
        assertEquals("Taxi Tele - Réservation d'un Taxi", events.get(0).get("summary").getAsString());
        assertEquals(OrderFlow.EMAIL, BaseActivity.mPreferences.getString("accountName", null));
        assertEquals(1, BaseActivity.mPreferences.getInt("calendar_publish", -1));
    }

    /** The app's question whether trips go into the calendar (the dialog with cancel and action). */
    private static Dialog ask() {
        // Returns the first dialog that is still showing and has both a cancel and an action
        // button; the shown-dialogs list can also hold dismissed dialogs, hence the isShowing
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.button_cancel) != null && d.findViewById(R.id.button_action) != null) return d;
        // Returning null lets waitUntil keep waiting while the question is not up yet.
        return null;
    }
}
