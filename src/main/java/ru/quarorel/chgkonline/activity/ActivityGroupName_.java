/*
 * Subclass of ActivityGroupName that supplies what the parent's annotations declare. It reads the
 * tourney, account and "id" extras from the intent, binds the form views and the save button once
 * content is set, and moves saveGroup onto a background executor and onSaveGroup onto the UI
 * thread. onCreate fixes the order: extras first, then the parent's onCreate, then setContentView,
 * whose notification binds the views and calls initViews. IntentBuilder_ starts this screen from a
 * context or from either kind of fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;

public final class ActivityGroupName_
    extends ActivityGroupName
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String TOURNEY_EXTRA = "tourney";
    public final static String ACCOUNT_EXTRA = "account";
    public final static String GROUP_EXTRA = "id";
    /**
     * Holds the listener registered in init_ and calls onViewChanged each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance class-to-object map behind BeanHolder; getBean returns null for any class that
     * was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current, so the registration in init_ attaches to it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent sees tourney, account and group
        // already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the restore, because setContentView notifies
        // through the field, not through the current notifier.
        setContentView(R.layout.activity_group_name);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T for an id fails at the caller with a ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting content again rebinds the views and reruns
        // initViews, which refills the name and description from the account.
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

    public static ActivityGroupName_.IntentBuilder_ intent(Context context) {
        return new ActivityGroupName_.IntentBuilder_(context);
    }

    public static ActivityGroupName_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityGroupName_.IntentBuilder_(fragment);
    }

    public static ActivityGroupName_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityGroupName_.IntentBuilder_(supportFragment);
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
        // Each field is looked up by id; an id not in the layout leaves its field null.
        group_title = ((TextView) hasViews.internalFindViewById(R.id.group_title));
        command_name = ((EditText) hasViews.internalFindViewById(R.id.command_name));
        command_descr = ((EditText) hasViews.internalFindViewById(R.id.command_descr));
        View view_save = hasViews.internalFindViewById(R.id.save);
        // The save listener is attached only when the layout contains that view.
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityGroupName_.this.saveClick();
                }

            }
            );
        }
        // Runs last, so group_title and both edit fields are already bound when initViews uses
        // them.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Each field is set only when its key is present, so a missing key keeps the old value,
        // which is null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(TOURNEY_EXTRA)) {
                tourney = ((Tourney) extras_.getSerializable(TOURNEY_EXTRA));
            }
            if (extras_.containsKey(ACCOUNT_EXTRA)) {
                account = ((AccountResponse) extras_.getSerializable(ACCOUNT_EXTRA));
            }
            if (extras_.containsKey(GROUP_EXTRA)) {
                group = ((GetGroups.GroupId) extras_.getSerializable(GROUP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces the extras, but the form is not refreshed here; only a later save
        // sees the new values.
        injectExtras_();
    }

    @Override
    void onSaveGroup(final BaseResponse response) {
        // Posts with zero delay to the main thread, so the parent's progress hiding, socket
        // connect and finish run there even when called from the background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityGroupName_.super.onSaveGroup(response);
            }
        }, 0L);
    }

    @Override
    void saveGroup(final String name, final String detail, final String userId, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityGroupName_.super.saveGroup(name, detail, userId, auth);
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught handler; onSaveGroup is then
                    // never called, so the progress indicator is not hidden by it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityGroupName_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the constructor used, and startForResult uses it to
         * decide who starts the activity.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityGroupName_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGroupName_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityGroupName_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the platform fragment with options, then an
            // Activity context. A plain context cannot receive results, so it only starts the
            // activity and the request code is dropped.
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
            // Wraps the builder's context, which for the fragment constructors is
            // fragment.getActivity().
            return new PostActivityStarter(context);
        }

    }

}
