/*
 * Extends ActivityGameQuestion with the view and threading setup that the game screen uses. It
 * binds the inherited view fields from the activity_game_question layout, hooks click listeners
 * for the variants, send, like, dislike, next, exit and change controls, and then calls initViews.
 * Most other overrides only change where and when the base method runs. One group hands the base
 * call to BackgroundExecutor to run off the main thread; the other posts it to the main thread
 * through UiThreadExecutor, some after a fixed delay. Callers of either group return before the
 * base method runs. IntentBuilder_ starts this activity from a Context or a Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import ru.quarorel.chgkonline.server.model.request.CheckAnswerRequest;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.CheckAnswerResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;
import ru.quarorel.chgkonline.server.model.response.TimeResponse;

public final class ActivityGameQuestion_
    extends ActivityGameQuestion
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class; a repeated putBean for one class overwrites
     * the earlier object.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and super.onCreate run, so the
        // listener registration lands on it. The previous notifier is restored before the layout
        // is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
            .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the view fields are still null during the
        // base onCreate. They are assigned only when this call reaches onViewChanged.
        setContentView(R.layout.activity_game_question);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // This activity reads no Intent extras, so init_ only registers the listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after installing the layout. Calling any of them again rebinds all
     * fields, re-adds all listeners and reruns initViews.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static ActivityGameQuestion_.IntentBuilder_ intent(Context context) {
        return new ActivityGameQuestion_.IntentBuilder_(context);
    }

    public static ActivityGameQuestion_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityGameQuestion_.IntentBuilder_(fragment);
    }

    public static ActivityGameQuestion_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityGameQuestion_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, while a view of another type under
        // the same id would fail the cast.
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        buttom_panel = ((View) hasViews.internalFindViewById(R.id.buttom_panel));
        for_4 = ((View) hasViews.internalFindViewById(R.id.for_4));
        after_screen = ((View) hasViews.internalFindViewById(R.id.after_screen));
        my_score_la = ((View) hasViews.internalFindViewById(R.id.my_score_la));
        my_avatar_res = ((ImageView) hasViews.internalFindViewById(R.id.my_avatar_res));
        my_score_res = ((TextView) hasViews.internalFindViewById(R.id.my_score_res));
        opponent_score_la = ((View) hasViews.internalFindViewById(R.id.opponent_score_la));
        opponent_avatar_res = ((ImageView) hasViews.internalFindViewById(R.id.opponent_avatar_res));
        opponent_score_res = ((TextView) hasViews.internalFindViewById(R.id.opponent_score_res));
        label_round = ((TextView) hasViews.internalFindViewById(R.id.label_round));
        like = ((ImageButton) hasViews.internalFindViewById(R.id.like));
        dislike = ((ImageButton) hasViews.internalFindViewById(R.id.dislike));
        shareContainer = ((View) hasViews.internalFindViewById(R.id.shareContainer));
        variants_container = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_container));
        variants_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_answer));
        variants_buttom = ((LinearLayout) hasViews.internalFindViewById(R.id.variants_buttom));
        my_name = ((TextView) hasViews.internalFindViewById(R.id.my_name));
        variants = ((Button) hasViews.internalFindViewById(R.id.variants));
        opponent_name = ((TextView) hasViews.internalFindViewById(R.id.opponent_name));
        round = ((TextView) hasViews.internalFindViewById(R.id.round));
        my_score = ((TextView) hasViews.internalFindViewById(R.id.my_score));
        opponent_score = ((TextView) hasViews.internalFindViewById(R.id.opponent_score));
        text_question = ((TextView) hasViews.internalFindViewById(R.id.text_question));
        image_question = ((ImageView) hasViews.internalFindViewById(R.id.image_question));
        image_answer = ((ImageView) hasViews.internalFindViewById(R.id.image_answer));
        my_avatar = ((ImageView) hasViews.internalFindViewById(R.id.my_avatar));
        opponent_avatar = ((ImageView) hasViews.internalFindViewById(R.id.opponent_avatar));
        answer_la = ((LinearLayout) hasViews.internalFindViewById(R.id.answer_la));
        image_container = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container));
        image_container_answer = ((LinearLayout) hasViews.internalFindViewById(R.id.image_container_answer));
        answer_text = ((TextView) hasViews.internalFindViewById(R.id.answer_text));
        answer_status = ((TextView) hasViews.internalFindViewById(R.id.answer_status));
        label_answer = ((TextView) hasViews.internalFindViewById(R.id.label_answer));
        title_answer = ((TextView) hasViews.internalFindViewById(R.id.title_answer));
        text_answer = ((TextView) hasViews.internalFindViewById(R.id.text_answer));
        point = ((TextView) hasViews.internalFindViewById(R.id.point));
        send = ((ImageButton) hasViews.internalFindViewById(R.id.send));
        point_la = ((View) hasViews.internalFindViewById(R.id.point_la));
        answer_status_la = ((View) hasViews.internalFindViewById(R.id.answer_status_la));
        edit_la = ((View) hasViews.internalFindViewById(R.id.edit_la));
        next_la = ((View) hasViews.internalFindViewById(R.id.next_la));
        main_view = ((View) hasViews.internalFindViewById(R.id.main_view));
        scroll = ((ScrollView) hasViews.internalFindViewById(R.id.scroll));
        exit = ((View) hasViews.internalFindViewById(R.id.exit));
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        change = ((ImageButton) hasViews.internalFindViewById(R.id.change));
        share_la = ((View) hasViews.internalFindViewById(R.id.share_la));
        like_la = ((View) hasViews.internalFindViewById(R.id.like_la));
        {
            // The next button has no field; it is held in this local variable and receives its
            // listener after the others.
            View view = hasViews.internalFindViewById(R.id.next);
            // Each listener is attached only if its view was found, so a layout without a given
            // control simply has no handler for it.
            if (variants!= null) {
                variants.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.variants();
                    }

                }
                );
            }
            if (send!= null) {
                send.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.sendClick();
                    }

                }
                );
            }
            if (like!= null) {
                like.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.onLike();
                    }

                }
                );
            }
            if (dislike!= null) {
                dislike.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.onDislikeLike();
                    }

                }
                );
            }
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.nextClick();
                    }

                }
                );
            }
            if (exit!= null) {
                exit.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.onExitClick();
                    }

                }
                );
            }
            if (change!= null) {
                change.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityGameQuestion_.this.change();
                    }

                }
                );
            }
        }
        // Runs after all fields and listeners are set.
        initViews();
    }

    /**
     * UiThreadExecutor.runTask posts the base call to the main-thread Handler with the given delay
     * in milliseconds. Even with a delay of 0 the call is queued rather than run inline, so the
     * caller returns first and the base method sees the UI as it is when the task runs. The
     * response is captured as a final so the Runnable can pass it on unchanged.
     */
    @Override
    void onTimerResponce(final TimeResponse timerResponce) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onTimerResponce(timerResponce);
            }

        }
        , 0);
    }

    /**
     * Because the base onGetReasons runs on the main thread, it can work with the bound views
     * whichever thread called this.
     */
    @Override
    void onGetReasons(final GetDislikeReason reasons) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onGetReasons(reasons);
            }

        }
        , 0);
    }

    /**
     * Like, dislike and cancel-dislike results can be called from any thread. They reach their
     * base handlers on the main thread, in the order they were posted.
     */
    @Override
    void onLikeResponse(final BaseResponse like) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onLikeResponse(like);
            }

        }
        , 0);
    }

    @Override
    void onDislikeResponse(final BaseResponse dislikeResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onDislikeResponse(dislikeResponse);
            }

        }
        , 0);
    }

    @Override
    void onCancelDislike(final BaseResponse baseResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onCancelDislike(baseResponse);
            }

        }
        , 0);
    }

    /**
     * Delayed by 2000 ms: exit() returns at once, and the base exit runs on the main thread about
     * two seconds later. Each call posts its own task, so two calls within that window run the
     * base exit twice.
     */
    @Override
    void exit() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.exit();
            }

        }
        , 2000);
    }

    /**
     * Timer-start result, posted to the main thread with no delay.
     */
    @Override
    void onStartTimer(final BaseResponse startTimer) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onStartTimer(startTimer);
            }

        }
        , 0);
    }

    /**
     * The reloaded GameResponse is passed to the base on the main thread.
     */
    @Override
    void onReloadGame(final GameResponse game) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onReloadGame(game);
            }

        }
        , 0);
    }

    /**
     * The answer result and the is_timeUp flag are both captured at call time and passed through
     * unchanged.
     */
    @Override
    void onSendAnswerResponse(final CheckAnswerResponse answerResponse, final boolean is_timeUp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onSendAnswerResponse(answerResponse, is_timeUp);
            }

        }
        , 0);
    }

    /**
     * This no-argument sendAnswer is separate from the background sendAnswer(request, is_timeUp)
     * below. It runs the base version on the main thread 1000 ms after the call.
     */
    @Override
    void sendAnswer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.sendAnswer();
            }

        }
        , 1000);
    }

    /**
     * This is the only post here that carries an id, "animationSet". UiThreadExecutor keeps
     * pending tasks under that id, so UiThreadExecutor.cancelAll("animationSet") can drop a queued
     * run.
     */
    @Override
    void animationSet() {
        UiThreadExecutor.runTask("animationSet", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.animationSet();
            }

        }
        , 0);
    }

    /**
     * Each tick is posted separately. If ticks arrive faster than the main thread handles them,
     * they queue up and run in order.
     */
    @Override
    void progressTick() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.progressTick();
            }

        }
        , 0);
    }

    /**
     * Runs 500 ms after the call, so main-thread work posted earlier with shorter delays is
     * handled before the base scroll.
     */
    @Override
    void scrollToAnswer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.scrollToAnswer();
            }

        }
        , 500);
    }

    /**
     * Runs 3000 ms after the call. If scrollToAnswer and this method are called together, the
     * scroll runs at 500 ms and the music starts two and a half seconds after that.
     */
    @Override
    void playAnswerMusic() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.playAnswerMusic();
            }

        }
        , 3000);
    }

    /**
     * The game-deletion result reaches the base on the main thread with no delay.
     */
    @Override
    void onDeleteGame() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameQuestion_.super.onDeleteGame();
            }

        }
        , 0);
    }

    /**
     * BackgroundExecutor runs the base checkTime on a worker thread, so the base method must not
     * touch views directly. It can reach the UI through the main-thread overrides above, whose
     * calls are posted to the main thread.
     */
    @Override
    void checkTime() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Any Throwable, errors included, is handed to the default uncaught-exception
                // handler together with the worker thread. A failure therefore reaches the same
                // handler that an uncaught crash would.
                try {
                    ActivityGameQuestion_.super.checkTime();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The dislike reasons are requested off the main thread.
     */
    @Override
    void getReasons() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.getReasons();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * id and auto_info are captured when sendLike is called, so later reassignment of the caller's
     * variables does not affect the queued task.
     */
    @Override
    void sendLike(final String id, final String auto_info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.sendLike(id, auto_info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * report_id is copied as an int at call time, together with id and comment.
     */
    @Override
    void sendUnlike(final String id, final int report_id, final String comment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.sendUnlike(id, report_id, comment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The cancel-dislike request for id runs off the main thread.
     */
    @Override
    void sendCancelDislike(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.sendCancelDislike(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background counterpart of the no-argument sendAnswer; is_timeUp is carried through to the
     * base unchanged.
     */
    @Override
    void sendAnswer(final CheckAnswerRequest request, final boolean is_timeUp) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.sendAnswer(request, is_timeUp);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The timer-start request with the question identifiers runs off the main thread.
     */
    @Override
    void startTimer(final String q_id, final String game_question, final String auto_info) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.startTimer(q_id, game_question, auto_info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both reloadGame overloads run off the main thread; this one takes auto_info and a numeric
     * id, and the other takes no arguments.
     */
    @Override
    void reloadGame(final String auto_info, final int id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.reloadGame(auto_info, id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void reloadGame() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.reloadGame();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The deletion request runs off the main thread with the id and auth given at call time.
     */
    @Override
    void deleteGame(final String id, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameQuestion_.super.deleteGame(id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent for this activity; it adds no extras of its own beyond those that
     * ActivityIntentBuilder offers.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityGameQuestion_.IntentBuilder_>
    {

        /**
         * Set by the matching constructor, so at most one of the two fragment fields is non-null.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGameQuestion_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the builder's context.
            super(fragment.getActivity(), ActivityGameQuestion_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGameQuestion_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment, then an Activity context, so
            // the result returns to whichever component started the activity. A non-Activity
            // context falls back to startActivity, which takes no request code.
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
            // The returned PostActivityStarter wraps the same context, which lets the caller set a
            // transition animation after the launch.
            return new PostActivityStarter(context);
        }

    }

}
