// Stand-in for the games-service SDK (MRGS): the answer of a support-API call; not the real SDK.
package ru.pelraro.mrgservice.support.internal.api;

public interface Callback<T> {

    void onResponse(Response<T> response);

    void onFailure(Throwable throwable);
}
