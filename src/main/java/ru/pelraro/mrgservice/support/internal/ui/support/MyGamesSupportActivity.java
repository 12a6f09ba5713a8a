/*
 * Hosts the support screen. onCreate checks that the support module and the launch params exist,
 * sets up the window, creates the repository and presenter, and then shows the V1 or V2 fragment.
 * A non-empty code in the params forces V2; otherwise the module setting decides, and AUTO makes
 * the presenter ask the server and call onSupportVersionChanged back with V1 or V2. Errors go out
 * as a local broadcast with action CALLBACK and the message under ERROR, so the caller is told
 * even though the activity finishes.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.SupportVersion;
import ru.pelraro.mrgservice.support.internal.ui.support.data.MyGamesSupportRepository;
import ru.pelraro.mrgservice.support.internal.ui.support.v1.SupportFragmentV1;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportPresenterV2;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

public class MyGamesSupportActivity extends AppCompatActivity implements MyGamesSupportContract.View {

    public static final String CALLBACK = "MRGSMyComSupportActivityCallback";
    public static final String ERROR = "ERROR_MESSAGE";
    private static final String TAG = MyGamesSupportActivity.class.getSimpleName();
    private static final String PARAMS_KEY = "PARAMS";
    private Repository repository;
    private MyGamesSupportContract.Presenter presenter;
    private MyComSupportParams params;

    /**
     * NEW_TASK lets a context that is not an activity, such as the application, start this screen;
     * the params travel as a Parcelable extra.
     */
    public static void show(@NonNull final Context context, final MyComSupportParams params) {
        final Intent intent = new Intent(context, MyGamesSupportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAMS_KEY, params);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MRGSMyComSupport myComSupport = MRGSMyComSupport.getMyComSupport();
        // Failures here broadcast the error and finish before any layout is set, so nothing is
        // shown.
        if (myComSupport == null) {
            invokeListenerError(new IllegalArgumentException("MRGSSupportModule not initialized."));
            finish();
            return;
        }

        params = getIntent().getParcelableExtra(PARAMS_KEY);
        if (params == null) {
            invokeListenerError(new IllegalArgumentException("Extra params is null."));
            finish();
            return;
        }

        // settingWindow must run before setContentView, because requestWindowFeature throws once
        // content has been added.
        settingWindow(params);
        setContentView(R.layout.mrgs_activity_support);

        repository = new MyGamesSupportRepository(MRGSDevice.instance(), params);
        // The presenter's constructor calls setPresenter on this activity, so presenter is already
        // set when the AUTO branch below uses it.
        MyGamesSupportPresenter.newInstance(this, repository);

        if (MRGSStringUtils.isNotEmpty(params.getCode())) {
            onSupportVersionChanged(SupportVersion.V2);
        } else {
            onSupportVersionChanged(myComSupport.getSupportVersion());
        }
    }

    private void settingWindow(MyComSupportParams params) {
        MRGSLog.vp(TAG + " settingWindow()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // From KitKat on, IMMERSIVE is added so the hidden bars reappear only on a user swipe;
        // older releases get the same flags without it.
        if (params.isFullscreen()) {
            getWindow()
                    .getDecorView().setSystemUiVisibility(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void setPresenter(MyGamesSupportContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSupportVersionChanged(SupportVersion version) {
        switch (version) {
            case AUTO:
                // AUTO shows nothing yet: the presenter's callback calls this method again with V1
                // or V2, or reports an error and finishes the activity.
                presenter.checkSupportVersion();
                break;
            case V1:
                Fragment supportV1 = SupportFragmentV1.newInstance(params);
                showSupportFragment(supportV1);
                break;
            case V2:
                SupportFragmentV2 supportV2 = SupportFragmentV2.newInstance();
                // V2 gets its own presenter, wired to the shared repository and the params, before
                // it is shown; V1 takes the params directly.
                SupportPresenterV2.newInstance(supportV2, repository, params, MRGSDevice.instance());
                showSupportFragment(supportV2);
                break;
            default:
                throw new IllegalArgumentException("Unknown support version: " + version.name());
        }
    }

    private void showSupportFragment(Fragment fragment) {
        // commitNowAllowingStateLoss lets this run after the state is saved, for example from the
        // version-check callback. In that case the change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, null).commitNowAllowingStateLoss();
    }

    @Override
    public void onError(String errorMessage) {
        invokeListenerError(new Exception(errorMessage));
    }

    /**
     * Only the message text is sent to listeners, as a string extra; the exception object is not
     * broadcast.
     */
    private void invokeListenerError(@NonNull Exception exception) {
        MRGSLog.vp(TAG + " " + exception.getMessage());
        final Intent callback = new Intent(CALLBACK);
        callback.putExtra(ERROR, exception.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(callback);
    }
}
