// Stand-in for the games-service SDK (MRGS): a support-API reply; not the real SDK.
package ru.pelraro.mrgservice.support.internal.api;

public class Response<T> {

    private final T data;

    public Response(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{data=" + data + "}";
    }
}
