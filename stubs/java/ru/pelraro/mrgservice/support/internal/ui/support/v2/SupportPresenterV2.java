// Stand-in for the games-service SDK (MRGS): the presenter of the V2 support screen: it asks the
// repository for the widget's auth code and has the fragment show the local page; not the real SDK.
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import java.util.Locale;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.data.Auth;
import ru.pelraro.mrgservice.support.internal.ui.BasePresenter;
import ru.pelraro.mrgservice.support.internal.ui.support.Repository;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class SupportPresenterV2 implements BasePresenter, Callback<Auth> {

    private final SupportFragmentV2 view;
    private final Repository repository;
    private final MyComSupportParams params;

    private SupportPresenterV2(SupportFragmentV2 view, Repository repository, MyComSupportParams params) {
        this.view = view;
        this.repository = repository;
        this.params = params;
        view.setPresenter(this);
    }

    public static SupportPresenterV2 newInstance(SupportFragmentV2 view, Repository repository, MyComSupportParams params, MRGSDevice device) {
        return new SupportPresenterV2(view, repository, params);
    }

    void start() {
        repository.auth(MRGSMyComSupport.getMyComSupport().getProjectId(), MRGSUsers.instance().getCurrentUserId(),
                params.getCode(), MRGSMyComSupport.WidgetTheme.LIGHT, Locale.getDefault().getLanguage(), this);
    }

    @Override
    public void onResponse(Response<Auth> response) {
        view.showPage(SupportFragmentV1.page("The support service cannot be reached from this build. Your support code: "
                + response.getData().code));
    }

    @Override
    public void onFailure(Throwable throwable) {
        view.showPage(SupportFragmentV1.page("Error: " + throwable.getMessage()));
    }
}
