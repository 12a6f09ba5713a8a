/*
 * Extends ActivityGameResults to bind the results screen's views and clicks and to move selected
 * methods onto the main thread or a background executor, using the AndroidAnnotations runtime.
 * onCreate installs this activity's own OnViewChangedNotifier while init_ and super.onCreate run,
 * then inflates activity_game_result. Each setContentView fires onViewChanged, which fills the
 * inherited view fields, attaches click handlers and ends with initUI. getTourney, getData and
 * gamesCheck run the parent code on BackgroundExecutor, while onGetTourney, onGetData,
 * onGamesCheck, the progress methods and the border methods post the parent code to the UI thread,
 * some after a delay. IntentBuilder_ starts this activity from a Context, a platform Fragment or a
 * support Fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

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

import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

public final class ActivityGameResults_
        extends ActivityGameResults
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; listeners registered while it is the current static notifier end up
     * here, and every setContentView overload calls notifyViewChanged on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class: a second putBean for the same class replaces the
     * first bean, and getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so init_
        // registers with ours; the old one is restored afterwards. View fields are still unset
        // while super.onCreate runs, because onViewChanged only fires from the setContentView call
        // below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(ru.quarorel.chgkonline.R.layout.activity_game_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current; init_ is called only from onCreate between
        // the two replaceNotifier calls, so that is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change means replacing the content rebinds all fields,
        // reattaches the listeners and runs initUI again.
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
     * Entry points for building the launch intent; each picks the IntentBuilder_ constructor that
     * matches the caller type.
     */
    public static ActivityGameResults_.IntentBuilder_ intent(Context context) {
        return new ActivityGameResults_.IntentBuilder_(context);
    }

    public static ActivityGameResults_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityGameResults_.IntentBuilder_(fragment);
    }

    public static ActivityGameResults_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityGameResults_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast, like internalFindViewById; a bean stored under a class is returned as
        // that class's type.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout yields null, and the field is then null; the
        // click wiring below checks for null, but these assignments do not.
        headerView = ((LinearLayout) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.main_la));
        questions_la = ((LinearLayout) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.questions_la));
        sport_la = ((LinearLayout) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.sport_la));
        tourney_table = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.tourney_table);
        see_all_first = ((Button) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.see_all_first));
        new_game = ((Button) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.new_game));
        point = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.point));
        label_status_game = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.label_status_game));
        themes_level = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.themes_level));
        exp_for_game = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.exp_for_game));
        exp_for_count = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.exp_for_count));
        exp_for_victory = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.exp_for_victory));
        exp_for_first_game = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.exp_for_first_game));
        exp_all = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.exp_all));
        first_count = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.first_count));
        second_count = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.second_count));
        third_count = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.third_count));
        favorite_themes = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.favorite_themes));
        label_first_game = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.label_first_game));
        all_exp = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.all_exp));
        point_la = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.point_la);
        share_la = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.share_la);
        progress = ((ProgressBar) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.progress));
        titles = ((CirclePageIndicator) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.titles));
        pager = ((ViewPager) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.pager));
        raiting_title = ((TextView) hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.raiting_title));
        raiting_la = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.raiting_la);
        // These four views are kept only as locals because they are needed just to attach click
        // listeners.
        View view_share = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.share);
        View view_make_tourney = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.make_tourney);
        View view_make_question = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.make_question);
        View view_bt_all_raiting = hasViews.internalFindViewById(ru.quarorel.chgkonline.R.id.bt_all_raiting);
        // With the null check, a layout without this button leaves onSeeAllClick unbound instead
        // of crashing.
        if (see_all_first!= null) {
            see_all_first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.onSeeAllClick();
                }

            }
            );
        }
        if (view_share!= null) {
            view_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.share();
                }

            }
            );
        }
        if (tourney_table!= null) {
            tourney_table.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.tourney_table();
                }

            }
            );
        }
        if (view_make_tourney!= null) {
            view_make_tourney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.make_tourney();
                }

            }
            );
        }
        if (view_make_question!= null) {
            view_make_question.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.make_question();
                }

            }
            );
        }
        if (new_game!= null) {
            new_game.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.onNewGameClick();
                }

            }
            );
        }
        if (view_bt_all_raiting!= null) {
            view_bt_all_raiting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityGameResults_.this.bt_all_raiting();
                }

            }
            );
        }
        // Runs last so that initUI sees every field and listener already bound.
        initUI();
    }

    @Override
    void onGetTourney(final Tourney tourney) {
        // Posts the parent's onGetTourney to the main thread with no delay; the caller returns
        // without waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs the parent implementation and avoids recursing
                // into this override.
                ActivityGameResults_ .super.onGetTourney(tourney);
            }
        }
        , 0);
    }

    @Override
    void onGetData(final ThemesResponse themes) {
        // Like onGetTourney: the parent's onGetData is queued on the main thread, so it can be
        // called from a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.onGetData(themes);
            }
        }
        , 0);
    }

    @Override
    void onGamesCheck(final AccountResponse acc, final int game_id, final Tourney tourney) {
        // The account, game id and tourney are captured as finals and handed unchanged to the
        // parent's onGamesCheck on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.onGamesCheck(acc, game_id, tourney);
            }
        }
        , 0);
    }

    @Override
    void initProgress() {
        // A 1000 ms delay: the parent's initProgress runs about one second after this call, on the
        // main thread; each call schedules its own run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.initProgress();
            }
        }
        , 1000);
    }

    @Override
    void initProgressNextLevel() {
        // Same one-second delayed post as initProgress, but for the parent's
        // initProgressNextLevel.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.initProgressNextLevel();
            }
        }
        , 1000);
    }

    @Override
    public void addBorder(final ExpandableLayoutItem expand, final View view) {
        // Delays the parent's addBorder by 330 ms on the main thread; expand and view are captured
        // now and used when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.addBorder(expand, view);
            }
        }
        , 330);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view, final ViewGroup parent) {
        // Same 330 ms delayed post for the overload that also passes the parent ViewGroup.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.addBorderDelay(expand, view, parent);
            }
        }
        , 330);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view) {
        // Same 330 ms delayed post for the two-argument overload.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGameResults_ .super.addBorderDelay(expand, view);
            }
        }
        , 330);
    }

    @Override
    void getTourney(final String req, final String auth) {
        // Runs the parent's getTourney off the main thread with zero delay; the caller returns at
        // once and gets no result from this method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameResults_ .super.getTourney(req, auth);
                } catch (Throwable e) {
                    // Every Throwable is passed to the default uncaught exception handler with the
                    // worker thread, so a failure is reported as uncaught rather than lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getData(final String auth) {
        // Runs the parent's getData on a background thread, with the same error forwarding as
        // getTourney.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameResults_ .super.getData(auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void gamesCheck(final String user_id, final String auth, final int game_id, final Tourney tourney) {
        // Runs the parent's gamesCheck on a background thread; the four arguments are captured as
        // finals when the task is built.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityGameResults_ .super.gamesCheck(user_id, auth, game_id, tourney);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent that targets this activity and picks how to start it, depending on which
     * constructor was used.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityGameResults_.IntentBuilder_> {

        /**
         * Only the constructor used sets one of these two fields; a builder made from a Context
         * leaves both null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGameResults_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, and the fragment is kept so
            // startForResult can route the result back to it.
            super(fragment.getActivity(), ActivityGameResults_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGameResults_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order: support fragment, then platform fragment, then an Activity context
            // through ActivityCompat. Only the support fragment call leaves out lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // For a Context that is not an Activity, the activity starts without a
                        // result, so requestCode has no effect here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a PostActivityStarter bound to the same context for follow-up calls after
            // the start.
            return new PostActivityStarter(context);
        }

    }

}
