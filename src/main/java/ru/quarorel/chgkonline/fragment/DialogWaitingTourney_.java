/*
 * Adds view lookup, lifecycle wiring and thread switching to DialogWaitingTourney. onCreate
 * registers the fragment with its own OnViewChangedNotifier. onCreateView keeps or inflates the
 * content view, and onViewCreated fires onViewChanged, which binds the view fields, hooks the
 * close button to close() and then calls initActivity. getGroups and rejectTourney run the
 * superclass work on BackgroundExecutor, while onGet and onRejectTourney post the superclass
 * handlers to the main thread. viewDestroyed_ is shared between the lifecycle methods and the
 * posted onGet task.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.shimmer.ShimmerFrameLayout;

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
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;

public final class DialogWaitingTourney_ extends DialogWaitingTourney implements BeanHolder, HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class; getBean returns null for a class never put, and its cast is
     * unchecked, so callers must ask with the class the bean was stored under.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Starts true and is false only between onCreateView and onDestroyView; volatile so a write on
     * one thread is seen by a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    public static DialogWaitingTourney_.FragmentBuilder_ builder() {
        return new DialogWaitingTourney_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes this fragment's notifier current so the registration in init_ lands on
        // it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then yield null.
        return this.contentView_ == null?null:this.contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView_ == null) {
            // Fallback when the superclass supplies no view; attachToRoot is false because the
            // fragment manager adds the view to the container itself.
            this.contentView_ = inflater.inflate(R.layout.activity_waiting_tourney, container, false);
        }

        this.viewDestroyed_ = false;
        return this.contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        this.image = null;
        this.shimmer_view_container = null;
        this.shimmer_view_container2 = null;
        this.main = null;
        this.master_la = null;
        // Set last so a queued onGet task skips the superclass handler once the fields above are
        // cleared.
        this.viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        this.image = (ImageView)hasViews.internalFindViewById(R.id.image);
        this.shimmer_view_container = (ShimmerFrameLayout)hasViews.internalFindViewById(R.id.shimmer_view_container);
        this.shimmer_view_container2 = (ShimmerFrameLayout)hasViews.internalFindViewById(R.id.shimmer_view_container2);
        this.main = hasViews.internalFindViewById(R.id.main);
        this.master_la = hasViews.internalFindViewById(R.id.master_la);
        // The close button is optional: without a view of that id no listener is set.
        View view_close = hasViews.internalFindViewById(R.id.close);
        if(view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DialogWaitingTourney_.this.close();
                }
            });
        }

        // Called after every field above is assigned, so initActivity can use them.
        this.initActivity();
    }

    void onGet(final GetGroups data) {
        // Queued on the main thread with no delay; the view state is checked when the task runs,
        // not when it is queued.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                if(!DialogWaitingTourney_.this.viewDestroyed_) {
                    DialogWaitingTourney_.super.onGet(data);
                }

            }
        }, 0L);
    }

    void onRejectTourney(final BaseResponse data) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                // Unlike onGet, there is no viewDestroyed_ check, so this handler also runs after
                // the view is gone.
                DialogWaitingTourney_.super.onRejectTourney(data);
            }
        }, 0L);
    }

    void rejectTourney(final String tourney_id, final String device_id) {
        // Runs the superclass call off the main thread; any Throwable is passed to the default
        // uncaught exception handler rather than being kept inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DialogWaitingTourney_.super.rejectTourney(tourney_id, device_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    void getGroups(final String groupid, final String auth) {
        // Same background pattern as rejectTourney, for the superclass getGroups call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DialogWaitingTourney_.super.getGroups(groupid, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<DialogWaitingTourney_.FragmentBuilder_, DialogWaitingTourney> {
        public FragmentBuilder_() {
        }

        public DialogWaitingTourney build() {
            // Returns the wired subclass carrying the builder's argument bundle; this builder adds
            // no argument setters of its own.
            DialogWaitingTourney_ fragment_ = new DialogWaitingTourney_();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
