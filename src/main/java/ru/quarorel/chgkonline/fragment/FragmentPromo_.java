/*
 * Adds view binding and threading to FragmentPromo. onCreate installs this instance's notifier so
 * the fragment registers itself, and onViewCreated fires it to run onViewChanged. That method
 * binds the edit field and the enter button, then calls init. The three request methods run the
 * parent's code on a background thread. The three result handlers are posted to the UI thread and
 * reach the parent only while a view exists, as tracked by viewDestroyed_.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.PromoResponse;

public final class FragmentPromo_
    extends FragmentPromo
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Null before onCreateView and after onDestroyView; internalFindViewById returns null in that
     * state.
     */
    private View contentView_;
    /**
     * Notifier for this instance; its registration in init_ and its firing in onViewCreated
     * connect it to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Read by the UI-thread result tasks. It is volatile because it is written in lifecycle
     * callbacks and checked in those queued tasks.
     */
    private volatile boolean viewDestroyed_;

    public FragmentPromo_()
    {
        // Starts as destroyed, so results posted before onCreateView are ignored.
        viewDestroyed_ = true;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Makes this notifier current so init_ registers on it, and restores the previous one
        // after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return (T)contentView_.findViewById(i);
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent's view wins; the promo layout is inflated only when the parent returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null)
        {
            contentView_ = layoutinflater.inflate(R.layout.fragment_promo, viewgroup, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // The field reference is dropped, and the flag set after it stops queued result handlers
        // from reaching the parent.
        edit = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Runs onViewChanged now that contentView_ is available.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> class1)
    {
        return (T)beans_.get(class1);
    }

    @Override
    public <T> void putBean(Class<T> class1, T obj)
    {
        beans_.put(class1, obj);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        edit = (EditText)hasviews.internalFindViewById(R.id.edit);
        // The enter button is only given a click handler and is not stored. A layout without it
        // leaves enter() unreachable from this screen.
        View enterView = hasviews.internalFindViewById(R.id.enter);
        if (enterView != null)
        {
            enterView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    enter();
                }

            }
);
        }
        // Called after binding, so init runs with edit already set.
        init();
    }

    @Override
    void activatePromo(final String code)
    {
        // Runs the parent's activatePromo on a background thread; its onActivatePromo call then
        // goes through the UI-thread override below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentPromo_.super.activatePromo(code);
                    return;
                }
                catch (Throwable throwable1)
                {
                    // Failures are handed to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable1);
                }
            }

        }
);
    }

    @Override
    void checkPromo(final String code)
    {
        // Same pattern as activatePromo: the request runs off the UI thread and its result is
        // re-posted by onCheckPromo.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentPromo_.super.checkPromo(code);
                    return;
                }
                catch (Throwable throwable1)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable1);
                }
            }

        }
);
    }

    @Override
    void getAccount()
    {
        // Also used by the retry dialog in the parent, so each retry gets its own background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentPromo_.super.getAccount();
                    return;
                }
                catch (Throwable throwable1)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable1);
                }
            }

        }
);
    }

    @Override
    void onActivatePromo(final PromoResponse promoResponse)
    {
        // If the view is gone when this runs, the parent's handler is skipped, including its
        // hideProgress call.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentPromo_.super.onActivatePromo(promoResponse);
                }
            }

        }, 0L);
    }

    @Override
    void onCheckPromo(final PromoResponse promoResponse)
    {
        // Posts the check result to the UI thread. The view guard means the confirmation dialog
        // appears only while the screen is shown.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentPromo_.super.onCheckPromo(promoResponse);
                }
            }

        }, 0L);
    }

    @Override
    void onGetAccount(final AccountResponse accountResponse)
    {
        // Posts the account result to the UI thread, so the save and the fragment switch in the
        // parent happen there, and only while a view exists.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentPromo_.super.onGetAccount(accountResponse);
                }
            }

        }, 0L);
    }


    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentPromo>
    {

        @Override
        public FragmentPromo build()
        {
            // Builds this subclass with the builder's arguments, so the threading above takes
            // effect.
            FragmentPromo fragmentpromo = new FragmentPromo_();
            fragmentpromo.setArguments(args);
            return fragmentpromo;
        }
    }

}
