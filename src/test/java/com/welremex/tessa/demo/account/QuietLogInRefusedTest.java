/*
 * Checks that a start with a stored password hash ends logged out: the log-in buttons are visible,
 * the drawer is locked closed and the order fragment is still the current drawer item.
 */
package com.welremex.tessa.demo.account;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J2 refused: the password stored on the phone was changed elsewhere; the start ends logged out. */
@RunWith(RobolectricTestRunner.class)
public class QuietLogInRefusedTest {

    @Test
    public void staleCredentialsLeaveTheUserLoggedOut() {
        // The password is stored as an MD5 hash, the same form that sign-up stores.
        Phone.loggedInBefore("0", "password", Utils.MD5("old-password"));
        BaseActivity main = Phone.launch();
        // The buttons becoming visible marks the end of the refused attempt. Reading IS_LOGGED_IN
        // before that point would race with the log-in.
        Host.waitUntil("log-in refused", () -> main.findViewById(R.id.login_buttons).getVisibility() == View.VISIBLE);
        assertFalse(Variables.IS_LOGGED_IN);
        // Locked closed keeps the drawer's items out of reach while the user is logged out.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.START));
        assertEquals(main.mCommandFragment, main.mCurrentDrawerItem.fragment);
    }
}
