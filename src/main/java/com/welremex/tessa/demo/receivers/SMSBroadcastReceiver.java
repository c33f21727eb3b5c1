/*
 * Handles the broadcast sent by the SMS Retriever API. The listener given to initOTPListener
 * receives either the code found in the message or a timeout signal. Until a listener is set,
 * every broadcast is ignored.
 */
package com.welremex.tessa.demo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the activation SMS read by the SMS Retriever and hands its code to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Matches any run of four digits, not a whole word: in "Code 12345" the first match is "1234".
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4}");

    private OTPReceiveListener otpReceiver;

    public void initOTPListener(OTPReceiveListener receiver) {
        this.otpReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, or arriving before a listener is set, are dropped.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || otpReceiver == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }

        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null) {
                // The code is the first group of 4 digits in the message.
                Matcher matcher = CODE_PATTERN.matcher(message);
                // When no four-digit run is present, the whole message is passed on instead.
                otpReceiver.onOTPReceived(matcher.find() ? matcher.group() : message);
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpReceiver.onOTPTimeOut();
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
