/*
 * Runs the app's main screen. It swaps section fragments into content_frame and keeps the
 * side-menu header and the games counter in step with the account stored in Settings. A game start
 * goes through a fresh account read, an optional sponsor dialog, the games-left gate and an
 * optional ad before ActivityGameSplash_ opens. For the store, the server's product list becomes a
 * billing SKU query, and the billing callback matches the returned items back to the saved
 * response. A rewarded video orders a game and then rereads the account. settings is assigned in
 * initView, which runs inside onCreate, so onResume and the receivers can rely on it.
 */
package ru.quarorel.chgkonline.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.my.target.nativeads.banners.NativeAppwallBanner;
import com.squareup.picasso.Picasso;
import com.vk.api.sdk.VK;

import de.hdodenhof.circleimageview.CircleImageView;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogImageAdv_;
import ru.quarorel.chgkonline.fragment.DialogName_;
import ru.quarorel.chgkonline.fragment.DialogToNextGame_;
import ru.quarorel.chgkonline.fragment.FragmentFriends_;
import ru.quarorel.chgkonline.fragment.FragmentHistory_;
import ru.quarorel.chgkonline.fragment.FragmentMain;
import ru.quarorel.chgkonline.fragment.FragmentMain_;
import ru.quarorel.chgkonline.fragment.FragmentMyQuestions_;
import ru.quarorel.chgkonline.fragment.FragmentOtherApps_;
import ru.quarorel.chgkonline.fragment.FragmentProfile_;
import ru.quarorel.chgkonline.fragment.FragmentPromo_;
import ru.quarorel.chgkonline.fragment.FragmentPurchaise;
import ru.quarorel.chgkonline.fragment.FragmentPurchaise_;
import ru.quarorel.chgkonline.fragment.FragmentSettings_;
import ru.quarorel.chgkonline.fragment.FragmentThemes_;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.model.Product;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.server.model.response.GetProductsResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;
import ru.pelraro.mrgservice.MRGSAdvertising;
import ru.pelraro.mrgservice.MRGSBilling;
import ru.pelraro.mrgservice.MRGSBillingDelegate;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSServerData;

/**
 * The main screen: a top bar (title, games left, store, settings), the section fragments in
 * content_frame, and a side menu (menu_la) with the profile header and the section entries. It also
 * holds what the sections share: the game start (checkGame, the games-left gate in timeCheck, the
 * sponsor image), the store products matched with the billing SDK, the rewarded "OneGame" video,
 * the showcase banners and the push registration. ActivityMain_ binds the views, calls initView and
 * runs the methods it overrides on the UI thread (some with a delay) or in the background.
 */
