/*
 * Adds view binding and click wiring to ActivityAboutApp, plus a builder for launch intents.
 * onCreate registers this activity with its own view-change notifier, runs super.onCreate,
 * restores the previous notifier, then sets the layout. The setContentView overrides fire
 * onViewChanged, which binds the version TextView and attaches the click targets. It then calls
 * initActivity, so that method runs only once the views are in place.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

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

public final class ActivityAboutApp_
    extends ActivityAboutApp
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered while it is the current notifier; init_ adds only this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity storage behind getBean and putBean, keyed by class; one bean per class, and a
     * later put replaces an earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration in init_ land here;
        // restoring afterwards keeps later registrations out of it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, and the override below turns it into the
        // onViewChanged call that binds views and runs initActivity.
        setContentView(R.layout.activity_about_app);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Only registers the listener, since this activity reads no intent extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after super has installed the view, so findViewById in
        // onViewChanged can see the new hierarchy.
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

    public static ActivityAboutApp_ .IntentBuilder_ intent(Context context) {
        return new ActivityAboutApp_ .IntentBuilder_(context);
    }

    public static ActivityAboutApp_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityAboutApp_ .IntentBuilder_(supportFragment);
    }

    public static ActivityAboutApp_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityAboutApp_ .IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> clazz) {
        // Returns null when nothing is stored for the class; the cast assumes putBean stored a
        // matching type.
        return((T) beans_.get(clazz));
     }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
     }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // version may be null if the layout lacks R.id.version; nothing here checks it before
        // initActivity runs.
        version = ((TextView) hasViews.internalFindViewById(R.id.version));
        View view_po = hasViews.internalFindViewById(R.id.open_po);
        View view_rate = hasViews.internalFindViewById(R.id.rate);
        View view_support = hasViews.internalFindViewById(R.id.support);
        View view_license_agreement = hasViews.internalFindViewById(R.id.license_agreement);
        View view_marketing = hasViews.internalFindViewById(R.id.marketing);
        View view_dp = hasViews.internalFindViewById(R.id.dp);
        // Each click target is wired only if its id exists in the layout; a missing view is
        // skipped without error, and its action simply cannot be triggered.
        if (view_po!= null) {
            view_po.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The qualified ActivityAboutApp_.this is needed because a plain this inside
                    // the anonymous listener would refer to the listener, not the activity.
                    ActivityAboutApp_.this.open_po();
                }

            }
            );
        }
        if (view_rate!= null) {
            view_rate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.rate();
                }

            }
            );
        }
        if (view_support!= null) {
            view_support.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.support();
                }

            }
            );
        }
        if (view_license_agreement!= null) {
            view_license_agreement.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.license_agreement();
                }

            }
            );
        }
        if (view_marketing!= null) {
            view_marketing.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.marketing();
                }

            }
            );
        }
        if (view_dp!= null) {
            view_dp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityAboutApp_.this.dp();
                }

            }
            );
        }
        // Called last so initActivity runs after version is bound and every click listener is
        // attached.
        initActivity();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAboutApp_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAboutApp_.class);
        }

        public IntentBuilder_(Fragment supportFragment) {
            // The host activity of the framework fragment serves as context; keeping the fragment
            // lets startForResult deliver the result to it.
            super(supportFragment.getActivity(), ActivityAboutApp_.class);
            fragment_ = supportFragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAboutApp_.class);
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
