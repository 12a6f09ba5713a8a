/*
 * Extends ActivityMain so that its view fields and click handlers are bound once a layout is set,
 * and so that many of its methods run on the main thread (some after fixed delays) or on a
 * background thread. During onCreate this instance's notifier becomes the current one and the
 * activity registers itself as its listener before super.onCreate runs. Any setContentView call
 * then notifies the listener, and onViewChanged looks up views by id, attaches listeners and calls
 * initView. Each overridden method wraps its super call in a task for UiThreadExecutor or
 * BackgroundExecutor. IntentBuilder_ builds and fires intents that open this activity from a
 * Context or a fragment.
 */
package ru.quarorel.chgkonline.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import de.hdodenhof.circleimageview.CircleImageView;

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
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.server.model.response.GetProductsResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

public final class ActivityMain_ extends ActivityMain
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity alone; it holds the listener that init_ registers, so only views set
     * on this activity trigger its onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance store of objects keyed by their class, used through getBean and putBean;
     * putting a second object for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the current one and returns the one it
        // replaces. init_ must run before super.onCreate, because super.onCreate may call
        // setContentView. If the listener were not registered by then, onViewChanged would never
        // run and every bound field would stay null.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so later registrations by other
        // components do not land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a wrong type only fails with ClassCastException where the caller
     * assigns the result; an id absent from the layout yields null.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Registers with whichever notifier is current; onCreate has just made that
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after the super call so that the views exist when onViewChanged
        // looks them up. Calling any setContentView overload again rebinds all fields, attaches
        // new listeners and runs initView again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points that start building an intent for this activity; the chosen overload
     * decides how startForResult launches it.
     */
    public static ActivityMain_.IntentBuilder_ intent(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    public static ActivityMain_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMain_.IntentBuilder_(fragment);
    }

    public static ActivityMain_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityMain_.IntentBuilder_(supportFragment);
    }

    /**
     * HashMap.get returns null for a class that was never put; the cast is unchecked, like the one
     * in internalFindViewById.
     */
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Runs after each content change and fills the inherited view fields from the current layout.
     * A view whose id is missing leaves its field null and gets no listener. All fields are
     * assigned before any listener, and initView comes last, so initView sees every field already
     * bound.
     */
    public void onViewChanged(HasViews hasViews) {
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        location = ((TextView) hasViews.internalFindViewById(R.id.location));
        game_time = ((TextView) hasViews.internalFindViewById(R.id.game_time));
        questions_count = ((TextView) hasViews.internalFindViewById(R.id.questions_count));
        friends_count = ((TextView) hasViews.internalFindViewById(R.id.friends_count));
        games_count = ((TextView) hasViews.internalFindViewById(R.id.games_count));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        store = hasViews.internalFindViewById(R.id.store);
        games_text = ((TextView) hasViews.internalFindViewById(R.id.games_text));
        editProfile = hasViews.internalFindViewById(R.id.editProfile);
        makeQuestion = hasViews.internalFindViewById(R.id.makeQuestion);
        profile_image = ((CircleImageView) hasViews.internalFindViewById(R.id.profile_image));
        join_club = ((Button) hasViews.internalFindViewById(R.id.join_club));
        other_apps = hasViews.internalFindViewById(R.id.other_apps);
        promo = hasViews.internalFindViewById(R.id.promo);
        // These views are only needed to attach click handlers, so they stay local instead of
        // being stored in fields.
        View optionsView = hasViews.internalFindViewById(R.id.options);
        View menuClickView = hasViews.internalFindViewById(R.id.menuClick);
        View mainView = hasViews.internalFindViewById(R.id.main);
        View themesView = hasViews.internalFindViewById(R.id.themes);
        View historyView = hasViews.internalFindViewById(R.id.history);
        View settingsView = hasViews.internalFindViewById(R.id.settings);
        View friendsView = hasViews.internalFindViewById(R.id.friends_la);
        View questionsView = hasViews.internalFindViewById(R.id.questions_la);
        View purchaseView = hasViews.internalFindViewById(R.id.purchase);
        View twView = hasViews.internalFindViewById(R.id.tw);
        View okView = hasViews.internalFindViewById(R.id.ok);
        View fbView = hasViews.internalFindViewById(R.id.fb);
        View ytView = hasViews.internalFindViewById(R.id.yt);
        View vkView = hasViews.internalFindViewById(R.id.vk);
        View inView = hasViews.internalFindViewById(R.id.in);
        // Each listener is attached only when its view exists, so a layout without some of these
        // ids still binds without a NullPointerException.
        if (optionsView!= null) {
            optionsView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.options();
                }

            }
            );
        }
        if (makeQuestion!= null) {
            makeQuestion .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.makeQuestion();
                }

            }
            );
        }
        if (store!= null) {
            store .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.store();
                }

            }
            );
        }
        if (games_text!= null) {
            games_text .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.games_text();
                }

            }
            );
        }
        if (games_count!= null) {
            games_count .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.games_count();
                }

            }
            );
        }
        // This view calls the no-argument menuClick, a different method from the menuClick(View)
        // overload the menu entries below use.
        if (menuClickView!= null) {
            menuClickView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick();
                }

            }
            );
        }
        if (join_club!= null) {
            join_club .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.join_club();
                }

            }
            );
        }
        // Many views share the single menuClick(View) handler. Each passes the clicked view, so
        // that handler receives which of main, themes, history, settings, profile image, friends,
        // questions, purchase, other apps or promo was tapped.
        if (mainView!= null) {
            mainView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (themesView!= null) {
            themesView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (historyView!= null) {
            historyView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (settingsView!= null) {
            settingsView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (profile_image!= null) {
            profile_image .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (friendsView!= null) {
            friendsView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (questionsView!= null) {
            questionsView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (purchaseView!= null) {
            purchaseView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (other_apps!= null) {
            other_apps .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        if (promo!= null) {
            promo .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.menuClick(view);
                }

            }
            );
        }
        // Each social icon has its own handler method rather than sharing menuClick(View).
        if (twView!= null) {
            twView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onTw();
                }

            }
            );
        }
        if (okView!= null) {
            okView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onOK();
                }

            }
            );
        }
        if (fbView!= null) {
            fbView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onFB();
                }

            }
            );
        }
        if (ytView!= null) {
            ytView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onYT();
                }

            }
            );
        }
        if (vkView!= null) {
            vkView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onVK();
                }

            }
            );
        }
        if (inView!= null) {
            inView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.onIN();
                }

            }
            );
        }
        if (editProfile!= null) {
            editProfile .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ActivityMain_ .this.editProfile();
                }

            }
            );
        }
        // Runs after all lookups and listeners, so initView can rely on the fields set above.
        initView();
    }

    @Override
    public void reloadData() {
        // Runs super.reloadData on the main thread with no delay; a caller on a background thread
        // returns without waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.reloadData();
            }

        }
        , 0);
    }

    @Override
    public void refresh() {
        // Schedules super.refresh on the main thread 5000 ms later. Every call schedules its own
        // run, so three calls in a row produce three refreshes about five seconds later.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.refresh();
            }

        }
        , 5000);
    }

    @Override
    void onGamesCheck(final AccountResponse accountResponse, final ThemesResponse.ItemTheme theme, final Tourney tourney) {
        // The parameters are final so the Runnable can capture them; super.onGamesCheck then runs
        // on the main thread, letting a background result touch views.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onGamesCheck(accountResponse, theme, tourney);
            }

        }
        , 0);
    }

    @Override
    void onGamesCheck(final AccountResponse accountResponse, final ThemesResponse.ItemTheme theme, final Tourney tourney, final GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        // Same main-thread hand-off as the three-argument onGamesCheck, with the tourney invite
        // item also carried across.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onGamesCheck(accountResponse, theme, tourney, item);
            }

        }
        , 0);
    }

    @Override
    void onGetAccount(final AccountResponse accountResponse) {
        // Hands the account result from a background thread to the main thread before
        // super.onGetAccount updates the screen.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onGetAccount(accountResponse);
            }

        }
        , 0);
    }

    @Override
    void showVideoWithDelay() {
        // Delays super.showVideoWithDelay by 1000 ms on the main thread; the call itself returns
        // at once.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showVideoWithDelay();
            }

        }
        , 1000);
    }

    @Override
    void showNoGamesDialogDelay() {
        // Delays super.showNoGamesDialogDelay by 300 ms on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showNoGamesDialogDelay();
            }

        }
        , 300);
    }

    @Override
    void exit() {
        // Runs super.exit on the main thread, so a background task may call exit safely with
        // respect to threads.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.exit();
            }

        }
        , 0);
    }

    @Override
    public void storeRegistrationId(final Context context, final String regId) {
        // The context and id are captured and passed unchanged to super.storeRegistrationId on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.storeRegistrationId(context, regId);
            }

        }
        , 0);
    }

    @Override
    public void deleteQuestion(final String id) {
        // Only super.deleteQuestion runs on the main thread here; deleteQuestionBg is the variant
        // sent to a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.deleteQuestion(id);
            }

        }
        , 0);
    }

    @Override
    void onDeleteQuestion(final BaseResponse baseResponse) {
        // Passes the delete result to the main thread before super.onDeleteQuestion handles it.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onDeleteQuestion(baseResponse);
            }

        }
        , 0);
    }

    @Override
    public void showSponsorImage(final GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        // Each of the three showSponsorImage overloads forwards its own arguments to the matching
        // super method on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showSponsorImage(item);
            }

        }
        , 0);
    }

    @Override
    public void showSponsorImage(final GetTourneyInvasionsResponse.ItemTourneyInvite item, final boolean need_start_tourney) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showSponsorImage(item, need_start_tourney);
            }

        }
        , 0);
    }

    @Override
    public void showSponsorImage(final ThemesResponse.ItemTheme item) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showSponsorImage(item);
            }

        }
        , 0);
    }

    @Override
    void showContent(final androidx.fragment.app.Fragment fragment) {
        // Shows the fragment after 250 ms on the main thread, not at the moment of the call.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.showContent(fragment);
            }

        }
        , 250);
    }

    @Override
    public void addBorder(final ExpandableLayoutItem expand, final View view) {
        // Waits 330 ms before super.addBorder runs on the main thread; both addBorderDelay
        // overloads below use the same 330 ms wait.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.addBorder(expand, view);
            }

        }
        , 330);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view, final ViewGroup parent) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.addBorderDelay(expand, view, parent);
            }

        }
        , 330);
    }

    @Override
    public void addBorderDelay(final ExpandableLayout expand, final View view) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.addBorderDelay(expand, view);
            }

        }
        , 330);
    }

    @Override
    public void onGetGame(final GameResponseHistory response, final int id, final String auth) {
        // Passes the game result, its id and auth from the background getGame to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onGetGame(response, id, auth);
            }

        }
        , 0);
    }

    @Override
    void delayGetAccount() {
        // Calls super.delayGetAccount on the main thread 5000 ms after this call.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.delayGetAccount();
            }

        }
        , 5000);
    }

    @Override
    void loadProducts(final GetProductsResponse getProductsResponse) {
        // Passes the products response to the main thread before super.loadProducts uses it.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.loadProducts(getProductsResponse);
            }

        }
        , 0);
    }

    @Override
    void onVersionCheck(final String version_market) {
        // Passes the market version string to the main thread for super.onVersionCheck.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ActivityMain_ .super.onVersionCheck(version_market);
            }

        }
        , 0);
    }

    @Override
    void sendOrder() {
        // Runs super.sendOrder on a background thread with no delay, so the caller, often the main
        // thread, is not blocked by the work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.sendOrder();
                } catch (Throwable e) {
                    // Any Throwable from the task is sent to the default uncaught-exception
                    // handler instead of dying inside the executor; on Android that handler
                    // normally ends the process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getAccount(final String user_id, final String auth) {
        // Fetches the account off the main thread; the result is expected back through
        // onGetAccount, which returns to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.getAccount(user_id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void gamesCheck(final String user_id, final String auth, final ThemesResponse.ItemTheme theme, final Tourney tourney) {
        // Runs the games check off the main thread with the same error forwarding as sendOrder.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.gamesCheck(user_id, auth, theme, tourney);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void logout(final String auth) {
        // Runs super.logout with the given auth on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.logout(auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void sendPushToServer(final String id, final String auth) {
        // Sends the id and auth through super.sendPushToServer on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.sendPushToServer(id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deleteQuestionBg(final String id) {
        // Background counterpart of deleteQuestion; its outcome can come back through
        // onDeleteQuestion on the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.deleteQuestionBg(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getGame(final int id, final String auth) {
        // Loads the game off the main thread; onGetGame takes the same id and auth back to the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.getGame(id, auth);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadProductsBG() {
        // Background product loading, paired with loadProducts, which takes a response on the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.loadProductsBG();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void versionCheck() {
        // Background version check, paired with onVersionCheck, which takes the market version on
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ActivityMain_ .super.versionCheck();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the intent for this activity. It remembers which kind of fragment, if any, started it
     * so the result returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMain_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its getActivity supplies the context the intent
            // is built with.
            super(fragment.getActivity(), ActivityMain_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMain_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in a fixed order: the support fragment, then the platform fragment,
         * then an Activity context. Any other context uses plain startActivity, which gets no
         * result and ignores requestCode. The support fragment path passes no options bundle.
         */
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
            // Returned so the caller can chain further actions on the same context after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
