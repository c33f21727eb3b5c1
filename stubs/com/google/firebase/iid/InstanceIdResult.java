// Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid, firebase-iid): the answer of
// FirebaseInstanceId.getInstanceId(), holding this installation's push token.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
