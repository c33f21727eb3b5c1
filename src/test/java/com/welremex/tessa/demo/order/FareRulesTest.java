/*
 * Sets the night hours so that night pricing covers the whole day and turns on price ranges, then
 * orders from the Comédie to the station and waits for the price field. The expected text is not
 * written out. Instead, serverFares asks the server's fare endpoint about the same pickup and
 * destination, and the night_range min and max are formatted as the screen should show them, so
 * both sides rest on one server computation.
 */
package com.welremex.tessa.demo.order;

import android.view.View;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The fare rules of J24: at night the night tariff applies, and with estimated_price_rate the range is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = MapScreen.PHONE, shadows = {HostGeocoder.class, OrderFlow.Jobs.class, OrderFlow.Filtering.class})
public class FareRulesTest {
    @Test
    public void nightTariffAsARange() throws Exception {
        // Night round the clock (no hour is at least 24), prices as a range.
        Host.SERVER.setParameter("night_price_end", "24");
        Host.SERVER.setParameter("night_price_start", "23");
        Host.SERVER.setParameter("estimated_price_rate", "1");
        HostGeocoder.know(null, "Place de la Comédie", "33000", "Bordeaux", 44.8425, -0.5745);
        HostGeocoder.know(null, "Rue Charles Domercq", "33800", "Bordeaux", 44.8256, -0.5562);
        BaseActivity main = MapScreen.launch(new double[]{44.8425, -0.5745});
        View root = main.getWindow().getDecorView();
        Host.waitUntil("pickup", () -> MapScreen.text(root, R.id.depart).contains("Comédie"));
        main.findViewById(R.id.button_commander_now).performClick();
        // The settle lets the order form open before the destination search starts.
        Host.settle(300);
        MapScreen.tapRow(MapScreen.search(main, R.id.arrivee, "gare saint-jean", "Gare de Bordeaux Saint-Jean"), 0, R.id.layout_autocomplete);
        // The price view's id comes from the taxi_tele_bdx R class, not the demo one.
        int price = com.welremex.tessa.taxi_tele_bdx.R.id.price;
        // A trailing euro sign means a price has been rendered, whether as a single value or a
        // range.
        Host.waitUntil("price", () -> MapScreen.text(root, price).endsWith("€"));
        // These are the coordinates taught to the geocoder for the pickup and destination, so the
        // server prices the same trip the screen shows.
        JSONObject night = serverFares(44.8425, -0.5745, 44.8256, -0.5562).getJSONObject("night_range");
        // The French locale writes decimals with a comma, so a min of 12.5 and a max of 15 read
        // "12,50€ - 15,00€".
        assertEquals(String.format(Locale.FRENCH, "%.2f€ - %.2f€", night.getDouble("min"), night.getDouble("max")), MapScreen.text(root, price));
    }

    /** The company's own estimate for a trip, asked of the server as any client would. */
    static JSONObject serverFares(double fromLat, double fromLng, double toLat, double toLng) throws Exception {
        // Setting doOutput makes the request a POST that carries the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "/status/estimated_fares.php").openConnection();
        c.setDoOutput(true);
        // Locale.ROOT keeps a dot as the decimal separator, so the coordinates stay valid JSON
        // numbers; a locale with a comma separator would turn 44.8425 into 44,842500.
        String body = String.format(Locale.ROOT, "{\"parameters\":{\"pickup\":{\"latitude\":%f,\"longitude\":%f},"
                + "\"destination\":{\"latitude\":%f,\"longitude\":%f},\"passengers\":\"1\"},\"id_meta_company\":\"19\"}", fromLat, fromLng, toLat, toLng);
        // Closing the stream finishes the body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The fares sit under result.data; if either key is missing, getJSONObject throws
        // JSONException and the test fails.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result").getJSONObject("data");
    }
}
