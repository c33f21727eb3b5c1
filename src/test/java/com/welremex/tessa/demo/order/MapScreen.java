package com.welremex.tessa.demo.order;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.database.SqlDatabase;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.SearchFragments.SearchFavoritesFragment;
import com.welremex.tessa.demo.main.SearchFragments.SearchFragment;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the map-screen jobs: the seeded customer's phone as LoginActivity leaves it
 * after a password log-in, the device's location fix and the geocoder's answers; BaseActivity is
 * launched from the launcher and the map screen awaited. The phone's job scheduler and Filter are
 * OrderFlow's (Jobs, Filtering).
 */
final class MapScreen {
    static final String EMAIL = "marie.dupont@example.fr";
    /** A phone-sized screen. */
    static final String PHONE = "w411dp-h891dp";

    private MapScreen() {
    }

    /** Logged in as LoginActivity leaves the phone; location allowed with a GPS fix at {lat, lng} (null: neither). */
    static BaseActivity launch(double[] fix) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tuto", true).putString("sso_type", "0").putString("name", "Marie Dupont")
                .putString("phone", "+33612345678").putString("email", EMAIL).putString("login_str", EMAIL)
                .putString("password", Utils.MD5("taxi1234")).putBoolean("login", true).commit();
        if (fix != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            locate(LocationManager.GPS_PROVIDER, fix[0], fix[1]);
        }
        // Android installs the providers the manifest declares (Picasso's) when the app starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.welremex.tessa.demo.com.squareup.picasso");
        Host.SERVER.hashCode();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Host.waitUntil("log-in", () -> Variables.IS_LOGGED_IN && main.mCurrentDrawerItem != null);
        return main;
    }

    /** The device's location fix from a provider (turned on). */
    static void locate(String provider, double lat, double lng) {
        Location here = new Location(provider);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).simulateLocation(here);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The user's favourites come to the phone from the Favourites screen (drawer); back on the map
     * the destination search is opened on its favourites tab. Returns that tab's list once filled.
     */
    static RecyclerView favouritesTab(BaseActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        main.findViewById(R.id.favoris).performClick();
        Host.waitUntil("favourites read", () -> !SqlDatabase.getInstance(main).getAllPlaces().isEmpty());
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        main.findViewById(R.id.command).performClick();
        Host.settle(300);
        main.findViewById(R.id.arrivee).performClick();
        Host.settle(300);
        ((TabLayout) main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.tabs)).getTabAt(3).select();
        RecyclerView list = SearchFavoritesFragment.getInstance().getView().findViewById(R.id.recycler_view_search);
        Host.waitUntil("favourites tab", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Opens the search card from the pickup or destination field, types the text and presses Enter;
     * returns the results once the first one shows the expected name.
     */
    static RecyclerView search(BaseActivity main, int field, String text, String expected) {
        main.findViewById(field).performClick();
        Host.settle(300);
        RecyclerView list = SearchFragment.getInstance().getView().findViewById(R.id.recycler_view_search);
        EditText edit = main.findViewById(R.id.edit_text_address);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitUntil("results for " + text, () -> list.getAdapter().getItemCount() > 0 && text(row(list, 0), R.id.desc).equals(expected));
        return list;
    }

    /** A row of a result list, laid out as on the screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of a result list as a user does (the row's view with that id). */
    static void tapRow(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }
}
