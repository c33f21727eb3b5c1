/*
 * Signs in, opens settings and toggles the notifications switch twice. A ride update pushed while
 * the switch is off must show no trip notification. One pushed after it is back on must show one
 * titled "Taxi en approche".
 */
package com.welremex.tessa.demo.settings;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.push.Fcm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J46: with the settings' switch off, ride pushes post no notification; back on, they do again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSwitchTest {

    @Test
    public void switchesNotificationsOffAndOn() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        // Drains the pushes already queued before the test, so only the two ride updates below can
        // lead to a notification.
        Host.SERVER.takePushes();

        main.findViewById(R.id.switch_notifications).performClick();
        Host.SERVER.driverUpdate("1002", 5);
        Fcm.deliverServerPushes();
        assertNull(Fcm.shown(Fcm.TRIP));

        main.findViewById(R.id.switch_notifications).performClick();
        Host.SERVER.driverUpdate("1002", 7);
        Fcm.deliverServerPushes();
        assertEquals("Taxi en approche", Fcm.title(Fcm.shown(Fcm.TRIP)));
    }
}
