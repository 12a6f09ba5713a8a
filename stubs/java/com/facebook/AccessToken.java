// Stand-in for the Facebook Android SDK (facebook-core): not the real SDK. The current token lives in memory for the
// life of the process; LoginManager sets it on a successful login and clears it on logOut.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    /**
     * Takes only the token and user id; the SDK's public constructor also needs the application
     * id, permissions and expiry dates.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** Stand-in tokens do not expire. */
    public boolean isExpired() {
        return false;
    }
}
