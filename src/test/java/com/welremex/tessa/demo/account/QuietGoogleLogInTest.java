/*
 * Checks that a start with a stored log-in of type "2" and the token "old" ends with a different
 * stored token and the log-in buttons hidden, once ALIAS_URL is set.
 */
package com.welremex.tessa.demo.account;

import android.view.View;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J2 for a Google user: the start asks Google for a fresh token, then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class QuietGoogleLogInTest {

    @Test
    public void googleUserGetsAFreshTokenAtStart() {
        // The token "old" is what the check below expects to be replaced.
        Phone.loggedInBefore("2", "sso_token", "old");
        BaseActivity main = Phone.launch();
        Phone.pickAccount(main, 35, "marie.dupont@example.fr");

        // ALIAS_URL becoming non-null marks the end of the quiet log-in, so the checks below only
        // run after it.
        Host.waitUntil("quiet log-in", () -> Variables.ALIAS_URL != null);
        // With "old" as the default, a missing token fails as well, because only a stored value
        // that differs passes.
        assertNotEquals("old", BaseActivity.mPreferences.getString("sso_token", "old"));
        assertEquals(View.GONE, main.findViewById(R.id.login_buttons).getVisibility());
    }
}
