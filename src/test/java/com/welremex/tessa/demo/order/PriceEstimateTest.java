package com.welremex.tessa.demo.order;

import android.view.View;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: with a destination the order form shows the estimated fare; paying by card adds the card fee. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class PriceEstimateTest {
    private static final int PRICE = com.welremex.tessa.taxi_tele_bdx.R.id.price;

    @Test
    public void showsTheFareAndTheCardFee() throws Exception {
        // The company's day tariff runs round the clock (from 0 h to 23 h inclusive).
        Host.SERVER.setParameter("night_price_end", "0");
        Host.SERVER.setParameter("night_price_start", "23");
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Rue Charles Domercq", "33800", "Bordeaux", 44.8256, -0.5562);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.button_commander_now).performClick();
        Host.settle(300);
        MapScreen.tapRow(MapScreen.search(main, R.id.arrivee, "gare saint-jean", "Gare de Bordeaux Saint-Jean"), 0, R.id.layout_autocomplete);
        Host.waitUntil("price", () -> MapScreen.text(root, PRICE).endsWith("€"));
        // 2.4 km as the crow flies, 3.2 km by road at 1.12 €/km after 2.60 €.
        double fare = FareRulesTest.serverFares(44.8425, -0.5745, 44.8256, -0.5562).getDouble("day_fare");
        assertEquals(String.format(Locale.FRENCH, "%.2f€", fare), MapScreen.text(root, PRICE));
        assertEquals(main.getString(R.string.price_estimation), MapScreen.text(root, R.id.price_desc));
        // By card: 1.50 € plus 3 % of the fare.
        main.findViewById(R.id.payment_method_cc).performClick();
        String card = String.format(Locale.FRENCH, "%.2f€", fare + 1.50 + fare * 0.03);
        Host.waitUntil("card price", () -> MapScreen.text(root, PRICE).equals(card));
        assertTrue(fare > 5);
    }
}
