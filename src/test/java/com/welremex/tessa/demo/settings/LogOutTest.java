/*
 * Logs out from the settings screen and checks both the static login flag and the stored
 * preferences. The login flag must be false and the email and password cleared, while the tutorial
 * flag stays set. The screen must show the log-in buttons, with the command fragment visible
 * again.
 */
package com.welremex.tessa.demo.settings;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J51: log-out forgets the account and shows the map with the log-in buttons. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @Test
    public void logsOut() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        main.findViewById(R.id.logout).performClick();
        // A short settle lets the log-out's main-thread work finish before the static flag and the
        // preferences are read.
        com.welremex.tessa.demo.Host.settle(300);
        assertFalse(Variables.IS_LOGGED_IN);
        assertFalse(BaseActivity.mPreferences.getBoolean("login", false));
        assertEquals("", BaseActivity.mPreferences.getString("email", ""));
        assertEquals("", BaseActivity.mPreferences.getString("password", ""));
        assertTrue("tutorial stays seen", BaseActivity.mPreferences.getBoolean("tuto", false));
        assertTrue(main.findViewById(R.id.login_buttons).isShown());
        assertTrue(CommandFragment.getInstance().isVisible());
    }
}
