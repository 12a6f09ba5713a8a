// Stand-in for the games-service SDK (MRGS): the V2 support screen (a support widget opened with an
// auth code). The stand-in shows a local page that its presenter fills; not the real SDK.
package ru.pelraro.mrgservice.support.internal.ui.support.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.support.internal.ui.BaseView;

public class SupportFragmentV2 extends BaseFragment implements BaseView<SupportPresenterV2> {

    private SupportPresenterV2 presenter;
    private WebView web;

    public static SupportFragmentV2 newInstance() {
        return new SupportFragmentV2();
    }

    @Override
    public void setPresenter(SupportPresenterV2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        web = new WebView(inflater.getContext());
        return web;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();
    }

    void showPage(String html) {
        if (web != null) {
            web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
