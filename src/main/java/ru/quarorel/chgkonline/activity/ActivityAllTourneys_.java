/*
 * Subclasses ActivityAllTourneys to bind its views, route its callback methods to the right
 * threads, and build Intents that start it. In onCreate it installs its own view notifier so that
 * the later setContentView call binds the two layout fields and then runs initActivity.
 * Server-facing methods such as reloadTourneys, acceptTourney, rejectTourney and gamesCheck run
 * the superclass code on a background executor. Result handlers and view updates such as
 * onLoadTourneys, onAcceptTourney and the border methods are posted back to the main thread, the
 * border ones after a fixed 330 ms delay.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;

public final class ActivityAllTourneys_
    extends ActivityAllTourneys
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that calls onViewChanged once setContentView has put a layout in
     * place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Map from class to bean instance: putBean replaces any earlier entry for the same class, and
     * getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in as the static current one while init_ and the
        // superclass onCreate run, so listeners registered in that window attach to this activity;
        // the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored, and the overridden setContentView
        // then fires onViewChanged on this instance's own notifier.
        setContentView(R.layout.activity_all_tourneys);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: if the view found has another type, the
        // ClassCastException surfaces where the result is assigned, and an id not in the layout
        // gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // At this point the current static notifier is onViewChangedNotifier_, so this activity
        // becomes its own view listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is attached, so view lookups in
        // onViewChanged can find the new views.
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
     * The three intent factories differ only in where the builder gets its context and which
     * fragment, if any, it will start the activity from.
     */
    public static ActivityAllTourneys_.IntentBuilder_ intent(Context context) {
        return new ActivityAllTourneys_.IntentBuilder_(context);
    }

    public static ActivityAllTourneys_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityAllTourneys_.IntentBuilder_(supportFragment);
    }

    public static ActivityAllTourneys_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityAllTourneys_.IntentBuilder_(fragment);
    }

    @Override
    public< T >
    T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public< T >
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the list and empty-state views before initActivity runs, so initActivity can rely
        // on both fields being set when the ids exist in the layout.
        expandableLayout = ((ExpandableLayoutListView) hasViews.internalFindViewById(R.id.expandableLayout));
        empty = ((View) hasViews.internalFindViewById(R.id.empty));
        initActivity();
    }

    @Override
    void onLoadTourneys(final GetTourneyInvasionsResponse response, final int page) {
        // With delay 0 the superclass handler still goes through the main-thread executor, so a
        // response delivered from a background task can touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.onLoadTourneys(response, page);
            }
        }, 0L);
    }

    @Override
    void onGamesCheck(final AccountResponse response, final Tourney tourney) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.onGamesCheck(response, tourney);
            }
        }, 0L);
    }

    @Override
    public void showSponsorImage(final Tourney tourney) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.showSponsorImage(tourney);
            }
        }, 0L);
    }

    @Override
    void onAcceptTourney(final BaseResponse response, final String id, final Tourney tourney) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.onAcceptTourney(response, id, tourney);
            }
        }, 0L);
    }

    @Override
    void onRejectTourney(final BaseResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.onRejectTourney(response);
            }
        }, 0L);
    }

    @Override
    public void addBorder(final ExpandableLayoutItem expand, final View view) {
        // The 330 ms delay means the superclass border code runs only after that wait, not at the
        // moment of the call; the two addBorderDelay overloads below use the same delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.addBorder(expand, view);
            }
        }, 330L);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view, final ViewGroup parent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.addBorderDelay(expand, view, parent);
            }
        }, 330L);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityAllTourneys_.super.addBorderDelay(expand, view);
            }
        }, 330L);
    }

    @Override
    void reloadTourneys(final int page, final int user_id, final boolean is_promo) {
        // The superclass reload runs on the background executor with an empty id, no delay and an
        // empty serial, so the call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAllTourneys_.super.reloadTourneys(page, user_id, is_promo);
                } catch (Throwable e) {
                    // A Throwable from the background work is passed to the default
                    // uncaught-exception handler instead of ending inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void acceptTourney(final String id, final Tourney tourney, final String autoinfo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAllTourneys_.super.acceptTourney(id, tourney, autoinfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void rejectTourney(final String id, final String autoinfo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAllTourneys_.super.rejectTourney(id, autoinfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void gamesCheck(final Tourney tourney) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityAllTourneys_.super.gamesCheck(tourney);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the Intent for this activity and remembers which kind of fragment, if any, it came
     * from, so a result is delivered to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAllTourneys_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAllTourneys_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityAllTourneys_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAllTourneys_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: support fragment first (without lastOptions), then platform fragment,
            // then an Activity context, and last a plain startActivity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, which is the fragment's activity
            // in the fragment constructors.
            return new PostActivityStarter(context);
        }

    }

}
