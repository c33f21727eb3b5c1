/*
 * Walks the locate-me button through a device with no location permission and the GPS off. The
 * test answers the permission request, then the location-settings request, setting a location fix
 * before each answer. It checks that the map centres on the user at zoom 17 and that the pickup
 * shows the address the geocoder finds nearest. A second tap after the fix has moved checks that
 * both follow the new place.
 */
package com.welremex.tessa.demo.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.CameraPosition;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14: locate me — location permission, location settings, camera on the user, pickup address from the geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, OrderFlow.Jobs.class})
public class LocateMeTest {
    @Test
    public void locatesTheUserAndFillsThePickup() {
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Place de la Bourse", "33000", "Bordeaux", 44.8412, -0.5696);
        // A null fix leaves location permission ungranted and sets no fix, so the first tap has to
        // ask for it.
        BaseActivity main = MapScreen.launch(null);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.fab).performClick();
        // The app asks for the location permission; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The network fix is set before the permission result is delivered, so a fix is already
        // there when the app reacts.
        MapScreen.locate(LocationManager.NETWORK_PROVIDER, 44.8425, -0.5745);
        // Robolectric only records the request, so the test delivers the answer itself with the
        // same code 1.
        main.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Host.settle(200);
        // The GPS is off: the app opens the location settings; the user turns it on.
        ShadowActivity.IntentSenderRequest settings = shadowOf(main).getLastIntentSenderRequest();
        // The app handles the disabled GPS with request code 1000; send() starts the settings
        // screen whose action is checked next.
        assertEquals(1000, settings.requestCode);
        settings.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        MapScreen.locate(LocationManager.GPS_PROVIDER, 44.8425, -0.5745);
        main.onActivityResult(1000, Activity.RESULT_OK, null);
        // The fix equals the Comédie address's coordinates, so the geocoder's nearest-first sort
        // puts it first: distance 0, against about 0.005 degrees for the Bourse.
        Host.waitUntil("pickup", () -> MapScreen.text(main.getWindow().getDecorView(), R.id.depart).contains("Place de la Comédie"));
        CameraPosition camera = CommandFragment.getInstance().mMap.getCameraPosition();
        assertEquals(44.8425, camera.target.latitude, 1e-6);
        assertEquals(17f, camera.zoom, 0f);
        // Later, elsewhere: the button brings the map and the pickup to the user's new place.
        MapScreen.locate(LocationManager.GPS_PROVIDER, 44.8412, -0.5696);
        // The test answers no request this time. The Bourse address is now at distance 0 from the
        // fix and becomes the pickup.
        main.findViewById(R.id.fab).performClick();
        Host.waitUntil("new pickup", () -> MapScreen.text(main.getWindow().getDecorView(), R.id.depart).contains("Place de la Bourse"));
        assertEquals(-0.5696, CommandFragment.getInstance().mMap.getCameraPosition().target.longitude, 1e-6);
    }
}
