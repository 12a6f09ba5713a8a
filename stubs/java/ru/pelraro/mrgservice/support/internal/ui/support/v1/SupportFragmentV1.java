// Stand-in for the games-service SDK (MRGS): the V1 support screen. The real one loads the support
// site; the stand-in shows a local page; not the real SDK.
package ru.pelraro.mrgservice.support.internal.ui.support.v1;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.pelraro.mrgservice.support.internal.ui.BaseFragment;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class SupportFragmentV1 extends BaseFragment {

    public static SupportFragmentV1 newInstance(MyComSupportParams params) {
        return new SupportFragmentV1();
    }

    /** The local support page, with a line of text. */
    public static String page(String text) {
        return "<html><body><h2>Support</h2><p>" + Html.escapeHtml(text) + "</p></body></html>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(inflater.getContext());
        web.loadDataWithBaseURL(null, page("The support service cannot be reached from this build."),
                "text/html", "UTF-8", null);
        return web;
    }
}
