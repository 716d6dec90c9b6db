/* Stand-in for the Facebook SDK's error, carried by the listeners' error callbacks. */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
