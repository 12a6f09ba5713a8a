package ru.ok.android.sdk;

import java.util.EnumSet;

/**
 * Enum to represent REST request modes
 */
public enum OkRequestMode {

    /**
     * Get mode is the default mode
     * to append request parameters to the url
     */
    GET,

    /**
     * Post mode appends request parameters
     * to the post method body
     */
    POST,

    /**
     * Signed mode tells that rest method call should be signed with application private key.
     * It's a default mode
     */
    SIGNED,

    /**
     * Unsigned mode tells that no application private key used for signing rest method call.
     * Should be used with REST methods, that allows unsigned calls, i.e.
     * reports and auth.* methods.
     */
    UNSIGNED,

    /**
     * SDK Session mode tells that rest method call should be signed with short-term sdk session
     * key, that bound with user access token. This mode should be used for applications, activated
     * in safe (mobile) mode.
     * <br/><b>Do not set this mode manually, otherwise rest call will fail!</b>
     */
    SDK_SESSION;

    /**
     * Default mode
     */
    public static final EnumSet<OkRequestMode> DEFAULT = EnumSet.of(GET, SIGNED);
}
