// Stand-in for the games-service SDK (MRGS): holder of the server-data callbacks. The stand-in has
// no MRGS server, so they are never called; not the real SDK.
package ru.pelraro.mrgservice;

public class MRGSServerData {

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }
}
