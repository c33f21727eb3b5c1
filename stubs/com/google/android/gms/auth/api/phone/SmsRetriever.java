// Stand-in for Google Play services Auth (com.google.android.gms.auth.api.phone): the SMS Retriever
// API (a plain stand-in: no SMS reaches this host through Play services). Its broadcast carries the
// message under EXTRA_SMS_MESSAGE and a Status under EXTRA_STATUS.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
