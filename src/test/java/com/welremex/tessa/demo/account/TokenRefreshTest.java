/*
 * Logs in quietly with a token taken from the local Facebook account, then has the server expire
 * it and opens the trips screen. The upcoming list reaching one trip shows that a request
 * succeeded with a renewed token. After that, the waiting dialog's text, its dismissal and the
 * changed stored token are checked.
 */
package com.welremex.tessa.demo.account;

import android.app.Dialog;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.LocalAccount;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * J12: a Facebook user's token expires on the server; the next requests (the trips screen sends two)
 * are answered 19, the app gets one new token from Facebook behind a waiting dialog and sends the
 * request again with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void expiredFacebookTokenIsRenewedAndTheRequestSentAgain() {
        // This granted token is what the stored log-in uses and what the last check compares
        // against.
        String granted = LocalAccount.logIn(List.of("email", "public_profile")).getToken();
        Phone.loggedInBefore("1", "sso_token", granted);
        BaseActivity main = Phone.launch();
        Host.waitUntil("quiet log-in", () -> Variables.ALIAS_URL != null);

        // The token is expired only after the log-in, so only the trips requests meet the expiry.
        Host.SERVER.expireSsoToken("marie.dupont@example.fr");
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        main.findViewById(R.id.trip).performClick();
        // The fragment has a view only once the trips screen is shown; requireView below would
        // throw before that.
        Host.waitUntil("trips screen", () -> TripComingFragment.Companion.getInstance().getView() != null);
        RecyclerView coming = TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
        Host.waitUntil("trips read with the new token", () -> coming.getAdapter().getItemCount() == 1);
        // The dialog is read after the list has filled: it must hold the waiting text yet no
        // longer be showing.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue("waiting dialog shown", Phone.holds(waiting.getWindow().getDecorView(), "Connexion en cours…", false));
        assertFalse(waiting.isShowing());
        // With granted as the default, a missing token fails too.
        assertNotEquals(granted, BaseActivity.mPreferences.getString("sso_token", granted));
    }
}
