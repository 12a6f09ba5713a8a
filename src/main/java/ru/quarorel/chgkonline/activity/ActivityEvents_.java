/*
 * Runs ActivityEvents with its views bound and its threads arranged. onCreate registers with a
 * temporary notifier, runs the parent's onCreate and sets activity_events. The resulting change
 * notice binds list and empty and calls initActivity. getEvents is moved onto a background
 * executor and onGetEvents is posted back to the main thread, each running the parent's own body.
 * IntentBuilder_ starts the screen from a context or from either kind of fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import ru.quarorel.chgkonline.server.model.response.GetEventsResponse;

public final class ActivityEvents_
    extends ActivityEvents
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This is the current notifier only while init_ and super.onCreate run, which is when this
     * activity registers itself on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier goes back, so registrations made by other screens do not land on
        // this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so the views are bound and initActivity runs here, after
        // super.onCreate.
        setContentView(R.layout.activity_events);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic findViewById returns the type the caller assigns to; a mismatch fails at
        // that assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made this activity's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set. Replacing the content therefore rebinds
        // the views and reruns initActivity, which creates a new adapter and loads from offset 0
        // again.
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

    public static ActivityEvents_.IntentBuilder_ intent(Context context) {
        return new ActivityEvents_.IntentBuilder_(context);
    }

    public static ActivityEvents_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityEvents_.IntentBuilder_(fragment);
    }

    public static ActivityEvents_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityEvents_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        // initActivity uses list, so it runs only after the lookups.
        initActivity();
    }

    @Override
    void onGetEvents(final GetEventsResponse response) {
        // The parent's handler is queued on the main thread with no delay, so it can update the
        // adapter and the views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // ActivityEvents_.super reaches the parent's body; a plain call would re-enter
                // this override and post without end.
                ActivityEvents_.super.onGetEvents(response);
            }
        }, 0L);
    }

    @Override
    void getEvents(final String auth, final int offset) {
        // With an empty id and serial and no delay, the fetch runs on the shared pool without
        // waiting behind other tasks, so requests from quick scrolling can run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityEvents_.super.getEvents(auth, offset);
                } catch (Throwable e) {
                    // Failures go to the default uncaught handler, so a request that throws ends
                    // like a main-thread crash rather than vanishing in the pool.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * startForResult tries a support fragment, then a platform fragment, then an Activity context,
     * so the result goes to the requester; any other context starts the screen without a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityEvents_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityEvents_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // getActivity() must be non-null here, so only an attached fragment can build the
            // intent.
            super(fragment.getActivity(), ActivityEvents_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityEvents_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
            return new PostActivityStarter(context);
        }

    }

}
