/*
 * Subclass of ActivityRaiting that reads the category extra, binds the view fields and click
 * listeners once a layout is set, and redirects getRaiting to a background executor and
 * onGetRaiting to the main thread. The order in onCreate matters. The listener is registered and
 * extras are injected before super.onCreate. The layout is set after it, and setting it fires
 * onViewChanged, which binds the fields and then calls initActivity. IntentBuilder_ builds the
 * launching intent and starts it from a context, a platform fragment or a support fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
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
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class ActivityRaiting_
    extends ActivityRaiting
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; the value stored under it must be a Serializable ItemTheme.
     */
    public final static String CATEGORY_EXTRA = "category";
    /**
     * This activity's own notifier. Every setContentView variant fires it, so the view fields are
     * rebound whenever content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean, keyed by class: one bean per class, and a second put
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this activity's own during init_ and super.onCreate,
        // so the registration made there lands on this activity's notifier. The previous notifier
        // is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so binding and initActivity both finish within
        // onCreate.
        setContentView(R.layout.activity_raiting);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup onViewChanged uses to find every bound view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier swapped in by onCreate, which is why init_ must run before it
        // is restored.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies only after the new content is in place. A later call
     * rebinds every view and runs initActivity again, which issues a fresh request.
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

    /**
     * Entry points for building the launching intent from each kind of caller.
     */
    public static ActivityRaiting_.IntentBuilder_ intent(Context context) {
        return new ActivityRaiting_.IntentBuilder_(context);
    }

    public static ActivityRaiting_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityRaiting_.IntentBuilder_(fragment);
    }

    public static ActivityRaiting_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityRaiting_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds every view field by id; an id missing from the layout leaves its field null, and its
     * click listener is skipped. initActivity is called last so it sees the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        radio_button_world = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_world));
        radio_button_country = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_country));
        radio_button_city = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_city));
        radio_button_friends = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_friends));
        radio_month = ((RadioButton) hasViews.internalFindViewById(R.id.radio_month));
        radio_month1 = ((RadioButton) hasViews.internalFindViewById(R.id.radio_month1));
        radio_month2 = ((RadioButton) hasViews.internalFindViewById(R.id.radio_month2));
        radio_all = ((RadioButton) hasViews.internalFindViewById(R.id.radio_all));
        {
            // Scope buttons pass the tapped view on, because onScopeClick needs it to tell the
            // city button apart and to remember it as lastScope.
            View view = hasViews.internalFindViewById(R.id.radio_button_world);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onScopeClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_button_country);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onScopeClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_button_city);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onScopeClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_button_friends);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onScopeClick(view);
                    }

                }
                );
            }
        }
        {
            // Period buttons call onPeriodClick without the view, since prepareRequest reads the
            // checked state itself.
            View view = hasViews.internalFindViewById(R.id.radio_month);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onPeriodClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_month1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onPeriodClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_month2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onPeriodClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.radio_all);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityRaiting_.this.onPeriodClick();
                    }

                }
                );
            }
        }
        // Runs on every view change, not just the first, so each new layout triggers the setup and
        // a request.
        initActivity();
    }

    /**
     * Copies the category extra into the field. With no extras, or without the key, the field
     * keeps its value, which is null on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CATEGORY_EXTRA)) {
                category = ((ThemesResponse.ItemTheme) extras_.getSerializable(CATEGORY_EXTRA));
            }
        }
    }

    /**
     * A replacing intent refreshes category. The title and list are not rebuilt here, so only
     * later requests use the new id.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posts the base method to the main thread with no delay. The arguments are captured as finals
     * for the runnable.
     */
    @Override
    void onGetRaiting(final GetRankingResponse response, final GetRankingResponse my, final int place, final int period) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityRaiting_.super.onGetRaiting(response, my, place, period);
            }
        }, 0L);
    }

    /**
     * Runs the base method, with its blocking network calls, on the background executor instead of
     * the caller's thread.
     */
    @Override
    void getRaiting(final String theme, final int scope, final int id, final int period, final String auth) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityRaiting_.super.getRaiting(theme, scope, id, period, auth);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler rather
                    // than being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Holds at most one of the two fragment kinds, set by the constructor used; startForResult
     * picks the sender from them.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityRaiting_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityRaiting_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the intent's context, so the fragment should be
            // attached when the builder is made.
            super(fragment.getActivity(), ActivityRaiting_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityRaiting_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then the context.
            // Only the support branch passes no launch options.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the
                        // request code is dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whatever branch started the activity, wrapping the builder's context.
            return new PostActivityStarter(context);
        }

    }

}
