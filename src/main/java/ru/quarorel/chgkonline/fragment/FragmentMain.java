/*
 * Drives a main screen that fetches themes, tourney invitations, events and account data in one
 * background pass, then fills fixed slots on the UI thread: five themes in each of two theme
 * sections, three invitations and up to five event rows. Three boolean tab flags choose which list
 * each section shows, and each tab click flips its flag, collapses every panel and redraws that
 * section. Each refresh also scans the second invitation list: server-run invitations past their
 * deadline are rejected, and a qualifying invitation can open a waiting dialog, an ad screen or a
 * sponsor image. Reject and promo-code requests end by re-running the full fetch. A five-second
 * timer redraws the tourney slots, and two broadcast receivers collapse panels and launch the game
 * when a start broadcast arrives.
 */
package ru.quarorel.chgkonline.fragment;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityADV_;
import ru.quarorel.chgkonline.activity.ActivityAboutAppWeb_;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys_;
import ru.quarorel.chgkonline.activity.ActivityCreateTourney_;
import ru.quarorel.chgkonline.activity.ActivityEvents_;
import ru.quarorel.chgkonline.activity.ActivityGameSplash_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.activity.ActivityProfile_;
import ru.quarorel.chgkonline.activity.ActivityRaiting_;
import ru.quarorel.chgkonline.adapter.AdapterEvents;
import ru.quarorel.chgkonline.model.Event;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetEventsResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayout;

@EFragment(R.layout.fragment_main)
public class FragmentMain extends Fragment {
    /**
     * The five tourney slots are pre-inflated views that are only shown or hidden, never created.
     * initFragment puts them into tourneyViews in this order, so slot index i matches
     * tourneyExpandedIds[i].
     */
    @ViewById(R.id.expandableTourney1)
    View tourney1;
    @ViewById(R.id.expandableTourney2)
    View tourney2;
    @ViewById(R.id.expandableTourney3)
    View tourney3;
    @ViewById(R.id.expandableTourney4)
    View tourney4;
    @ViewById(R.id.expandableTourney5)
    View tourney5;
    /**
     * theme1 to theme5 are the slots of the first theme section and theme6 to theme10 those of the
     * second. initFragment loads them into firstMainViews and secondMainViews in that order.
     */
    @ViewById(R.id.expandableLayout1)
    View theme1;
    @ViewById(R.id.expandableLayout2)
    View theme2;
    @ViewById(R.id.expandableLayout3)
    View theme3;
    @ViewById(R.id.expandableLayout4)
    View theme4;
    @ViewById(R.id.expandableLayout5)
    View theme5;
    @ViewById(R.id.expandableLayout6)
    View theme6;
    @ViewById(R.id.expandableLayout7)
    View theme7;
    @ViewById(R.id.expandableLayout8)
    View theme8;
    @ViewById(R.id.expandableLayout9)
    View theme9;
    @ViewById(R.id.expandableLayout10)
    View theme10;
    /**
     * Only the open-invitation tab shows this label, and only when its list is empty. initTourney
     * hides it on the closed tab.
     */
    @ViewById(R.id.tourney_label_empty)
    View tourney_label_empty;
    /**
     * These two buttons switch the second theme section. The background drawable marks which one
     * is selected, and initSecondTabs sets that drawable.
     */
    @ViewById(R.id.my_themes)
    Button my_themes;
    @ViewById(R.id.friends_themes)
    Button friends_themes;
    @ViewById(R.id.new_themes)
    View new_themes;
    @ViewById(R.id.popular)
    View popular;
    @ViewById(R.id.main_la)
    View main_la;
    @ViewById(R.id.choose_game_type_label)
    View choose_game_type_label;
    /**
     * The open/close pair selects which invitation list initTourney draws. The selected button
     * gets bg_square_select.
     */
    @ViewById(R.id.open_tourney)
    Button open_tourney;
    @ViewById(R.id.close_tourney)
    Button close_tourney;
    @ViewById(R.id.close_tourney_la)
    View close_tourney_la;
    /**
     * Event rows are inflated into this container on every successful fetch, after its old
     * children are removed.
     */
    @ViewById(R.id.events_container)
    LinearLayout events_container;
    @ViewById(R.id.popular_la)
    View popular_la;
    @ViewById(R.id.tourney_label)
    TextView tourney_label;
    @ViewById(R.id.see_all_events)
    View see_all_events;
    @ViewById(R.id.pop_games_label)
    View pop_games_label;
    @ViewById(R.id.divider_tourney)
    View divider_tourney;
    /**
     * The scroll view is used only by scrollToAnswer, which moves to choose_game_type_label when
     * the user has no invitations at all.
     */
    @ViewById(R.id.scroll_view)
    ScrollView scroll_view;
    @ViewById(R.id.events_label)
    TextView events_label;
    @ViewById(R.id.divider_second)
    View divider_second;
    @ViewById(R.id.see_all_first)
    Button see_all_first;
    @ViewById(R.id.see_all_second)
    Button see_all_second;
    @ViewById(R.id.see_all_tourney)
    Button see_all_tourney;
    /**
     * This field holds the promo code that activate_code sends. It is cleared once the server
     * returns any non-null response.
     */
    @ViewById(R.id.edit)
    EditText edit;
    @ViewById(R.id.activate_code)
    Button activate_code;
    /**
     * The last waiting dialog shown. Keeping it lets showWaitDialog dismiss a visible one before
     * opening another, and lets initFragment dismiss it on re-init.
     */
    DialogWaitingTourney_ dialogWaiting_;
    /**
     * Written on the background thread by getThemes just before onGetThemes is posted, and read by
     * showWaitDialog as the "account" argument. It is not part of onGetThemes' null check, so it
     * can be null when the dialog opens.
     */
    AccountResponse accountResponse;
    /**
     * These lists are filled only in initFragment. Every init* method and closeAllTabs index into
     * them, and closeAllTabs reads exactly five entries from each, so none of them may run before
     * initFragment.
     */
    ArrayList<View> tourneyViews = new ArrayList<>();
    ArrayList<View> firstMainViews = new ArrayList<>();
    ArrayList<View> secondMainViews = new ArrayList<>();
    ArrayList<View> eventsViews = new ArrayList<>();
    /**
     * The ExpandableLayout id inside tourney slot i is tourneyExpandedIds[i]. The same index
     * alignment holds for firstExpandedIds with the first theme slots and secondExpandedIds with
     * the second.
     */
    int[] tourneyExpandedIds = new int[]{
            R.id.expandableTourney1,
            R.id.expandableTourney2,
            R.id.expandableTourney3,
            R.id.expandableTourney4,
            R.id.expandableTourney5,
    };

    int[] firstExpandedIds = new int[]{
            R.id.expandableLayout1,
            R.id.expandableLayout2,
            R.id.expandableLayout3,
            R.id.expandableLayout4,
            R.id.expandableLayout5,
    };

