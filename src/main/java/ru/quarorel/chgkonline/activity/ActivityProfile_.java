/*
 * Completes ActivityProfile: its resources, extras and views are filled before the parent's code
 * uses them, getData runs on a background pool and onGetData runs back on the main thread.
 * onCreate installs its own notifier around init_ and the parent's onCreate. There, init_ loads
 * the colors array, registers this activity and injects the four extras. Setting the layout then
 * triggers onViewChanged, which binds every view field and only then calls initActivity. Because
 * initActivity calls getData, the network work starts only after the views exist, and its results
 * come back through onGetData on the UI thread.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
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
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Callers start this class rather than ActivityProfile, so the extras, views and threading below
 * are in place.
 */
public final class ActivityProfile_
    extends ActivityProfile
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Callers put "id" as a long (Account.id) or as a String (AccountResponse.id); injectExtras_
     * reads either into the String field.
     */
    public final static String ID_EXTRA = "id";
    /**
     * url is read as a String, profile as a Serializable Account and placeholder as an int.
     */
    public final static String URL_EXTRA = "url";
    public final static String PROFILE_EXTRA = "profile";
    public final static String PLACEHOLDER_EXTRA = "placeholder";
    /**
     * Holds the listener that init_ registers and is notified by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only while init_ and the parent's onCreate run, then restored, so the
        // registration in init_ binds to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, and through it initActivity and the first
        // load.
        setContentView(R.layout.fragment_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // findViewById's generic return gives T directly; a wrong view type fails where
        // onViewChanged casts it.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Loaded before super.onCreate, so the colours are ready long before initCharts indexes
        // them.
        colors = resources_.getIntArray(R.array.colors);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload rebinds all view fields and reruns initActivity, which starts another
        // load.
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

    public static ActivityProfile_.IntentBuilder_ intent(Context context) {
        return new ActivityProfile_.IntentBuilder_(context);
    }

    public static ActivityProfile_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActivityProfile_.IntentBuilder_(fragment);
    }

    public static ActivityProfile_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityProfile_.IntentBuilder_(supportFragment);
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
        // Every field is bound before initActivity runs; an id absent from the layout leaves its
        // field null.
        profile_image = ((ImageView) hasViews.internalFindViewById(R.id.profile_image));
        bg = ((ImageView) hasViews.internalFindViewById(R.id.bg));
        my_friends = ((Button) hasViews.internalFindViewById(R.id.my_friends));
        my_questions = ((Button) hasViews.internalFindViewById(R.id.my_questions));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        meddle_exp_text = ((TextView) hasViews.internalFindViewById(R.id.meddle_exp_text));
        themes_level = ((TextView) hasViews.internalFindViewById(R.id.themes_level));
        country = ((TextView) hasViews.internalFindViewById(R.id.country));
        victory_percent = ((TextView) hasViews.internalFindViewById(R.id.victory_percent));
        falls_percent = ((TextView) hasViews.internalFindViewById(R.id.falls_percent));
        middle_time = ((TextView) hasViews.internalFindViewById(R.id.middle_time));
        five_legend = ((TextView) hasViews.internalFindViewById(R.id.five_legend));
        four_legend = ((TextView) hasViews.internalFindViewById(R.id.four_legend));
        third_legend = ((TextView) hasViews.internalFindViewById(R.id.third_legend));
        second_legend = ((TextView) hasViews.internalFindViewById(R.id.second_legend));
        first_legend = ((TextView) hasViews.internalFindViewById(R.id.first_legend));
        five_level = ((TextView) hasViews.internalFindViewById(R.id.five_level));
        four_level = ((TextView) hasViews.internalFindViewById(R.id.four_level));
        third_level = ((TextView) hasViews.internalFindViewById(R.id.third_level));
        second_level = ((TextView) hasViews.internalFindViewById(R.id.second_level));
        first_level = ((TextView) hasViews.internalFindViewById(R.id.first_level));
        first_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.first_legend_view));
        second_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.second_legend_view));
        third_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.third_legend_view));
        four_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.four_legend_view));
        five_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.five_legend_view));
        no_data_legend_view = ((LinearLayout) hasViews.internalFindViewById(R.id.no_data_legend_view));
        headerView = ((LinearLayout) hasViews.internalFindViewById(R.id.main_la));
        exp_questions_la = ((LinearLayout) hasViews.internalFindViewById(R.id.exp_questions_la));
        middle_exp_la = ((LinearLayout) hasViews.internalFindViewById(R.id.middle_exp_la));
        victory_la = ((LinearLayout) hasViews.internalFindViewById(R.id.victory_la));
        all_count = ((LinearLayout) hasViews.internalFindViewById(R.id.all_count));
        falls_la = ((LinearLayout) hasViews.internalFindViewById(R.id.falls_la));
        middle_time_la = ((LinearLayout) hasViews.internalFindViewById(R.id.middle_time_la));
        exp_questions = ((TextView) hasViews.internalFindViewById(R.id.exp_questions));
        favorite_themes = ((TextView) hasViews.internalFindViewById(R.id.favorite_themes));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.titles));
        pager_cont = ((View) hasViews.internalFindViewById(R.id.pager_cont));
        // Called only after all fields are set, since initActivity uses them at once.
        initActivity();
    }

    private void injectExtras_() {
        // With no bundle nothing changes, and fields keep their earlier values for keys that are
        // absent.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ID_EXTRA)) {
                // Bundle.get returns the boxed value, so a long 42 and a String "42" both become
                // "42"; a key mapped to null becomes the string "null".
                id = String.valueOf(extras_.get(ID_EXTRA));
            }
            if (extras_.containsKey(URL_EXTRA)) {
                url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(PROFILE_EXTRA)) {
                profile = ((Account) extras_.getSerializable(PROFILE_EXTRA));
            }
            if (extras_.containsKey(PLACEHOLDER_EXTRA)) {
                // getInt returns 0 when the stored value is not an int, and 0 then falls back to
                // the Account's placeholder.
                placeholder = extras_.getInt(PLACEHOLDER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent refreshes only the extra fields; the screen already drawn is not redrawn
        // here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onGetData(final ThemesResponse themes, final AccountResponse account, final ArrayList<Achievement> achievements) {
        // Runs the parent's onGetData on the main thread with no delay, so getData can call it
        // from the background pool and views are touched only there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityProfile_.super.onGetData(themes, account, achievements);
            }
        }, 0L);
    }

    @Override
    void getData(final String id, final String auth) {
        // The three requests and the status filter run on the executor's pool, and this call
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityProfile_.super.getData(id, auth);
                } catch (Throwable e) {
                    // A failure, for example from parsing a non-numeric id, goes to the default
                    // uncaught-exception handler, and onGetData is not called for that load.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Carries the source fragment so a result goes back to it; it has no typed setters, so extras
     * are added with the inherited extra methods.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityProfile_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProfile_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment supplies the context through getActivity, so it must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActivityProfile_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityProfile_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment comes first, then a platform fragment, then an Activity. With any
            // other context the activity starts without a result and requestCode is ignored.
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
            // The returned starter wraps the same context that launched the activity.
            return new PostActivityStarter(context);
        }

    }

}
