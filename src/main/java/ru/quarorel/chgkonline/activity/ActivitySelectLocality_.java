/*
 * ActivitySelectLocality_ is the concrete activity behind ActivitySelectLocality, and it connects
 * the parent to the platform. onCreate reads isCity and id from the intent before super.onCreate,
 * then sets the layout. Setting the layout fires onViewChanged, which binds edit and list,
 * attaches the text watcher and calls initActivity. search is moved to a serial BackgroundExecutor
 * task, and onSearch is posted to the main thread. Unlike the group screen, no activity results
 * are routed here.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;

public final class ActivitySelectLocality_
    extends ActivitySelectLocality
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for isCity and id. Senders must use these exact strings.
     */
    public final static String IS_CITY_EXTRA = "isCity";
    public final static String ID_EXTRA = "id";
    /**
     * Holds the listener registered in init_ and tells it about each new content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store behind getBean and putBean; an unknown class yields null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one while init_ registers, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // isCity is known before the views exist, which initActivity needs to pick the title.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so views are bound and initActivity runs from inside this call.
        setContentView(R.layout.activity_select_locality);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic findViewById infers T from the assignment, so a type mismatch shows up at
        // the caller's cast.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload fires the notifier, so setting the content again rebinds the views and
        // builds a new, empty adapter.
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
     * Entry points for building the intent from a context or from either kind of fragment.
     */
    public static ActivitySelectLocality_.IntentBuilder_ intent(Context context) {
        return new ActivitySelectLocality_.IntentBuilder_(context);
    }

    public static ActivitySelectLocality_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivitySelectLocality_.IntentBuilder_(fragment);
    }

    public static ActivitySelectLocality_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySelectLocality_.IntentBuilder_(supportFragment);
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
        // Both fields stay null if the layout lacks the ids, and initActivity would then fail on
        // list.
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        {
            // The watcher is attached only if the view exists.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.edit));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change, typed or set in code, starts one background search.
                        ActivitySelectLocality_.this.onSearchChange();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Called after binding so initActivity sees edit and list set.
        initActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Keys are read only when present, so a missing isCity keeps the false default.
            if (extras_.containsKey(IS_CITY_EXTRA)) {
                // Read as a primitive boolean, so the sender must store a boolean under this key.
                isCity = extras_.getBoolean(IS_CITY_EXTRA);
            }
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getString(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Extras from a newer intent replace the ones already injected.
        injectExtras_();
    }

    @Override
    void onSearch(final SearchLocalityResponse response) {
        // The parent's onSearch touches the adapter, so it is posted here to the main thread with
        // no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySelectLocality_.super.onSearch(response);
            }
        }, 0L);
    }

    @Override
    void search(final String query) {
        // Tasks named "search" run one at a time in the order they were queued. Errors are handed
        // to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "search") {


            @Override
            public void execute() {
                try {
                    ActivitySelectLocality_.super.search(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carries the target class and the fragment that should get any result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySelectLocality_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySelectLocality_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context is the fragment's activity, so the fragment must already be attached.
            super(fragment.getActivity(), ActivitySelectLocality_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectLocality_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins over the platform fragment, which wins over an Activity
            // context. Otherwise the activity is started plainly and no result is returned.
            if (fragmentSupport_!= null) {
                // lastOptions is not passed on this path.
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
            // Lets a caller chain a transition after starting.
            return new PostActivityStarter(context);
        }

    }

}
