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

/** J2: a start with the credentials a past log-in stored logs in quietly and opens the order screen. */
@RunWith(RobolectricTestRunner.class)
public class QuietLogInTest {

    @Test
    public void storedCredentialsLogInAtStart() {
        Phone.loggedInBefore("0", "password", Utils.MD5("taxi1234"));
        BaseActivity main;
        // The back key on the launch screen while the log-in is on its way.
        synchronized (Host.SERVER) {
            main = Phone.launch();
            main.onBackPressed();
        }
        Host.waitUntil("quiet log-in", () -> Variables.IS_LOGGED_IN && Variables.ALIAS_URL != null);
        Host.settle(1000);
        assertEquals(Host.SERVER.baseUrl() + "/gateway", Variables.ALIAS_URL);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.START));
        assertEquals(View.GONE, main.findViewById(R.id.login_buttons).getVisibility());
        assertEquals(0f, main.findViewById(R.id.launchscreen).getAlpha(), 0f);
        assertEquals(main.mCommandFragment, main.mCurrentDrawerItem.fragment);
    }
}
