/*
 * Subclass of ActivitySelectBG that reads the boolean isBG extra and binds the list view once a
 * layout is set. onCreate registers this activity as the view listener and injects extras before
 * super.onCreate, then sets the layout. Setting it fires onViewChanged, which looks up the list
 * and calls initActivity, so the adapter choice depends on isBG having been read first.
 * IntentBuilder_ starts the screen for a result from a context, a platform fragment or a support
 * fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class ActivitySelectBG_
    extends ActivitySelectBG
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_; it holds a boolean.
     */
    public final static String IS_BG_EXTRA = "isBG";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this activity's own around init_ and super.onCreate,
        // so registration made in that span reaches it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which builds the list before onCreate returns.
        setContentView(R.layout.activity_select_bg);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must come before injectExtras_ and super.onCreate return, while this activity's notifier
        // is the current one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies after the new content is in place, so each call finds
     * the list again and re-runs initActivity with a new adapter.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ActivitySelectBG_.IntentBuilder_ intent(Context context) {
        return new ActivitySelectBG_.IntentBuilder_(context);
    }

    public static ActivitySelectBG_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivitySelectBG_.IntentBuilder_(fragment);
    }

    public static ActivitySelectBG_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivitySelectBG_.IntentBuilder_(supportFragment);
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
        // If the layout has no view with this id, list is null when initActivity uses it.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        initActivity();
    }

    /**
     * Sets isBG only when the key is present, so an absent extra keeps the previous value, false
     * on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_BG_EXTRA)) {
                isBG = extras_.getBoolean(IS_BG_EXTRA);
            }
        }
    }

    /**
     * A replacing intent updates isBG, but the list already shown keeps its adapter until
     * initActivity runs again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Holds at most one fragment, set by the constructor used; startForResult reports the result
     * to that fragment, or else to the context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySelectBG_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySelectBG_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectBG_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySelectBG_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then context; the support branch
            // omits launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive the result, so the
                        // request code is dropped and the picker is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
