// Stand-in for the games-service SDK (MRGS): the current app user the SDK's parts are bound to;
// not the real SDK.
package ru.pelraro.mrgservice;

public class MRGSUsers {

    private static final MRGSUsers INSTANCE = new MRGSUsers();

    private String currentUserId;

    public static MRGSUsers instance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        currentUserId = userId;
    }

    public void logoutCurrentUser() {
        currentUserId = null;
    }

    /** Null when no user is set. */
    public String getCurrentUserId() {
        return currentUserId;
    }
}