    int[] secondExpandedIds = new int[]{
            R.id.expandableLayout6,
            R.id.expandableLayout7,
            R.id.expandableLayout8,
            R.id.expandableLayout9,
            R.id.expandableLayout10,
    };
    /**
     * isNewTab true makes the first section list non-pro themes, and false lists pro ones.
     * isMyThemesTab true shows onlyMyThemes, and false shows friendsThemes. isOpenTourneyTab true
     * shows tourneys, and false shows tourneys_close. All start false, and initFragment toggles
     * each one once.
     */
    boolean isNewTab = false;
    boolean isMyThemesTab = false;
    boolean isOpenTourneyTab = false;
    /**
     * These lists survive fragment recreation through the saved-state bundle. On re-init they are
     * drawn again before the network fetch replaces them in onGetThemes.
     */
    @InstanceState
    ArrayList<GetTourneyInvasionsResponse.ItemTourneyInvite> tourneys = new ArrayList<>();
    @InstanceState
    ArrayList<GetTourneyInvasionsResponse.ItemTourneyInvite> tourneys_close = new ArrayList<>();
    @InstanceState
    ArrayList<ThemesResponse.ItemTheme> myThemes = new ArrayList<>();
    @InstanceState
    ArrayList<ThemesResponse.ItemTheme> friendsThemes = new ArrayList<>();
    @InstanceState
    ArrayList<ThemesResponse.ItemTheme> onlyMyThemes = new ArrayList<>();
    /**
     * Only element 0 is read here, as the activity title in initFragment.
     */
    String[] menu_array;
    /**
     * Registered in onResume and unregistered in onDestroy or just before it launches the game. It
     * fires only when the START_TOURNEY extra equals 10 and a tourney id has been recorded in
     * start_tourney.
     */
    BroadcastReceiver mStartTourney = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            if (intent.getIntExtra("START_TOURNEY", -1) == 10) {
                if (start_tourney != 0) {
                    try {
                        // Unregistering first means later START_TOURNEY broadcasts no longer reach
                        // this receiver once the game screen is being opened. If the receiver was
                        // not registered, the platform throws, and that exception is swallowed
                        // here.
                        getActivity().unregisterReceiver(mStartTourney);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // start_tourney and start_theme come from the last onGetThemes scan or
                    // confirmClick that saw game_status 0. After launching, the hosting activity
                    // is finished.
                    ActivityGameSplash_.intent(getActivity()).extra("tourney", start_tourney).extra("theme", start_theme).start();
                    getActivity().finish();
                }
            }
        }
    };
    /**
     * 0 means no tourney is recorded, and mStartTourney ignores the broadcast in that case. These
     * values are only ever overwritten, never reset, so a later broadcast can still use an older
     * recorded id.
     */
    int start_tourney = 0;
    int start_theme = 0;
    /**
     * The first formatter prints dates such as 05.03.2024 for descriptions. The second adds the
     * time for the start and end labels in tourney slots.
     */
    DateTimeFormatter formatterOfDateUI = DateTimeFormat.forPattern("dd.MM.yyyy");
    DateTimeFormatter formatterOfDateUITourney = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");
    /**
     * The first argument is the epoch-millisecond value of a moment one year ahead, used as the
     * total duration, so in practice the timer ticks every 5000 ms until it is cancelled. onPause
     * and cancelTimer stop it. onResume and the end of onGetThemes restart it.
     */
    CountDownTimer timer = new CountDownTimer(DateTime.now().plusYears(1).getMillis(), 5000) {

        public void onTick(long millisUntilFinished) {
            try {
                // needToPlay false leaves each item's refresh flag and background untouched. The
                // tick still re-evaluates the confirm alpha and the start/end labels against the
                // server clock. Exceptions are swallowed, for example a tick while views are
                // unavailable.
                initTourney(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void onFinish() {

        }
    };


    AdapterEvents adapterEvents;

    /**
     * The pro argument is the inverse of isNewTab because the first section shows non-pro themes
     * when isNewTab is true. The full list then opens with the same kind of theme the section was
     * showing.
     */
    @Click
    void see_all_first() {
        ((ActivityMain_) getActivity()).showContentWithoutDelay(FragmentThemes_.builder().arg("pro", !isNewTab).build());
    }
    /**
     * Opens the theme list with no arguments, whichever second-section tab is selected.
     */
    @Click
    void see_all_second() {
        ((ActivityMain_) getActivity()).showContentWithoutDelay(FragmentThemes_.builder().build());
    }

    /**
     * is_promo is true while the closed-invitation tab is selected (isOpenTourneyTab false).
     */
    @Click(R.id.see_all_tourney)
    void seeAllTourneyClick() {
        ActivityAllTourneys_.intent(getActivity()).extra("is_promo", !isOpenTourneyTab).start();
    }

    /**
     * The guard makes a click on the already-selected tab a no-op. Because initTourneyTabs toggles
     * rather than sets, calling it unguarded would flip to the other tab. closeAllTabs runs first
     * so that no panel stays expanded over a slot that is about to be refilled.
     */
    @Click(R.id.open_tourney)
    void onOpenTourneyClick() {
        if (isOpenTourneyTab) return;
        closeAllTabs();
        initTourneyTabs();
        initTourney();
    }

    /**
     * This is the mirror of onOpenTourneyClick. It only acts while the open tab is selected, and
     * initTourneyTabs then flips the flag to false.
     */
    @Click(R.id.close_tourney)
    void onCloseTourneyClick() {
        if (!isOpenTourneyTab) return;
        closeAllTabs();
        initTourneyTabs();
        initTourney();
    }


    /**
     * The first-section tabs follow the same guard-toggle-redraw pattern. New acts only when
     * isNewTab is false, and onPopularClick acts only when it is true.
     */
    @Click(R.id.new_themes)
    void onNewThemesClick(){
        if(isNewTab) return;
        closeAllTabs();
        initFirstTabs();
        initFirstThemes();
    }

    @Click(R.id.popular)
    void onPopularClick(){
        if(!isNewTab) return;
        closeAllTabs();
        initFirstTabs();
        initFirstThemes();
    }

    /**
     * The second-section tabs work the same way. My themes acts only while isMyThemesTab is false,
     * and friends acts only while it is true.
     */
    @Click(R.id.my_themes)
    void onMyThemesClick(){
        if(isMyThemesTab) return;
        closeAllTabs();
        initSecondTabs();
        initSecondThemes();
    }

    @Click(R.id.friends_themes)
    void onFriendsThemesClick(){
        if(!isMyThemesTab) return;
        closeAllTabs();
        initSecondTabs();
        initSecondThemes();
    }

    /**
     * The code is trimmed before both the empty check and sending. An all-space entry shows the
     * error_promo alert and makes no request. Otherwise a progress indicator is shown, and
     * onSendPromoResp or the fetch it starts takes it down.
     */
    @Click(R.id.activate_code)
    void onActivateCodeClick(){
        Utils.hideKeyboard(getActivity());
        if(TextUtils.isEmpty(edit.getText().toString().trim())) {
            Utils.showAlert(getActivity(), R.string.information, R.string.error_promo);
        }else{
            Utils.showProgress(getActivity());
            sentPromo(edit.getText().toString().trim(), Settings.getInstance(getActivity()).getAutoInfo());
        }
    }

    @Click
    void see_all_events(){
        ActivityEvents_.intent(getActivity()).start();
    }

    /**
     * Order matters here. The tab toggles move all three flags to true on the first call. The view
     * lists must be filled before any drawing or closeAllTabs. The saved lists are drawn, panels
     * collapsed, the timer stopped, and only then is the fetch started. The timer restarts at the
     * end of onGetThemes.
     */
    public void initFragment() {
        Utils.logEvent("openScreenMain");
        Utils.showProgress(getActivity());
        ((ActivityMain_)getActivity()).setTitle(menu_array[0]);
        initFirstTabs();
        initSecondTabs();
        initTourneyTabs();
        // Clearing before adding keeps exactly five entries per list when initFragment runs again,
        // which closeAllTabs and the index-aligned id arrays depend on.
        tourneyViews.clear();
        tourneyViews.add(tourney1);
        tourneyViews.add(tourney2);
        tourneyViews.add(tourney3);
        tourneyViews.add(tourney4);
        tourneyViews.add(tourney5);
        firstMainViews.clear();
        firstMainViews.add(theme1);
        firstMainViews.add(theme2);
        firstMainViews.add(theme3);
        firstMainViews.add(theme4);
        firstMainViews.add(theme5);
        secondMainViews.clear();
        secondMainViews.add(theme6);
        secondMainViews.add(theme7);
        secondMainViews.add(theme8);
        secondMainViews.add(theme9);
        secondMainViews.add(theme10);
        // This draws from the @InstanceState lists, so restored content is visible while the fetch
        // is in flight. On a first start the lists are empty and all slots stay hidden.
        initFirstThemes();
        initSecondThemes();
        initTourney();
        Utils.showProgress(getActivity());
        try {
            // A waiting dialog left from a previous session is dismissed. Dismiss can throw if the
            // fragment manager state is already saved, and that exception is swallowed.
            if (dialogWaiting_ != null)
                dialogWaiting_.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTourney();
        closeAllTabs();
        cancelTimer();
        // Without a stored user id no fetch starts. Integer.parseInt throws NumberFormatException
        // if the stored id is not a decimal integer.
        if(!TextUtils.isEmpty(Settings.getInstance(getActivity()).getUserId())) {
            getThemes(Settings.getInstance(getActivity()).getAutoInfo(), Integer.parseInt(Settings.getInstance(getActivity()).getUserId()));
        }
    }

    /**
     * Stops the tick cycle. Exceptions from cancel are logged and ignored.
     */
    void cancelTimer(){
        try{
            if(timer != null){
                timer.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * CountDownTimer.start begins a fresh countdown each time. Callers cancel first, as onResume
     * does, so that only one schedule of ticks is pending.
     */
    void startTimer(){
        try{
            if(timer != null){
                timer.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the receiver was never registered or was already unregistered when the game launched, the
     * platform throws IllegalArgumentException, and the catch absorbs it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            getActivity().unregisterReceiver(mStartTourney);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The START_TOURNEY receiver is registered here, and the PANEL_CLOSE receiver is registered
     * here and removed in onPause, so panel-close broadcasts are handled only while resumed. The
     * timer is cancelled before starting so that a resume never runs two countdown schedules.
     */
    @Override
    public void onResume() {
        try{
            getActivity().registerReceiver(mStartTourney, new IntentFilter("START_TOURNEY"));
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            getActivity().registerReceiver(closeAllReceiver, new IntentFilter("PANEL_CLOSE"));
        }catch (Exception e){
            e.printStackTrace();
        }
        cancelTimer();
        startTimer();
        super.onResume();
    }

    /**
     * Stopping the timer here means no initTourney ticks touch views while the fragment is not in
     * the foreground.
     */
    @Override
    public void onPause() {
        try{
            getActivity().unregisterReceiver(closeAllReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        cancelTimer();
        super.onPause();
    }

    /**
     * This overload refreshes with needToCheck true and passes a promo response, which onGetThemes
     * uses only when its scan of the second invitation list finds a duplicate.
     */
    @Background
    void getThemes(String autoInfo, int id, GetTourneyInvasionsResponse promoGet){
        getThemes(autoInfo, id, true, promoGet);
    }

    /**
     * This is the plain refresh: needToCheck true and no promo response.
     */
    @Background
    void getThemes(String autoInfo, int id){
        getThemes(autoInfo, id, true, null);
    }

    /**
     * The full fetch runs on one worker thread. Six list requests and the account request are sent
     * one after another, so the total wait is the sum of their latencies. All results go to
     * onGetThemes on the UI thread together, and any null list response there counts as a network
     * failure.
     */
    @Background
    void getThemes(String autoInfo, int id, boolean needToCheck, GetTourneyInvasionsResponse promoGet) {
        ThemesResponse myThemesResponse = RequestManager.getInstance().getMyThemes(autoInfo);

        ThemesResponse friendsThemesResponse = RequestManager.getInstance().getFriendsThemes(autoInfo);
        ThemesResponse onlyMyThemesResponse = RequestManager.getInstance().getOnlyMyThemes(autoInfo);
        GetEventsResponse eventsResponse = RequestManager.getInstance().getEvents(autoInfo);
        // The boolean selects the list. false fills tourneys, the open tab, and true fills
        // tourneys_close, the list the invitation scan in onGetThemes walks.
        GetTourneyInvasionsResponse tourneysResponse = RequestManager.getInstance().getTourneyInvations(0, id, false);
        GetTourneyInvasionsResponse tourneysCloseResponse = RequestManager.getInstance().getTourneyInvations(0, id, true);
        // This is assigned before onGetThemes is posted, so a waiting dialog opened from that
        // callback receives this account.
        accountResponse = RequestManager.getInstance().getAccount(String.valueOf(id), autoInfo);
        onGetThemes(myThemesResponse, friendsThemesResponse, onlyMyThemesResponse, tourneysResponse, tourneysCloseResponse, eventsResponse, needToCheck, promoGet);

    }


    /**
     * Sends the promo code on a worker thread and hands the result, together with the code for a
     * possible retry, to the UI thread.
     */
    @Background
    void sentPromo(String promo, String autoInfo){
        GetTourneyInvasionsResponse response = RequestManager.getInstance().sendPromo(promo, autoInfo);
        onSendPromoResp(response, promo);
    }

    /**
     * A null response means the request failed. Any non-null response, whatever its error code,
     * clears the input and triggers a full refresh.
     */
    @UiThread
    void onSendPromoResp(GetTourneyInvasionsResponse response, final String promo){
        if(response != null){
            edit.setText("");
            // Error code 4 shows "tourney exists" and codes 2 or 3 show "not found". Any other
            // code shows no toast but still refreshes. For example, error_code 3 shows
            // error_tourney_not_found and then runs getThemes with this response as promoGet.
            if(response.error_code == 4){
                Toast.makeText(getActivity(), R.string.error_tourney_exist, Toast.LENGTH_LONG).show();
            }else if(response.error_code == 2 || response.error_code == 3){
                Toast.makeText(getActivity(), R.string.error_tourney_not_found, Toast.LENGTH_LONG).show();
            }
            getThemes(Settings.getInstance(getActivity()).getAutoInfo(), Integer.parseInt(Settings.getInstance(getActivity()).getUserId()), response);
        }else{
            Utils.hideProgress();
            // The retry resends the same trimmed code with freshly read auth info.
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sentPromo(promo, Settings.getInstance(getActivity()).getAutoInfo());
                }
            });
        }
    }

    /**
     * Both accept variants send the same accept request. They differ only in the UI callback: this
     * one opens the game through checkGame on success.
     */
    @Background
    void acceptTourney(String id, Tourney tourney_id, ThemesResponse.ItemTheme theme, String autoInfo) {
        BaseResponse response = RequestManager.getInstance().acceptTourney(id, autoInfo);
        onAcceptTourney(response, id, tourney_id, theme);
    }

    /**
     * This variant only refreshes the lists on success, and confirmClick uses it for invitations
     * whose status is 0.
     */
    @Background
    void acceptTourneyNotStart(String id, Tourney tourney_id, ThemesResponse.ItemTheme theme, String autoInfo) {
        BaseResponse response = RequestManager.getInstance().acceptTourney(id, autoInfo);
        onAcceptTourneyNotStart(response, id, tourney_id, theme);
    }

    /**
     * Whether the call succeeds or fails, onRejectTourney decides what follows. A non-null
     * response triggers a refresh without the tab-switch check.
     */
    @Background
    void rejectTourney(String id, String autoInfo) {
        BaseResponse response = RequestManager.getInstance().rejectTourney(id, autoInfo);
        onRejectTourney(response);
    }

    /**
     * Progress is hidden first because every branch either shows a dialog, shows a toast or hands
     * off to checkGame.
     */
    @UiThread
    void onAcceptTourney(final BaseResponse response, final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme) {
        Utils.hideProgress();
        if (response != null) {
            if (response.success) {
                ((ActivityMain_) getActivity()).checkGame(theme, tourney_id);
            } else {
                // Error code 5 shows the VIP dialog and does not reject the invitation. Every
                // other error code rejects it.
                if(response.error_code == 5){
                    Utils.hideProgress();
                    Utils.notVipDialog(getActivity());
                }else{
                    // Codes map to messages as follows: 3 shows error_tourney_end, and 2 as well
                    // as any other code shows error_tourney_exist. For example, code 7 shows
                    // "tourney exists" and rejects the invitation.
                    int error = R.string.error_tourney_exist;
                    if (response.error_code == 2) {
                        error = R.string.error_tourney_exist;
                    } else if (response.error_code == 3) {
                        error = R.string.error_tourney_end;
                    }
                    // Rejecting removes the failed invitation. onRejectTourney then refreshes the
                    // lists, so the slot disappears after the toast.
                    rejectTourney(id, Settings.getInstance().getAutoInfo());
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Only the positive button retries, and it retries with the same invitation, tourney
            // and theme. Other buttons just close the dialog.
            Utils.showNetworkError(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        acceptTourney(id, tourney_id, theme, Settings.getInstance(getActivity()).getAutoInfo());
                    }
                }
            });
        }
    }

    /**
     * On success the progress indicator is left showing. The refresh this method starts hides it
     * at the end of onGetThemes.
     */
    @UiThread
    void onAcceptTourneyNotStart(final BaseResponse response, final String id, final Tourney tourney_id, final ThemesResponse.ItemTheme theme) {
        if (response != null) {
            if (response.success) {
                // needToCheck false keeps the currently selected tourney tab and redraws slots
                // with initTourney(false), so item backgrounds are not reset.
                getThemes(Settings.getInstance(getActivity()).getAutoInfo(), Integer.parseInt(Settings.getInstance(getActivity()).getUserId()), false, null);
            } else {
                if(response.error_code == 5){
                    Utils.hideProgress();
                    Utils.notVipDialog(getActivity());
                }else{
                    // The mapping is the same as in onAcceptTourney: 3 becomes error_tourney_end,
                    // and anything else other than 5 becomes error_tourney_exist, followed by a
                    // reject.
                    int error = R.string.error_tourney_exist;
                    if (response.error_code == 2) {
                        error = R.string.error_tourney_exist;
                    } else if (response.error_code == 3) {
                        error = R.string.error_tourney_end;
                    }
                    rejectTourney(id, Settings.getInstance().getAutoInfo());
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Utils.hideProgress();
            Utils.showNetworkError(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The retry goes through acceptTourneyNotStart, so a success only refreshes
                        // the lists.
                        acceptTourneyNotStart(id, tourney_id, theme, Settings.getInstance(getActivity()).getAutoInfo());
                    }
                }
            });
        }
    }

    /**
     * A null response only hides progress, so the invitation stays on screen until the next
     * refresh. A non-null response refreshes without the tab-switch check.
     */
    @UiThread
    void onRejectTourney(final BaseResponse response) {
        if (response != null) {
            getThemes(Settings.getInstance(getActivity()).getAutoInfo(), Integer.parseInt(Settings.getInstance(getActivity()).getUserId()), false, null);
        } else {
            Utils.hideProgress();
        }
    }

    /**
     * Runs on the UI thread with every fetched list. All list responses must be non-null for
     * anything to change. Otherwise the previous lists stay and a network error is shown. The
     * account response and promoGet are not part of that check.
     */
    @UiThread
    void onGetThemes(ThemesResponse myThemesResponse,
                     ThemesResponse friendsThemesResponse,
                     ThemesResponse onlyMyThemesResponse,
                     GetTourneyInvasionsResponse tourneysResponse,
                     GetTourneyInvasionsResponse tourneysCloseResponse,
                     GetEventsResponse eventsResponse, boolean needToCheck, GetTourneyInvasionsResponse promoGet) {
        if (myThemesResponse != null &&
                friendsThemesResponse != null &&
                onlyMyThemesResponse != null &&
                tourneysResponse != null &&
                eventsResponse != null &&
                tourneysCloseResponse != null) {
            // The three theme lists are sorted by account level name parsed as an integer, highest
            // first, because each comparator subtracts lhs from rhs. A missing account or a
            // non-numeric name counts as 0. For example, levels "3", "7" and "x" sort as 7, 3, x.
            Collections.sort(myThemesResponse.objects, new Comparator<ThemesResponse.ItemTheme>() {
                @Override
                public int compare(ThemesResponse.ItemTheme lhs, ThemesResponse.ItemTheme rhs) {
                    int level1 = 0;
                    int level2 = 0;
                    try {
                         level1 = Integer.parseInt(rhs.account.level.name);
                    } catch (Exception e) {

                    }
                    try {
                         level2 = Integer.parseInt(lhs.account.level.name);
                    } catch (Exception e) {

                    }
                    return level1 - level2;
                }
            });
            Collections.sort(friendsThemesResponse.objects, new Comparator<ThemesResponse.ItemTheme>() {
                @Override
                public int compare(ThemesResponse.ItemTheme lhs, ThemesResponse.ItemTheme rhs) {
                    int level1 = 0;
                    int level2 = 0;
                    try {
                        level1 = Integer.parseInt(rhs.account.level.name);
                    } catch (Exception e) {

                    }
                    try {
                        level2 = Integer.parseInt(lhs.account.level.name);
                    } catch (Exception e) {

                    }
                    return level1 - level2;
                }
            });
            Collections.sort(onlyMyThemesResponse.objects, new Comparator<ThemesResponse.ItemTheme>() {
                @Override
                public int compare(ThemesResponse.ItemTheme lhs, ThemesResponse.ItemTheme rhs) {
                    int level1 = 0;
                    int level2 = 0;
                    try {
                        level1 = Integer.parseInt(rhs.account.level.name);
                    } catch (Exception e) {

                    }
                    try {
                         level2 = Integer.parseInt(lhs.account.level.name);
                    } catch (Exception e) {

                    }
                    return level1 - level2;
                }
            });
            // The sorted server lists replace the saved lists, and the drawing methods below read
            // these fields.
            myThemes = myThemesResponse.objects;
            friendsThemes = friendsThemesResponse.objects;
            onlyMyThemes = onlyMyThemesResponse.objects;
            tourneys = tourneysResponse.objects;
            // These locals gather what the scan of tourneys_close decides. Because later
            // qualifying invitations overwrite earlier ones, the last qualifying item determines
            // the tourney, id and status used afterwards.
            boolean isWaiting = false;
            boolean isDuplicate = false;
            Tourney tourney = null;
            int InvationStatus = 0;
            int idInv = 0;
            boolean isSponsor = false;
            Sponsor sponsor = null;
            GetTourneyInvasionsResponse.ItemTourneyInvite item = null;
            tourneys_close = tourneysCloseResponse.objects;
            Iterator<GetTourneyInvasionsResponse.ItemTourneyInvite> iterator = tourneys_close.iterator();
            while (iterator.hasNext()) {
                GetTourneyInvasionsResponse.ItemTourneyInvite itemCheck = iterator.next();
                // Invitations that are not server-run are skipped entirely by this scan.
                if(itemCheck.tourney.is_server) {
                    // The deadline is date_before shifted by the stored server-time offset, and it
                    // is compared with the server's current time. Invitations whose deadline has
                    // passed go to the reject branch.
                    DateTime start = (new DateTime(itemCheck.tourney.date_before)).plus(Settings.getInstance(getActivity()).getServerTime());
                    DateTime now = Settings.getInstance(getActivity()).getDateTimeServer();
                    if (start.getMillis() > now.getMillis()) {
                        String dateStart = itemCheck.tourney.date_start;
                        // This check runs before InvationStatus is overwritten, so it looks at the
                        // previous qualifying item. For example, with two future invitations that
                        // both have status 3, register_time 0 and game_status 0, the first sets
                        // isWaiting, and the second sees isWaiting with status 0 and sets
                        // isDuplicate.
                        if (isWaiting && InvationStatus == 0) {
                            isDuplicate = true;
                        }
                        InvationStatus = itemCheck.tourney.game_status;
                        idInv = itemCheck.id;
                        tourney = itemCheck.tourney;
                        // Recording the ids here lets mStartTourney open this tourney when the
                        // start broadcast arrives.
                        if (InvationStatus == 0) {
                            start_tourney = tourney.id;
                            start_theme = tourney.theme.id;
                        }
                        // When a tourney lists several sponsors, the last active one is kept.
                        if (tourney.sponsor_obj != null) {
                            for (Sponsor sponsorNew : tourney.sponsor_obj) {
                                if (sponsorNew.is_active) {
                                    sponsor = sponsorNew;
                                    isSponsor = true;
                                }
                            }
                        }
                        // The invitation counts as waiting when registration time is zero, the
                        // tourney is not both paid and a masterclass, and the invitation status is
                        // 3.
                        if (itemCheck.tourney.register_time == 0
                                && !(itemCheck.tourney.is_paid && itemCheck.tourney.is_masterclass)
                                && itemCheck.status == 3) {
                            item = itemCheck;
                            isWaiting = true;
                        } else {
                            // For a non-waiting item, isWaiting is cleared only when
                            // Settings.isDialogShow is false. isSponsor is then replaced by that
                            // flag, which discards any active sponsor found just above for this
                            // item.
                            if (!Settings.isDialogShow) {
                                isWaiting = false;
                            }
                            isSponsor = Settings.isDialogShow;
                            item = itemCheck;
                        }
                    } else {
                        // Each expired server-run invitation sends its own reject, and each
                        // non-null reject response triggers another refresh with needToCheck
                        // false.
                        Utils.showProgress(getActivity());
                        rejectTourney(String.valueOf(itemCheck.id), Settings.getInstance(getActivity()).getAutoInfo());
                    }
                }
            }
            // This is the outcome when at most one qualifying invitation waited at game_status 0.
            // A waiting invitation at game_status 0 opens the waiting dialog. Any other status
            // shows a toast and is rejected.
            if(!isDuplicate) {
                if (isWaiting) {
                    if (InvationStatus == 0) {
                        showWaitDialog(tourney, idInv);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_tourney_exist, Toast.LENGTH_LONG).show();
                        Utils.showProgress(getActivity());
                        rejectTourney(String.valueOf(idInv), Settings.getInstance(getActivity()).getAutoInfo());
                    }
                }
                // While Settings.isDialogShow is false, isSponsor can only have come from the
                // active-sponsor loop, so sponsor is non-null when sponsor.video is read here. A
                // sponsor video opens the ad activity with request code 5, and otherwise the
                // sponsor image is shown.
                if (isSponsor) {
                    if (!Settings.isDialogShow) {
                        if(!TextUtils.isEmpty(sponsor.video)) {
                            ActivityADV_.intent(getActivity()).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
                        }else{
                            ((ActivityMain_) getActivity()).showSponsorImage(item);
                        }
                    } else {
                        ((ActivityMain_) getActivity()).showSponsorImage(item);
                    }
                }
            }else{
                // The promo response is used only on the duplicate path, and only when its
                // error_code is 0 and it holds at least one invitation.
                if(promoGet != null && promoGet.error_code == 0){
                    if (promoGet.objects != null && promoGet.objects.size() > 0) {
                        // the promo invite is checked on its own, without the state left by the closed list
                        isWaiting = false;
                        InvationStatus = 0;
                        idInv = 0;
                        tourney = null;
                        isSponsor = false;
                        sponsor = null;
                        // Only the first promo invitation is evaluated, with the same deadline,
                        // waiting and sponsor rules as the scan above.
                        if (promoGet.objects.get(0).tourney.is_server) {
                            DateTime start = (new DateTime(promoGet.objects.get(0).tourney.date_before)).plus(Settings.getInstance(getActivity()).getServerTime());
                            DateTime now = Settings.getInstance(getActivity()).getDateTimeServer();
                            if (start.getMillis() > now.getMillis()) {
                                String dateStart = promoGet.objects.get(0).tourney.date_start;
                                item = promoGet.objects.get(0);
                                InvationStatus = promoGet.objects.get(0).tourney.game_status;
                                idInv = promoGet.objects.get(0).id;
                                tourney = promoGet.objects.get(0).tourney;
                                if (InvationStatus == 0) {
                                    start_tourney = tourney.id;
                                    start_theme = tourney.theme.id;
                                }
                                if (tourney.sponsor_obj != null) {
                                    for (Sponsor sponsorNew : tourney.sponsor_obj) {
                                        if (sponsorNew.is_active) {
                                            sponsor = sponsorNew;
                                            isSponsor = true;
                                        }
                                    }
                                }

                                if (promoGet.objects.get(0).tourney.register_time == 0
                                        && !(promoGet.objects.get(0).tourney.is_paid && promoGet.objects.get(0).tourney.is_masterclass)
                                        && promoGet.objects.get(0).status == 3) {
                                    isWaiting = true;
                                } else {
                                    if (!Settings.isDialogShow) {
                                        isWaiting = false;
                                    }
                                    isSponsor = Settings.isDialogShow;
                                }
                            } else {
                                Utils.showProgress(getActivity());
                                rejectTourney(String.valueOf(0), Settings.getInstance(getActivity()).getAutoInfo());
                            }
                        }
                        // The promo invitation gets the same outcome rules as the non-duplicate
                        // path: the waiting dialog at game_status 0, otherwise a toast and a
                        // reject, followed by the sponsor handling.
                        if(isWaiting) {
                            if (InvationStatus == 0) {
                                showWaitDialog(tourney, idInv);
                            } else {
                                Toast.makeText(getActivity(), R.string.error_tourney_exist, Toast.LENGTH_LONG).show();
                                Utils.showProgress(getActivity());
                                rejectTourney(String.valueOf(idInv), Settings.getInstance(getActivity()).getAutoInfo());
                            }
                        }
                        if (isSponsor) {
                            if (!Settings.isDialogShow) {
                                if(!TextUtils.isEmpty(sponsor.video)) {
                                    ActivityADV_.intent(getActivity()).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
                                }else{
                                    ((ActivityMain_) getActivity()).showSponsorImage(item);
                                }
                            } else {
                                ((ActivityMain_) getActivity()).showSponsorImage(item);
                            }
                        }
                    }
                }
            }
            ArrayList<Event> listTemp = new ArrayList<>();
            // At most five events become rows. For example, seven events give five rows, and the
            // "see all" link is shown because seven is more than five.
            int count = eventsResponse.objects.size() >= 5 ? 5 : eventsResponse.objects.size();
            // Old rows are removed first so that repeated refreshes do not stack duplicate rows.
            events_container.removeAllViews();
            for (int i = 0; i < count; i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_event, null, false);
                CircleImageView imageView = (CircleImageView) v.findViewById(R.id.image);
                CircleImageView theme_icon_bg = (CircleImageView) v.findViewById(R.id.theme_icon_bg);
                TextView name_author = (TextView) v.findViewById(R.id.name);
                TextView description = (TextView) v.findViewById(R.id.description);
                ImageView icon = (ImageView) v.findViewById(R.id.theme_icon);
                TextView nameTheme = (TextView) v.findViewById(R.id.theme);
                TextView time = (TextView) v.findViewById(R.id.time);
                View icon_la = v.findViewById(R.id.image_container);
                final Event event = eventsResponse.objects.get(i);
                // created_at is parsed by Joda-Time and formatted as day, month and time in the
                // device's default locale. No server-time offset is applied here, unlike the
                // tourney dates.
                long millis = (new DateTime(event.created_at)).getMillis();
                time.setText(new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(new Date(millis)));

                name_author.setText(event.account.username);
                description.setText(event.getEventDescription());
                // When getEventDescription gives an empty text, the event's raw description field
                // is shown instead.
                if(TextUtils.isEmpty(event.getEventDescription())){
                    description.setText(event.description);
                }
                icon_la.setVisibility(View.VISIBLE);
                // Without a theme, the icon container is hidden and the image is cleared to
                // transparent, because rows are freshly inflated but Picasso targets are set
                // explicitly.
                if(event.theme == null) {
                    icon_la.setVisibility(View.GONE);
                    nameTheme.setText("");
                    Picasso.with(getContext()).load(android.R.color.transparent).into(icon);
                }else{
                    icon_la.setVisibility(View.VISIBLE);
                    nameTheme.setText(event.theme.name);
                    // Pro themes get the magistr icon and others the captain icon, scaled into
                    // 30x30 without enlarging.
                    Picasso.with(getContext()).load(event.theme.is_pro ? R.drawable.ic_magistr : R.drawable.ic_capitan).placeholder(android.R.color.transparent).resize(30, 30).onlyScaleDown().centerInside().into(icon);

                    try {
                        // The theme color is stored without '#'. Color.parseColor throws for
                        // malformed values, and that case falls back to black.
                        theme_icon_bg.setImageDrawable(new ColorDrawable(Color.parseColor("#" + event.theme.color)));
                    }catch (Exception e){
                        theme_icon_bg.setImageDrawable(new ColorDrawable(Color.BLACK));
                        e.printStackTrace();
                    }
                }
                // A tourney name in the event data takes the label over from the theme name set
                // just above.
                if(event.data != null && event.data.tourney != null && !TextUtils.isEmpty(event.data.tourney.name)){
                    nameTheme.setText(event.data.tourney.name);
                }
                // An empty avatar path clears the image. Otherwise the path is appended to a fixed
                // host, and the image is cropped to at most 100x100.
                if(TextUtils.isEmpty(event.account.avatar)) {
                    Picasso.with(getContext()).load(android.R.color.transparent).into(imageView);
                }else{
                    Picasso.with(getContext()).load("https://app.trivia-server.example" + event.account.avatar).placeholder(android.R.color.transparent).resize(100, 100).onlyScaleDown().centerCrop().into(imageView);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile is opened only on API 16 or later, because it passes an
                        // activity-options bundle for the transition. On older versions the click
                        // does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ActivityProfile_.intent(getActivity()).extra("id", event.account.id).extra("url", event.account.avatar).extra("profile", event.account.toAccount()).withOptions(Utils.getAnimationBundle(getActivity())).start();
                        }
                    }
                });
                ((LinearLayout) events_container).addView(v, i);
                listTemp.add(eventsResponse.objects.get(i));
            }
            // The events heading depends on whether any events exist, and the "see all" link
            // appears only when more than five exist.
            events_label.setVisibility(eventsResponse.objects.isEmpty() ? View.GONE : View.VISIBLE);
            see_all_events.setVisibility(eventsResponse.objects.size() > 5 ? View.VISIBLE : View.GONE);
            initFirstThemes();
            initSecondThemes();
            // When the second invitation list has entries on a checked refresh, every panel
            // collapses. If the open tab was selected, initTourneyTabs flips it to the closed tab
            // so that those invitations are shown.
            if(tourneysCloseResponse.objects != null && !tourneysCloseResponse.objects.isEmpty() && needToCheck) {
                closeAllTabs();
                if (isOpenTourneyTab) {
                    initTourneyTabs();
                }
            }
            // A checked refresh redraws with needToPlay true, which resets slot backgrounds for
            // items seen for the first time. Refreshes after accept or reject keep them.
            if(needToCheck) {
                initTourney();
            }else{
                initTourney(false);
            }
            // Only when both invitation lists are empty does the screen scroll down to the
            // game-type section.
            if ((tourneysCloseResponse.objects == null || tourneysCloseResponse.objects.isEmpty()) && (tourneysResponse.objects == null || tourneysResponse.objects.isEmpty())) {
                scrollToAnswer();
            }
            // Anonymous users who are not in demo mode get the demo dialog. It needs at least one
            // non-pro and one pro theme in myThemes and receives the first of each.
            if (!Settings.getInstance(getActivity()).getIsDemo() && Settings.getInstance(getActivity()).getIsAnonymous()) {
                DialogDemo_ dialogDemo_ = new DialogDemo_();
                dialogDemo_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                Bundle args = new Bundle();
                ArrayList<ThemesResponse.ItemTheme> cup = new ArrayList<>();
                ArrayList<ThemesResponse.ItemTheme> mastr = new ArrayList<>();
                for (ThemesResponse.ItemTheme theme : myThemes) {
                    if (!theme.is_pro) {
                        cup.add(theme);
                    }
                }
                for (ThemesResponse.ItemTheme theme : myThemes) {
                    if (theme.is_pro) {
                        mastr.add(theme);
                    }
                }
                if (cup.size() > 0 && mastr.size() > 0) {
                    args.putSerializable("theme_cap", cup.get(0));
                    args.putSerializable("theme_mas", mastr.get(0));
                    dialogDemo_.setArguments(args);
                    try {
                        dialogDemo_.show(getChildFragmentManager(), "");
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            }
            // The timer restarts only after a successful refresh. After a failed one it stays
            // stopped until the next resume.
            startTimer();
            hideProgress();
        } else {
            hideProgress();
            Utils.showNetworkError(getActivity());
        }
    }

    /**
     * Wraps a bare tourney and invitation id into an invite object so that both dialog paths share
     * one implementation.
     */
    public void showWaitDialog(Tourney item, int idInv){
        GetTourneyInvasionsResponse.ItemTourneyInvite itemTourneyInviteNew = new GetTourneyInvasionsResponse.ItemTourneyInvite();
        itemTourneyInviteNew.tourney = item;
        itemTourneyInviteNew.id = idInv;
        showWaitDialog(itemTourneyInviteNew);
    }

    public void showWaitDialog(GetTourneyInvasionsResponse.ItemTourneyInvite item){
        // Only server-run, synchronized tourneys get the waiting dialog, and other invitations
        // return silently.
        if(item != null && item.tourney != null && item.tourney.is_server && item.tourney.is_sync) {
            try {
                // An already visible waiting dialog is closed first, so at most one is on screen.
                if (dialogWaiting_ != null && dialogWaiting_.isVisible())
                    dialogWaiting_.dismiss();
                dialogWaiting_ = new DialogWaitingTourney_();
                dialogWaiting_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_tourney);
                // The dialog cannot be dismissed by back or outside touch. It gets the tourney,
                // the fetched account and the invitation id as a string.
                dialogWaiting_.setCancelable(false);
                Bundle args = new Bundle();
                args.putSerializable("tourney", item.tourney);
                args.putSerializable("account", accountResponse);
                args.putString("id", String.valueOf(item.id));
                dialogWaiting_.setArguments(args);
                // This fragment is the dialog's target with request code 1, the same code the
                // payment dialog uses.
                dialogWaiting_.setTargetFragment(this, 1);
                dialogWaiting_.show(getActivity().getSupportFragmentManager(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows progress and accepts the invitation. On success onAcceptTourney opens the game through
     * checkGame.
     */
    public void startTourney(final GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        Utils.showProgress(getActivity());
        acceptTourney(String.valueOf(item.id), item.tourney, item.tourney.theme, Settings.getInstance(getActivity()).getAutoInfo());
    }


    void hideProgress() {
        Utils.hideProgress();
    }

    /**
     * getTop is relative to the label's parent, so this lands on the label only when that parent
     * is the scroll view's content root.
     */
    void scrollToAnswer() {
        scroll_view.smoothScrollTo(0, choose_game_type_label.getTop());
    }

    /**
     * The default redraw marks items as seen, since needToPlay is true.
     */
    void initTourney(){
        initTourney(true);
    }

    /**
     * All five slots are hidden first, so slots beyond the list size stay hidden. Each shown slot
     * gets fresh listeners and content from its invitation.
     */
    void initTourney(boolean needToPlay) {
        for (View view : tourneyViews) {
            view.setVisibility(View.GONE);
        }
        ArrayList<GetTourneyInvasionsResponse.ItemTourneyInvite> listTemp;
        // isOpenTourneyTab false draws tourneys_close and shows its container without the empty
        // label. True draws tourneys and shows the empty label only when that list is empty.
        if(!isOpenTourneyTab){
            listTemp = tourneys_close;
            close_tourney_la.setVisibility(View.VISIBLE);
            tourney_label_empty.setVisibility(View.GONE);
        }else{
            listTemp = tourneys;
            tourney_label_empty.setVisibility(listTemp.isEmpty() ? View.VISIBLE : View.GONE);
            close_tourney_la.setVisibility(View.GONE);
        }
        // Three slots at most are used even though five exist. For example, four invitations fill
        // slots 0 to 2, and the "see all" button appears because four is more than three.
        int count = listTemp.size() >= 3 ? 3 : listTemp.size();
        see_all_tourney.setVisibility(listTemp.size() > 3 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; ++i) {
            final GetTourneyInvasionsResponse.ItemTourneyInvite item = listTemp.get(i);
            final View v = tourneyViews.get(i);
            final ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(tourneyExpandedIds[i]);
            View main_la = expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            TextView captain = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            TextView name = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            TextView descr = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            ImageView image = (ImageView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);
            ImageView tourney_icon = (ImageView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.tourney_icon);
            Button confirm = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.confirm);
            Button reject = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.reject);
            Button rules = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.rules);
            TextView tourney_time = (TextView) expandableLayoutItem.getContentLayout().findViewById(R.id.tourney_time);
            // Tags 0 to 4 identify tourney panels, matching the position numbering
            // closeAllTabs(int) uses for this group.
            expandableLayoutItem.setTag(i);
            // Tapping the header toggles the panel and asks the activity to move the selection
            // border to this slot within main_la.
            expandableLayoutItem.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandableLayoutItem.getContentLayout().getVisibility() == View.VISIBLE) {
                        expandableLayoutItem.hide();

                    } else {
                        expandableLayoutItem.show();
                    }
                    ((ActivityMain_) getActivity()).removeBorder(v, (ViewGroup) FragmentMain.this.main_la);
                    ((ActivityMain_) getActivity()).addBorder(expandableLayoutItem, v, (ViewGroup) FragmentMain.this.main_la);
                }
            });

            // The first redraw with needToPlay sets an item's background once, then marks it, so
            // later ticks do not reset it. Fresh server objects start with refresh false again.
            if (!item.refresh) {
                if (needToPlay) {
                    item.refresh = true;
                    v.setBackgroundResource(R.drawable.expanded_bg);
                    v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
            // The rules button opens the description as text, and it is hidden when there is no
            // description.
            rules.setText(item.tourney.description_button);
            if(TextUtils.isEmpty(item.tourney.description)){
                rules.setVisibility(View.GONE);
            }else {
                rules.setVisibility(View.VISIBLE);
            }
            rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityAboutAppWeb_.intent(getActivity()).extra("url", item.tourney.description).extra("text", true).extra("name", item.tourney.description_button).start();
                }
            });
            // Registration opens register_time minutes before the offset-adjusted start. Before
            // that moment, status 0 keeps the confirm button opaque and any other status dims it
            // to 0.6. For example, with a start at 20:00 and register_time 15, a status-3
            // invitation is dimmed until 19:45.
            DateTime start = (new DateTime(item.tourney.date_start)).plus(Settings.getInstance(getActivity()).getServerTime());
            if (start.minusMinutes(item.tourney.register_time).getMillis() > Settings.getInstance(getActivity()).getDateTimeServer().getMillis()) {
                if (item.status == 0) {
                    confirm.setAlpha(1f);
                } else {
                    confirm.setAlpha(0.6f);
                }
            } else {
                confirm.setAlpha(1f);
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A paid or masterclass tourney with a positive price opens the payment dialog
                    // unless the invitation already has status 3. Everything else goes straight to
                    // confirmClick.
                    if((item.tourney.is_paid || item.tourney.is_masterclass) && item.status != 3 && item.tourney.price > 0){
                        DialogPaid_ dialogPaid_ = new DialogPaid_();
                        dialogPaid_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                        Bundle args = new Bundle();
                        args.putSerializable("item", item);
                        dialogPaid_.setArguments(args);
                        dialogPaid_.setTargetFragment(FragmentMain.this, 1);
                        dialogPaid_.show(getActivity().getSupportFragmentManager(), "");
                    }else {
                        confirmClick(item);
                    }
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reject shows progress, and onRejectTourney refreshes the lists or hides
                    // progress on failure.
                    Utils.showProgress(getActivity());
                    rejectTourney(String.valueOf(item.id), Settings.getInstance(getActivity()).getAutoInfo());
                }
            });

            // The icon depends on pro versus non-pro theme and then on paid, masterclass or
            // neither, with paid checked first. The pro branch also switches to the dark
            // background with white title text.
            if (item.tourney.theme.is_pro) {
                if(item.tourney.is_paid){
                    tourney_icon.setImageResource(R.drawable.ic_cup_for_cash_white);
                }else if(item.tourney.is_masterclass){
                    tourney_icon.setImageResource(R.drawable.ic_master_class_white);
                }else {
                    tourney_icon.setImageResource(R.drawable.ic_cup_white);
                }
                captain.setText(R.string.magistr);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(android.R.color.white));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_black);
            } else {
                if(item.tourney.is_paid){
                    tourney_icon.setImageResource(R.drawable.ic_cup_for_cash_dark);
                }else if(item.tourney.is_masterclass){
                    tourney_icon.setImageResource(R.drawable.ic_master_class_white1);
                }else {
                    tourney_icon.setImageResource(R.drawable.ic_cup_dark);
                }
                captain.setText(R.string.captain);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(R.color.new_captain_text));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_white);
            }

            // Status 0 reads "confirm" and status 3 reads "play". Any other status keeps whatever
            // text the reused button last had.
            if (item.status == 0) {
                confirm.setText(R.string.confirm);
            } else if (item.status == 3) {
                confirm.setText(R.string.play_tourney);
            }
            // This end-time text is always replaced by one of the two branches below.
            tourney_time.setText(getString(R.string.tourney_end) + " " + formatterOfDateUITourney.print((new DateTime(item.tourney.date_before)).plus(Settings.getInstance(getActivity()).getServerTime())));
            if(TextUtils.isEmpty(item.tourney.name)) {
                name.setText(item.tourney.theme.name);
            }else{
                name.setText(item.tourney.name);
            }
            // The start test here compares the raw date_start without the server offset, while the
            // printed time adds the offset.
            if ((new DateTime(item.tourney.date_start)).getMillis() > Settings.getInstance(getActivity()).getDateTimeServer().getMillis()) {
                tourney_time.setText(getString(R.string.tourney_start) + " " + formatterOfDateUITourney.print((new DateTime(item.tourney.date_start)).plus(Settings.getInstance(getActivity()).getServerTime())));
            } else {
                tourney_time.setText(getString(R.string.tourney_end) + " " + formatterOfDateUITourney.print((new DateTime(item.tourney.date_before)).plus(Settings.getInstance(getActivity()).getServerTime())));
            }
            // The description shows the offset-adjusted creation date and the organizer's name. A
            // non-empty sponsor text replaces all of it.
            descr.setText((formatterOfDateUI.print((new DateTime(item.tourney.created_at)).plus(Settings.getInstance(getActivity()).getServerTime()))) + ", " + getString(R.string.organizer) + " " + item.tourney.account.username);
            if(!TextUtils.isEmpty(item.tourney.sponsor)){
                descr.setText(item.tourney.sponsor);
            }
            // A VIP tourney seen by a non-VIP account gets a white backing. Otherwise the theme
            // color is used, and a missing or malformed color becomes black.
            if (item.tourney.is_vip && !Settings.getInstance().getAccount().is_vip)
                image.setBackgroundColor(getResources().getColor(android.R.color.white));
            else if (item.tourney.theme.color != null && !item.tourney.theme.color.isEmpty()) {
                try {
                    image.setBackgroundColor(Color.parseColor("#" + item.tourney.theme.color));
                } catch (Exception e) {
                    image.setBackgroundColor(getResources().getColor(android.R.color.black));
                }
            } else
                image.setBackgroundColor(getResources().getColor(android.R.color.black));
            // A VIP tourney shows a lock icon whose variant depends on the user's VIP state.
            // Server-run or public tourneys show the theme icon, and the rest show the organizer's
            // avatar.
            if (item.tourney.is_vip) image.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip : R.drawable.ic_lock);
            else if(item.tourney.is_server || item.tourney.is_public){
                Picasso.with(getActivity()).load("https://app.trivia-server.example" + item.tourney.theme.icon).into(image);
            }else{
                Picasso.with(getActivity()).load("https://app.trivia-server.example" + item.tourney.account.avatar).into(image);
            }
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted to the UI thread, so it can be called from another thread, such as the payment
     * dialog's result path. The branches split first on server-run versus not, then on invitation
     * status 0 versus other.
     */
    @UiThread
    public void confirmClick(GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        // For tourneys that are not server-run, status 0 only accepts and refreshes. Other
        // statuses act only after the offset-adjusted start time. Before that the tap does
        // nothing.
        if (!item.tourney.is_server) {
            if (item.status == 0) {
                Utils.showProgress(getActivity());
                acceptTourneyNotStart(String.valueOf(item.id), item.tourney, item.tourney.theme, Settings.getInstance(getActivity()).getAutoInfo());
            } else {
                DateTime start = (new DateTime(item.tourney.date_start)).plus(Settings.getInstance(getActivity()).getServerTime());
                DateTime now = Settings.getInstance(getActivity()).getDateTimeServer();
                if(start.getMillis() < now.getMillis()) {
                    boolean isSponsor = false;
                    Sponsor sponsor = null;
                    if (item.tourney.sponsor_obj != null) {
                        for (Sponsor sponsorNew : item.tourney.sponsor_obj) {
                            if (sponsorNew.is_active) {
                                sponsor = sponsorNew;
                                isSponsor = true;
                            }
                        }
                    }
                    // A sponsor image is always shown here with the extra true flag. The ad
                    // activity is also started when the sponsor has a video and
                    // Settings.isDialogShow is false.
                    if (isSponsor) {
                        if (!Settings.isDialogShow) {
                            if(!TextUtils.isEmpty(sponsor.video)) {
                                ((ActivityMain_) getActivity()).showSponsorImage(item, true);
                                ActivityADV_.intent(getActivity()).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
                            }else{
                                ((ActivityMain_) getActivity()).showSponsorImage(item, true);
                            }
                        } else {
                            ((ActivityMain_) getActivity()).showSponsorImage(item, true);
                        }
                    } else {
                        // Without an active sponsor the game check starts at once, with a progress
                        // indicator showing.
                        Utils.showProgress(getActivity());
                        ((ActivityMain_) getActivity()).checkGame(item.tourney.theme, item.tourney);
                    }
                }
            }
        } else {
            // For server-run tourneys, status 0 again only accepts. Other statuses require the
            // registration window, which opens register_time minutes before the offset-adjusted
            // start.
            if (item.status == 0) {
                Utils.showProgress(getActivity());
                acceptTourneyNotStart(String.valueOf(item.id), item.tourney, item.tourney.theme, Settings.getInstance(getActivity()).getAutoInfo());
            } else {
                DateTime start = (new DateTime(item.tourney.date_start)).plus(Settings.getInstance(getActivity()).getServerTime()).minusMinutes(item.tourney.register_time);
                DateTime now = Settings.getInstance(getActivity()).getDateTimeServer();
                Log.d("TIMEEEEEE", start.getMillis() + " " + now.getMillis());
                // For example, with a start at 20:00 and register_time 10, a tap at 19:55 proceeds
                // and a tap at 19:45 shows the "starts at" alert with 10 minutes.
                if(start.getMillis() < Settings.getInstance(getActivity()).getDateTimeServer().getMillis()) {
                    boolean isSponsor = false;
                    Sponsor sponsor = null;
                    if (item.tourney.sponsor_obj != null) {
                        for (Sponsor sponsorNew : item.tourney.sponsor_obj) {
                            if (sponsorNew.is_active) {
                                sponsor = sponsorNew;
                                isSponsor = true;
                            }
                        }
                    }
                    if (isSponsor) {
                        if (!Settings.isDialogShow) {
                            if (!TextUtils.isEmpty(sponsor.video)) {
                                ActivityADV_.intent(getActivity()).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
                            } else {
                                ((ActivityMain_) getActivity()).showSponsorImage(item);
                            }
                        } else {
                            ((ActivityMain_) getActivity()).showSponsorImage(item);
                        }
                    }
                    // game_status 0 records the ids for mStartTourney and opens the waiting
                    // dialog. Any other value shows a toast and rejects the invitation.
                    if(item.tourney.game_status == 0) {
                        start_tourney = item.tourney.id;
                        start_theme = item.tourney.theme.id;
                        showWaitDialog(item);
                    }else{
                        Toast.makeText(getActivity(), R.string.error_tourney_exist, Toast.LENGTH_LONG).show();
                        Utils.showProgress(getActivity());
                        rejectTourney(String.valueOf(item.id), Settings.getInstance(getActivity()).getAutoInfo());
                    }
                }else {
                    Utils.showAlert(getActivity(), R.string.tourney_start_title, getString(R.string.tourney_start_text, String.valueOf(item.tourney.register_time)));
                }
            }
        }
    }


    public void addTransDelay() {
        if ((ViewGroup) main_la != null) {
            LayoutTransition transition = new LayoutTransition();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                transition.enableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    /**
     * Removing the layout transition keeps the visibility changes below from animating. The tab
     * filter picks non-pro themes when isNewTab is true and pro ones otherwise, always from
     * myThemes.
     */
    void initFirstThemes() {
        ((ViewGroup) main_la).setLayoutTransition(null);
        for (View view : firstMainViews) {
            view.setVisibility(View.GONE);
        }
        ArrayList<ThemesResponse.ItemTheme> listTemp = new ArrayList<>();
        if(isNewTab) {
            for (ThemesResponse.ItemTheme theme : myThemes) {
                if (!theme.is_pro) {
                    listTemp.add(theme);
                }
            }
        }else{
            for (ThemesResponse.ItemTheme theme : myThemes) {
                if (theme.is_pro) {
                    listTemp.add(theme);
                }
            }
        }
        // Five slots at most are filled. "See all" appears only when the filtered list has more
        // than five, for example six pro themes.
        int count =  listTemp.size() >= 5 ? 5 : listTemp.size();
        see_all_first.setVisibility(listTemp.size() > 5 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; ++i) {
            final ThemesResponse.ItemTheme item = listTemp.get(i);
            final View v = firstMainViews.get(i);
            final ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(firstExpandedIds[i]);
            View main_la = expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            TextView captain = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            TextView name = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            TextView descr = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            ImageView image = (ImageView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);

            Button ranking = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.ranking);
            Button make_question = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_question);
            Button play = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.play);
            Button make_tourney = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_tourney);
            TextView themes_level = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.themes_level);
            ProgressBar progress = (ProgressBar) expandableLayoutItem.getHeaderLayout().findViewById(R.id.progress);
            LinearLayout level_la = (LinearLayout) expandableLayoutItem.getHeaderLayout().findViewById(R.id.level_la);
            View new_label = expandableLayoutItem.getHeaderLayout().findViewById(R.id.new_label);

            // Tags 5 to 9 identify this section's panels for closeAllTabs(int), whose second loop
            // skips position i + 5.
            expandableLayoutItem.setTag(i + 5);

            // Without an account, a new theme shows the label and keeps the level row invisible
            // but still taking space. A theme that is not new collapses that row. With an account,
            // the level bar shows rating out of level.max_rating and stays invisible at rating 0.
            if (item.account == null) {
                new_label.setVisibility(Utils.isNew(item) ? View.VISIBLE : View.GONE);
                level_la.setVisibility(Utils.isNew(item) ? View.INVISIBLE : View.GONE);
            } else {
                new_label.setVisibility(View.GONE);
                level_la.setVisibility(item.account.rating == 0 ? View.INVISIBLE : View.VISIBLE);
                progress.setMax(item.account.level.max_rating);
                progress.setProgress(item.account.rating);
                themes_level.setText(item.account.level.name);
            }

            // The background is reset once per theme object, and themes fetched anew start
            // unmarked.
            if (!item.refresh) {
                item.refresh = true;
                v.setBackgroundResource(R.drawable.expanded_bg);
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            expandableLayoutItem.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandableLayoutItem.getContentLayout().getVisibility() == View.VISIBLE) {
                        expandableLayoutItem.hide();
                    } else {
                        expandableLayoutItem.show();

                    }
                    ((ActivityMain_) getActivity()).removeBorder(v, (ViewGroup) FragmentMain.this.main_la);
                    ((ActivityMain_) getActivity()).addBorder(expandableLayoutItem, v, (ViewGroup) FragmentMain.this.main_la);
                }
            });

            if (item.is_pro) {
                captain.setText(R.string.magistr);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(android.R.color.white));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_black);

            } else {
                captain.setText(R.string.captain);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(R.color.new_captain_text));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_white);

            }

            // Ranking opens for this theme, with the theme passed as the "category" extra.
            ranking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), ActivityRaiting_.class);
                    myIntent.putExtra("category", item);
                    startActivity(myIntent);
                }
            });
            // Anonymous users get the registration dialog instead. Pro themes open the magistr
            // question editor, and the others open the captain editor.
            make_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Settings.getInstance(getActivity()).getIsAnonymous()){
                        Utils.noRegistrationDialog(getActivity());
                    }else {
                        if (item.is_pro) {
                            Intent myIntent = new Intent(getActivity(), ActivityMakeQuestion_.class);
                            myIntent.putExtra("category", item);
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(getActivity(), ActivityMakeQuestionCapitan_.class);
                            myIntent.putExtra("category", item);
                            startActivity(myIntent);
                        }
                    }
                }
            });
            // Stored game state in Settings and in RequestManager is cleared before checkGame
            // starts a new game for this theme.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.getInstance(getActivity()).clearGame();
                    RequestManager.getInstance().clearGame();
                    ((ActivityMain_) getActivity()).checkGame(item);
                }
            });

            // Anonymous users cannot create a tourney. Everyone else gets the creation screen with
            // the theme's id and object.
            make_tourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Settings.getInstance(getActivity()).getIsAnonymous()){
                        Utils.noRegistrationDialog(getActivity());
                    }else {
                        ActivityCreateTourney_.intent(getActivity()).extra("theme", item.id).extra("theme_obj", item).start();
                    }
                }
            });
            name.setText(item.name);
            descr.setText(item.description);
            // The color string comes without '#'. An empty, null or malformed value leaves the
            // icon backing black.
            if (item.color != null && !item.color.isEmpty()) {
                try {
                    image.setBackgroundColor(Color.parseColor("#" + item.color));
                } catch (Exception e) {
                    image.setBackgroundColor(getResources().getColor(android.R.color.black));
                }
            } else
                image.setBackgroundColor(getResources().getColor(android.R.color.black));
            // A VIP theme shows a lock instead of its icon, in the variant matching the user's VIP
            // state.
            if (item.is_vip) image.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip : R.drawable.ic_lock);
            else Picasso.with(getActivity()).load("https://app.trivia-server.example" + item.icon).into(image);

            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses all fifteen panels and clears their borders, whether or not the slots are visible.
     * The five-entry loops depend on initFragment having filled all three view lists.
     */
    void closeAllTabs(){
        for(int i = 0; i < 5; ++i){
            View v = tourneyViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(tourneyExpandedIds[i]);
            ((ActivityMain_) getActivity()).removeBorder(v);
            expandableLayoutItem.hide();
        }

        for(int i = 0; i < 5; ++i){
            View v = firstMainViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(firstExpandedIds[i]);
            ((ActivityMain_) getActivity()).removeBorder(v);
            expandableLayoutItem.hide();
        }

        for(int i = 0; i < 5; ++i){
            View v = secondMainViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(secondExpandedIds[i]);
            ((ActivityMain_) getActivity()).removeBorder(v);
            expandableLayoutItem.hide();
        }
    }

    /**
     * Positions follow the panel tags: 0 to 4 are tourneys, 5 to 9 the first theme section and 10
     * to 14 the second. The panel at position keeps its state. For example, position 7 spares the
     * third first-section panel, and -1 collapses everything.
     */
    void closeAllTabs(final int position){
        for(int i = 0; i < 5; ++i){
            View v = tourneyViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(tourneyExpandedIds[i]);
            if(position != i) {
                ((ActivityMain_) getActivity()).removeBorder(v);
                expandableLayoutItem.hide();
            }
        }

        for(int i = 0; i < 5; ++i){
            View v = firstMainViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(firstExpandedIds[i]);
            if(position != i + 5) {
                ((ActivityMain_) getActivity()).removeBorder(v);
                expandableLayoutItem.hide();
            }
        }

        for(int i = 0; i < 5; ++i){
            View v = secondMainViews.get(i);
            ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(secondExpandedIds[i]);
            if(position != i + 10) {
                ((ActivityMain_) getActivity()).removeBorder(v);
                expandableLayoutItem.hide();
            }
        }
    }

    /**
     * Receives PANEL_CLOSE broadcasts while resumed. A missing position extra defaults to -1,
     * which collapses every panel.
     */
    BroadcastReceiver closeAllReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            closeAllTabs(intent.getIntExtra("position", -1));
        }
    };

    /**
     * The second section draws onlyMyThemes when isMyThemesTab is true and friendsThemes
     * otherwise, again at most five themes.
     */
    void initSecondThemes() {
        for (View view : secondMainViews) {
            view.setVisibility(View.GONE);
        }
        ArrayList<ThemesResponse.ItemTheme> listTemp = new ArrayList<>();
        if(isMyThemesTab) {
            listTemp.addAll(onlyMyThemes);
        }else{
            listTemp.addAll(friendsThemes);
        }
        pop_games_label.setVisibility(View.GONE);
        popular_la.setVisibility(View.GONE);
        divider_second.setVisibility(View.GONE);
        int count =  listTemp.size() >= 5 ? 5 : listTemp.size();
        // The heading, tabs and divider show when either list has themes, so the section stays
        // visible with no slots when only the unselected tab has content.
        if(!onlyMyThemes.isEmpty() || !friendsThemes.isEmpty()){
            pop_games_label.setVisibility(View.VISIBLE);
            popular_la.setVisibility(View.VISIBLE);
            divider_second.setVisibility(View.VISIBLE);
        }
        see_all_second.setVisibility(listTemp.size() > 5 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; ++i) {
            final ThemesResponse.ItemTheme item = listTemp.get(i);
            final View v = secondMainViews.get(i);
            final ExpandableLayout expandableLayoutItem = (ExpandableLayout) v.findViewById(secondExpandedIds[i]);
            View main_la = expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            TextView captain = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            TextView name = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            TextView descr = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            ImageView image = (ImageView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);

            Button ranking = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.ranking);
            Button make_question = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_question);
            Button play = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.play);
            Button make_tourney = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_tourney);
            TextView themes_level = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.themes_level);
            ProgressBar progress = (ProgressBar) expandableLayoutItem.getHeaderLayout().findViewById(R.id.progress);
            LinearLayout level_la = (LinearLayout) expandableLayoutItem.getHeaderLayout().findViewById(R.id.level_la);
            View new_label = expandableLayoutItem.getHeaderLayout().findViewById(R.id.new_label);

            // Tags 10 to 14 match the third group of closeAllTabs(int).
            expandableLayoutItem.setTag(i + 10);

            if (item.account == null) {
                new_label.setVisibility(Utils.isNew(item) ? View.VISIBLE : View.GONE);
                level_la.setVisibility(Utils.isNew(item) ? View.INVISIBLE : View.GONE);
            } else {
                new_label.setVisibility(View.GONE);
                level_la.setVisibility(item.account.rating == 0 ? View.INVISIBLE : View.VISIBLE);
                progress.setMax(item.account.level.max_rating);
                progress.setProgress(item.account.rating);
                themes_level.setText(item.account.level.name);
            }

            expandableLayoutItem.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandableLayoutItem.getContentLayout().getVisibility() == View.VISIBLE) {
                        expandableLayoutItem.hide();
                    } else {
                        expandableLayoutItem.show();
                    }
                    ((ActivityMain_) getActivity()).removeBorder(v, (ViewGroup) FragmentMain.this.main_la);
                    ((ActivityMain_) getActivity()).addBorder(expandableLayoutItem, v, (ViewGroup) FragmentMain.this.main_la);
                }
            });

            if (!item.refresh) {
                item.refresh = true;
                v.setBackgroundResource(R.drawable.expanded_bg);
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            if (item.is_pro) {
                captain.setText(R.string.magistr);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(android.R.color.white));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_black);

            } else {
                captain.setText(R.string.captain);
                captain.setTextColor(getResources().getColor(R.color.new_master_text));
                name.setTextColor(getResources().getColor(R.color.new_captain_text));
                descr.setTextColor(getResources().getColor(R.color.new_master_text));
                main_la.setBackgroundResource(R.drawable.bg_expanded_white);

            }

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Settings.getInstance(getActivity()).clearGame();
                    RequestManager.getInstance().clearGame();
                    ((ActivityMain_) getActivity()).checkGame(item);
                }
            });
            ranking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getActivity(), ActivityRaiting_.class);
                    myIntent.putExtra("category", item);
                    startActivity(myIntent);
                }
            });
            make_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Settings.getInstance(getActivity()).getIsAnonymous()){
                        Utils.noRegistrationDialog(getActivity());
                    }else {
                        if (item.is_pro) {
                            Intent myIntent = new Intent(getActivity(), ActivityMakeQuestion_.class);
                            myIntent.putExtra("category", item);
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(getActivity(), ActivityMakeQuestionCapitan_.class);
                            myIntent.putExtra("category", item);
                            startActivity(myIntent);
                        }
                    }
                }
            });
            make_tourney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Settings.getInstance(getActivity()).getIsAnonymous()){
                        Utils.noRegistrationDialog(getActivity());
                    }else {
                        ActivityCreateTourney_.intent(getActivity()).extra("theme", item.id).extra("theme_obj", item).start();
                    }
                }
            });
            name.setText(item.name);
            descr.setText(item.description);
            if (item.color != null && !item.color.isEmpty()) {
                try {
                    image.setBackgroundColor(Color.parseColor("#" + item.color));
                } catch (Exception e) {
                    image.setBackgroundColor(getResources().getColor(android.R.color.black));
                }
            } else
                image.setBackgroundColor(getResources().getColor(android.R.color.black));
            if (item.is_vip) image.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip : R.drawable.ic_lock);
            else Picasso.with(getActivity()).load("https://app.trivia-server.example" + item.icon).into(image);

            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call flips isNewTab and swaps the selected background between the two buttons. Callers
     * guard against a same-tab click, and initFragment's single call moves the flag from false to
     * true.
     */
    void initFirstTabs(){
        if(isNewTab){
            isNewTab = false;
            new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        }else{
            isNewTab = true;
            new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }
    }
    /**
     * Flips isMyThemesTab and the button highlight in the same way. The redraw in initSecondThemes
     * reads the new value.
     */
    void initSecondTabs(){
        if(isMyThemesTab){
            isMyThemesTab = false;
            my_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            friends_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        }else{
            isMyThemesTab = true;
            my_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            friends_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }
    }

    /**
     * Flips isOpenTourneyTab. onGetThemes also calls this to force the closed tab when closed
     * invitations arrive while the open tab is selected.
     */
    void initTourneyTabs(){
        if(isOpenTourneyTab){
            isOpenTourneyTab = false;
            open_tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            close_tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        }else{
            isOpenTourneyTab = true;
            open_tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            close_tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }
    }
}
