// Stand-in for ironSource mediation 7.x: fetches no ads. An interstitial or rewarded video is a
// plain placeholder dialog with the text "Ad" and a close button, on the activity last passed to
// init/onResume; closing it reports the ad closed (a rewarded video also reports its reward first).
// Without a live activity the ad counts as shown and closed at once. A rewarded placement is capped
// after REWARDED_VIDEO_PLACEMENT_CAP shows in this process; a test can make interstitial loads fail
// as with no fill. Callbacks come on the UI thread. Not the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    public static final int REWARDED_VIDEO_PLACEMENT_CAP = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Map<String, Integer> rewardedShows = new HashMap<>();
    private static final Set<String> cappedForTest = new HashSet<>();

    private static Activity activity;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static LogListener logListener;
    private static boolean interstitialReady;
    private static boolean interstitialNoFillForTest;

    /** A unit that is already initialized is reported through the log listener, as the SDK does. */
    public static void init(Activity currentActivity, String appKey, AD_UNIT... adUnits) {
        activity = currentActivity;
        for (AD_UNIT unit : adUnits) {
            if (!initializedUnits.add(unit) && logListener != null) {
                String name = unit == AD_UNIT.REWARDED_VIDEO ? "rewardedVideo" : "interstitial";
                logListener.onLog(IronSourceLogger.IronSourceTag.API, name + " ad unit has already been initialized",
                        IronSourceLogger.ERROR);
            }
        }
    }

    public static void onResume(Activity currentActivity) {
        activity = currentActivity;
    }

    public static void onPause(Activity pausedActivity) {
        if (activity == pausedActivity) {
            activity = null;
        }
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialNoFillForTest) {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
                    }
                    return;
                }
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (interstitialListener != null) {
                        interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    }
                }
            });
            return;
        }
        interstitialReady = false;
        showPlaceholder(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdOpened();
                    interstitialListener.onInterstitialAdShowSucceeded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdClosed();
                }
            }
        });
    }

    /** The placeholder video is always at hand. */
    public static boolean isRewardedVideoAvailable() {
        return true;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        Integer shows = rewardedShows.get(placementName);
        return cappedForTest.contains(placementName) || (shows != null && shows >= REWARDED_VIDEO_PLACEMENT_CAP);
    }

    public static void showRewardedVideo(final String placementName) {
        if (isRewardedVideoPlacementCapped(placementName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoAdShowFailed(
                                new IronSourceError(524, "Placement " + placementName + " is capped"));
                    }
                }
            });
            return;
        }
        Integer shows = rewardedShows.get(placementName);
        rewardedShows.put(placementName, shows == null ? 1 : shows + 1);
        showPlaceholder(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdOpened();
                    rewardedVideoListener.onRewardedVideoAdStarted();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAdEnded();
                    rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName, "game", 1));
                    rewardedVideoListener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    /**
     * TEST HOOK ONLY, never called by the app: caps a rewarded placement at once, or uncaps it and
     * clears its count of shows.
     */
    public static void testSetRewardedVideoPlacementCapped(String placementName, boolean capped) {
        if (capped) {
            cappedForTest.add(placementName);
        } else {
            cappedForTest.remove(placementName);
            rewardedShows.remove(placementName);
        }
    }

    /**
     * TEST HOOK ONLY, never called by the app: every interstitial load fails as with no fill, or
     * succeeds again.
     */
    public static void testSetInterstitialNoFill(boolean noFill) {
        interstitialNoFillForTest = noFill;
    }

    private static void showPlaceholder(final Runnable onOpened, final Runnable onClosed) {
        handler.post(onOpened);
        if (activity == null || activity.isFinishing()) {
            handler.post(onClosed);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.post(onClosed);
                    }
                })
                .show();
    }
}
