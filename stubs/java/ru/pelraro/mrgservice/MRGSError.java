// Stand-in for the games-service SDK (MRGS): an error value (domain, code, message); not the real SDK.
package ru.pelraro.mrgservice;

public class MRGSError {

    private final String domain;
    private final int code;
    private final String message;

    public MRGSError(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MRGSError{" + domain + ", " + code + ", " + message + "}";
    }
}