public class ActivityMain extends FragmentActivity
        implements MRGSBillingDelegate, MRGSPushNotificationHandler.MRGSPushNotificationDelegate,
        MRGSServerData.MRGSServerDataDelegate, MRGSPushNotificationHandler.MRGSPushNotificationExDelegate {

    /** Rewarded placement that grants one game (sendOrder) and whose cap isCapped reports. */
    static final String ONE_GAME = "OneGame";

    /**
     * Header and top-bar views, null until the generated subclass binds them; reloadData and the
     * name, locality and avatar methods write the stored account into them.
     */
    TextView name;
    TextView location;
    TextView game_time;
    TextView questions_count;
    TextView friends_count;
    TextView games_count;
    TextView title;
    View store;
    TextView games_text;
    View editProfile;
    View makeQuestion;
    CircleImageView profile_image;
    Button join_club;
    View other_apps;
    View promo;
    View menu_la;

    /**
     * Assigned in initView from Settings.getInstance(this); the receivers, onResume and every
     * request helper read the user id and auth through it, so it must be set before any of them
     * runs.
     */
    Settings settings;
    /**
     * The sponsor dialog shown last; showSponsorDialog keeps it only to refuse a second dialog
     * while this one is visible.
     */
    DialogImageAdv_ dialogImageAdv_;
    /**
     * The last server product response, or null after a failed request; loadProducts stores it
     * before the billing query so that loadProductsDidFinished can match the items back, and
     * refreshPurchaise hands it to the store section.
     */
    GetProductsResponse mGetProductsResponse;

    /** Store products matched with billing items and sorted by order; null until a load matched any. */
    public ArrayList<Product> _productList;
    /** True once a product load has finished, whether or not it found products. */
    public boolean _isProductsLoad = false;
    /** The "other apps" showcase, filled when the ad SDK delivers it. */
    public List<NativeAppwallBanner> mBanners = new ArrayList<>();

    /**
     * Closes this screen when an UNAUTHORIZED broadcast arrives; it is registered in initView and
     * unregistered in onDestroy.
     */
    BroadcastReceiver unauthorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // RequestManager has already cleared the session and started Splash_.
            finish();
        }
    };

    /**
     * On GAMES_REFRESH the account is read again, and onGetAccount then saves it and redraws the
     * counters.
     */
    BroadcastReceiver gamesRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAccount(settings.getUserId(), settings.getAutoInfo());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityMain_ binds the views and calls initView from this call.
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptors apply to every view this activity
        // inflates, including the layout set in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Called by ActivityMain_ once the views are bound: the receivers, the first section
     * (EXTRA_FRAGMENT) and the no-games dialog (game_limit), then the games service, the showcase,
     * the products and the push token (onResume reads a fresh account).
     */
    void initView() {
        // Must come first: the receivers, the sections and the requests below all read the user id
        // and auth through settings.
        settings = Settings.getInstance(this);
        // Looked up here so that menuClick and switchContent can toggle the whole side menu.
        menu_la = findViewById(R.id.menu_la);
        // Both receivers stay registered from here until onDestroy, not only while the screen is
        // resumed, so a broadcast also reaches this activity while another screen covers it.
        registerReceiver(unauthorizedReceiver, new IntentFilter("UNAUTHORIZED"));
        registerReceiver(gamesRefreshReceiver, new IntentFilter("GAMES_REFRESH"));

        // EXTRA_FRAGMENT 2 opens the friends (friend pushes, a tourney without friends), 3 the store.
        switch (getIntent().getIntExtra("EXTRA_FRAGMENT", 0)) {
            case 2:
                showContentWithoutDelay(FragmentFriends_.builder().build());
                break;
            case 3:
                showContentWithoutDelay(FragmentPurchaise_.builder().build());
                break;
            // Any other value, including 0 when the extra is absent, opens the main section.
            default:
                showContentWithoutDelay(FragmentMain_.builder().build());
                break;
        }
        // When the launching intent carries game_limit true, the no-games dialog opens over the
        // section just shown.
        if (getIntent().getBooleanExtra("game_limit", false)) {
            showNoGamesDialogDelay();
        }

        // Passes this activity for each delegate that initMRGS takes; the activity implements the
        // billing, push and server-data interfaces for that purpose.
        MainApplication_.getInstance().initMRGS(this, this, this, this);
        MRGSAdvertising advertising = MRGSAdvertising.createInstance(this);
        advertising.setShowcaseTitle(getString(R.string.app_name));
        // The showcase loads asynchronously, so mBanners stays empty until onLoadComplete runs.
        advertising.loadShowcase(new MRGSAdvertising.LoadDelegate() {
            @Override
            public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean showNotification, List<NativeAppwallBanner> banners) {
                // Clearing before adding means a repeated load replaces the list instead of
                // appending duplicate banners.
                mBanners.clear();
                mBanners.addAll(banners);
            }

            // The remaining showcase callbacks are accepted and ignored.
            @Override
            public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onNoAd(MRGSAdvertising.AdvertisingType type) {
            }

            @Override
            public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
            }
        });
        // The product request starts here, before the player opens the store; its billing answer
        // comes back later through loadProductsDidFinished.
        loadProductsBG();
        registerInBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IronSource is told when the hosting activity resumes and pauses; onPause makes the
        // matching call.
        IronSource.onResume(this);
        // Also after another screen, which may have changed the profile or the account's counters.
        reloadData();
        // reloadData first draws what is already stored, so the header fills at once; the fresh
        // account read then redraws it.
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the reverse of the order used in onResume.
        IronSource.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // These calls pair with the registrations in initView, so the receivers do not outlive the
        // activity.
        unregisterReceiver(unauthorizedReceiver);
        unregisterReceiver(gamesRefreshReceiver);
        super.onDestroy();
    }

    /**
     * Results of screens started from this activity (the question editors, code 1) and of the
     * social logins a section starts with the activity (VK) go on to the section shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment currently in content_frame receives the result; if the section was
        // switched while the other screen was open, the new section gets it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The sections set the top bar's title through this. */
    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // title is the custom top-bar view; super still updates the window title.
        title.setText(text);
    }

    // ---------------------------------------------------------------- header and menu

    /** Fills the menu header and the games counter from the stored account. */
    public void reloadData() {
        initName();
        localityChanged();
        avatarChanged();
        // These counters come from storage, so they show the last saved account, not a live
        // request.
        friends_count.setText(String.valueOf(settings.getFriendsCount()));
        questions_count.setText(String.valueOf(settings.getQuestionCount()));
        // Only anonymous players see the join-club button.
        join_club.setVisibility(settings.getIsAnonymous() ? View.VISIBLE : View.GONE);
        AccountResponse account = settings.getAccount();
        // Without a stored account, the games counter and the restore time keep their previous
        // text.
        if (account == null) {
            return;
        }
        // A VIP sees the infinity sign; anyone else sees game_left as stored, which may be 0 or
        // negative.
        games_count.setText(account.is_vip ? "∞" : String.valueOf(account.game_left));
        // The countdown applies only to a non-VIP with no game left. For example, game_left 0 with
        // is_vip false gives getTimeToRestore's text, while game_left 2 gives an empty string,
        // which hides game_time below.
        String restore = account.game_left <= 0 && !account.is_vip ? Utils.getTimeToRestore(Utils.getTimeToRestoreLong()) : "";
        game_time.setText(restore);
        game_time.setVisibility(TextUtils.isEmpty(restore) ? View.GONE : View.VISIBLE);
    }

    public void initName() {
        name.setText(settings.getUserName());
    }

    /**
     * Sections call this after a name change; it redraws the name from storage, just as initName
     * does.
     */
    public void nameChanged() {
        initName();
    }

    public void localityChanged() {
        // An empty stored locality shows the no_data string instead of a blank field.
        location.setText(settings.getLocationName().isEmpty() ? getString(R.string.no_data) : settings.getLocationName());
    }

    /** Loads the stored avatar URL, or a bundled avatar when none is stored (as FragmentMenuList). */
    public void avatarChanged() {
        String ava = settings.getAvatar();
        // The random avatar is only a placeholder while the URL loads. resize combined with
        // onlyScaleDown shrinks large images to fit 300 by 300 but never enlarges small ones.
        if (!ava.isEmpty()) {
            Picasso.with(this).load(ava).placeholder(Utils.getRandomAvatar())
                    .resize(300, 300).onlyScaleDown().centerInside().into(profile_image);
        } else {
            Picasso.with(this).load(R.raw.ava1).resize(300, 300).onlyScaleDown().centerInside().into(profile_image);
        }
    }

    /** Shows or hides the side menu. */
    void menuClick() {
        // This is a toggle: any state other than VISIBLE, including INVISIBLE, counts as hidden
        // and becomes VISIBLE.
        menu_la.setVisibility(menu_la.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** The menu entries: each opens its section. */
    void menuClick(View view) {
        // Ids not listed are ignored. Each listed entry builds a new fragment instance, so going
        // back to a section starts it fresh.
        switch (view.getId()) {
            case R.id.main:
                switchContent(FragmentMain_.builder().build());
                break;
            case R.id.themes:
                switchContent(FragmentThemes_.builder().build());
                break;
            case R.id.history:
                switchContent(FragmentHistory_.builder().build());
                break;
            case R.id.settings:
                switchContent(FragmentSettings_.builder().build());
                break;
            // The avatar in the header opens the profile section.
            case R.id.profile_image:
                switchContent(FragmentProfile_.builder().build());
                break;
            case R.id.friends_la:
                switchContent(FragmentFriends_.builder().build());
                break;
            case R.id.questions_la:
                switchContent(FragmentMyQuestions_.builder().build());
                break;
            case R.id.purchase:
                switchContent(FragmentPurchaise_.builder().build());
                break;
            case R.id.other_apps:
                switchContent(FragmentOtherApps_.builder().build());
                break;
            case R.id.promo:
                switchContent(FragmentPromo_.builder().build());
                break;
        }
    }

    /** The gear of the top bar: the app settings. */
    void options() {
        switchContent(FragmentSettings_.builder().build());
    }

    void store() {
        switchContent(FragmentPurchaise_.builder().build());
    }

    void games_text() {
        // The label next to the counter behaves exactly like the counter itself.
        games_count();
    }

    /** The games counter: with no game left, the time until one is restored; otherwise the store. */
    void games_count() {
        AccountResponse account = settings.getAccount();
        // The countdown dialog needs all four conditions. A getTimeToRestoreLong of -1 sends an
        // out-of-games player to the store, just as a VIP or a player with games left is sent.
        if (account != null && account.game_left <= 0 && !account.is_vip && Utils.getTimeToRestoreLong() != -1) {
            DialogFragment dialog = DialogToNextGame_.builder().build();
            // The style is set before show, because DialogFragment applies it when the dialog is
            // created.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            dialog.show(getSupportFragmentManager(), "");
        } else {
            store();
        }
    }

    void makeQuestion() {
        // Anonymous players cannot write questions; they get the registration prompt instead.
        if (settings.getIsAnonymous()) {
            Utils.noRegistrationDialog(this);
        } else {
            ActivityThemeChoose_.intent(this).start();
        }
    }

    void editProfile() {
        ActivityChangeProfile_.intent(this).start();
    }

    void join_club() {
        ActivityLoginClub_.intent(this).start();
    }

    /**
     * Shared by the share buttons and the version prompt in onVersionCheck.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=ru.quarorel.chgkonline";

    /** The share links of the social buttons (the Twitter one as in FragmentMenuList). */
    void onTw() {
        openUrl("http://twitter.com/share?text=Официальное приложение что где когда&url=" + STORE_LINK + "&hashtags=что?где?когда?,ЧГК,like");
    }

    void onOK() {
        openUrl("https://connect.ok.ru/offer?url=" + STORE_LINK);
    }

    void onFB() {
        openUrl("https://www.facebook.com/sharer/sharer.php?u=" + STORE_LINK);
    }

    void onYT() {
        openUrl("https://www.youtube.com/");
    }

    void onVK() {
        openUrl("https://vk.com/share.php?url=" + STORE_LINK);
    }

    void onIN() {
        openUrl("https://www.instagram.com/");
    }

    void openUrl(String url) {
        // Each button opens its link in whichever app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---------------------------------------------------------------- sections

    /** Closes the menu, shows the stored account's counters and the section (ActivityMain_ runs showContent 250 ms later). */
    public void switchContent(Fragment fragment) {
        // The menu is hidden before the swap so that it does not cover the new section.
        menu_la.setVisibility(View.GONE);
        // Redraws the header from stored data only; no request is made here.
        reloadData();
        showContent(fragment);
    }

    void showContent(Fragment fragment) {
        // Kept apart from showContentWithoutDelay so that the delayed variant can be overridden,
        // while initView still shows the first section at once.
        showContentWithoutDelay(fragment);
    }

    public void showContentWithoutDelay(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run even after onSaveInstanceState, for example
        // from a delayed or background callback. The cost is that the transaction can be lost if
        // the activity state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    // ---------------------------------------------------------------- account

    /** Reads the account again (ActivityMain_ runs this 5 s later; DialogToNextGame calls it). */
    public void refresh() {
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    /**
     * The same read as refresh, under the name that sendOrder calls.
     */
    void delayGetAccount() {
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    void getAccount(String user_id, String auth) {
        // The response goes on exactly as returned; onGetAccount drops a null one without showing
        // an error.
        AccountResponse response = RequestManager.getInstance().getAccount(user_id, auth);
        onGetAccount(response);
    }

    /** Saves the account and redraws the header; an anonymous player is offered a name once. */
    void onGetAccount(AccountResponse accountResponse) {
        // Hidden first so that a null response cannot leave the progress spinning.
        Utils.hideProgress();
        if (accountResponse == null) {
            return;
        }
        // Saved before reloadData, because reloadData reads the counters only from storage.
        accountResponse.saveAccountInfo(this);
        reloadData();
        // The name prompt appears on every account read while the player is anonymous and
        // getIsName is false.
        if (settings.getIsAnonymous() && !settings.getIsName()) {
            DialogFragment dialog = DialogName_.builder().build();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    void logout(String auth) {
        // The result of the server logout is not checked; the local exit runs either way.
        RequestManager.getInstance().logout(auth);
        exit();
    }

    /** As FragmentMenuList.exit: clears the session and the social logins, then the login screen. */
    void exit() {
        Utils.hideProgress();
        settings.clearSettings();
        LoginManager.getInstance().logOut();
        VK.logout();
        // finish removes this screen, so Back cannot return to a main screen whose session was
        // just cleared.
        startActivity(new Intent(this, ActivityLogin_.class));
        finish();
    }

    // ---------------------------------------------------------------- push

    /** Sends the push token to the server and keeps it, so that pushes are shown. */
    public void registerInBackground() {
        try {
            // getToken returns null while Firebase has no token yet. In that case nothing is
            // stored or sent, and only the next initView tries again.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                storeRegistrationId(this, token);
                sendPushToServer(token, settings.getAutoInfo());
            }
        } catch (Exception e) {
            // Any exception from the token call or from the two steps after it is only logged.
            e.printStackTrace();
        }
    }

    /** MyFirebaseMessagingService shows pushes only for the token stored with this app version. */
    public void storeRegistrationId(Context context, String regId) {
        Settings.getInstance(context).setGcm(regId);
        try {
            // The versionCode is stored next to the token, tying the token to this build.
            Settings.getInstance(context).setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // This lookup is for the app's own package; if it failed, the token would be stored
            // without a version.
            e.printStackTrace();
        }
    }

    void sendPushToServer(String id, String auth) {
        RequestManager.getInstance().registerPush(id, auth);
    }

    // ---------------------------------------------------------------- playing

    public void checkGame(ThemesResponse.ItemTheme theme) {
        // A plain theme game, with no tourney.
        checkGame(theme, null);
    }

    /** Reads the account fresh, then goes on in onGamesCheck. */
    public void checkGame(ThemesResponse.ItemTheme theme, Tourney tourney) {
        // The progress shown here is hidden in onGamesCheck on every path, including a null
        // response.
        Utils.showProgress(this);
        gamesCheck(settings.getUserId(), settings.getAutoInfo(), theme, tourney);
    }

    void gamesCheck(String user_id, String auth, ThemesResponse.ItemTheme theme, Tourney tourney) {
        AccountResponse response = RequestManager.getInstance().getAccount(user_id, auth);
        onGamesCheck(response, theme, tourney);
    }

    /**
     * As ActivityAllTourneys.onGamesCheck: a theme game with an active sponsor first shows the
     * sponsor (its video too, the first time), whose dialog goes on to timeCheck when closed; a
     * tourney has had its sponsor shown before checkGame.
     */
    void onGamesCheck(final AccountResponse accountResponse, final ThemesResponse.ItemTheme theme, final Tourney tourney) {
        Utils.hideProgress();
        if (accountResponse == null) {
            // A failed read offers a retry that restarts the whole check, and checkGame shows the
            // progress again.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    checkGame(theme, tourney);
                }
            });
            return;
        }
        // The fresh account is saved so that the counters and the gate below use current values.
        accountResponse.saveAccountInfo(this);
        reloadData();
        // Only a theme game looks for a sponsor here. For example, a theme whose sponsor_obj holds
        // one active sponsor shows it, while the same theme played inside a tourney goes straight
        // to timeCheck.
        Sponsor sponsor = tourney == null && theme != null ? activeSponsor(theme.sponsor_obj) : null;
        if (sponsor != null) {
            // isDialogShow is read before showSponsorImage sets it.
            boolean playVideo = !Settings.isDialogShow && !TextUtils.isEmpty(sponsor.video);
            // On this path timeCheck is not called directly: closing the dialog continues the
            // start, and the ADV screen opens over it with request code 5.
            showSponsorImage(theme);
            if (playVideo) {
                ActivityADV_.intent(this).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
            }
        } else {
            timeCheck(accountResponse, theme, tourney, null);
        }
    }

    /** The same for an invite: an active sponsor of its tourney is shown, and starts it when closed. */
    void onGamesCheck(final AccountResponse accountResponse, final ThemesResponse.ItemTheme theme, final Tourney tourney, final GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        Utils.hideProgress();
        if (accountResponse == null) {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    checkGame(theme, tourney);
                }
            });
            return;
        }
        accountResponse.saveAccountInfo(this);
        reloadData();
        // A null invite or a null tourney skips the sponsor and goes straight to the gate with the
        // invite as given.
        if (item != null && item.tourney != null && activeSponsor(item.tourney.sponsor_obj) != null) {
            showSponsorImage(item, true);
        } else {
            timeCheck(accountResponse, theme, tourney, item);
        }
    }

    /**
     * The games-left gate, as ActivityAllTourneys.timeCheck: a non-VIP player with no game left may
     * start a theme game or a public, non-promo tourney only once a game is restored; otherwise the
     * no-games dialog. A start goes to ActivityGameSplash_, or first to the ad that the server's
     * placements ask for (pub_tourney_start for a public tourney, start_game / start_game_sonic
     * for a theme game).
     */
    public void timeCheck(AccountResponse response, ThemesResponse.ItemTheme theme, Tourney tourney, GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        // A theme game or a public non-promo tourney counts against the limit. For example, a
        // tourney with is_public true and is_promo true gives false, so it passes even with
        // game_left 0.
        boolean costsGame = tourney == null || (tourney.is_public && !tourney.is_promo);
        // All four conditions must hold to block a start. For example, game_left 0, not VIP,
        // costsGame true and a restore time other than -1 show the no-games dialog; with -1 the
        // start goes ahead.
        if (response.game_left <= 0 && !response.is_vip && costsGame && Utils.getTimeToRestoreLong() != -1) {
            showNoGamesDialogDelay();
            return;
        }
        // Saved game state, both local and in RequestManager, is dropped before a new start
        // begins.
        Settings.getInstance(this).clearGame();
        RequestManager.getInstance().clearGame();
        if (tourney != null) {
            // The pre-tourney ad needs a loaded ad list, a public tourney with show_adv, and
            // isDialogShow false; showSponsorDialog sets isDialogShow to true.
            if (Settings.getInstance().getAdv() != null && tourney.is_public && !Settings.isDialogShow && tourney.show_adv) {
                for (CHGKAdv adData : Settings.getInstance().getAdv()) {
                    // The first pub_tourney_start entry wins, and the loop returns as soon as it
                    // finds one.
                    if (CHGKAdv.PUB_TOURNEY_START.equals(adData.placement)) {
                        ActivityADV_.intent(this).extra("sonic", true).extra("tourneyStart", true).extra("tourney", tourney).start();
                        // Every start path finishes this activity right after starting the next
                        // screen.
                        finish();
                        return;
                    }
                }
            }
            // The tourney's own theme is used first; the passed theme is used only when
            // tourney.theme is null.
            ActivityGameSplash_.intent(this).extra("tourney", tourney.id).extra("theme", tourney.theme != null ? tourney.theme.id : theme.id).start();
            finish();
        } else if (theme != null) {
            // VIP players never get the pre-game ad before a theme game.
            if (Settings.getInstance().getAdv() != null && !Settings.isDialogShow && !response.is_vip) {
                for (CHGKAdv adData : Settings.getInstance().getAdv()) {
                    // Either placement triggers the ad, and sonic is true only for
                    // start_game_sonic; the first matching entry in the list decides which.
                    if (CHGKAdv.START_GAME.equals(adData.placement) || CHGKAdv.START_GAME_SONIC.equals(adData.placement)) {
                        ActivityADV_.intent(this).extra("sonic", CHGKAdv.START_GAME_SONIC.equals(adData.placement))
                                .extra("theme", theme).extra("show_vip", true).start();
                        finish();
                        return;
                    }
                }
            }
            // With no matching placement, or for a VIP, the game starts directly.
            ActivityGameSplash_.intent(this).extra("theme", theme.id).start();
            finish();
        }
    }

    /** Accepts and starts an invite (from DialogImageAdv): the main section does that. */
    public void startTourney(GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // FragmentMain handles the invite itself; from any other section, the invite's tourney
        // goes through checkGame with the tourney's own theme.
        if (fragment instanceof FragmentMain) {
            ((FragmentMain) fragment).startTourney(item);
        } else {
            checkGame(item.tourney.theme, item.tourney);
        }
    }

    /** The no-games dialog: its main button opens the store, its second one the rewarded video (delayed, so the dialog is gone first). */
    void showNoGamesDialogDelay() {
        // Reached from the game_limit case in initView and from the gate in timeCheck.
        Utils.noGamesDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    store();
                } else if (which == DialogInterface.BUTTON_NEUTRAL && !isCapped()) {
                    // When capped, the second button only closes the dialog.
                    showVideoWithDelay();
                }
            }
        });
    }

    /** The last active sponsor of the list, as ActivityAllTourneys picks it. */
    static Sponsor activeSponsor(List<Sponsor> sponsors) {
        // The whole list is scanned, so a later active entry replaces an earlier one. For example,
        // [A active, B inactive, C active] gives C, while a null list or one with no active entry
        // gives null.
        Sponsor sponsor = null;
        if (sponsors != null) {
            for (Sponsor spon : sponsors) {
                if (spon.is_active) {
                    sponsor = spon;
                }
            }
        }
        return sponsor;
    }

    public void showSponsorImage(GetTourneyInvasionsResponse.ItemTourneyInvite item) {
        // need_start defaults to false.
        showSponsorImage(item, false);
    }

    /** The sponsor image of an invite; with need_start_tourney, closing it starts the invite. */
    public void showSponsorImage(GetTourneyInvasionsResponse.ItemTourneyInvite item, boolean need_start_tourney) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putSerializable("tourney", item.tourney);
        bundle.putBoolean("need_start", need_start_tourney);
        // If the tourney has no active sponsor, showSponsorDialog only sets isDialogShow and shows
        // nothing.
        showSponsorDialog(activeSponsor(item.tourney.sponsor_obj), bundle);
    }

    /** The sponsor image of a theme; closing it goes on to timeCheck for the theme. */
    public void showSponsorImage(ThemesResponse.ItemTheme item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_theme", item);
        bundle.putBoolean("need_start_theme", true);
        showSponsorDialog(activeSponsor(item.sponsor_obj), bundle);
    }

    /** As ActivityAllTourneys.showSponsorImage: sets isDialogShow and stacks no second dialog. */
    void showSponsorDialog(Sponsor sponsor, Bundle bundle) {
        // Set before either early return. A null sponsor or an already visible dialog therefore
        // still suppresses the pre-game ads in timeCheck.
        Settings.isDialogShow = true;
        // A visible dialog wins: the new bundle is dropped rather than replacing what is on
        // screen.
        if (dialogImageAdv_ != null && dialogImageAdv_.isVisible()) {
            return;
        }
        if (sponsor == null) {
            return;
        }
        // A new instance is built each time; the field only remembers the latest one for the
        // visibility check above.
        dialogImageAdv_ = new DialogImageAdv_();
        dialogImageAdv_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        // The sponsor is added to the caller's bundle, so the dialog receives the item keys and
        // the sponsor together.
        bundle.putSerializable("sponsor", sponsor);
        dialogImageAdv_.setArguments(bundle);
        dialogImageAdv_.show(getSupportFragmentManager(), "");
    }

    /** Opens the results of a played game (AdapterHistoryGames). */
    public void getGame(int id, String auth) {
        // getGameHistory(String, int) sends its first argument as the auth and its second as the id.
        GameResponseHistory response = RequestManager.getInstance().getGameHistory(auth, id);
        onGetGame(response, id, auth);
    }

    public void onGetGame(GameResponseHistory response, final int id, final String auth) {
        Utils.hideProgress();
        // A null response offers a retry with the same id and auth.
        if (response == null) {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    Utils.showProgress(ActivityMain.this);
                    getGame(id, auth);
                }
            });
            return;
        }
        ActivityGameResults_.intent(this).extra("game_history", response).extra("history", true).start();
    }

    // ---------------------------------------------------------------- borders of the expandable rows

    public void addBorder(ExpandableLayoutItem expand, View view) {
        // Only an open row gets the border; a closed row keeps its background until removeBorder
        // clears it.
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    /**
     * A row of the main or profile section was toggled: the other rows of that section close
     * (PANEL_CLOSE with the row's tag) and the border follows once the row has opened or closed.
     */
    public void addBorder(ExpandableLayout expand, View view, ViewGroup parent) {
        if (parent != null) {
            // Clearing the parent's LayoutTransition stops it from animating its children when the
            // row changes size.
            parent.setLayoutTransition(null);
        }
        // Only rows tagged with an Integer position send the broadcast; untagged rows close no
        // other rows.
        if (expand.getTag() instanceof Integer) {
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent("PANEL_CLOSE").setPackage(getPackageName()).putExtra("position", (Integer) expand.getTag()));
        }
        addBorderDelay(expand, view, parent);
    }

    public void addBorderDelay(ExpandableLayout expand, View view, ViewGroup parent) {
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void addBorderDelay(ExpandableLayout expand, View view) {
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void removeBorder(View view) {
        removeBorder(view, null);
    }

    public void removeBorder(View view, ViewGroup parent) {
        // The background becomes transparent rather than a drawable, so the row shows whatever
        // lies behind it.
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    // ---------------------------------------------------------------- my questions

    /** Asks, then deletes the question (AdapterMyQuestions). */
    public void deleteQuestion(final String id) {
        // Only the positive button deletes; any other choice does nothing.
        Utils.showAlertOkCancel(this, R.string.dialog_question, R.string.delete_question_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Utils.showProgress(ActivityMain.this);
                    deleteQuestionBg(id);
                }
            }
        });
    }

    void deleteQuestionBg(String id) {
        // Sent with the stored auth; the result, null or not, goes to onDeleteQuestion.
        BaseResponse response = RequestManager.getInstance().deleteQuestion(id, settings.getAutoInfo());
        onDeleteQuestion(response);
    }

    /** FragmentMyQuestions reloads its list on QUESTIONS_REFRESH. */
    void onDeleteQuestion(BaseResponse baseResponse) {
        Utils.hideProgress();
        // null means the request failed, and success false means the server refused; each case
        // gets its own message.
        if (baseResponse == null) {
            Utils.showNetworkError(this);
        } else if (baseResponse.success) {
            sendBroadcast(new Intent("QUESTIONS_REFRESH").setPackage(getPackageName()));
        } else {
            Utils.showAlert(this, R.string.server_error);
        }
    }

    // ---------------------------------------------------------------- store

    /** Reads the store's products from the server, then asks billing for them. */
    public void loadProductsBG() {
        // getProducts is a blocking request, and its response, null or not, goes straight into
        // loadProducts.
        loadProducts(RequestManager.getInstance().getProducts());
    }

    /** Pull to refresh of the store. */
    public void reloadProducts() {
        // The flag is cleared first, so the store treats products as loading until the new answer
        // arrives.
        _isProductsLoad = false;
        loadProductsBG();
    }

    static String sku(Product product) {
        // Maps a server bundle to its billing SKU: every occurrence of OneGameAndroid becomes
        // OneGame, which matches ONE_GAME. For example, OneGameAndroid becomes OneGame, and any
        // other bundle passes through unchanged.
        return product.bundle.replace("OneGameAndroid", "OneGame");
    }

    void loadProducts(GetProductsResponse getProductsResponse) {
        mGetProductsResponse = getProductsResponse;
        // A failed response or one with no objects ends the load here. The store redraws with that
        // response, no billing query runs, and _productList keeps whatever it held before.
        if (getProductsResponse == null || getProductsResponse.objects == null) {
            _isProductsLoad = true;
            refreshPurchaise();
            return;
        }
        ArrayList<Pair<String, String>> skus = new ArrayList<>();
        for (Product product : getProductsResponse.objects) {
            // Only Android products are queried; a VIP or subscription product is requested with
            // type subs, and every other product with cons.
            if (Product.ANDROID.equals(product.platform)) {
                skus.add(new Pair<>(sku(product), product.vip || product.is_subscription ? "subs" : "cons"));
            }
        }
        // Setting the delegate again right before the query sends the billing answer to this
        // instance.
        MRGSBilling.instance().setDelegate(this);   // the answer comes to this screen, not to a newer one
        MRGSBilling.instance().getProductsInfoWithTypes(skus);
    }

    /** Billing's items, matched to the server's Android products by SKU. */
    @Override
    public void loadProductsDidFinished(MRGSBilling mrgsBilling, ArrayList<MRGSPurchaseItem> items) {
        ArrayList<Product> list = new ArrayList<>();
        // Matches against the response saved by loadProducts; if a reload replaced it in between,
        // the newer response is used.
        if (mGetProductsResponse != null && mGetProductsResponse.objects != null) {
            for (Product product : mGetProductsResponse.objects) {
                if (!Product.ANDROID.equals(product.platform)) {
                    continue;
                }
                // The first billing item with the same SKU is attached; a product that billing did
                // not return is left out of the list.
                for (MRGSPurchaseItem item : items) {
                    if (sku(product).equals(item.sku)) {
                        product.mrgsPurchaseItem = item;
                        list.add(product);
                        break;
                    }
                }
            }
        }
        // Sorted ascending by order; products with equal orders keep the server's sequence,
        // because Collections.sort is stable.
        Collections.sort(list, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                return Integer.compare(lhs.order, rhs.order);
            }
        });
        // An empty match is stored as null, so callers must check for null rather than size.
        // _isProductsLoad is still set, which tells "loaded, nothing to sell" apart from "still
        // loading".
        _productList = list.isEmpty() ? null : list;
        _isProductsLoad = true;
        refreshPurchaise();
    }

    public ArrayList<Product> getSortedProducts() {
        // Returns the list itself, not a copy, or null when nothing matched.
        return _productList;
    }

    /** The store section, if shown, redraws with the loaded products. */
    void refreshPurchaise() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Any other section ignores the update.
        if (fragment instanceof FragmentPurchaise) {
            ((FragmentPurchaise) fragment).refresh(mGetProductsResponse);
        }
    }

    public void buyItem(MRGSPurchaseItem item) {
        Utils.showProgress(this);
        // The progress stays up until one of the three purchase callbacks below hides it.
        MRGSBilling.instance().buyItem(item.sku);
    }

    /** What was bought is credited by the server: the account is read again. */
    @Override
    public void purchaseComplete(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
        Utils.hideProgress();
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    @Override
    public void purchaseFail(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
        // Every failure shows the same message; the string passed to the callback is not
        // displayed.
        Utils.hideProgress();
        Utils.showAlert(this, R.string.error, R.string.purchase_error);
    }

    @Override
    public void purchaseIsPending(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem) {
        // A pending purchase only hides the progress; no message is shown.
        Utils.hideProgress();
    }

    // ---------------------------------------------------------------- rewarded video

    /** Whether the rewarded video that grants a game has been shown as often as allowed. */
    public boolean isCapped() {
        // Checks the cap of this one placement, not rewarded video in general.
        return IronSource.isRewardedVideoPlacementCapped(ONE_GAME);
    }

    /** The rewarded video; its reward is one game, ordered from the server by sendOrder. */
    public void showVideo() {
        // Set right before each show, replacing any listener set earlier, so this activity's
        // listener receives the reward.
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        // Availability is checked for rewarded video in general, not per placement; when nothing
        // is ready, the no-ad alert shows instead.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(ONE_GAME);
        } else {
            Utils.showAlert(this, R.string.no_games_no_ad);
        }
    }

    void showVideoWithDelay() {
        // In this class the video shows at once; any delay comes from the generated subclass.
        showVideo();
    }

    /** Orders the game that the rewarded video earned; the account is read again 5 s later. */
    void sendOrder() {
        // The order's response is not read; the account read that follows shows whether the game
        // was credited.
        RequestManager.getInstance().sendOrder();
        delayGetAccount();
    }

    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // Only this callback orders a game; closing the video without a reward orders nothing.
            sendOrder();
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // A failed show gets the same message as having no ad ready.
            Utils.showAlert(ActivityMain.this, R.string.no_games_no_ad);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
        }
    };

    // ---------------------------------------------------------------- version

    /** No endpoint here tells the store's current version, so this reports none. */
    void versionCheck() {
        // With null, onVersionCheck always returns early, so no prompt is ever shown from here.
        onVersionCheck(null);
    }

    /** Offers the store page when the store has another version than the installed one. */
    void onVersionCheck(String version_market) {
        try {
            String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Any difference prompts, not only a newer version. For example, a store version of
            // 2.1 against an installed 2.0 or 2.2 both prompt; an empty or equal version does not.
            if (TextUtils.isEmpty(version_market) || version_market.equals(installed)) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Utils.showAlertOkCancel(this, R.string.information, R.string.new_version_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openUrl(STORE_LINK);
                }
            }
        });
    }

    // ---------------------------------------------------------------- games-service callbacks (unused)

    @Override
    public void clickOnNotification(int i, String s, String s1, boolean b) {
    }

    @Override
    public void receivedNotification(int i, String s, String s1, boolean b) {
    }

    @Override
    public void clickOnNotification(int i, String s, String s1, MRGSMap mrgsMap, boolean b) {
    }

    @Override
    public void receivedNotification(int i, String s, String s1, MRGSMap mrgsMap, boolean b) {
    }

    /**
     * Accepted and ignored; the server-data interface requires these overrides.
     */
    @Override
    public void loadServerDataDidFinished(MRGSMap mrgsMap) {
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap mrgsMap) {
    }
}
