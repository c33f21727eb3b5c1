package com.welremex.tessa.demo.trips;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.tripFragment.TripComingFragment;
import com.welremex.tessa.demo.main.tripFragment.TripDoneFragment;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the trips, favourites, partners and contact jobs: the seeded customer's phone
 * as LoginActivity leaves it after a password log-in, at the Grand Théâtre with location granted;
 * BaseActivity launched and its quiet log-in awaited; drawer items opened and lists pulled as a user
 * does; small look-ups of what the screen shows.
 */
public final class LoggedIn {
    public static final String EMAIL = "marie.dupont@example.fr";

    private LoggedIn() {
    }

    public static BaseActivity launch() {
        return launch(true);
    }

    /** Launched logged in; with located false the phone has no position fix yet (see locate). */
    public static BaseActivity launch(boolean located) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tuto", true).putString("sso_type", "0").putString("name", "Marie Dupont")
                .putString("phone", "+33612345678").putString("email", EMAIL).putString("login_str", EMAIL)
                .putString("password", Utils.MD5("taxi1234")).putBoolean("login", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (located) locate();
        // Android installs the providers the manifest declares (Picasso's) when the app starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.welremex.tessa.demo.com.squareup.picasso");
        Host.SERVER.hashCode();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Host.waitUntil("quiet log-in", () -> Variables.IS_LOGGED_IN && main.mCurrentDrawerItem != null);
        Host.settle(300);
        return main;
    }

    /** The phone gets a position fix at the Grand Théâtre. */
    public static void locate() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8425);
        here.setLongitude(-0.5745);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** Opens a drawer item as a user does: the drawer opens, the item is tapped. */
    public static void openDrawerItem(BaseActivity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        if (drawer.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED)
            throw new AssertionError("the drawer is locked");
        drawer.openDrawer(GravityCompat.START);
        Host.settle(100);
        // As over a real network, answers come after the screen is up: the server waits while the
        // screen's first 100 ms pass (the replacement server answers under its own lock).
        synchronized (Host.SERVER) {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Host.settle(300);
    }

    /** The trips screen opened from the drawer, once it lists the seeded trips (one upcoming, one past). */
    public static void openTrips(BaseActivity main) {
        openDrawerItem(main, R.id.trip);
        Host.waitUntil("trips", () -> coming().getAdapter().getItemCount() == 1 && done().getAdapter().getItemCount() == 1);
        Host.settle(200);
    }

    /** The upcoming trips' list of the trips screen. */
    public static RecyclerView coming() {
        return TripComingFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
    }

    /** The past trips' list of the trips screen. */
    public static RecyclerView done() {
        return TripDoneFragment.Companion.getInstance().requireView().findViewById(R.id.coming_trip_recyclerview);
    }

    /** Every visible TextView text under the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A finger drags the list down from its top and lets go: the list is read again. */
    public static void pull(ViewGroup refreshLayout) {
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 610; y += 20)
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner's animation ends when the screen draws it; Robolectric draws nothing, so the
        // end is told to the spinner view as drawing would.
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < refreshLayout.getChildCount(); i++)
                if (refreshLayout.getChildAt(i) instanceof ImageView) end.invoke(refreshLayout.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(BaseActivity main) {
        TextView t = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** The row a list shows for a position. */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
