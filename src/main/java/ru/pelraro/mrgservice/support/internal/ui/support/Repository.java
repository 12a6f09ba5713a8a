/*
 * Data access for the support screens. auth requests an auth code for a project, user, widget
 * theme and locale, and returns a Disposable for the request. checkSupportVersion answers through
 * its callback with a Boolean that the presenter reads as true for V2.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Disposable;
import ru.pelraro.mrgservice.support.internal.data.Auth;

public interface Repository {

    Disposable auth(final String projectId, final String userId, final String code, final MRGSMyComSupport.WidgetTheme widgetTheme, final String locale, Callback<Auth> callback);

    void checkSupportVersion(String projectId, String userId, Callback<Boolean> callback);
}
