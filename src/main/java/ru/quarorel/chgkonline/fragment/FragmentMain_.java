/*
 * Subclass of FragmentMain that supplies the main screen's header view, binds about forty widgets
 * into the parent's fields, and wires the buttons to the parent's click methods. The lifecycle
 * order is: onCreate registers this instance with its own notifier and loads menu_array;
 * onCreateView inflates main_header; onViewCreated fires the notifier; onViewChanged looks up each
 * view, attaches listeners and calls initFragment. Network calls such as getThemes, sentPromo and
 * the accept and reject tourney calls run on BackgroundExecutor. Their result handlers are posted
 * to the UI thread, some with a delay. Each handler checks viewDestroyed_ when it runs and does
 * nothing once onDestroyView has happened, which is how late responses are kept away from released
 * widgets.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetEventsResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

public final class FragmentMain_ extends FragmentMain implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Fired once per created view from onViewCreated. Its only listener is this fragment,
     * registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * True until a view is created and again after it is destroyed. Every UI-thread result handler
     * below checks it, so it also covers tasks that wait 330 or 500 ms.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle bundle) {
        // init_ must run while this notifier is current so the registration lands on it. The
        // previous notifier is restored so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view is held, which makes the lookups in onViewChanged leave fields
        // null instead of failing.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Falls back to inflating main_header only if the parent returns no view. Passing false
        // for attachToRoot leaves adding it to the container to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.main_header, container, false);
        }
        // Cleared only after a view exists, enabling the posted result handlers from this point
        // on.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs first while the widget fields are still set. Then every bound
        // field is released, so no destroyed view hierarchy stays reachable from the fragment.
        super.onDestroyView();
        contentView_ = null;
        close_tourney = null;
        open_tourney = null;
        new_themes = null;
        popular = null;
        see_all_tourney = null;
        see_all_first = null;
        see_all_second = null;
        my_themes = null;
        friends_themes = null;
        tourney1 = null;
        tourney2 = null;
        tourney3 = null;
        tourney4 = null;
        tourney5 = null;
        theme1 = null;
        theme2 = null;
        theme3 = null;
        theme4 = null;
        theme5 = null;
        theme6 = null;
        theme7 = null;
        theme8 = null;
        theme9 = null;
        theme10 = null;
        divider_tourney = null;
        close_tourney_la = null;
        tourney_label_empty = null;
        edit = null;
        activate_code = null;
        tourney_label = null;
        events_label = null;
        see_all_events = null;
        events_container = null;
        scroll_view = null;
        pop_games_label = null;
        popular_la = null;
        divider_second = null;
        main_la = null;
        choose_game_type_label = null;
        // Set last, so result tasks already queued see the flag and skip their work instead of
        // touching the nulled fields.
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity for its resources. That holds here because init_ is called
        // from onCreate.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loaded before super.onCreate runs, so the parent's onCreate can already read menu_array.
        menu_array = resources_.getStringArray(R.array.menu_array);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment Builder for the {@link FragmentMain}.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentMain> {


        @Override
        public FragmentMain build() {
            FragmentMain_ fragment_ = new FragmentMain_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        close_tourney = (Button) hasViews.internalFindViewById(R.id.close_tourney);
        open_tourney = (Button) hasViews.internalFindViewById(R.id.open_tourney);
        // Lookups without a cast rely on the generic return type being inferred from the field's
        // declared type. A layout view of another type throws ClassCastException at this
        // assignment.
        new_themes = hasViews.internalFindViewById(R.id.new_themes);
        popular = hasViews.internalFindViewById(R.id.popular);
        see_all_tourney = (Button) hasViews.internalFindViewById(R.id.see_all_tourney);
        see_all_first = (Button) hasViews.internalFindViewById(R.id.see_all_first);
        see_all_second = (Button) hasViews.internalFindViewById(R.id.see_all_second);
        my_themes = (Button) hasViews.internalFindViewById(R.id.my_themes);
        friends_themes = (Button) hasViews.internalFindViewById(R.id.friends_themes);
        tourney1 = hasViews.internalFindViewById(R.id.tourney1);
        tourney2 = hasViews.internalFindViewById(R.id.tourney2);
        tourney3 = hasViews.internalFindViewById(R.id.tourney3);
        tourney4 = hasViews.internalFindViewById(R.id.tourney4);
        tourney5 = hasViews.internalFindViewById(R.id.tourney5);
        theme1 = hasViews.internalFindViewById(R.id.theme1);
        theme2 = hasViews.internalFindViewById(R.id.theme2);
        theme3 = hasViews.internalFindViewById(R.id.theme3);
        theme4 = hasViews.internalFindViewById(R.id.theme4);
        theme5 = hasViews.internalFindViewById(R.id.theme5);
        theme6 = hasViews.internalFindViewById(R.id.theme6);
        theme7 = hasViews.internalFindViewById(R.id.theme7);
        theme8 = hasViews.internalFindViewById(R.id.theme8);
        theme9 = hasViews.internalFindViewById(R.id.theme9);
        theme10 = hasViews.internalFindViewById(R.id.theme10);
        divider_tourney = hasViews.internalFindViewById(R.id.divider_tourney);
        close_tourney_la = hasViews.internalFindViewById(R.id.close_tourney_la);
        tourney_label_empty = hasViews.internalFindViewById(R.id.tourney_label_empty);
        // Cast lookups name the widget class explicitly. An id absent from main_header yields null
        // instead of an exception.
        edit = (EditText) hasViews.internalFindViewById(R.id.edit);
        activate_code = (Button) hasViews.internalFindViewById(R.id.activate_code);
        tourney_label = (TextView) hasViews.internalFindViewById(R.id.tourney_label);
        events_label = (TextView) hasViews.internalFindViewById(R.id.events_label);
        see_all_events = hasViews.internalFindViewById(R.id.see_all_events);
        events_container = (LinearLayout) hasViews.internalFindViewById(R.id.events_container);
        scroll_view = (ScrollView) hasViews.internalFindViewById(R.id.scroll_view);
        pop_games_label = hasViews.internalFindViewById(R.id.pop_games_label);
        popular_la = hasViews.internalFindViewById(R.id.popular_la);
        divider_second = hasViews.internalFindViewById(R.id.divider_second);
        main_la = hasViews.internalFindViewById(R.id.main_la);
        choose_game_type_label = hasViews.internalFindViewById(R.id.choose_game_type_label);
        // Each listener is attached only if its view was found, and it forwards the click to the
        // parent's method of the matching name or purpose.
        if (see_all_first != null) {
            see_all_first.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.see_all_first();
                }
            });
        }
        if (see_all_second != null) {
            see_all_second.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.see_all_second();
                }
            });
        }
        if (see_all_tourney != null) {
            see_all_tourney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.seeAllTourneyClick();
                }
            });
        }
        if (open_tourney != null) {
            open_tourney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onOpenTourneyClick();
                }
            });
        }
        if (close_tourney != null) {
            close_tourney.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onCloseTourneyClick();
                }
            });
        }
        // new_themes and popular are bound without a cast, so here the listener goes onto whatever
        // view type the parent field declares.
        if (new_themes != null) {
            new_themes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onNewThemesClick();
                }
            });
        }
        if (popular != null) {
            popular.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onPopularClick();
                }
            });
        }
        if (my_themes != null) {
            my_themes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onMyThemesClick();
                }
            });
        }
        if (friends_themes != null) {
            friends_themes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onFriendsThemesClick();
                }
            });
        }
        // The activate button triggers onActivateCodeClick, which can read the code typed into the
        // edit field bound above.
        if (activate_code != null) {
            activate_code.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.onActivateCodeClick();
                }
            });
        }
        if (see_all_events != null) {
            see_all_events.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentMain_.this.see_all_events();
                }
            });
        }
        // Called only after all fields are bound and all listeners set, so initFragment can use
        // any of them.
        initFragment();
    }

    @Override
    void onSendPromoResp(final GetTourneyInvasionsResponse response, final String promocode) {
        // Posted to the main thread with no delay. The view flag is checked at run time, so a
        // promo response arriving after teardown is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.onSendPromoResp(response, promocode);
                }
            }
        }, 0);
    }

    @Override
    void onAcceptTourney(final BaseResponse response, final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme) {
        // The accept result is delivered on the UI thread with the same tourney and theme that
        // were passed to the background acceptTourney call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.onAcceptTourney(response, id, tourney_id, theme);
                }
            }
        }, 0);
    }

    @Override
    void onAcceptTourneyNotStart(final BaseResponse response, final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme) {
        // The counterpart for acceptTourneyNotStart: same posting and flag check, and it forwards
        // all four arguments unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.onAcceptTourneyNotStart(response, id, tourney_id, theme);
                }
            }
        }, 0);
    }

    @Override
    void onRejectTourney(final BaseResponse response) {
        // The reject result is likewise dropped if the view was destroyed before the task ran.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.onRejectTourney(response);
                }
            }
        }, 0);
    }

    @Override
    void onGetThemes(final ThemesResponse myThemesResponse, final ThemesResponse friendsThemesResponse, final ThemesResponse onlyMyThemesResponse, final GetTourneyInvasionsResponse tourneysResponse, final GetTourneyInvasionsResponse tourneysCloseResponse, final GetEventsResponse eventsResponse, final boolean needToCheck, final GetTourneyInvasionsResponse promoGet) {
        // Delivers the whole set of loaded responses in one UI-thread call, so the parent fills
        // every section from a single consistent batch.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.onGetThemes(myThemesResponse, friendsThemesResponse, onlyMyThemesResponse, tourneysResponse, tourneysCloseResponse, eventsResponse, needToCheck, promoGet);
                }
            }
        }, 0);
    }

    @Override
    void hideProgress() {
        // Posted rather than run directly, so it can be called from a background task. It is
        // skipped after teardown, when there is nothing left to hide.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.hideProgress();
                }
            }
        }, 0);
    }

    @Override
    void scrollToAnswer() {
        // Runs 500 ms after the call. The flag is read when the delay ends, so a view destroyed
        // within that half-second cancels the scroll.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.scrollToAnswer();
                }
            }
        }, 500);
    }

    @Override
    public void addTransDelay() {
        // Delayed by 330 ms. As with the scroll, the destroyed check happens after the wait rather
        // than at scheduling time.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentMain_.super.addTransDelay();
                }
            }
        }, 330);
    }

    void getThemes(final String autoInfo, final int id, final boolean needToCheck, final GetTourneyInvasionsResponse promoGet) {
        // The parent's loading runs off the UI thread. A Throwable is passed to the default
        // uncaught exception handler instead of disappearing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMain_.super.getThemes(autoInfo, id, needToCheck, promoGet);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void sentPromo(final String promo, final String autoInfo) {
        // Sends the promo code in the background. Its outcome is expected back through
        // onSendPromoResp, which is posted to the UI thread above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMain_.super.sentPromo(promo, autoInfo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void acceptTourney(final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme, final String authToken) {
        // Background accept request. Its UI-side result goes through onAcceptTourney, which
        // carries the same id, tourney and theme.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMain_.super.acceptTourney(id, tourney_id, theme, authToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void acceptTourneyNotStart(final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme, final String authToken) {
        // Background request for the not-yet-started case, paired with onAcceptTourneyNotStart for
        // the result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMain_.super.acceptTourneyNotStart(id, tourney_id, theme, authToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    void rejectTourney(final String id, final String authToken) {
        // Background reject request. Its result is expected through onRejectTourney on the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMain_.super.rejectTourney(id, authToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
