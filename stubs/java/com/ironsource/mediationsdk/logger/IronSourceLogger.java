// Stand-in for ironSource mediation 7.x: the tags and levels of the SDK's log lines; not the real SDK.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    public static final int ERROR = 3;

    public enum IronSourceTag {
        API,
        CALLBACK,
        INTERNAL
    }
}
