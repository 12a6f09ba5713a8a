// Stand-in for the games-service SDK (MRGS): the support screen's data source. There is no support
// service: it answers at once, with the support code the screen was opened with as the widget code,
// and with "not V2" to the version check; not the real SDK.
package ru.pelraro.mrgservice.support.internal.ui.support.data;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MyGamesSupportRepository implements Repository {

    public MyGamesSupportRepository(MRGSDevice device, MyComSupportParams params) {
    }

    @Override
    public Disposable auth(String projectId, String userId, String code, MRGSMyComSupport.WidgetTheme widgetTheme, String locale, Callback<Auth> callback) {
        callback.onResponse(new Response<>(new Auth(code == null ? "" : code, 0)));
        return new Disposable() {
            @Override
            public void dispose() {
            }
        };
    }

    @Override
    public void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback) {
        callback.onResponse(new Response<>(false));
    }
}
