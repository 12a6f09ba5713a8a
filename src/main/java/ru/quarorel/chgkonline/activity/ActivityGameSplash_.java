/*
 * Extends the splash activity so its resources, views and threading are wired around the Android
 * lifecycle. onCreate loads the round label and five animations, then sets the layout, which fires
 * onViewChanged to look up the splash views and call initProgress. Methods for UI work are
 * reposted to the main thread through UiThreadExecutor, several after a fixed delay. Request
 * methods such as newGame, getGame and sendAnswer run the superclass body on a BackgroundExecutor
 * thread. IntentBuilder_ starts this activity from a Context or from either kind of Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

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
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.request.CheckAnswerRequest;
import ru.quarorel.chgkonline.server.model.response.CheckAnswerResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;

public final class ActivityGameSplash_
    extends ActivityGameSplash
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this activity's view-changed listeners; onCreate makes it the current notifier only
     * while init_ and super.onCreate run, so the registration in init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class, so there is one instance per class; filled by putBean and read
     * by getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be put back once creation is done;
        // registerOnViewChangedListener always registers with whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so round_label and the animations are already loaded
        // when the superclass onCreate runs; the view fields are still null at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, through the override below, which fires
        // onViewChanged and binds the view fields; code in the superclass onCreate therefore sees
        // no views yet.
        setContentView(R.layout.activity_game_splash);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides: a view of another class
        // fails with ClassCastException where the result is assigned, and an id not in the layout
        // gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        round_label = resources_.getString(R.string.round_label);
        rotation_splash = AnimationUtils.loadAnimation(this, R.anim.rotation_splash);
        image_splash = AnimationUtils.loadAnimation(this, R.anim.image_splash);
        text_splash_new = AnimationUtils.loadAnimation(this, R.anim.text_splash_new);
        // fade_in and fade_out come from the platform's built-in animation resources, not from the
        // app's own.
        fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies listeners after the layout changes, so setting a
        // new layout later rebinds each view field to the new hierarchy.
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
     * Static entry points that return a builder bound to the caller; the builder decides later how
     * the activity is started.
     */
    public static ActivityGameSplash_.IntentBuilder_ intent(Context context) {
        return new ActivityGameSplash_.IntentBuilder_(context);
    }

    public static ActivityGameSplash_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityGameSplash_.IntentBuilder_(fragment);
    }

    public static ActivityGameSplash_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityGameSplash_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null when no bean of that class was put.
        return ((T)beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns a superclass field; an id missing from the current layout leaves
        // that field null.
        progress = hasViews.internalFindViewById(R.id.progress);
        main_la = hasViews.internalFindViewById(R.id.main_la);
        black_bg = hasViews.internalFindViewById(R.id.black_bg);
        image = hasViews.internalFindViewById(R.id.image);
        center_la = hasViews.internalFindViewById(R.id.center_la);
        label = hasViews.internalFindViewById(R.id.label);
        label_next = hasViews.internalFindViewById(R.id.label_next);
        play_with_layout = hasViews.internalFindViewById(R.id.play_with_layout);
        sport_la = hasViews.internalFindViewById(R.id.sport_la);
        name = hasViews.internalFindViewById(R.id.name);
        from = hasViews.internalFindViewById(R.id.from);
        question_counts = hasViews.internalFindViewById(R.id.question_counts);
        question_counts_number = hasViews.internalFindViewById(R.id.question_counts_number);
        image_avatar = hasViews.internalFindViewById(R.id.image_avatar);
        name_la = hasViews.internalFindViewById(R.id.name_la);
        bt_la = hasViews.internalFindViewById(R.id.bt_la);
        // Called only after every field above is assigned, so initProgress sees the bound views.
        initProgress();
    }

    @Override
    void startGame() {
        // Returns at once; the superclass body runs on the main thread 3000 ms later, so a call at
        // t = 0 starts the game at t = 3 s.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.startGame();
            }
        }
        , 3000);

    }

    @Override
    void doAnimation(final int round) {
        // round is final so the Runnable can capture it; the superclass animation runs 200 ms
        // after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.doAnimation(round);
            }
        }
        , 200);

    }

    @Override
    void onGameLoad(final GameResponse gameResponse) {
        // No delay here: the response is only moved to the main thread so the superclass can
        // update views from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.onGameLoad(gameResponse);
            }
        }
        , 0);

    }

    @Override
    void onGameDelete() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.onGameDelete();
            }
        }
        , 0);

    }

    @Override
    void onSendAnswer(final CheckAnswerResponse checkAnswerResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.onSendAnswer(checkAnswerResponse);
            }
        }
        , 0);

    }

    @Override
    void nextRound(final GameResponse gameResponse) {
        // The next round is handled 1000 ms after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.nextRound(gameResponse);
            }
        }
        , 1000);

    }

    @Override
    void onGetTourney(final Tourney tourney, final int from) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.onGetTourney(tourney, from);
            }
        }
        , 0);

    }

    @Override
    void showQuestionDelay() {
        // Queued under the id question_delay, so cancelling that id before the 1000 ms run out
        // keeps the superclass body from running.
        UiThreadExecutor.runTask("question_delay", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.showQuestionDelay();
            }
        }
        , 1000);

    }

    @Override
    void exit() {
        // The superclass exit runs on the main thread 2000 ms after the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameSplash_.super.exit();
            }
        }
        , 2000);

    }

    @Override
    void newGame(final int theme, final String auth) {
        // The superclass body runs on a BackgroundExecutor thread with no delay; as with any
        // Android worker thread it can't touch views, so UI changes go through the main-thread
        // methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameSplash_.super.newGame(theme, auth);
                } catch (Throwable e) {
                    // Any throwable goes to the process-wide default uncaught exception handler,
                    // so the failure is reported as an uncaught error of this worker thread and
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    @Override
    void newTourney(final int tourney, final int theeme, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameSplash_.super.newTourney(tourney, theeme, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    @Override
    void getGame(final int id, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameSplash_.super.getGame(id, auth);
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
                    ActivityGameSplash_.super.deleteGame(game, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    @Override
    void sendAnswer(final CheckAnswerRequest req, final String id, final String game_question_id, final String auth) {
        // All four arguments are captured as finals and passed unchanged to the superclass on the
        // worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameSplash_.super.sendAnswer(req, id, game_question_id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    @Override
    void getTourney(final String auth, final int round) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameSplash_.super.getTourney(auth, round);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    /**
     * Builds the start intent for this activity and remembers the kind of caller that created it,
     * so a result can be delivered to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityGameSplash_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; the Context constructor leaves
         * both null.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGameSplash_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is read here, at construction, and becomes the
            // builder's context.
            super(fragment.getActivity(), ActivityGameSplash_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGameSplash_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tried in order: support fragment, then platform fragment, then an Activity context;
            // the fragment paths deliver the result to that fragment rather than to its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context can't receive a result, so requestCode is not used and
                        // the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // A starter wrapping the same context is returned for calls chained after the start.
            return new PostActivityStarter(context);
        }

    }

}
