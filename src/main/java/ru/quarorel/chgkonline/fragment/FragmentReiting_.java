/*
 * Extends FragmentReiting and wires it to the AndroidAnnotations runtime. During onCreate it
 * copies raiting and theme_id from the fragment arguments. It inflates fragment_reiting when the
 * base class returns no view, binds container_raiting and empty, and then starts loading through
 * initFragment. getRaiting is moved onto the background executor and onGetRaiting onto the UI
 * thread, so the base class's server calls run off the main thread while its rows are built on it.
 * viewDestroyed_ discards results that arrive while no view exists.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;

public final class FragmentReiting_
    extends FragmentReiting
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys; injectFragmentArguments_ reads the same strings as literals, so any change
     * here must also be made there.
     */
    public static final String RAITING_ARG = "raiting";
    public static final String THEME_ID_ARG = "theme_id";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    private View contentView_;
    /**
     * Starts true; onCreateView clears it and onDestroyView sets it again.
     */
    private volatile boolean viewDestroyed_ = true;

    public FragmentReiting_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so raiting and theme_id already hold the argument values
        // when the base lifecycle code runs.
        injectFragmentArguments_();
    }

    public void onCreate(Bundle bundle)
    {
        // Makes the registration in init_ go to this instance's notifier, then restores the
        // previous notifier once super.onCreate returns.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_reiting, viewgroup, false);
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view references lets the old hierarchy be released; any onGetRaiting still
        // in flight sees viewDestroyed_ and skips them.
        container_raiting = null;
        empty = null;
        viewDestroyed_ = true;
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, which binds the views and calls initFragment; the request
        // therefore starts while the fragment is attached, as getCurrentiD needs getActivity.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> T getBean(Class<T> class1)
    {
        return (T) beans_.get(class1);
    }

    public <T> void putBean(Class<T> class1, T obj)
    {
        beans_.put(class1, obj);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        if(contentView_ == null)
        {
            return null;
        } else
        {
            return contentView_.findViewById(i);
        }
    }

    public void onViewChanged(HasViews hasviews)
    {
        container_raiting = (LinearLayout)hasviews.internalFindViewById(R.id.container_raiting);
        empty = (TextView)hasviews.internalFindViewById(R.id.empty);
        // Runs only after both views are bound, because the row building in onGetRaiting writes to
        // them.
        initFragment();
    }

    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        // A missing bundle or key leaves the field unchanged, which is 0 for a new instance.
        if(bundle != null)
        {
            if(bundle.containsKey("raiting"))
                raiting = bundle.getInt("raiting");
            if(bundle.containsKey("theme_id"))
                theme_id = bundle.getInt("theme_id");
        }
    }

    void onGetRaiting(final GetRankingResponse getRankingResponse, final int place)
    {
        // Posted to the UI thread with zero delay; if the view is gone by the time it runs, the
        // result is dropped instead of being written into null fields.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if(!viewDestroyed_)
                {
                    FragmentReiting_.super.onGetRaiting(getRankingResponse, place);
                    return;
                } else
                {
                    return;
                }
            }

        }, 0L);
    }

    void getRaiting(final String theme_id, final int raiting, final int id, final String order_by, final String auth)
    {
        // The base call, with both server requests, runs on the background executor; its call to
        // onGetRaiting goes to the override above and so returns to the UI thread. Any Throwable
        // is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentReiting_.super.getRaiting(theme_id, raiting, id, order_by, auth);
                    return;
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                    return;
                }
            }

        });
    }

    /**
     * Injector to build FragmentReiting_ instances
     *
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentReiting> {

        @Override
        public FragmentReiting build() {
            // Returns the subclass so argument injection and the thread handling apply.
            FragmentReiting_ fragment_ = new FragmentReiting_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ raiting(int raiting) {
            // The value is stored in args and read back by injectFragmentArguments_ during
            // onCreate.
            args.putInt(RAITING_ARG, raiting);
            return this;
        }

        public FragmentBuilder_ theme_id(int theme_id) {
            args.putInt(THEME_ID_ARG, theme_id);
            return this;
        }

    }
}
