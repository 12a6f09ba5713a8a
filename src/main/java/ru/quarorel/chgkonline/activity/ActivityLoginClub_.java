/*
 * Adds view binding, click and focus wiring, a per-activity bean map, thread dispatch and intent
 * builders to the ActivityLoginClub login/registration screen using the AndroidAnnotations
 * runtime. onCreate registers this activity as a view-change listener, and the setContentView call
 * then triggers onViewChanged, which looks up the views, attaches listeners that forward to
 * base-class handlers and finally calls inintSettings. Overridden network and SDK methods hand the
 * base implementation to a background executor, and overridden response and navigation methods
 * post the base implementation to the main thread, some after a fixed delay. IntentBuilder_
 * creates intents that start this subclass rather than the base class.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRegisterRequest;
import ru.quarorel.chgkonline.server.model.request.LoginRequest;
import ru.quarorel.chgkonline.server.model.request.RegisterRequest;
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;

/**
 * Declared final and meant to be started instead of ActivityLoginClub, because the view binding
 * and thread dispatch only happen through these overrides; starting the base class directly leaves
 * its view fields unset.
 */
public final class ActivityLoginClub_
    extends ActivityLoginClub
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; every setContentView overload fires it so that onViewChanged re-binds
     * the views after the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean instances keyed by their class, so it holds at most one bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one while init_ and the base onCreate run, so
        // listener registrations made in that window land in onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate so the activity is registered before any base-class
        // setup that depends on the notifier.
        init_(savedInstanceState);
        // The layout is not set yet here, so every view field is still null while the base
        // onCreate runs.
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, so registrations made later do not end up
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs the overridden setContentView below, which binds the views and attaches listeners
        // through onViewChanged.
        setContentView(R.layout.activity_login_club);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup hook used by onViewChanged; it returns null when the id is not in the current
        // layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity to whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification has to follow super.setContentView, otherwise the view lookups in
        // onViewChanged would run against the old hierarchy.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points that return a builder whose intent targets this subclass; the two Fragment
     * overloads also let startForResult deliver the result to that fragment.
     */
    public static ActivityLoginClub_.IntentBuilder_ intent(Context context) {
        return new ActivityLoginClub_.IntentBuilder_(context);
    }

    public static ActivityLoginClub_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityLoginClub_.IntentBuilder_(fragment);
    }

    public static ActivityLoginClub_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityLoginClub_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T>
    T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for beanClass; the cast is unchecked, and putBean's
        // signature is what keeps key and value types matched.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T>
    void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    /**
     * Binds all view fields, then wires click and focus listeners to base-class handlers. It runs
     * on every setContentView call, so a new layout gets fresh bindings and inintSettings runs
     * again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        register_la = hasViews.internalFindViewById(R.id.register_la);
        enter_la = hasViews.internalFindViewById(R.id.enter_la);
        // These casts fail with ClassCastException if the layout puts a different view type under
        // the id.
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        name_register = ((EditText) hasViews.internalFindViewById(R.id.name_register));
        email_register = ((EditText) hasViews.internalFindViewById(R.id.email_register));
        password_register = ((EditText) hasViews.internalFindViewById(R.id.password_register));
        labels = hasViews.internalFindViewById(R.id.labels);
        enter_first_la = hasViews.internalFindViewById(R.id.enter_first_la);
        exit = hasViews.internalFindViewById(R.id.exit);
        label_enter = hasViews.internalFindViewById(R.id.label_enter);
        register_bt_first = ((Button) hasViews.internalFindViewById(R.id.register_bt_first));
        register = ((Button) hasViews.internalFindViewById(R.id.register));
        frame = ((FrameLayout) hasViews.internalFindViewById(R.id.frame));
        // These views are kept only as locals because they are needed just to attach click
        // listeners below.
        View view_play = hasViews.internalFindViewById(R.id.play);
        View view_enter_login = hasViews.internalFindViewById(R.id.enter_login);
        View view_logo = hasViews.internalFindViewById(R.id.logo);
        View view_vk = hasViews.internalFindViewById(R.id.vk);
        View view_vk_first = hasViews.internalFindViewById(R.id.vk_first);
        View view_vk_in_register = hasViews.internalFindViewById(R.id.vk_in_register);
        View view_fb = hasViews.internalFindViewById(R.id.fb);
        View view_fb_first = hasViews.internalFindViewById(R.id.fb_first);
        View view_fb_in_register = hasViews.internalFindViewById(R.id.fb_in_register);
        View view_ok = hasViews.internalFindViewById(R.id.ok);
        View view_remember = hasViews.internalFindViewById(R.id.remember);
        View view_enter_first = hasViews.internalFindViewById(R.id.enter_first);
        View view_enter_bt = hasViews.internalFindViewById(R.id.enter_bt);
        View view_register_bt_la = hasViews.internalFindViewById(R.id.register_bt_la);
        // Each listener is attached only when its view exists, so a layout without a given id
        // skips that handler without failing.
        if (view_play!= null) {
            view_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    play();
                }

            }
            );
        }
        // The exit view and the play view both call play().
        if (exit!= null) {
            exit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    play();
                }

            }
            );
        }
        if (register!= null) {
            register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRegisterClick();
                }

            }
            );
        }
        if (view_enter_login!= null) {
            view_enter_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLoginClick();
                }

            }
            );
        }
        if (view_logo!= null) {
            view_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    logo();
                }

            }
            );
        }
        // The vk, vk_first and vk_in_register views all go to onVk, and the fb views likewise all
        // go to onFb, so each layout section reuses one handler.
        if (view_vk!= null) {
            view_vk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVk();
                }

            }
            );
        }
        if (view_vk_first!= null) {
            view_vk_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVk();
                }

            }
            );
        }
        if (view_vk_in_register!= null) {
            view_vk_in_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVk();
                }

            }
            );
        }
        if (view_fb!= null) {
            view_fb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFb();
                }

            }
            );
        }
        if (view_fb_first!= null) {
            view_fb_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFb();
                }

            }
            );
        }
        if (view_fb_in_register!= null) {
            view_fb_in_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFb();
                }

            }
            );
        }
        if (view_ok!= null) {
            view_ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOk();
                }

            }
            );
        }
        if (view_remember!= null) {
            view_remember.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRememberClick();
                }

            }
            );
        }
        if (register_bt_first!= null) {
            register_bt_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRegisterShow();
                }

            }
            );
        }
        if (view_enter_first!= null) {
            view_enter_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onEnterShow();
                }

            }
            );
        }
        // Both enter_bt and register_bt_la go to onEnterBtn.
        if (view_enter_bt!= null) {
            view_enter_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onEnterBtn();
                }

            }
            );
        }
        if (view_register_bt_la!= null) {
            view_register_bt_la.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onEnterBtn();
                }

            }
            );
        }
        // onFocusChange ignores hasFocus, so registerTextChange runs both when a registration
        // field gains focus and when it loses it.
        if (email_register!= null) {
            email_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    registerTextChange();
                }

            }
            );
        }
        if (password_register!= null) {
            password_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    registerTextChange();
                }

            }
            );
        }
        if (name_register!= null) {
            name_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    registerTextChange();
                }

            }
            );
        }
        // The login fields do the same with loginTextChange on every focus change.
        if (email!= null) {
            email.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    loginTextChange();
                }

            }
            );
        }
        if (password!= null) {
            password.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    loginTextChange();
                }

            }
            );
        }
        // Called last so the base-class settings code sees every field already bound and every
        // listener already attached.
        inintSettings();
    }

    /**
     * Each override like this posts the base implementation to the main thread's queue with no
     * delay, so callers on background threads can hand over responses and the base code can touch
     * views. Even a caller already on the main thread gets the call deferred rather than run
     * inline.
     */
    @Override
    void onGecAccountInfoResp(final AccountResponse res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onGecAccountInfoResp(res);
            }

        }
        , 0);
    }

    @Override
    void onDeleteGame() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onDeleteGame();
            }

        }
        , 0);
    }

    /**
     * The base exit runs on the main thread about 2000 ms after this call returns; nothing is done
     * immediately.
     */
    @Override
    void exit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.exit();
            }

        }
        , 2000);
    }

    /**
     * The base login is delayed by 1500 ms on the main thread; for example, a call at time t runs
     * the base login at t + 1.5 s.
     */
    @Override
    void login() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.login();
            }

        }
        , 1500);
    }

    @Override
    void onRegisterResponse(final RegisterResponse res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onRegisterResponse(res);
            }

        }
        , 0);
    }

    @Override
    void onUnploadPhoto(final UploadAvatarResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onUnploadPhoto(response);
            }

        }
        , 0);
    }

    /**
     * Two-argument and three-argument onLoginResponse overloads are dispatched separately, each
     * forwarding its own arguments to the matching base overload.
     */
    @Override
    void onLoginResponse(final LoginResponse login, final String mail) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onLoginResponse(login, mail);
            }

        }
        , 0);
    }

    @Override
    public void onLoginResponse(final LoginResponse login, final String mail, final SocialLoginRequest socialLoginRequest) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onLoginResponse(login, mail, socialLoginRequest);
            }

        }
        , 0);
    }

    @Override
    void onRegisterResponse(final AccountResponse res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onRegisterResponse(res);
            }

        }
        , 0);
    }

    @Override
    void onLoginAnonymousResponse(final RegisterResponse res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onLoginAnonymousResponse(res);
            }

        }
        , 0);
    }

    /**
     * The token is passed through unchanged together with the JSON response to the base
     * onGetOkInfo on the main thread.
     */
    @Override
    void onGetOkInfo(final JSONObject response, final String token) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityLoginClub_.super.onGetOkInfo(response, token);
            }

        }
        , 0);
    }

    /**
     * Each override like this queues the base implementation on the AndroidAnnotations background
     * executor with no delay and returns at once, so the caller gets no result or exception back.
     */
    @Override
    void initSDK() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.initSDK();
                } catch (Throwable e) {
                    // Any Throwable from the base method goes to the default uncaught-exception
                    // handler with the worker thread, so it is reported like a crash rather than
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Account lookup runs off the main thread; its outcome is expected to come back through one of
     * the main-thread response overrides above.
     */
    @Override
    void getAccount(final String id, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.getAccount(id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deleteGame(final String game, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.deleteGame(game, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Social login runs in the background right away, while loginSocialDelay below runs the same
     * kind of request 2000 ms later.
     */
    @Override
    void loginSocial(final SocialLoginRequest req) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.loginSocial(req);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginSocialDelay(final SocialLoginRequest req) {
        // The 2000 passed to the task is a delay in milliseconds before the base loginSocialDelay
        // starts on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.loginSocialDelay(req);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginAnonymous() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.loginAnonymous();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void registerRequest(final AccountUpdateRegisterRequest req) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.registerRequest(req);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The registerRequest overloads are told apart by request type; both run in the background the
     * same way.
     */
    @Override
    void registerRequest(final RegisterRequest req) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.registerRequest(req);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both the file argument and the auth argument are captured as final locals so the background
     * task can use them after this method returns.
     */
    @Override
    void uplodaPhoto(final String file, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.uplodaPhoto(file, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loginRequest(final LoginRequest login) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.loginRequest(login);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The base iniSDKSecond runs on a background thread with the given token; it is not called
     * before the task starts.
     */
    @Override
    void iniSDKSecond(final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.iniSDKSecond(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getOkInfo(final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityLoginClub_.super.getOkInfo(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds an intent for ActivityLoginClub_ and remembers at most one fragment, whichever
     * constructor was used, so startForResult can route the result to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityLoginClub_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityLoginClub_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), ActivityLoginClub_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLoginClub_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in a fixed order: androidx fragment first, then platform fragment,
         * then an Activity context, and otherwise a plain start.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // ActivityCompat delivers the result to that Activity's onActivityResult under
                    // requestCode.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so this
                        // branch starts the activity without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so callers can chain actions after the start, such as a transition, on the
            // same context.
            return new PostActivityStarter(context);
        }

    }

}
