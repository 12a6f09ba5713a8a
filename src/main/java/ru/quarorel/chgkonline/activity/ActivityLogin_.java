/*
 * Wires the parent login activity's view fields, click and text listeners, and threading through
 * the AndroidAnnotations runtime. onCreate installs this instance's OnViewChangedNotifier while
 * init_ and the parent's onCreate run, so this activity registers as a listener; setContentView
 * then fires the notifier, and onViewChanged binds fields, attaches listeners and calls
 * inintSettings. Request methods are overridden to run the parent body on BackgroundExecutor, and
 * response handlers are overridden to run the parent body on the main thread through
 * UiThreadExecutor. Static intent helpers return an IntentBuilder_ that starts this activity from
 * a Context, a platform Fragment or a support Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.request.LoginRequest;
import ru.quarorel.chgkonline.server.model.request.RegisterRequest;
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;

public final class ActivityLogin_
    extends ActivityLogin
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it collects the listeners registered while it is the current
     * notifier and is fired after every setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class: putBean with a class already present replaces
     * the earlier bean, and getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier first makes registerOnViewChangedListener in init_,
        // and any listener registered during the parent's onCreate, attach to
        // onViewChangedNotifier_ rather than to whatever notifier was current; the previous
        // notifier is restored right after so later objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored, which is fine because the
        // setContentView overrides fire onViewChangedNotifier_ directly; until this line every
        // view field is still null.
        setContentView(R.layout.activity_login);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * savedInstanceState is ignored; the only effect is registering this activity with the
     * notifier that onCreate has just installed.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant re-notifies after the base call, so replacing the content
        // rebinds every field and re-attaches every listener against the new views.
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
     * Entry point for callers: chain extras on the returned builder, then start it.
     */
    public static ActivityLogin_.IntentBuilder_ intent(Context context) {
        return new ActivityLogin_.IntentBuilder_(context);
    }

    public static ActivityLogin_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityLogin_.IntentBuilder_(fragment);
    }

    public static ActivityLogin_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityLogin_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T >T getBean(Class<T> beanClass) {
        // Unchecked cast: a bean stored under the wrong class only fails later, with
        // ClassCastException at the caller's use site.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        register_la = hasViews.internalFindViewById(R.id.register_la);
        enter_la = hasViews.internalFindViewById(R.id.enter_la);
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        name_register = ((EditText) hasViews.internalFindViewById(R.id.name_register));
        email_register = ((EditText) hasViews.internalFindViewById(R.id.email_register));
        password_register = ((EditText) hasViews.internalFindViewById(R.id.password_register));
        labels = hasViews.internalFindViewById(R.id.labels);
        enter_first_la = hasViews.internalFindViewById(R.id.enter_first_la);
        view = hasViews.internalFindViewById(R.id.view);
        frame = ((FrameLayout) hasViews.internalFindViewById(R.id.frame));
        View view_play = hasViews.internalFindViewById(R.id.play);
        View view_register = hasViews.internalFindViewById(R.id.register);
        View enter_login = hasViews.internalFindViewById(R.id.enter_login);
        View logo_v = hasViews.internalFindViewById(R.id.logo);
        View vk = hasViews.internalFindViewById(R.id.vk);
        View vk_first = hasViews.internalFindViewById(R.id.vk_first);
        View vk_in_register = hasViews.internalFindViewById(R.id.vk_in_register);
        View fb = hasViews.internalFindViewById(R.id.fb);
        View fb_first = hasViews.internalFindViewById(R.id.fb_first);
        View fb_in_register = hasViews.internalFindViewById(R.id.fb_in_register);
        View remember = hasViews.internalFindViewById(R.id.remember);
        View register_bt_first = hasViews.internalFindViewById(R.id.register_bt_first);
        View enter_first = hasViews.internalFindViewById(R.id.enter_first);
        View enter_bt = hasViews.internalFindViewById(R.id.enter_bt);
        View view_register2 = hasViews.internalFindViewById(R.id.register_bt_la);
        // Every listener below is guarded the same way, so a layout that lacks a view just skips
        // that handler instead of throwing.
        if (view_play!= null) {
            view_play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.play();
                }

            });
        }
        if (view_register!= null) {
            view_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onRegisterClick();
                }

            });
        }
        if (enter_login!= null) {
            enter_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onLoginClick();
                }

            });
        }
        if (logo_v!= null) {
            logo_v.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.logo();
                }

            });
        }
        // The three VK buttons (vk, vk_first, vk_in_register) all route to onVk, and the three FB
        // buttons further down all route to onFb.
        if (vk!= null) {
            vk.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onVk();
                }

            });
        }
        if (vk_first!= null) {
            vk_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onVk();
                }

            });
        }
        if (vk_in_register!= null) {
            vk_in_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onVk();
                }

            });
        }
        if (fb!= null) {
            fb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onFb();
                }

            });
        }
        if (fb_first!= null) {
            fb_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onFb();
                }

            });
        }
        if (fb_in_register!= null) {
            fb_in_register.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onFb();
                }

            });
        }
        if (remember!= null) {
            remember.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onRememberClick();
                }

            });
        }
        if (register_bt_first!= null) {
            register_bt_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onRegisterShow();
                }

            });
        }
        if (enter_first!= null) {
            enter_first.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onEnterShow();
                }

            });
        }
        // Both enter_bt and register_bt_la call onEnterBtn, so that handler serves both buttons.
        if (enter_bt!= null) {
            enter_bt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onEnterBtn();
                }

            });
        }
        if (view_register2!= null) {
            view_register2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityLogin_.this.onEnterBtn();
                }

            });
        }
        // The same ids are looked up again as TextView for the watchers; edits to the three
        // registration fields call registerTextChange, and edits to the two login fields call
        // loginTextChange.
        TextView email_register_v = ((TextView) hasViews.internalFindViewById(R.id.email_register));
        if (email_register_v!= null) {
            email_register_v.addTextChangedListener(new TextWatcher() {


                // Only afterTextChanged does anything; it fires once per edit, after the text has
                // been updated.
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityLogin_.this.registerTextChange();
                }

            });
        }
        TextView password_register_v = ((TextView) hasViews.internalFindViewById(R.id.password_register));
        if (password_register_v!= null) {
            password_register_v.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityLogin_.this.registerTextChange();
                }

            });
        }
        TextView name_register_v = ((TextView) hasViews.internalFindViewById(R.id.name_register));
        if (name_register_v!= null) {
            name_register_v.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityLogin_.this.registerTextChange();
                }

            });
        }
        TextView email_v = ((TextView) hasViews.internalFindViewById(R.id.email));
        if (email_v!= null) {
            email_v.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityLogin_.this.loginTextChange();
                }

            });
        }
        TextView password_v = ((TextView) hasViews.internalFindViewById(R.id.password));
        if (password_v!= null) {
            password_v.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    ActivityLogin_.this.loginTextChange();
                }

            });
        }
        // Called last, after every field has been assigned (or left null), so any view field it
        // reads is already bound.
        inintSettings();
    }

    @Override
    void onGecAccountInfoResp(final AccountResponse res) {
        // Response handlers hand the parent's body to the main thread with no delay, so a caller
        // on a background thread returns at once and the UI is touched only on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onGecAccountInfoResp(res);
            }
        }, 0);
    }

    @Override
    void onDeleteGame() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onDeleteGame();
            }
        }, 0);
    }

    @Override
    void exit() {
        // Unlike the other UI-thread handlers, exit runs the parent's body 2000 ms (2 s) after the
        // call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.exit();
            }
        }, 2000L);
    }

    @Override
    void onUnploadPhoto(final UploadAvatarResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onUnploadPhoto(response);
            }
        }, 0);
    }

    @Override
    void onLoginResponse(final LoginResponse login, final String mail) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onLoginResponse(login, mail);
            }
        }, 0);
    }

    @Override
    void onRegisterResponse(final RegisterResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onRegisterResponse(response);
            }
        }, 0);
    }

    @Override
    void onLoginAnonymousResponse(final RegisterResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityLogin_.super.onLoginAnonymousResponse(response);
            }
        }, 0);
    }

    @Override
    void getAccount(final String id, final String auth) {
        // Runs the parent's body on the BackgroundExecutor pool and returns immediately; any
        // Throwable is passed to the default uncaught-exception handler, so a failure is reported
        // like an uncaught crash rather than silently lost. The other request methods below follow
        // the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.getAccount(id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteGame(final String game, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.deleteGame(game, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loginSocial(final SocialLoginRequest req) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.loginSocial(req);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loginAnonymous() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.loginAnonymous();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void registerRequest(final RegisterRequest request) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.registerRequest(request);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loginRequest(final LoginRequest login) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.loginRequest(login);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uplodaPhoto(final String file, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ActivityLogin_.super.uplodaPhoto(file, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this activity and, when started for a result, picks the starter in
     * this order: support fragment, platform fragment, Activity context, otherwise plain
     * startActivity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityLogin_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these two fields; neither is set when the
         * builder is made from a Context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ActivityLogin_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must already
            // be attached or that context is null.
            super(fragment.getActivity(), ActivityLogin_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityLogin_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                // This path does not forward lastOptions, unlike the two branches below it.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context, for example the application Context, there
                        // is no caller to receive a result, so requestCode is dropped and the
                        // activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
