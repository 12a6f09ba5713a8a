/*
 * Subclass of FragmentHistory that supplies the history screen's view, binds its list, empty-state
 * labels and two buttons into the parent's fields, and moves the parent's data methods onto the
 * right threads. onCreate registers this instance with its own notifier. onCreateView inflates the
 * layout. onViewCreated fires the notifier, which runs onViewChanged to look up views, attach
 * click handlers and call initFragment. Fetch methods run on BackgroundExecutor. Result methods
 * are posted to the UI thread and are skipped once the view is gone.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.GetGamesResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyHistoryResponse;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;

public final class FragmentHistory_ extends FragmentHistory implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds this fragment as its single listener and is fired from onViewCreated, so view binding
     * happens once per created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true so that a result posted before onCreateView is dropped. It is volatile so a read
     * on any thread sees the latest lifecycle write.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle bundle) {
        // This notifier must be current while init_ runs, because registerOnViewChangedListener
        // attaches to whichever notifier is current. Restoring the previous one afterwards keeps
        // other components' registrations on their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so any lookup made then leaves the
     * bound field null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The parent may build its own view. Only when it returns null is fragment_history
        // inflated, with attachToRoot false so the fragment manager can add it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_history, container, false);
        }
        // Cleared only once a view exists, so UI-thread results can act on the bound widgets from
        // here on.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Fields are nulled after super.onDestroyView so the parent's teardown can still use them.
        // Setting the flag last makes result tasks still queued skip their work.
        super.onDestroyView();
        contentView_ = null;
        expandableLayout = null;
        list = null;
        empty = null;
        emptyTourney = null;
        games = null;
        tourney = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the parent's onViewCreated, so the parent cannot see the widget
        // fields yet at that point.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment Builder for the {@link FragmentHistory}.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentHistory> {


        @Override
        public FragmentHistory build() {
            // Returns this subclass so the view wiring and threading apply, with the builder's
            // accumulated arguments attached.
            FragmentHistory_ fragment_ = new FragmentHistory_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class. The cast is unchecked, so a wrong
        // type surfaces only at the caller.
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null rather than throwing.
        expandableLayout = (ExpandableLayoutListView) hasViews.internalFindViewById(R.id.expandableLayout);
        list = (ListView) hasViews.internalFindViewById(R.id.list);
        empty = (TextView) hasViews.internalFindViewById(R.id.empty);
        emptyTourney = (TextView) hasViews.internalFindViewById(R.id.emptyTourney);
        games = (Button) hasViews.internalFindViewById(R.id.games);
        tourney = (Button) hasViews.internalFindViewById(R.id.tourney);
        // A listener is attached only to a button that was found, so a layout without it does not
        // crash here.
        if (games != null) {
            games.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentHistory_.this.onGamesClick();
                }
            });
        }
        if (tourney != null) {
            tourney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentHistory_.this.onTourneyClick();
                }
            });
        }
        // Runs only after every field is assigned and the listeners are set, so initFragment can
        // use all of them.
        initFragment();
    }

    void onGetData(final GetGamesResponse resp, final GetTourneyHistoryResponse getTourneyHistoryResponse) {
        // Posted with zero delay, and the flag is read when the task runs, not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentHistory_.super.onGetData(resp, getTourneyHistoryResponse);
                }
            }
        }, 0);
    }

    void onGetData(final GetGamesResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentHistory_.super.onGetData(resp);
                }
            }
        }, 0);
    }

    void onGetData(final GetTourneyHistoryResponse resp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // This overload checks getActivity() instead of the view flag, so it still runs
                // while the fragment is attached even if its view has been destroyed.
                if (getActivity() != null) {
                    FragmentHistory_.super.onGetData(resp);
                }
            }
        }, 0);
    }

    void onGetData(final String id, final String authToken) {
        // The parent's fetch runs off the UI thread. Any Throwable is handed to the default
        // uncaught exception handler rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentHistory_.super.onGetData(id, authToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void onGetDataGame(final String id, final String authToken, final int page) {
        // Same background dispatch as above, with the requested page passed through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentHistory_.super.onGetDataGame(id, authToken, page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void onGetDataTourney(final String id, final String authToken, final int page) {
        // Same background dispatch for the tournament history page.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentHistory_.super.onGetDataTourney(id, authToken, page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
