/*
 * Taps the drawer's share item and checks the intent it starts: a chooser wrapping a plain-text
 * send whose text ends with the Play Store link built from the app's own package name.
 */
package com.welremex.tessa.demo.settings;

import android.content.Intent;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J53: the drawer's share item offers the app's store link to a sharing app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharesTheStoreLink() {
        BaseActivity main = SignedIn.launch();
        SignedIn.open(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra; the action, type
        // and text checked below are read from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Regarde cette application : https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
