// Stand-in for the games-service SDK (MRGS): the GDPR part, as far as the vendored MRGSGDPRModule
// uses it (its factory of the single instance); not the real SDK.
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

public abstract class MRGSGDPR {

    public static class MRGSGDPRFactory {

        private static MRGSGDPR instance;

        public static synchronized MRGSGDPR getMRGSGDPR() {
            if (instance == null) {
                instance = new MRGSGDPRImpl();
            }
            return instance;
        }
    }
}
