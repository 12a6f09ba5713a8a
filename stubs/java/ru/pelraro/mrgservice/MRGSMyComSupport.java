// Stand-in for the games-service SDK (MRGS): the support module. It opens the vendored
// MyGamesSupportActivity, which shows a local page (the stand-in reaches no support service); not
// the real SDK.
package ru.pelraro.mrgservice;

import android.content.Context;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MRGSMyComSupport {

    public enum WidgetTheme {
        LIGHT,
        DARK
    }

    private static final MRGSMyComSupport INSTANCE = new MRGSMyComSupport();

    /** The module is always available in the stand-in. */
    public static MRGSMyComSupport getMyComSupport() {
        return INSTANCE;
    }

    /** V1: the support page that needs no signed-in MRGS user. */
    public SupportVersion getSupportVersion() {
        return SupportVersion.V1;
    }

    /** The support project of the app: none is configured in the stand-in. */
    public String getProjectId() {
        return "";
    }

    public void showSupport(Context context) {
        MyGamesSupportActivity.show(context, new MyComSupportParams(null, false));
    }
}
