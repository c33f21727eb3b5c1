/*
 * Seeds the preferences as after a past password log-in, launches, and waits for the quiet log-in
 * to set Variables.ALIAS_URL. It then calls takePushes once and ignores the result, has the server
 * report a driver update for booking "1002", and reads the pushes again. The first push must carry
 * that booking id and be addressed to the token stored as "regId".
 */
package com.welremex.tessa.demo.account;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BookingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J56: the device's push token goes with the requests, so the server's pushes reach this phone. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void serverPushesToThisDevice() {
        // Sso type "0" goes with the MD5 of the password, as Phone.loggedInBefore expects.
        Phone.loggedInBefore("0", "password", Utils.MD5("taxi1234"));
        Phone.launch();
        Host.waitUntil("quiet log-in", () -> Variables.ALIAS_URL != null);
        String token = BaseActivity.mPreferences.getString("regId", "");
        assertFalse("device registered", token.isEmpty());

        // Its result is ignored; the list read after the driver update is expected to start with
        // that update's push.
        Host.SERVER.takePushes();
        Host.SERVER.driverUpdate("1002", 5);
        BookingServer.Push push = Host.SERVER.takePushes().get(0);
        assertEquals("1002", push.data.get("id_reservation"));
        // Addressed to the token from "regId", so the push reaches this device.
        assertEquals(token, push.to);
    }
}
