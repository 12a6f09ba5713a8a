/*
 * Binds the splash screen to its views and moves its steps onto the right threads. onCreate loads
 * the animations and requests fullscreen, then setContentView notifies onViewChanged, which finds
 * each view and calls initProgress. Request methods are re-run on BackgroundExecutor, while reply
 * and animation methods are posted to the UI thread through UiThreadExecutor, some of them after a
 * delay. Most carry the "SPLASH" tag that Splash cancels by ID. IntentBuilder_ starts this screen
 * from a context or from either kind of fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.AdvResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;

public final class Splash_ extends Splash
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and, on each setContentView, tells them the
     * views changed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Instances kept per class for getBean and putBean; getBean returns null for a class that was
     * never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Each entry point returns a builder bound to the given context or fragment.
     */
    public static Splash_.IntentBuilder_ intent(Context context) {
        return new Splash_.IntentBuilder_(context);
    }

    public static Splash_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new Splash_.IntentBuilder_(fragment);
    }

    public static Splash_.IntentBuilder_ intent(Fragment fragment) {
        return new Splash_.IntentBuilder_(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ registers the listener, and the
        // previous notifier is restored after super.onCreate, so the registration lands here and
        // nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; it triggers onViewChanged, which binds the views
        // and starts initProgress.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException at its assignment
        // in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Animations are loaded before any view is bound, since initProgress and the animation
        // chains use them.
        rotation_splash = AnimationUtils.loadAnimation(this, R.anim.rotation_splash);
        image_splash = AnimationUtils.loadAnimation(this, R.anim.image_splash);
        text_splash_new = AnimationUtils.loadAnimation(this, R.anim.text_splash_new);
        zoom_in_splash = AnimationUtils.loadAnimation(this, R.anim.zoom_in_splash);
        fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Fullscreen is requested before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting the content again re-binds the views and runs
        // initProgress again.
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

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout set in onCreate; an id missing from that layout leaves
        // its field null.
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        black_bg = ((ImageView) hasViews.internalFindViewById(R.id.black_bg));
        image_mail_ru = ((ImageView) hasViews.internalFindViewById(R.id.image_mail_ru));
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        center_la = ((RelativeLayout) hasViews.internalFindViewById(R.id.center_la));
        label = ((TextView) hasViews.internalFindViewById(R.id.label));
        divider = ((View) hasViews.internalFindViewById(R.id.divider));
        root = ((View) hasViews.internalFindViewById(R.id.root));
        label_online = ((TextView) hasViews.internalFindViewById(R.id.label_online));
        videoView = ((VideoView) hasViews.internalFindViewById(R.id.videoView));
        // initProgress runs only after every field above is bound, because it touches the views at
        // once.
        initProgress();
    }

    @Override
    void doLogin() {
        // Starts the login chain one second after the intro ends, under the SPLASH tag so
        // onNewIntent can cancel it.
        UiThreadExecutor.runTask("SPLASH", new Runnable() {
            @Override
            public void run() {
                Splash_.super.doLogin();
            }
        }, 1000L);
    }

    @Override
    void onLoginAnonymousResponse(final RegisterResponse login) {
        // The reply is posted back to the UI thread with no delay; the tag lets cancelAll(ID) drop
        // a reply that is still queued.
        UiThreadExecutor.runTask("SPLASH", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onLoginAnonymousResponse(login);
            }
        }, 0L);
    }

    @Override
    void onUnploadPhoto(final UploadAvatarResponse res) {
        UiThreadExecutor.runTask("SPLASH", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onUnploadPhoto(res);
            }
        }, 0L);
    }

    @Override
    void onGetAdv(final AdvResponse ap) {
        // Queued under the empty tag, so Splash's cancelAll(ID) leaves this reply in place.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onGetAdv(ap);
            }
        }, 0L);
    }

    @Override
    void doAnimationLine() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.doAnimationLine();
            }
        }, 0L);
    }

    @Override
    void onAnimationEnd() {
        // Runs half a second after it is called.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onAnimationEnd();
            }
        }, 500L);
    }

    @Override
    void onGecAccountInfoResp(final AccountResponse res) {
        UiThreadExecutor.runTask("SPLASH", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onGecAccountInfoResp(res);
            }
        }, 0L);
    }

    @Override
    void onDeleteGame() {
        UiThreadExecutor.runTask("SPLASH", new Runnable() {
            @Override
            public void run() {
                Splash_.super.onDeleteGame();
            }
        }, 0L);
    }

    @Override
    void doAnimation() {
        // The intro chain starts one second after it is called.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.doAnimation();
            }
        }, 1000L);
    }

    @Override
    void exit() {
        // Finishing waits two seconds, so the next screen started just before is already opening
        // when this one closes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Splash_.super.exit();
            }
        }, 2000L);
    }

    @Override
    void loginAnonymous() {
        // Runs the blocking login off the UI thread; any throwable goes to the thread's default
        // uncaught-exception handler rather than staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SPLASH", 0L, "") {
            @Override
            public void execute() {
                try {
                    Splash_.super.loginAnonymous();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void uplodaPhoto(final String path, final String authKey) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SPLASH", 0L, "") {
            @Override
            public void execute() {
                try {
                    Splash_.super.uplodaPhoto(path, authKey);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void getAdv() {
        // Queued under the empty tag, so an ad request in flight is not cancelled by Splash's
        // cancelAll(ID).
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Splash_.super.getAdv();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void getAccount(final String player_id, final String authKey) {
        // Tagged SPLASH, so a pending account request is cancelled when Splash resets the
        // credentials.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SPLASH", 0L, "") {
            @Override
            public void execute() {
                try {
                    Splash_.super.getAccount(player_id, authKey);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void deleteGame(final String uid, final String authKey) {
        // The delete and the follow-up fetch run in the background; a NumberFormatException from
        // parsing uid reaches the uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("SPLASH", 0L, "") {
            @Override
            public void execute() {
                try {
                    Splash_.super.deleteGame(uid, authKey);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Splash_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by whichever constructor was used, and together they decide
         * where startForResult sends the intent.
         */
        private android.app.Fragment fragment_;
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Splash_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), Splash_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Splash_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an activity context,
            // so the result returns to whoever built the intent; a context that is not an activity
            // can only start the screen and gets no result back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter lets the caller chain a transition after the start.
            return new PostActivityStarter(context);
        }

    }

}
