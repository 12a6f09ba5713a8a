/*
 * Extends FragmentPurchaise and wires it to the AndroidAnnotations runtime. It inflates
 * fragment_purchaise when the base class supplies no view, binds the list and swiperefresh fields
 * once the view exists, and then calls initFragment. loadProducts is moved onto the background
 * executor and refresh onto the UI thread, so work started off the main thread can hand its result
 * back to code that touches views. A volatile viewDestroyed_ flag, set in onCreateView and
 * onDestroyView, turns refresh into a no-op while no view exists.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import ru.quarorel.chgkonline.server.model.response.GetProductsResponse;

public final class FragmentPurchaise_
    extends FragmentPurchaise
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: it collects listeners registered during onCreate and fires them from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    private View contentView_;
    /**
     * Starts true, so a refresh posted before onCreateView or after onDestroyView does nothing.
     */
    private volatile boolean viewDestroyed_ = true;

    public FragmentPurchaise_()
    {
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onCreate(Bundle bundle)
    {
        // Installs this instance's notifier as the current one so the registration in init_ lands
        // on it; the previous notifier is restored after super.onCreate so no other component
        // keeps registering here.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The base class may provide its own view; the layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_purchaise, viewgroup, false);
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be released, and
        // internalFindViewById returns null until the next onCreateView.
        contentView_ = null;
        list = null;
        swiperefresh = null;
        viewDestroyed_ = true;
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged, which binds the views and then runs initFragment, so
        // initFragment only runs after the view fields are set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public <T> T getBean(Class<T> class1)
    {
        // Unchecked cast; returns null when no bean was stored for that class.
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
        // Lookups go through internalFindViewById, so they yield null if contentView_ has already
        // been cleared.
        list = (ListView)hasviews.internalFindViewById(R.id.list);
        swiperefresh = (SwipeRefreshLayout)hasviews.internalFindViewById(R.id.swiperefresh);
        initFragment();
    }

    public void refresh(final GetProductsResponse getProductsResponse)
    {
        // Posted to the UI thread with zero delay; viewDestroyed_ is checked when the task runs,
        // so a response arriving after onDestroyView is discarded.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if(!viewDestroyed_)
                {
                    FragmentPurchaise_.super.refresh(getProductsResponse);
                    return;
                } else
                {
                    return;
                }
            }

        } , 0L);
    }

    public void loadProducts()
    {
        // The base loadProducts runs on the background executor; any Throwable is handed to the
        // default uncaught-exception handler so it still surfaces from the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentPurchaise_.super.loadProducts();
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
     * Injector to build FragmentPurchaise_ instances
     *
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentPurchaise>
    {

        /**
         * Returns the subclass so the lifecycle wiring above applies; the arguments collected by
         * the builder become the fragment arguments.
         */
        public FragmentPurchaise build() {
            FragmentPurchaise_ fragment_ = new FragmentPurchaise_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
