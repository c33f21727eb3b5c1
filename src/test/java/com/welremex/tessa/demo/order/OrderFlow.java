package com.welremex.tessa.demo.order;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the ordering jobs: the seeded customer's phone as LoginActivity leaves it after a
 * password log-in, standing at the Grand Théâtre with location granted, its geocoder, job scheduler and
 * Filter threads (shadows below, @Config); BaseActivity launched and the map screen ready with the pickup
 * found from the location. Then the user's steps shared by the job tests.
 */
final class OrderFlow {
    static final String EMAIL = "marie.dupont@example.fr";
    /** A French phone with a phone-sized screen (the map keeps room for the sheets' padding). */
    static final String PHONE = "fr-rFR-w411dp-h891dp";

    private OrderFlow() {
    }

    static BaseActivity launch() {
        return launch(null);
    }

    /** Launched logged in at the Grand Théâtre; the geocoder gives the street number (or none). */
    static BaseActivity launch(String number) {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tuto", true).putString("sso_type", "0").putString("name", "Marie Dupont")
                .putString("phone", "+33612345678").putString("email", EMAIL).putString("login_str", EMAIL)
                .putString("password", Utils.MD5("taxi1234")).putBoolean("login", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8425);
        here.setLongitude(-0.5745);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        geocoder(number, "Place de la Comédie");
        // Android installs the providers the manifest declares (Picasso's) when the app starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.welremex.tessa.demo.com.squareup.picasso");
        Host.SERVER.hashCode();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Host.waitUntil("pickup from the location", () -> Variables.IS_LOGGED_IN && text(main, R.id.depart).length() > 0);
        Host.settle(300);
        return main;
    }

    /** The geocoder's answer (host side) for the next look-ups: street number and street in Bordeaux. */
    static void geocoder(String number, String street) {
        Address a = new Address(Locale.FRANCE);
        a.setSubThoroughfare(number);
        a.setThoroughfare(street);
        a.setLocality("Bordeaux");
        a.setPostalCode("33000");
        a.setLatitude(44.8425);
        a.setLongitude(-0.5745);
        a.setAddressLine(0, (number == null ? "" : number + " ") + street + ", 33000 Bordeaux");
        Geo.answer = a;
    }

    /** The phone's geocoder: answers every look-up with the address the host set (ShadowGeocoder keeps one per instance). */
    @Implements(Geocoder.class)
    public static class Geo {
        static Address answer;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> list = new ArrayList<>();
            if (answer != null) list.add(answer);
            return list;
        }
    }

    /** The phone's Filter: filtering on its worker thread, results on the main one (Robolectric's runs inline). */
    @Implements(Filter.class)
    public static class Filtering {
    }

    /**
     * The phone's job scheduler: work enqueued for a JobIntentService (the app's reverse geocoding) is
     * handed to a newly created service on a later main-thread turn; Robolectric only records jobs.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            Intent intent = work.getIntent();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Class<? extends Service> cls = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
                    Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(Robolectric.buildService(cls, intent).create().get(), intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            return super.enqueue(job, work);
        }
    }

    /** Types the destination in the search card, as a user does, and taps the first suggestion. */
    static void destination(BaseActivity main, String query, String street) {
        main.findViewById(R.id.arrivee).performClick();
        Host.settle(300);
        geocoder(null, street);
        EditText field = main.findViewById(R.id.edit_text_address);
        field.setText(query);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView list = main.findViewById(R.id.recycler_view_search);
        Host.waitUntil("suggestions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.layout_autocomplete).performClick();
        Host.waitUntil("destination", () -> text(main, R.id.arrivee).contains(street));
    }

    /** Taps the item of the open popup menu whose title is the text. */
    static void tapMenu(String title) {
        Host.settle(100);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                Host.settle(100);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Orders a taxi now from the map screen (pickup with a street number); returns the booking id. */
    static String bookNow(BaseActivity main) {
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        main.findViewById(R.id.order_layout).performClick();
        Host.waitUntil("booking", () -> !BaseActivity.mPreferences.getString("current_trip", "").isEmpty());
        return BaseActivity.mPreferences.getString("current_trip", "");
    }

    /** The date and time dialog the order-later form opens: a day and a time, then "Valider". */
    static void pick(BaseActivity main, LocalDate day, int hour, int minute) {
        Host.waitUntil("date dialog", () -> main.getSupportFragmentManager().findFragmentByTag("DateSelectDialog") != null);
        Host.settle(200);
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DateSelectDialog")).requireDialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
        d.findViewById(R.id.button_action).performClick();
        Host.settle(300);
    }

    /** Host.waitUntil with a longer patience (the app polls a ride every 20 s). */
    static void await(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Host.settle(100);
        }
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The row of a list at a position, laid out on a phone-sized area as the screen shows it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(BaseActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
