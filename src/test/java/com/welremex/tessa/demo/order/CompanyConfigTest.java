/*
 * Sets pax_max to 6 on the server, then launches the map screen at a Bordeaux position and waits
 * for the company configuration to land. Landing means the constraints adapter is set, the menu
 * logo name is stored and a non-empty API key is stored. The test then checks the stored
 * preferences, the card label, the second billing address, and that the logo view holds a
 * drawable.
 */
package com.welremex.tessa.demo.order;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.utils.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J13: at log-in the map screen loads the company's settings, constraints, cards, billing addresses, API key and logos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, OrderFlow.Jobs.class})
public class CompanyConfigTest {
    @Test
    public void loadsTheCompanyConfigurationAtLogIn() {
        // Set before launch, so that the configuration read at log-in carries 6.
        Host.SERVER.setParameter("pax_max", "6");
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        RecyclerView constraints = main.findViewById(R.id.recycler_constraints);
        // Waiting on all three keeps the asserts below from running before any of these values is
        // stored.
        Host.waitUntil("company configuration", () -> constraints.getAdapter() != null
                && "logo_menu.png".equals(BaseActivity.mPreferences.getString("logo_menu", ""))
                && !BaseActivity.mPreferences.getString("gapi_key", "").isEmpty());
        // The constraints list must hold six entries once its adapter is set.
        assertEquals(6, constraints.getAdapter().getItemCount());
        assertEquals(6, BaseActivity.mPreferences.getInt("pax_max", 0));
        assertEquals("bdx-closed-halle", BaseActivity.mPreferences.getString("places_excl", ""));
        assertEquals("local-places-key", BaseActivity.mPreferences.getString("gapi_key", ""));
        assertEquals("Marie Dupont - 12/30", MapScreen.text(main.getWindow().getDecorView(), R.id.payment_method_cc_text));
        // The billing addresses are offered once the card is chosen (index 0: "no billing address").
        assertEquals("Dupont Conseil - Bordeaux", Variables.ADDRESSES.get(1).getCompany() + Variables.ADDRESSES.get(1).getCity());
        // A non-null drawable shows that the logo image reached the menu view, not only its name
        // in preferences.
        assertNotNull(((ImageView) main.findViewById(R.id.logo_menu)).getDrawable());
    }
}
