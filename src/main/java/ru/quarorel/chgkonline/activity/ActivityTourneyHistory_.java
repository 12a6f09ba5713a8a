/*
 * ActivityTourneyHistory_ is what callers launch, and the static intent builders are the way to
 * start it. During onCreate, a notifier swap lets this object register for the view-changed event.
 * The games and creator extras are copied into the parent's fields. After the layout is set,
 * onViewChanged fills the view fields and hooks up the scope buttons. The three fetches are
 * wrapped in BackgroundExecutor tasks with no serial name, so nothing here orders them against
 * each other. Each result handler is re-posted to the main thread, so the parent's handlers always
 * update views from there.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;

/**
 * Subclass of ActivityTourneyHistory that binds its views, injects the games and creator extras
 * and runs the three requests off the UI thread, posting their results back to it. The extras
 * "id", "text" and "time" are read from the intent by the parent itself.
 */
public final class ActivityTourneyHistory_
    extends ActivityTourneyHistory
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by injectExtras_ and the builder's games and creator setters.
     */
    public final static String GAMES_EXTRA = "games";
    public final static String CREATOR_EXTRA = "creator";
    /**
     * Fires the registered listener, which is this activity, after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Lookups for a class never put return null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // creator is injected before super.onCreate; initViews shows it in upper_text.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content fires onViewChanged, which binds the views and calls initViews.
        setContentView(R.layout.activity_tourney_history);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a mismatched view type fails at the field assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current, then reads the extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so replacing the content rebinds all views and runs initViews
        // again.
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
     * The three overloads only choose who receives a result when startForResult is used.
     */
    public static ActivityTourneyHistory_.IntentBuilder_ intent(Context context) {
        return new ActivityTourneyHistory_.IntentBuilder_(context);
    }

    public static ActivityTourneyHistory_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityTourneyHistory_.IntentBuilder_(fragment);
    }

    public static ActivityTourneyHistory_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityTourneyHistory_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast from the map value to the requested type.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any field stays null if the layout has no view with that id.
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        text_two = ((TextView) hasViews.internalFindViewById(R.id.text_two));
        upper_text = ((TextView) hasViews.internalFindViewById(R.id.upper_text));
        radio_button_world = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_world));
        radio_button_country = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_country));
        radio_button_city = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_city));
        radio_button_friends = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button_friends));
        refresh = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh));
        // The four scope buttons share one handler, which tells them apart by the view's id.
        RadioButton[] scopes = {radio_button_world, radio_button_country, radio_button_city, radio_button_friends};
        for (RadioButton scope : scopes) {
            // A button missing from the layout gets no listener, and the loop goes on to the next
            // one.
            if (scope!= null) {
                scope.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The clicked view is passed on as it is, for the parent to tell apart by
                        // its id.
                        ActivityTourneyHistory_.this.onButtomClick(view);
                    }

                }
                );
            }
        }
        // initViews runs last, after every view is bound and every handler is attached.
        initViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras or keys leave the fields as they were.
        if (extras_!= null) {
            if (extras_.containsKey(GAMES_EXTRA)) {
                // Generics are erased at run time, so only the ArrayList type is checked here; a
                // wrong element type fails later, where an element is used as a String.
                games = ((ArrayList<String>) extras_.getSerializable(GAMES_EXTRA));
            }
            if (extras_.containsKey(CREATOR_EXTRA)) {
                // creator is read as a plain string.
                creator = extras_.getString(CREATOR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras from a newer intent overwrite games and creator.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void onGetAchivements(final ArrayList<Achievement> achievements) {
        // Posts the parent's handler to the main thread, since the background fetch calls it from
        // its own thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityTourneyHistory_.super.onGetAchivements(achievements);
            }
        }
        , 0);
    }

    @Override
    void onGetResponce(final ArrayList<GameResponseHistory> responses) {
        // Same re-posting for the list of game responses.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityTourneyHistory_.super.onGetResponce(responses);
            }
        }
        , 0);
    }

    @Override
    void onGetGame(final GameResponseHistory gameResponseHistory) {
        // Same re-posting for a single game.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityTourneyHistory_.super.onGetGame(gameResponseHistory);
            }
        }
        , 0);
    }

    @Override
    void getAchivements() {
        // Exceptions from the parent's fetch go to the default uncaught handler instead of being
        // lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityTourneyHistory_.super.getAchivements();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getGames(final String id, final String auth, final String sort) {
        // The arguments are captured as finals, so the task uses the values from the moment it was
        // queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityTourneyHistory_.super.getGames(id, auth, sort);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getGame(final String resource_uri, final String auth) {
        // Fetches one game by its resource_uri off the UI thread; its answer goes to onGetGame.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ActivityTourneyHistory_.super.getGame(resource_uri, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Carries the target class, the extras and the fragment that should receive any result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityTourneyHistory_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityTourneyHistory_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is taken as the context, so the fragment must be attached.
            super(fragment.getActivity(), ActivityTourneyHistory_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityTourneyHistory_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority, then a platform fragment, then an Activity
            // context. A plain context falls back to startActivity, and no result returns.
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
            return new PostActivityStarter(context);
        }

        /**
         * The list is stored as a Serializable extra, which injectExtras_ reads back under
         * GAMES_EXTRA.
         */
        public ActivityTourneyHistory_.IntentBuilder_ games(ArrayList<String> games) {
            return super.extra(GAMES_EXTRA, games);
        }

        /**
         * Stored under CREATOR_EXTRA, which injectExtras_ reads back with getString.
         */
        public ActivityTourneyHistory_.IntentBuilder_ creator(String creator) {
            return super.extra(CREATOR_EXTRA, creator);
        }

    }

}
