// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
