/*
 * Pairs a billing response code with its message; only the message has a getter, and the code is
 * visible within the package.
 */
package ru.quarorel.chgkonline.utils;

/**
 * Result of a billing operation: the response code and its message, as carried by IabException.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
