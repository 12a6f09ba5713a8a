// Stand-in for the games-service SDK (MRGS): the GDPR consent state. It keeps the first-start flag;
// it keeps no consent events to send (there is no MRGS server), so resending sends nothing. Not the
// real SDK.
package ru.pelraro.mrgservice.gdpr;

import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSLog;

public class MRGSGDPRImpl extends MRGSGDPR {

    private boolean firstStart = true;

    public void resendUnsetEvents() {
        MRGSLog.vp("MRGSGDPR resendUnsetEvents(): no unsent consent events");
    }

    public void setFirstStart(boolean firstStart) {
        this.firstStart = firstStart;
    }
}
