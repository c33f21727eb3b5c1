/*
 * Opens the partners screen once the phone has a position and checks the list the partners service
 * returns. The list must have six entries, nearest first, with the expected texts in each row, a
 * photo in the first row and the right page opened by a tap. The test then points the service's
 * host property at an address where nothing listens, pulls to refresh, and expects the spinner to
 * stop and the empty page to show. The property is restored in a finally block, so later tests in
 * the same JVM reach the service again.
 */
package com.welremex.tessa.demo.partners;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.trips.LoggedIn;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42: the partners near the phone (TripAdvisor), nearest first, each with its photo; a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPartnersTest {

    @Test
    public void partnersAroundTheGrandTheatre() {
        BaseActivity main = LoggedIn.launch();
        // The partners screen lists nothing without a known position, so it is opened only after
        // one is set.
        Host.waitUntil("located", () -> Variables.LOCATION != null);
        LoggedIn.openDrawerItem(main, R.id.partners);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        Host.waitUntil("partners", () -> list.getAdapter().getItemCount() == 6);
        Host.settle(200);
        assertEquals("[Grand Hôtel de Bordeaux, hotel, 2350 avis, 2-5 Place de la Comédie, Bordeaux, à 0.064 km]",
                LoggedIn.texts(LoggedIn.row(list, 0)).toString());
        assertTrue(main.findViewById(R.id.partners_map_button).isEnabled());
        Host.waitUntil("photo", () -> ((ImageView) LoggedIn.row(list, 0).findViewById(R.id.partner_image)).getDrawable() != null);
        // Row 5 may be off screen, so the list is scrolled to it before its text is read, then
        // back to the top before row 0 is tapped.
        list.scrollToPosition(5);
        Host.settle(200);
        assertEquals("La Cité du Vin", LoggedIn.texts(LoggedIn.row(list, 5)).get(0));
        list.scrollToPosition(0);
        Host.settle(200);

        LoggedIn.row(list, 0).performClick();
        // The tap starts a view intent for the partner's page, recorded as the next started
        // activity.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://partners.taxis-garonne.example/grand-hotel", page.getDataString());

        // The network drops (nothing answers at TripAdvisor's address), then the list is pulled.
        SwipeRefreshLayout refresh = main.findViewById(com.welremex.tessa.taxi_tele_bdx.R.id.refresh);
        String host = System.getProperty("tripadvisor.host");
        // On port 1 of the loopback address nothing listens, so the connection is refused and the
        // refresh fails at once instead of waiting.
        System.setProperty("tripadvisor.host", "http://127.0.0.1:1");
        try {
            LoggedIn.pull(refresh);
            Host.waitUntil("the spinner stops", () -> !refresh.isRefreshing());
        } finally {
            // Restoring the host in finally keeps later tests pointed at the working service even
            // if the wait above fails.
            System.setProperty("tripadvisor.host", host);
        }
        // After the failed refresh the empty-list layout is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_par_layout).getVisibility());
    }
}
