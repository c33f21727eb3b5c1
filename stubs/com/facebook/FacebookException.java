// Stand-in for the Facebook SDK's FacebookException (com.facebook): an unchecked error of the SDK.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
