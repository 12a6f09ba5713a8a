/*
 * Shows an advertisement before sending the player on to a game or the main screen. onCreate reads
 * the launch extras. A "chgk" advert whose sponsor has a video switches to local playback, which
 * onResume sets up in the VideoView; a sponsor without a video opens an image dialog instead.
 * Otherwise the IronSource listeners are registered and initService either opens an MRGS
 * fullscreen ad or, on the "sonic" path, asks IronSource for an interstitial. Most SDK outcomes
 * end in startGame, which the gameStarted flag lets run once and which finishes the activity.
 * ActivityADV_ overrides the show methods to run them later on the UI thread.
 */
package ru.quarorel.chgkonline.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogImageAdv_;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.pelraro.mrgservice.MRGSAdvertising;
import ru.pelraro.mrgservice.MRGSBilling;
import ru.pelraro.mrgservice.MRGSBillingDelegate;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSPurchaseItem;
import ru.pelraro.mrgservice.MRGSPushNotificationHandler;
import ru.pelraro.mrgservice.MRGSServerData;
import ru.pelraro.mrgservice.MRGSUsers;

public class ActivityADV extends FragmentActivity
        implements MRGSBillingDelegate, MRGSPushNotificationHandler.MRGSPushNotificationDelegate
        , MRGSServerData.MRGSServerDataDelegate, MRGSPushNotificationHandler.MRGSPushNotificationExDelegate {
    /**
     * Set true when an interstitial or rewarded video closes, and cleared again by showVideo.
     * While it is false, the ready and availability callbacks queue another show, so a late ready
     * event after a close does not bring up a second ad.
     */
    private boolean videoAdvShown = false;
    /**
     * Online load failures of the interstitial retried so far; after three the game starts as it
     * does offline.
     */
    private int adLoadRetries = 0;

    /**
     * True from the intent or from an adv of type "supersonic". initService then skips the MRGS
     * fullscreen ad and uses IronSource through showVideoWithDelay, unless the account is VIP.
     */
    boolean sonic;
    /**
     * When true, the sponsor video plays in videoView and neither ad SDK is initialised here.
     */
    boolean localAdv;
    Sponsor sponsor;
    /**
     * Together with tourneyStart, keeps startGame away from the main screen. It also decides
     * whether a finished local video returns a result or shows the sponsor image.
     */
    boolean inGame;
    ThemesResponse.ItemTheme theme;
    boolean tourneyStart;
    boolean show_vip;
    Tourney tourney;
    CHGKAdv adv;
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv);
        // The extras are read before the adv is inspected, so an adv of type "supersonic" or
        // "chgk" can override sonic, sponsor and localAdv.
        sonic = getIntent().getBooleanExtra("sonic", false);
        localAdv = getIntent().getBooleanExtra("localAdv", false);
        inGame = getIntent().getBooleanExtra("inGame", false);
        tourneyStart = getIntent().getBooleanExtra("tourneyStart", false);
        show_vip = getIntent().getBooleanExtra("show_vip", false);
        theme = (ThemesResponse.ItemTheme) getIntent().getSerializableExtra("theme");
        sponsor = (Sponsor) getIntent().getSerializableExtra("sponsor");
        tourney = (Tourney) getIntent().getSerializableExtra("tourney");
        adv = (CHGKAdv) getIntent().getSerializableExtra("adv");
        videoView = (VideoView) findViewById(R.id.videoView);

        // Pauses the app's own audio player while the advert runs.
        Player.getInstance(this).pause();
        String type = null;
        if (adv != null) {
            type = adv.type;
            if ("supersonic".equals(type)) {
                sonic = true;
            }
            if ("chgk".equals(type)) {
                // A non-empty sponsor video switches to local playback. Without one, the image
                // dialog opens now, and unless localAdv was already true from the intent, the SDK
                // path below still runs as well.
                if (adv.sponsor_adv != null) {
                    sponsor = adv.sponsor_adv;
                    if (!TextUtils.isEmpty(adv.sponsor_adv.video)) {
                        localAdv = true;
                    } else {
                        showSponsorImage(adv.sponsor_adv);
                    }
                }
            }
        }

        if (localAdv) {
            // The progress indicator stays up until onPrepared or the error listener hides it;
            // playback itself is set up in onResume.
            Utils.showProgress(this);
        } else {
            videoView.setVisibility(View.GONE);
            IronSource.setRewardedVideoListener(mRewardedVideoListener);
            IronSource.setInterstitialListener(mInterstitialListener);
            // A repeated SDK initialization is only reported through the log; start the game once when it happens
            IronSource.setLogListener(new LogListener() {
                @Override
                public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
                    // errorWasShown makes this fire once. The listener is then replaced with an
                    // empty one, so later log lines are ignored.
                    if ("rewardedVideo ad unit has already been initialized".equals(message) && !errorWasShown) {
                        errorWasShown = true;
                        IronSource.setLogListener(new LogListener() {
                            @Override
                            public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {

                            }
                        });
                        startGame();
                    }
                }
            });
            initService();
        }
    }

    /**
     * Here it only calls showVideo; ActivityADV_ runs it one second later on the UI thread.
     */
    void showVideoWithDelay() {
        showVideo();
    }

    /**
     * Guards the log-based start, so the repeated-initialization message leads to startGame at
     * most once.
     */
    boolean errorWasShown = false;


    /**
     * Settings.isDialogShow is set even when the method returns early. No new dialog opens while
     * one is visible or when sponsor is null. The dialog receives the current theme, with
     * need_start_theme true and need_start false.
     */
    public void showSponsorImage(Sponsor sponsor) {
        Settings.isDialogShow = true;
        if (dialogImageAdv_ != null && dialogImageAdv_.isVisible()) {
            return;
        }
        if (sponsor == null) {
            return;
        }
        dialogImageAdv_ = new DialogImageAdv_();
        dialogImageAdv_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sponsor", sponsor);
        bundle.putBoolean("need_start", false);
        bundle.putBoolean("need_start_theme", true);
        bundle.putSerializable("item_theme", theme);
        dialogImageAdv_.setArguments(bundle);
        dialogImageAdv_.show(getSupportFragmentManager(), "");
    }

    /**
     * The MRGS push, server-data and billing delegate callbacks are empty; the activity is only
     * handed to initMRGS as those delegates.
     */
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

    @Override
    public void loadServerDataDidFinished(MRGSMap mrgsMap) {

    }

    @Override
    public void loadProductsDidFinished(MRGSBilling mrgsBilling, ArrayList<MRGSPurchaseItem> arrayList) {

    }

    @Override
    public void purchaseFail(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
    }

    @Override
    public void purchaseComplete(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem, String s) {
    }

    @Override
    public void purchaseIsPending(MRGSBilling mrgsBilling, MRGSPurchaseItem mrgsPurchaseItem) {

    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap mrgsMap) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initialises MRGS with this activity as all four delegates. It then logs out the current MRGS
     * user and sets the account id as the user id. Any exception is only printed, so nothing
     * further is started from here.
     */
    void initService() {
        try {
            MainApplication_.getInstance().initMRGS(this, this, this, this);

            final MRGSAdvertising adman = MRGSAdvertising.createInstance(this);
            adman.setShowcaseTitle(getString(R.string.app_name));
            adman.setShowcaseHideStatusBar(true);
            adman.setFullscreenHideStatusBar(true);
            MRGSUsers.instance().logoutCurrentUser();
            MRGSUsers.instance().setUserId(Settings.getInstance(this).getAccount().id);
            if (!sonic) {
                // Non-sonic path: load an MRGS fullscreen ad and open it once loading completes.
                // View completion, video completion and no-ad each call startGame, which ignores
                // repeats.
                adman.loadFullscreen(new MRGSAdvertising.LoadDelegate() {
                    @Override
                    public void onLoadComplete(MRGSAdvertising.AdvertisingType type, boolean hasAd, List<NativeAppwallBanner> banners) {
                        adman.openFullscreen();
                    }

                    @Override
                    public void onViewComplete(MRGSAdvertising.AdvertisingType type) {
                        startGame();
                    }

                    @Override
                    public void onNoAd(MRGSAdvertising.AdvertisingType type) {
                        startGame();
                    }

                    @Override
                    public void onVideoComplete(MRGSAdvertising.AdvertisingType type) {
                        startGame();
                    }

                });
            } else {
                // Sonic path: VIP accounts skip the advert entirely and go straight to the game.
                if (!Settings.getInstance().getAccount().is_vip) {
                    showVideoWithDelay();
                } else {
                    startGame();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate on the SDK path and detached in startGame.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            // Shows only if no ad has closed since the last showVideo. The show goes through
            // showVideoDelay, two seconds later in ActivityADV_.
            if (!videoAdvShown)
                showVideoDelay();
        }

        // Online load failures retry through showVideoDelay() (2 s later in the subclass), three
        // times at most. Offline, or once the retries are used up, the game starts immediately.
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            Log.d("Error",error.getErrorMessage());
            // adLoadRetries is compared before the increment. Failures that see 0, 1 and 2 retry;
            // the fourth failure sees 3 and goes to startGame.
            if(Utils.isNetworkOnline(getApplicationContext()) && adLoadRetries++ < 3) {
                showVideoDelay();
            }else
            {
                startGame();
                // startGame has already called finish. showVip still runs, after one second in
                // ActivityADV_, and a click in its dialog calls finish.
                if (show_vip) {
                    showVip();
                } else {
                    finish();
                }
            }

        }

        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            // The ad is marked shown before startGame, so a later ready callback does not queue
            // another show.
            videoAdvShown=true;
            startGame();
            if (show_vip) {
                showVip();
            } else {
                finish();
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            Log.d("Error",error.getErrorMessage());
            // While online, show failures retry with no count limit, unlike load failures.
            if(Utils.isNetworkOnline(getApplicationContext())) {
                showVideoDelay();
            }else
            {
                startGame();
                if (show_vip) {
                    showVip();
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onInterstitialAdClicked() {

        }
    };

    /**
     * Resets videoAdvShown, then either shows a ready interstitial or requests a load. The load
     * result comes back through mInterstitialListener, whose ready callback calls showVideoDelay
     * and so re-enters here.
     */
    public void showVideo() {
        videoAdvShown=false;
        Player.getInstance(this).pause();

        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops on pause. Because onResume sets the video URI again, returning to the
        // activity prepares and starts the video afresh.
        if (localAdv) {
            videoView.stopPlayback();
        }
        IronSource.onPause(this);
    }

    void showVip() {
        // Forces portrait before the VIP dialog; a click in the dialog finishes the activity.
        // Exceptions from the dialog are only printed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            Utils.vipDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // The listeners are attached on each resume before the URI is set, so they are in place
        // when preparation completes.
        if (localAdv) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Settings.isDialogShow = true;
                    videoView.stopPlayback();
                    Utils.hideProgress();
                    // When an adv arrived and the player is not in a game, the sponsor image
                    // dialog follows. Otherwise the sponsor goes back as a RESULT_OK result and
                    // the activity ends. Returning true marks the error as handled.
                    if (adv != null && !inGame) {
                        showSponsorImage(sponsor);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("sponsor", sponsor);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    return true;
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Utils.hideProgress();
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion takes the same branch as a playback error, minus the stopPlayback
                    // call.
                    Settings.isDialogShow = true;
                    Utils.hideProgress();
                    if (adv != null && !inGame) {
                        showSponsorImage(sponsor);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("sponsor", sponsor);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            // The sponsor's video field is appended as a path to a fixed base address, so sponsor
            // must be non-null here.
            Uri video = Uri.parse("https://app.quizserver.example" + sponsor.video);
            videoView.setVideoURI(video);
        }
    }

    /**
     * Only calls showVideo; ActivityADV_ delays it by two seconds. It is used by the ready
     * callbacks and by the retries after failures.
     */
    void showVideoDelay() {
        showVideo();
    }

    @Override
    public void onBackPressed() {
        // During local sponsor playback, back does nothing; otherwise it opens the main screen and
        // finishes.
        if (!localAdv) {
            ActivityMain_.intent(this).start();
            finish();
        }
    }

    /**
     * Kept so that showSponsorImage can check visibility and avoid stacking dialogs.
     */
    DialogImageAdv_ dialogImageAdv_;

    /**
     * A close ends the same way as an interstitial close. An availability change to true triggers
     * a show, as long as no ad has closed since the last showVideo.
     */
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            videoAdvShown=true;
            startGame();
            if (show_vip) {
                showVip();
            } else {
                finish();
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
            if (b && !videoAdvShown) {
                showVideoDelay();
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // The reward name and amount are read, but their values are not kept.
            placement.getRewardName();
            placement.getRewardAmount();
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            Log.d("Error",error.getErrorMessage());
            // While online, the show is retried two seconds later with no count limit; offline,
            // the game starts.
            if(Utils.isNetworkOnline(getApplicationContext())) {
                showVideoDelay();
            }else
            {
                startGame();
                if (show_vip) {
                    showVip();
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {

        }
    };

    String mAppKey = "YOUR_IRONSOURCE_APP_KEY";

    /**
     * Set by the first startGame and never reset, so each instance launches at most one
     * destination.
     */
    private boolean gameStarted = false;

    /**
     * Listeners are detached first so that no later SDK callback can start another game. The
     * destination follows this priority: theme, then tournament, then main screen. If inGame is
     * set without a tourney, nothing is started and the activity just finishes. All state is then
     * cleared, and repeated calls return at once without launching anything.
     */
    public void startGame() {
        if (gameStarted) {
            return;
        }
        gameStarted = true;
        IronSource.setRewardedVideoListener(null);
        IronSource.setInterstitialListener(null);
        IronSource.removeInterstitialListener();
        if (theme != null) {
            ActivityGameSplash_.intent(this)
                    .extra("theme", theme.id).start();
        } else if (inGame || tourneyStart) {
            // The splash receives both the tourney id and its theme's id; tourney.theme is
            // dereferenced, so it must be set.
            if (tourneyStart && tourney != null) {
                ActivityGameSplash_.intent(this)
                        .extra("tourney", tourney.id).extra("theme", tourney.theme.id).start();
            }
        } else {
            ActivityMain_.intent(this).start();
        }
        sonic = false;
        localAdv = false;
        inGame = false;
        tourneyStart = false;
        show_vip = false;
        sponsor = null;
        tourney = null;
        adv = null;
        theme = null;
        finish();

    }
}
