// Stand-in for Google Play services Auth (com.google.android.gms.auth.api.phone): starts listening
// for the app's SMS (a plain stand-in: the start always succeeds; nothing is retrieved).
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
