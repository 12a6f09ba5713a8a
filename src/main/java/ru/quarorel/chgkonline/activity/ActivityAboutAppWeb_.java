/*
 * Adds extra injection and view binding to ActivityAboutAppWeb, plus a builder for launch intents.
 * During onCreate the activity registers itself as a view-change listener and copies the "name",
 * "url" and "text" extras into inherited fields. Only after super.onCreate does it set the layout.
 * Each setContentView override then notifies the listener: onViewChanged binds the WebView and
 * calls initActivity, so initActivity always sees the injected extras. IntentBuilder_ writes
 * extras under the same keys that injectExtras_ reads.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;

public final class ActivityAboutAppWeb_
    extends ActivityAboutAppWeb
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These key strings match the literals that injectExtras_ reads and that the builder setters
     * write, so renaming one breaks the round trip.
     */
    public final static String URL_EXTRA = "url";
    public final static String NAME_EXTRA = "name";
    public final static String TEXT_EXTRA = "text";
    /**
     * Holds the listeners registered while it is the current notifier; here that is only this
     * activity, registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ target this activity's notifier.
        // The previous one is restored after super.onCreate so that later registrations go back to
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate and after extras are injected, so the
        // notification it fires reaches initActivity with name, url and text already filled.
        setContentView(R.layout.activity_about_app_web);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies only after super has set the view, so lookups in onViewChanged
        // can find R.id.web.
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

    public static ActivityAboutAppWeb_ .IntentBuilder_ intent(Context context) {
        return new ActivityAboutAppWeb_ .IntentBuilder_(context);
    }

    public static ActivityAboutAppWeb_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityAboutAppWeb_ .IntentBuilder_(supportFragment);
    }

    public static ActivityAboutAppWeb_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityAboutAppWeb_ .IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class; the unchecked cast relies on putBean
        // pairing each class with a bean of that type.
        return((T) beans_.get(clazz));
     }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
     }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no R.id.web, web ends up null and initActivity still runs.
        web = ((WebView) hasViews.internalFindViewById(R.id.web));
        initActivity();
     }

    /**
     * Only keys present in the extras overwrite a field; absent keys, or no extras bundle at all,
     * leave the superclass's field values as they were.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("name")) {
                name = extras_.getString("name");
            }
            if (extras_.containsKey("url")) {
                url = extras_.getString("url");
            }
            if (extras_.containsKey("text")) {
                text = extras_.getBoolean("text");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAboutAppWeb_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAboutAppWeb_.class);
        }

        public IntentBuilder_(Fragment supportFragment) {
            // The fragment's host activity becomes the builder's context; the fragment is kept so
            // startForResult can route the result back to it.
            super(supportFragment.getActivity(), ActivityAboutAppWeb_.class);
            fragment_ = supportFragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAboutAppWeb_.class);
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

        public ActivityAboutAppWeb_ .IntentBuilder_ name(String name) {
            // Each setter stores its value under the key that injectExtras_ later reads back into
            // the matching field.
            return super.extra("name", name);
        }

        public ActivityAboutAppWeb_ .IntentBuilder_ url(String url) {
            return super.extra("url", url);
        }

        public ActivityAboutAppWeb_ .IntentBuilder_ text(boolean text) {
            return super.extra("text", text);
        }

    }

}
