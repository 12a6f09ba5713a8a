/*
 * Fixed version identifiers; the GDPR module reports FRAMEWORK_VERSION and FRAMEWORK_BUILD from
 * here.
 */
package ru.pelraro.mrgservice;

public class MRGSSupportVersion {
    public static final String FRAMEWORK_BUILD = "11313";
    public static final String FRAMEWORK_VERSION = "4.5.2";
    public static final String PROTOCOL_VERSION = "5.0";
}
