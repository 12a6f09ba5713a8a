/*
 * Adds lifecycle and threading plumbing to FragmentFriends. During onCreate it registers itself
 * with its own view-change notifier. Once the view exists, it looks up the widgets into the
 * parent's fields, attaches click and text listeners, and calls initFragment. Request methods such
 * as loadFriends, searchUsers and the friend actions run the parent's body on BackgroundExecutor.
 * Result callbacks are posted back to the main thread through UiThreadExecutor and skipped once
 * viewDestroyed_ is set. Instances come from builder(), which attaches the arguments.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.GetFriendsResponse;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;

public final class FragmentFriends_
    extends FragmentFriends
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_. onViewCreated fires it, and that firing is what
     * makes onViewChanged run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view, held from onCreateView until onDestroyView. internalFindViewById searches only
     * inside it.
     */
    private View contentView_;
    /**
     * Backing map for BeanHolder, with one value per class key. A second putBean for the same
     * class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Starts true, so callbacks that run before a view exists are skipped. It is volatile so the
     * value written in the lifecycle methods is visible to any thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that registerOnViewChangedListener inside init_
        // lands on onViewChangedNotifier_. The previous notifier is restored after super.onCreate,
        // so the swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the string fields are already filled when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        // The cast to T is unchecked. A mismatched type fails with ClassCastException where the
        // caller assigns the result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence. fragment_friends is inflated only when the parent
        // returns null, with attachToRoot false because the fragment manager adds the view itself.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friends, container, false);
        }
        contentView_ = view;
        // Clearing the flag lets posted UI callbacks run against this new view.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed hierarchy is not kept alive by the fragment.
        // The flag set at the end makes pending UI callbacks do nothing.
        contentView_ = null;
        all = null;
        invites = null;
        my = null;
        social = null;
        edit = null;
        empty = null;
        tabs = null;
        main = null;
        list = null;
        swipeRefreshLayout = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreate, where this is called.
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier is currently installed, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.invites_friends = resources_.getString(R.string.invites_friends);
        this.friends_label = resources_.getString(R.string.friends_label);
        this.social_friends = resources_.getString(R.string.social_friends);
        this.friends_find = resources_.getString(R.string.friends_find);
        this.menu_array = resources_.getStringArray(R.array.menu_array);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the parent's onViewCreated, passing this fragment as the HasViews
        // source for onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment. Arguments are set on the builder, then build()
     * returns the wired subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never put. The cast is unchecked.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. The parent's code then sees null
        // for that widget.
        all = ((Button) hasViews.internalFindViewById(R.id.all));
        invites = ((Button) hasViews.internalFindViewById(R.id.invites));
        my = ((Button) hasViews.internalFindViewById(R.id.my));
        social = ((Button) hasViews.internalFindViewById(R.id.social));
        edit = ((EditText) hasViews.internalFindViewById(R.id.edit));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        tabs = hasViews.internalFindViewById(R.id.tabs);
        main = ((LinearLayout) hasViews.internalFindViewById(R.id.main));
        list = ((CustomRecyclerView) hasViews.internalFindViewById(R.id.list));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        {
            // A listener is attached only if the view exists. All four buttons forward to the same
            // onClick with the clicked view, so the parent receives which one was pressed.
            View view = hasViews.internalFindViewById(R.id.all);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentFriends_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.invites);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentFriends_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.my);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentFriends_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.social);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentFriends_.this.onClick(view);
                    }

                }
                );
            }
        }
        {
            // Only afterTextChanged forwards, and onTextChange receives no argument. The other two
            // callbacks are empty.
            View view = hasViews.internalFindViewById(R.id.edit);
            if (view!= null) {
                ((TextView) view).addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        FragmentFriends_.this.onTextChange();
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener is bound, so the parent's setup sees the
        // widgets.
        initFragment();
    }

    @Override
    void onFriendsLoadComplete(final GetFriendsResponse friendsResponse) {
        // Posts the parent's handler to the main thread with no delay. The flag is checked when
        // the task runs, so a result arriving after onDestroyView is discarded.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentFriends_.super.onFriendsLoadComplete(friendsResponse);
                }
            }

        }
        , 0L);
    }

    /**
     * Same main-thread repost and destroyed-view check, used for the update variant.
     */
    @Override
    void onFriendsLoadCompleteUpdate(final GetFriendsResponse friendsResponse) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentFriends_.super.onFriendsLoadCompleteUpdate(friendsResponse);
                }
            }

        }
        , 0L);
    }

    /**
     * The five results and the page number are captured as finals and handed unchanged to the
     * parent on the main thread.
     */
    @Override
    void onFriendsLoadComplete(final GetFriendsResponse myFriendsResponse, final GetFriendsResponse inviteFriendsResponse, final GetFriendsResponse socialFriendsResponse, final GetFriendsResponse resultFriendsResponse, final int currentPage) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentFriends_.super.onFriendsLoadComplete(myFriendsResponse, inviteFriendsResponse, socialFriendsResponse, resultFriendsResponse, currentPage);
                }
            }

        }
        , 0L);
    }

    /**
     * Search counterpart of the five-argument callback, with the same repost and destroyed-view
     * check.
     */
    @Override
    void onFriendsLoadCompleteSearch(final GetFriendsResponse myFriendsResponse, final GetFriendsResponse inviteFriendsResponse, final GetFriendsResponse socialFriendsResponse, final GetFriendsResponse resultFriendsResponse, final int currentPage) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentFriends_.super.onFriendsLoadCompleteSearch(myFriendsResponse, inviteFriendsResponse, socialFriendsResponse, resultFriendsResponse, currentPage);
                }
            }

        }
        , 0L);
    }

    @Override
    void onSearchDelay(final String query) {
        // Runs the parent's onSearchDelay 700 ms after the call, and only if the view still exists
        // at that moment. Each call schedules its own task, so three calls 100 ms apart fire at
        // 700, 800 and 900 ms.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentFriends_.super.onSearchDelay(query);
                }
            }

        }
        , 700L);
    }

    @Override
    void getFBFriends() {
        // Runs the parent's body on BackgroundExecutor with no delay. Any Throwable goes to the
        // default uncaught exception handler instead of vanishing with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.getFBFriends();
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for loadFriends, passing auto and action through unchanged.
     */
    @Override
    void loadFriends(final String auto, final int action) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.loadFriends(auto, action);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for the search variant of loading, with the same error routing.
     */
    @Override
    void loadFriendsSearch(final String auto, final int action) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.loadFriendsSearch(auto, action);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for a user search without an offset.
     */
    @Override
    void searchUsers(final String search, final String auto) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.searchUsers(search, auto);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Offset overload of searchUsers. The offset is captured and passed through as is, for paged
     * search.
     */
    @Override
    void searchUsers(final String search, final String auto, final int offset) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.searchUsers(search, auto, offset);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * The id and key actions that follow all use this pattern. The parent's body runs off the main
     * thread, and failures are reported to the default uncaught exception handler.
     */
    @Override
    void deleteFriend(final long id, final String key) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.deleteFriend(id, key);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for rejectFriend.
     */
    @Override
    void rejectFriend(final long id, final String key) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.rejectFriend(id, key);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for acceptFriend.
     */
    @Override
    void acceptFriend(final long id, final String key) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.acceptFriend(id, key);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for inviteFriend.
     */
    @Override
    void inviteFriend(final long id, final String key) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.inviteFriend(id, key);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Background wrapper for inviteFriendSocial. It takes a uid and provider instead of a numeric
     * id.
     */
    @Override
    void inviteFriendSocial(final String uid, final String key, final String provider) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentFriends_.super.inviteFriendSocial(uid, key, provider);
                } catch (Throwable _ignored_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ignored_);
                }
            }

        }
        );
    }

    /**
     * Builder typed to FragmentFriends. It always instantiates this subclass, so the lifecycle
     * wiring above is applied.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentFriends>
    {


        @Override
        public FragmentFriends build() {
            FragmentFriends_ fragment_ = new FragmentFriends_();
            // args is the Bundle collected by FragmentBuilder and becomes the fragment's
            // arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
