/*
 * Places the phone at the Grand Théâtre, starts the app logged out, and waits for the map
 * fragment's map to exist and carry markers. It checks that the camera is within 50 metres of the
 * phone and that at least one marker lies in the visible region. It then checks the guest state of
 * the main screen. Finally it opens the log-in and sign-up screens, which are the same
 * LoginActivity told apart by title and by which fields show.
 */
package com.welremex.tessa.demo.account;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: a guest sees the taxis around on the map and the log-in / sign-up buttons. */
@RunWith(RobolectricTestRunner.class)
public class GuestMapTest {

    @Test
    public void guestSeesNearbyTaxisAndReachesLogInAndSignUp() {
        // Set before launch so the map has this fix to centre on.
        Phone.atGrandTheatre();
        BaseActivity main = Phone.launch();
        Host.waitUntil("taxis on the map", () -> main.mCommandFragment.mMap != null
                && !main.mCommandFragment.mMap.getMarkers().isEmpty());
        GoogleMap map = main.mCommandFragment.mMap;
        // Same coordinates that Phone.atGrandTheatre simulates.
        LatLng phone = new LatLng(44.8425, -0.5745);
        // The 50-metre tolerance lets the camera be near the phone rather than exactly on it.
        Host.waitUntil("map on the phone's place", () -> SphericalUtil.computeDistanceBetween(map.getCameraPosition().target, phone) < 50);
        boolean taxiInSight = false;
        // The results are OR-ed, so one marker inside the visible bounds is enough.
        for (Marker taxi : map.getMarkers())
            taxiInSight |= map.getProjection().getVisibleRegion().latLngBounds.contains(taxi.getPosition());
        assertTrue("a taxi in sight", taxiInSight);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) main.findViewById(R.id.drawerLayout)).getDrawerLockMode(android.view.Gravity.START));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_buttons).getVisibility());

        main.findViewById(R.id.login).performClick();
        LoginActivity login = Phone.follow(main, LoginActivity.class);
        assertTrue(Phone.shows(login, login.getString(R.string.login_title)));
        // The name field is hidden on the log-in variant, while the sign-up variant shows the
        // terms block.
        assertEquals(View.GONE, login.findViewById(R.id.nom).getVisibility());

        // The earlier follow consumed the log-in intent, so this follow finds the sign-up intent.
        main.findViewById(R.id.signin).performClick();
        LoginActivity signUp = Phone.follow(main, LoginActivity.class);
        assertTrue(Phone.shows(signUp, signUp.getString(R.string.signin_title)));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.cgu_layout).getVisibility());
    }
}
