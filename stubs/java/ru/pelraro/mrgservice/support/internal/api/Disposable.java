// Stand-in for the games-service SDK (MRGS): cancels a running support-API call; not the real SDK.
package ru.pelraro.mrgservice.support.internal.api;

public interface Disposable {

    void dispose();
}
