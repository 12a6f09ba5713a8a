/*
 * Immutable pair of an auth code and its expiry value, as returned through Repository.auth.
 */
package ru.pelraro.mrgservice.support.internal.data;

public class Auth {

    public final String code;
    public final int expires;

    public Auth(String code, int expires) {
        this.code = code;
        this.expires = expires;
    }
}
