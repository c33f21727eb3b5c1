// Stand-in for the Facebook SDK's GraphResponse (com.facebook): the answer of a Graph request; its
// object goes to the callback beside it, a failure is told by getError().
package com.facebook;

public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
