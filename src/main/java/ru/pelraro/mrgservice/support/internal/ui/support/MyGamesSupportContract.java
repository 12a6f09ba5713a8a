/*
 * Pairs the support activity with its presenter. The presenter picks the support version and
 * reports it through onSupportVersionChanged, or calls onError followed by finish.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.BasePresenter;
import ru.pelraro.mrgservice.support.internal.ui.BaseView;

interface MyGamesSupportContract {
    interface View extends BaseView<Presenter> {
        void onSupportVersionChanged(SupportVersion version);
        void onError(String errorMessage);
        void finish();
    }

    interface Presenter extends BasePresenter {
        void checkSupportVersion();
    }
}
