// Stand-in for ironSource mediation 7.x: receives the SDK's log lines; not the real SDK.
package com.ironsource.mediationsdk.logger;

public interface LogListener {

    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
