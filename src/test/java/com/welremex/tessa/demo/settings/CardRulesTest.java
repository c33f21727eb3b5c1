/*
 * Checks two Utils helpers used by the card flow. The brand checks map typed numbers and saved
 * brand names to logo resources. They return 0 for a number that is too short, contains spaces or
 * has an unknown prefix, and for an unknown name. The signature check rebuilds the gateway string
 * by hand and compares its SHA-1 hex with makeSHA1Key.
 */
package com.welremex.tessa.demo.settings;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;

/** J50's rules: the brand shown for a typed number or a saved card, and the gateway form's SHA-1 signature. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void brandFromTheTypedNumber() {
        assertEquals(R.mipmap.visa_logo, Utils.getCardBrand("4111111111111111"));
        assertEquals(R.mipmap.master_card_logo, Utils.getCardBrand("5555555555554444"));
        assertEquals(R.mipmap.maestro_logo, Utils.getCardBrand("6759649826438453"));
        // 0 means no logo resource, and every rejected input below expects it.
        assertEquals("too short", 0, Utils.getCardBrand("41111"));
        assertEquals("56 is not Mastercard", 0, Utils.getCardBrand("5612345678901234"));
        assertEquals("spaces", 0, Utils.getCardBrand("4111 1111 1111 1111"));
        assertEquals(R.mipmap.master_card_logo, Utils.getCardBrandFromStr("MasterCard"));
        assertEquals(R.mipmap.maestro_logo, Utils.getCardBrandFromStr("MAESTRO"));
        assertEquals(0, Utils.getCardBrandFromStr("AMEX"));
    }

    @Test
    public void signsTheGatewayForm() throws Exception {
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        form.put("ACCEPTURL", "https://api.example/admin/create_card_ok");
        form.put("ALIASPERSISTEDAFTERUSE", "Y");
        form.put("CARDNO", "4111111111111111");
        form.put("EXCEPTIONURL", "https://api.example/admin/create_card_nok");
        form.put("PSPID", "TAXISGARONNE");
        String secret = "Mys3cret!";
        // Each key=value pair is followed by the secret, in the map's insertion order. CARDNO is
        // absent from this string, so makeSHA1Key must leave that field out of the signature.
        String signed = "ACCEPTURL=https://api.example/admin/create_card_ok" + secret + "ALIASPERSISTEDAFTERUSE=Y" + secret
                + "EXCEPTIONURL=https://api.example/admin/create_card_nok" + secret + "PSPID=TAXISGARONNE" + secret;
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signed.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive. %040x pads the result to 40
        // lowercase hex digits, so a digest starting with zero bytes keeps its full length.
        assertEquals(String.format("%040x", new BigInteger(1, digest)), Utils.makeSHA1Key(form, secret));
    }
}
