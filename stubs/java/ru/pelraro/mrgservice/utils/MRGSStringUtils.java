// Stand-in for the games-service SDK (MRGS): string helpers; not the real SDK.
package ru.pelraro.mrgservice.utils;

public class MRGSStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
