/*
 * Runs ActivityCreateTourney with its views bound and its threads arranged. onCreate injects the
 * extras, runs the parent's onCreate and sets the layout. The resulting change notice binds list
 * and edit, hooks the field's text changes to onTextChange and calls initViews. The parent's
 * request methods are moved to a background executor and its result handlers are posted back to
 * the main thread, each running the parent's own body. IntentBuilder_ builds the start intent and
 * chooses who starts it.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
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
import ru.quarorel.chgkonline.server.model.request.CreateTourney;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GetFriendsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.server.model.response.TourneyCreateResponse;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;

/**
 * Subclass of ActivityCreateTourney that binds its views, injects the theme_obj extra and moves
 * the requests and their results onto the right threads. Callers also pass the theme id as the
 * plain extra "theme", which the parent reads from the intent itself.
 */
public final class ActivityCreateTourney_
    extends ActivityCreateTourney
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * IntentBuilder_ writes theme_obj under this key and injectExtras_ reads it back, so both
     * sides must use this constant.
     */
    public final static String THEME_OBJ_EXTRA = "theme_obj";
    /**
     * This is the current global notifier only while init_ and super.onCreate run, so the
     * registration in init_ attaches this activity to its own notifier rather than to another
     * screen's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are keyed by class, so a second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // theme_obj is injected before super.onCreate; onCreateTourney reads it without a check.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations made elsewhere from landing
        // on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content fires onViewChanged, which binds the views and calls initViews.
        setContentView(R.layout.activity_create_tourney);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type shows up as a ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies afterwards, so replacing the content rebinds the
        // views and runs initViews again.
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

    public static ActivityCreateTourney_.IntentBuilder_ intent(Context context) {
        return new ActivityCreateTourney_.IntentBuilder_(context);
    }

    public static ActivityCreateTourney_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCreateTourney_.IntentBuilder_(fragment);
    }

    public static ActivityCreateTourney_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityCreateTourney_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // list and edit stay null if the layout lacks those ids. The edit id is looked up twice:
        // once typed as the field, and once as a TextView for the listener.
        list = ((CustomRecyclerView) hasViews.internalFindViewById(R.id.list));
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        TextView view_edit = ((TextView) hasViews.internalFindViewById(R.id.edit));
        // The watcher is added only when the field exists.
        if (view_edit!= null) {
            view_edit.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only afterTextChanged reacts, once per edit, after the text has changed; the
                    // other two callbacks are empty.
                    ActivityCreateTourney_.this.onTextChange();
                }

            }
            );
        }
        // initViews runs last, after the list and the search field are bound.
        initViews();
    }

    private void injectExtras_() {
        // getExtras is null for an intent without extras; theme_obj then keeps its current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Checking the key first leaves an already set theme_obj unchanged when a newer intent
            // lacks it.
            if (extras_.containsKey(THEME_OBJ_EXTRA)) {
                // The cast needs the extra to be written as a ThemesResponse.ItemTheme, which the
                // theme_obj builder method does.
                theme_obj = ((ThemesResponse.ItemTheme) extras_.getSerializable(THEME_OBJ_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are injected again, so theme_obj follows the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onGamesCheck(final AccountResponse response, final int count, final int tournament_id) {
        // With no delay, the parent's handler is queued on the main thread, so it may touch views
        // even though the request ran on a worker.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The ActivityCreateTourney_.super call reaches the parent's body. A plain call
                // would re-enter this override and post again without end.
                ActivityCreateTourney_.super.onGamesCheck(response, count, tournament_id);
            }
        }
        , 0);
    }

    @Override
    void onCreateTourney(final TourneyCreateResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateTourney_.super.onCreateTourney(response);
            }
        }
        , 0);
    }

    @Override
    void onFriendsLoadComplete(final GetFriendsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateTourney_.super.onFriendsLoadComplete(response);
            }
        }
        , 0);
    }

    @Override
    void onFriendsLoadCompleteSearch(final GetFriendsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityCreateTourney_.super.onFriendsLoadCompleteSearch(response);
            }
        }
        , 0);
    }

    @Override
    void loadFriends(final String auth_info) {
        // The task has an empty id, no delay and an empty serial, so it runs on the shared pool
        // without waiting behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateTourney_.super.loadFriends(auth_info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void createTourneyBack(final CreateTourney create, final String auth_info) {
        // The create request and its auth token are captured as finals and passed unchanged to the
        // parent on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateTourney_.super.createTourneyBack(create, auth_info);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void gamesCheck(final String id, final String auth_info, final int count, final int tournament_id) {
        // The games-check arguments are carried to the worker unchanged; the parent's result then
        // comes back through the onGamesCheck override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityCreateTourney_.super.gamesCheck(id, auth_info, count, tournament_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * startForResult tries a support fragment first, then a platform fragment, then an Activity
     * context, so the result returns to whoever asked for it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCreateTourney_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCreateTourney_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() must be non-null here, so only an attached fragment can build the
            // intent.
            super(fragment.getActivity(), ActivityCreateTourney_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCreateTourney_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support fragment call takes no options bundle, so lastOptions is not passed
                // on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ActivityCreateTourney_.IntentBuilder_ theme_obj(ThemesResponse.ItemTheme theme_obj) {
            // Returns the builder for chaining, as in intent(ctx).theme_obj(item).start().
            return super.extra(THEME_OBJ_EXTRA, theme_obj);
        }

    }

}
