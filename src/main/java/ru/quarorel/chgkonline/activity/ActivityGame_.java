/*
 * Extends the main game activity so that its resources, views, click handlers and threading are
 * wired around the Android lifecycle. onCreate loads two label strings and the game_global
 * animation, then sets the layout, which fires onViewChanged. That callback binds twelve image,
 * points and image_play views plus the round, player and button views, attaches the gyroscope logo
 * and exit click handlers, and calls initViews. Animation and result methods are reposted to the
 * main thread through UiThreadExecutor, some with fixed delays. deleteGame and deleteGameError run
 * the superclass body on a BackgroundExecutor thread.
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

public final class ActivityGame_
    extends ActivityGame
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Current notifier only during init_ and super.onCreate, so this activity's listener
     * registration in init_ is made against it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class, stored by putBean and returned by getBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Strings and the animation are loaded before super.onCreate so the superclass can use
        // them; no view is bound yet.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which triggers onViewChanged; views are
        // bound only from this point on.
        setContentView(R.layout.activity_game);
    }

    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked: a wrong target type fails with ClassCastException where the result is
        // assigned, and an unknown id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        round_label = resources_.getString(R.string.round_label);
        point_label = resources_.getString(R.string.point_label);
        // game_global is the only animation loaded here; animateGlobal runs later on the main
        // thread.
        game_global = AnimationUtils.loadAnimation(this, R.anim.game_global);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified after each layout change, so a new layout rebinds all view
        // fields.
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
     * Static entry points; each returns a builder tied to the caller it was given.
     */
    public static ActivityGame_.IntentBuilder_ intent(Context context) {
        return new ActivityGame_.IntentBuilder_(context);
    }

    public static ActivityGame_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityGame_.IntentBuilder_(fragment);
    }

    public static ActivityGame_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityGame_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Null when no bean of that class was stored.
        return ((T)beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        // Storing again for the same class overwrites the previous bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields image1 to image12, points1 to points12 and image_play1 to image_play12 are bound
        // one by one in the same pattern; any id absent from the layout leaves its field null.
        gyroscope = hasViews.internalFindViewById(R.id.gyroscope);
        image1 = hasViews.internalFindViewById(R.id.image1);
        image2 = hasViews.internalFindViewById(R.id.image2);
        image3 = hasViews.internalFindViewById(R.id.image3);
        image4 = hasViews.internalFindViewById(R.id.image4);
        image5 = hasViews.internalFindViewById(R.id.image5);
        image6 = hasViews.internalFindViewById(R.id.image6);
        image7 = hasViews.internalFindViewById(R.id.image7);
        image8 = hasViews.internalFindViewById(R.id.image8);
        image9 = hasViews.internalFindViewById(R.id.image9);
        image10 = hasViews.internalFindViewById(R.id.image10);
        image11 = hasViews.internalFindViewById(R.id.image11);
        image12 = hasViews.internalFindViewById(R.id.image12);
        points1 = hasViews.internalFindViewById(R.id.points1);
        points2 = hasViews.internalFindViewById(R.id.points2);
        points3 = hasViews.internalFindViewById(R.id.points3);
        points4 = hasViews.internalFindViewById(R.id.points4);
        points5 = hasViews.internalFindViewById(R.id.points5);
        points6 = hasViews.internalFindViewById(R.id.points6);
        points7 = hasViews.internalFindViewById(R.id.points7);
        points8 = hasViews.internalFindViewById(R.id.points8);
        points9 = hasViews.internalFindViewById(R.id.points9);
        points10 = hasViews.internalFindViewById(R.id.points10);
        points11 = hasViews.internalFindViewById(R.id.points11);
        points12 = hasViews.internalFindViewById(R.id.points12);
        image_play1 = hasViews.internalFindViewById(R.id.image_play1);
        image_play2 = hasViews.internalFindViewById(R.id.image_play2);
        image_play3 = hasViews.internalFindViewById(R.id.image_play3);
        image_play4 = hasViews.internalFindViewById(R.id.image_play4);
        image_play5 = hasViews.internalFindViewById(R.id.image_play5);
        image_play6 = hasViews.internalFindViewById(R.id.image_play6);
        image_play7 = hasViews.internalFindViewById(R.id.image_play7);
        image_play8 = hasViews.internalFindViewById(R.id.image_play8);
        image_play9 = hasViews.internalFindViewById(R.id.image_play9);
        image_play10 = hasViews.internalFindViewById(R.id.image_play10);
        image_play11 = hasViews.internalFindViewById(R.id.image_play11);
        image_play12 = hasViews.internalFindViewById(R.id.image_play12);
        round = hasViews.internalFindViewById(R.id.round);
        point = hasViews.internalFindViewById(R.id.point);
        circle_la = hasViews.internalFindViewById(R.id.circle_la);
        name = hasViews.internalFindViewById(R.id.name);
        from = hasViews.internalFindViewById(R.id.from);
        question_counts = hasViews.internalFindViewById(R.id.question_counts);
        question_counts_number = hasViews.internalFindViewById(R.id.question_counts_number);
        image_avatar = hasViews.internalFindViewById(R.id.image_avatar);
        name_la = hasViews.internalFindViewById(R.id.name_la);
        bt_la = hasViews.internalFindViewById(R.id.bt_la);
        play_with_layout = hasViews.internalFindViewById(R.id.play_with_layout);
        // These two views are kept only as locals: they need click handlers but no superclass
        // field.
        View view_image_gyroscope_logo = hasViews.internalFindViewById(R.id.image_gyroscope_logo);
        View view_exit = hasViews.internalFindViewById(R.id.exit);
        // The null check lets the layout leave out the gyroscope logo; no handler is attached
        // then.
        if (view_image_gyroscope_logo!= null) {
            view_image_gyroscope_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityGame_.this.image_gyroscope_logo();
                }

            }
            );
        }
        // Same guard for the exit view; a click calls onExitClick on this activity.
        if (view_exit!= null) {
            view_exit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityGame_.this.onExitClick();
                }

            }
            );
        }
        // initViews runs last, after every field and handler above is set.
        initViews();
    }

    @Override
    void reloadGame() {
        // No delay: only moves the reload to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.reloadGame();
            }
        }
        , 0);

    }

    @Override
    void animateGlobal() {
        // The superclass animateGlobal runs on the main thread 1000 ms after the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.animateGlobal();
            }
        }
        , 1000);

    }

    @Override
    void animateGyroscopeDelay(final int to) {
        // The one-argument overload waits 2200 ms, 1000 ms longer than the two-argument one below,
        // so a call of each at t = 0 runs the two-argument version at 1.2 s and this one at 2.2 s.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.animateGyroscopeDelay(to);
            }
        }
        , 2200);

    }

    @Override
    void animateGyroscopeDelay(final int from, final int to) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.animateGyroscopeDelay(from, to);
            }
        }
        , 1200);

    }

    @Override
    void exit() {
        // The superclass exit runs 2000 ms after the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.exit();
            }
        }
        , 2000);

    }

    @Override
    void nextRoundDelay() {
        // Queued under the id EXIT, so cancelling that id within the 1000 ms stops the next round
        // from being handled.
        UiThreadExecutor.runTask("EXIT", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.nextRoundDelay();
            }
        }
        , 1000);

    }

    @Override
    void onDeleteGame() {
        // Both delete callbacks are moved to the main thread without delay so the superclass can
        // change views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.onDeleteGame();
            }
        }
        , 0);

    }

    @Override
    void onDeleteGameError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGame_.super.onDeleteGameError();
            }
        }
        , 0);

    }

    @Override
    void deleteGame(final String game, final String auth) {
        // Runs the superclass deleteGame on a worker thread with no delay; it must not touch views
        // there, which is what onDeleteGame and onDeleteGameError are for.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGame_.super.deleteGame(game, auth);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught exception handler, so it is
                    // reported like an uncaught error of this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    @Override
    void deleteGameError(final String game, final String auth) {
        // Same worker-thread path as deleteGame, with both arguments captured as finals.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGame_.super.deleteGameError(game, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        }
        );

    }

    /**
     * Builds the start intent for this activity and keeps the fragment, if any, that the result
     * should go to.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityGame_.IntentBuilder_>
    {

        /**
         * The matching constructor sets at most one of these; the Context constructor leaves both
         * null.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGame_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is taken as the context when the builder is made.
            super(fragment.getActivity(), ActivityGame_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGame_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context; each of these can receive the result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Neither a fragment nor an Activity: the activity is started without a
                        // request code, so no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
