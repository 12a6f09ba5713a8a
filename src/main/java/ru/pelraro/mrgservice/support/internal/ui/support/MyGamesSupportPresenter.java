/*
 * Chooses between the V1 and V2 support screens by asking the repository, using the module's
 * project id and the current user id. The presenter passes itself as the callback. The view then
 * hears back through onResponse with a version, or through onFailure with an error followed by
 * finish. It registers itself with the view as soon as it is constructed.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.support.internal.api.Callback;
import ru.pelraro.mrgservice.support.internal.api.Response;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class MyGamesSupportPresenter implements MyGamesSupportContract.Presenter, Callback<Boolean> {

    private static final String TAG = MyGamesSupportPresenter.class.getSimpleName();

    private MyGamesSupportContract.View view;
    private Repository repository;

    private MyGamesSupportPresenter(MyGamesSupportContract.View view, Repository repository) {
        this.view = view;
        this.repository = repository;
        this.view.setPresenter(this);
    }

    public static MyGamesSupportContract.Presenter newInstance(MyGamesSupportContract.View view, Repository repository) {
        return new MyGamesSupportPresenter(view, repository);
    }

    @Override
    public void checkSupportVersion() {
        MRGSLog.function();
        final MRGSMyComSupport support = MRGSMyComSupport.getMyComSupport();
        if (support == null) {
            finishWithLog("MyGamesSupport is null");
            return;
        }

        String projectId = support.getProjectId();
        String userId = MRGSUsers.instance().getCurrentUserId();

        // The check needs a user, so an empty id ends the screen with an error instead of calling
        // the repository; the project id is passed on unchecked.
        if (MRGSStringUtils.isEmpty(userId)) {
            finishWithLog("userId cannot be null or empty");
            return;
        }
        repository.checkSupportVersion(projectId, userId, this);
    }

    @Override
    public void onResponse(Response<Boolean> response) {
        MRGSLog.function();
        MRGSLog.vp(TAG + " onResponse() " + response);

        // Only an explicit true selects V2; false or null data falls back to V1.
        if (response.getData() != null && response.getData()) {
            view.onSupportVersionChanged(SupportVersion.V2);
        } else {
            view.onSupportVersionChanged(SupportVersion.V1);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        MRGSLog.function();
        String message = throwable.getMessage();
        // A throwable with a null or empty message is reported as "Unknown error".
        message = MRGSStringUtils.isEmpty(message) ? "Unknown error" : message;
        finishWithLog(message);
    }

    /**
     * The error reaches the view before finish, so the activity broadcasts the message before it
     * closes.
     */
    private void finishWithLog(String message) {
        MRGSLog.error(TAG + " " + message);
        view.onError(message);
        view.finish();
    }
}
