/*
 * ActivitySelectGroup_ is the concrete activity that callers start, and it wires the annotated
 * parent to Android. In onCreate it injects the intent extras before super.onCreate. It then sets
 * the layout, which fires onViewChanged to bind edit and list, attach the text watcher and call
 * initActivity. search is pushed onto a BackgroundExecutor task and onSearch onto the main thread,
 * so the parent's two halves run on the right threads. onActivityResult routes request code 1 to
 * onGroupName.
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
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;

public final class ActivitySelectGroup_
    extends ActivitySelectGroup
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the three extras. A caller must use these exact strings or injectExtras_
     * leaves the fields null.
     */
    public final static String TOURNEY_EXTRA = "tourney";
    public final static String ACCOUNT_EXTRA = "account";
    public final static String ID_EXTRA = "id";
    /**
     * Collects the listeners registered during onCreate and fires them each time the content view
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by their class, so putting a second bean of the same class replaces the
     * first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is the current one, the registration in init_ goes to it. The
        // previous notifier is restored right after so that other screens are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so tourney and account are already set when
        // the views are bound.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call ends in onViewChanged, which binds the views and runs initActivity, so the
        // first search starts here.
        setContentView(R.layout.activity_select_group);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails only where the result is
        // assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content binds the views again and reruns
        // initActivity, with a fresh adapter and a new full search.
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
     * Starts an IntentBuilder_ aimed at this class; the overloads differ only in who later starts
     * the activity.
     */
    public static ActivitySelectGroup_.IntentBuilder_ intent(Context context) {
        return new ActivitySelectGroup_.IntentBuilder_(context);
    }

    public static ActivitySelectGroup_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivitySelectGroup_.IntentBuilder_(fragment);
    }

    public static ActivitySelectGroup_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySelectGroup_.IntentBuilder_(supportFragment);
    }

    @Override
    public< T >
    T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public< T >
    void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field is null if the layout has no view with that id.
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        {
            // The same edit view is looked up again as a TextView for the watcher. The null check
            // skips the watcher if it is absent.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.edit));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // onTextChanged fires for every edit, including text set in code, so each
                        // keystroke queues a search.
                        ActivitySelectGroup_.this.onSearchChange();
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
        // initActivity runs last, after both fields are bound and the watcher is attached.
        initActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, or a missing key, the field keeps its previous value, which is
        // null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(TOURNEY_EXTRA)) {
                // The objects come back through Serializable, so the caller must have stored them
                // that way under these keys.
                tourney = ((Tourney) extras_.getSerializable(TOURNEY_EXTRA));
            }
            if (extras_.containsKey(ACCOUNT_EXTRA)) {
                account = ((AccountResponse) extras_.getSerializable(ACCOUNT_EXTRA));
            }
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getString(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A later intent that reaches setIntent overwrites the fields that its extras contain.
        injectExtras_();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 1 are passed to the parent class only.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                ActivitySelectGroup_.this.onGroupName(resultCode);
                break;
        }
    }

    @Override
    void onSearch(final GetGroups groups) {
        // Posts the parent's onSearch to the main thread with no delay, so the background search
        // can call it directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySelectGroup_.super.onSearch(groups);
            }
        }, 0L);
    }

    @Override
    void search(final String query) {
        // The serial name "search" queues these tasks one after another. Any throwable goes to the
        // default uncaught handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "search") {


            @Override
            public void execute() {
                try {
                    ActivitySelectGroup_.super.search(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the intent for this activity and remembers which fragment, if any, should receive the
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySelectGroup_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySelectGroup_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActivitySelectGroup_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectGroup_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes first to a support fragment, then to a platform fragment, then to an
            // Activity context. A plain context can only startActivity, so requestCode is dropped
            // and no result comes back.
            if (fragmentSupport_!= null) {
                // This branch does not pass lastOptions.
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
            // Returned so a caller can chain a transition after the start.
            return new PostActivityStarter(context);
        }

    }

}
