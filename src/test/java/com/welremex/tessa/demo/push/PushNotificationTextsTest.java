package com.welremex.tessa.demo.push;

import android.app.Notification;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * J54's rules with the app closed: each ride state posts its notification, with the push's own
 * title and body or the French defaults; on board clears it; a cancellation resets only its own trip.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTextsTest {

    @Test
    public void mapsRideStatesToNotifications() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        push("4", "1002", null);
        assertEquals("1002", prefs.getString("current_trip", ""));
        assertEquals(3, prefs.getInt("app_state", 0));
        assertNull("searching is shown by the open app only", Fcm.shown(Fcm.TRIP));

        expect(push("5", "1002", null), "Taxi trouvé", "Votre taxi à été trouvé et vient vous chercher.");
        assertEquals(4, prefs.getInt("app_state", 0));
        expect(push("6", "1002", "Taxi n°27"), "Taxi en route", "Taxi n°27");
        expect(push("7", "1002", null), "Taxi à proximité", "Votre taxi est bientôt sur place.");
        expect(push("8", "1002", null), "Taxi sur place", "Votre taxi est sur place et vous attend.");
        assertNull("on board", push("9", "1002", null));

        expect(push("13", "1001", "La centrale a annulé la course."), "Taxi en route", "La centrale a annulé la course.");
        assertEquals("another trip's cancellation keeps the current one", "1002", prefs.getString("current_trip", ""));
        expect(push("12", "1002", null), "Course annulée", "Votre taxi ne vous a pas trouvé.");
        assertEquals("", prefs.getString("current_trip", "x"));
        assertEquals(0, prefs.getInt("app_state", -1));
        expect(push("14", "1002", null), "Course annulée", "Oh.. votre course semble avoir été annulée.");
    }

    /** A push of this state for this trip; with a body, field "0" carries it under the title "Taxi en route". */
    private static Notification push(String state, String trip, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("ride_state", state);
        data.put("id_reservation", trip);
        if (body != null) data.put("0", "{\"lang\":{\"title\":\"Taxi en route\",\"body\":\"" + body + "\"}}");
        Fcm.deliver(data);
        return Fcm.shown(Fcm.TRIP);
    }

    private static void expect(Notification n, String title, String text) {
        assertEquals(title, Fcm.title(n));
        assertEquals(text, Fcm.text(n));
    }
}
