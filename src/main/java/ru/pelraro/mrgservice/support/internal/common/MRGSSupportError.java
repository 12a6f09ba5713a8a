/*
 * Creates MRGSError values tagged with the support module's fixed domain; newError returns a plain
 * MRGSError with that domain and the given code and message.
 */
package ru.pelraro.mrgservice.support.internal.common;

import ru.pelraro.mrgservice.MRGSError;

public class MRGSSupportError extends MRGSError {

    private static final String DOMAIN = "games.my.mrgs.support";

    private MRGSSupportError(String domain, int code, String message) {
        super(domain, code, message);
    }

    public static MRGSError newError(int code, String message) {
        return new MRGSError(DOMAIN, code, message);
    }
}
