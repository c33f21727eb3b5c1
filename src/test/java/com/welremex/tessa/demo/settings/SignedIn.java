package com.welremex.tessa.demo.settings;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Utils;
import com.welremex.tessa.demo.utils.Variables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The seeded customer's phone as LoginActivity leaves it after a password log-in; BaseActivity
 * is launched, its quiet log-in awaited, and drawer items are opened as a user does.
 */
public final class SignedIn {
    public static final String EMAIL = "marie.dupont@example.fr", PASSWORD = "taxi1234";

    private SignedIn() {
    }

    public static BaseActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tuto", true).putString("sso_type", "0").putString("name", "Marie Dupont")
                .putString("phone", "+33612345678").putString("email", EMAIL).putString("login_str", EMAIL)
                .putString("password", Utils.MD5(PASSWORD)).putBoolean("login", true).commit();
        // Android installs the provider the manifest declares (Picasso's) when the app starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.welremex.tessa.demo.com.squareup.picasso");
        Host.SERVER.hashCode();
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Host.waitUntil("quiet log-in", () -> Variables.IS_LOGGED_IN && Variables.ALIAS_URL != null);
        Host.settle(300);
        return main;
    }

    /** The drawer opens and the item is tapped. */
    public static void open(BaseActivity main, int item) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        Host.settle(100);
        // As over a real network, answers come after the screen is up: the server (which answers
        // under its own lock) waits while the screen's first 100 ms pass.
        synchronized (Host.SERVER) {
            main.findViewById(item).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Host.settle(300);
    }

    /** The dialog on top, once it is showing. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The back key on the dialog on top. */
    public static void back() {
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.settle(100);
    }

    /** Whether a shown TextView under the view has a text holding this one. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
