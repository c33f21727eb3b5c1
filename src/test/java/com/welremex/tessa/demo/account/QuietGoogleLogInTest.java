package com.welremex.tessa.demo.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** J2 for a Google user: the start asks Google for a fresh token, then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class QuietGoogleLogInTest {

    @Test
    public void googleUserGetsAFreshTokenAtStart() {
        Phone.loggedInBefore("2", "sso_token", "old");
        BaseActivity main = Phone.launch();
        ShadowActivity shadow = shadowOf(main);
        Host.waitUntil("account chooser", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(35, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "marie.dupont@example.fr"));

        Host.waitUntil("quiet log-in", () -> Variables.ALIAS_URL != null);
        assertNotEquals("old", BaseActivity.mPreferences.getString("sso_token", "old"));
        assertEquals(View.GONE, main.findViewById(R.id.login_buttons).getVisibility());
    }
}
