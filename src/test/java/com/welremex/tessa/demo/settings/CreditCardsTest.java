/*
 * Walks the saved-cards dialog against the test server. A long-press removes the one seeded card,
 * and a second press made before the list reloads targets the same card. A new card then goes
 * through the terms dialog and the card form. The form first rejects a missing code without
 * sending anything. Next, a number the gateway refuses shows the create-card error. Finally, an
 * accepted number shows the reveal view and, after two seconds, returns to a list holding only
 * that card. The type helper sets all four fields on each call, so each attempt overwrites every
 * field.
 */
package com.welremex.tessa.demo.settings;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J50: the saved cards are listed; one is deleted; a new one goes through the terms and the alias
 * gateway, a refused card shows the error, an accepted one comes back in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCardsTest {

    @Test
    public void deletesAndAddsCards() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.settings);
        main.findViewById(R.id.credit_card).performClick();
        View list = SignedIn.dialog();
        // The list masks every digit but the last four.
        Host.waitUntil("the saved card", () -> SignedIn.shows(list, "XXXXXXXXXXXX1111"));

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.layout_card).performLongClick();
        SignedIn.dialog().findViewById(R.id.remove_fav).performClick();
        // Pressed again before the list is read anew, then removed once it is: the same card is asked for.
        rows.getChildAt(0).findViewById(R.id.layout_card).performLongClick();
        // This second removal dialog is kept, so it can be confirmed after the list already shows
        // no card.
        View again = SignedIn.dialog();
        Host.waitUntil("no card left", () -> list.findViewById(R.id.no_credit_card).isShown());
        again.findViewById(R.id.remove_fav).performClick();

        list.findViewById(R.id.fab).performClick();
        View terms = SignedIn.dialog();
        assertTrue(SignedIn.shows(terms, "https://taxis-garonne.example/cgv"));
        terms.findViewById(R.id.ok).performClick();
        View card = SignedIn.dialog();
        type(card, "4111111111111112", "11/31", "", "Marie Dupont");
        card.findViewById(R.id.fab).performClick();
        assertNotNull("the code is required", ((EditText) card.findViewById(R.id.card_cvv)).getError());
        assertTrue("nothing sent", card.findViewById(R.id.fab).isEnabled());
        type(card, "4111111111111112", "11/31", "123", "Marie Dupont");
        // The brand logo shows as soon as a complete number is typed, before anything is sent.
        assertTrue("Visa logo", card.findViewById(R.id.card_brand).isShown());
        card.findViewById(R.id.fab).performClick();
        // The first number is refused, so the form stays open with the error shown and can be
        // retyped.
        Host.waitUntil("the gateway's refusal", () -> SignedIn.shows(card, main.getString(R.string.error_create_card)));

        type(card, "5555555555554444", "11/31", "123", "Marie Dupont");
        card.findViewById(R.id.fab).performClick();
        Host.waitUntil("the card saved", () -> card.findViewById(R.id.reveal_view).isShown());
        // The list returns only after a delay, so two seconds of main-looper time run before the
        // wait for it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The wait requires a dialog other than the form, so the card number shown on the form
        // itself cannot satisfy it.
        Host.waitUntil("the list with the new card", () -> SignedIn.dialog() != card && SignedIn.shows(SignedIn.dialog(), "XXXXXXXXXXXX4444"));
        // One row means the deleted card stayed gone and only the new card is listed.
        assertEquals(1, ((RecyclerView) SignedIn.dialog().findViewById(R.id.recycler_view)).getChildCount());
    }

    /**
     * The fields are set in the form's order: number, expiry, code and holder.
     */
    private static void type(View form, String number, String date, String cvc, String holder) {
        ((EditText) form.findViewById(R.id.card_number)).setText(number);
        ((EditText) form.findViewById(R.id.card_date)).setText(date);
        ((EditText) form.findViewById(R.id.card_cvv)).setText(cvc);
        ((EditText) form.findViewById(R.id.card_name)).setText(holder);
    }
}
