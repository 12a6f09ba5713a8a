// Stand-in for ironSource mediation 7.x: an error reported to a listener; not the real SDK.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    /**
     * There is no getErrorCode here, unlike the real class, so the code reaches callers only
     * through toString.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
