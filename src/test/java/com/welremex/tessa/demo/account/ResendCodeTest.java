/*
 * Checks that tapping resend on the SMS code screen prints a new SMS for the +33 number with the
 * server's current code, and leaves the button disabled.
 */
package com.welremex.tessa.demo.account;

import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.ConfirmSmsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6: on the SMS code screen, "resend" has the server send a new code to the number shown. */
@RunWith(RobolectricTestRunner.class)
public class ResendCodeTest {

    @Test
    public void resendSendsANewSms() {
        // The number is typed without its prefix; the SMS and the server's code are both keyed by
        // the +33 form.
        ConfirmSmsActivity confirm = Phone.signUp("698765432", "paul.martin@example.fr");
        ByteArrayOutputStream gateway = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Sent SMS are read from standard output. The autoflushing stream makes each printed line
        // visible to the wait below at once.
        System.setOut(new PrintStream(gateway, true));
        try {
            confirm.findViewById(R.id.resend_code).performClick();
            Host.waitUntil("a new SMS", () -> gateway.toString().contains("[SMS to +33698765432]"));
        } finally {
            // Restored in finally, so a wait that times out does not leave later output going into
            // the buffer.
            System.setOut(out);
        }
        // The printed text must contain "est " followed by the code the server holds for the
        // number after the resend.
        assertTrue(gateway.toString().contains("est " + Host.SERVER.getSmsCode("+33698765432")));
        assertFalse(confirm.findViewById(R.id.resend_code).isEnabled());
    }
}
