// Stand-in for the games-service SDK (MRGS): its ads (fullscreen ad and "other apps" showcase). It
// fetches nothing: the fullscreen ad is a plain placeholder dialog with the text "Ad" and a close
// button, reported as viewed when closed; the showcase lists two placeholder apps, and a tap on one
// shows the placeholder. Callbacks come on the UI thread. Not the real SDK.
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

public class MRGSAdvertising {

    public enum AdvertisingType {
        SHOWCASE,
        FULLSCREEN
    }

    public interface LoadDelegate {
        /** showNotification: whether the showcase has news to flag; false in the stand-in. */
        void onLoadComplete(AdvertisingType type, boolean showNotification, List<NativeAppwallBanner> banners);

        void onViewComplete(AdvertisingType type);

        void onNoAd(AdvertisingType type);

        void onVideoComplete(AdvertisingType type);
    }

    private static MRGSAdvertising lastInstance;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadDelegate fullscreenDelegate;
    private String showcaseTitle;
    private boolean showcaseHideStatusBar;
    private boolean fullscreenHideStatusBar;

    private MRGSAdvertising(Activity activity) {
        this.activity = activity;
    }

    public static MRGSAdvertising createInstance(Activity activity) {
        lastInstance = new MRGSAdvertising(activity);
        return lastInstance;
    }

    public static MRGSAdvertising getLastInstance() {
        return lastInstance;
    }

    public void setShowcaseTitle(String title) {
        showcaseTitle = title;
    }

    public void setShowcaseHideStatusBar(boolean hide) {
        showcaseHideStatusBar = hide;
    }

    public void setFullscreenHideStatusBar(boolean hide) {
        fullscreenHideStatusBar = hide;
    }

    public void loadShowcase(final LoadDelegate delegate) {
        final List<NativeAppwallBanner> banners = new ArrayList<>();
        banners.add(new NativeAppwallBanner("Sample app 1", "Placeholder app of the ad stand-in",
                ImageData.newImageData(null), 4.5f, 120));
        banners.add(new NativeAppwallBanner("Sample app 2", "Placeholder app of the ad stand-in",
                ImageData.newImageData(null), 4f, 80));
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onLoadComplete(AdvertisingType.SHOWCASE, false, banners);
            }
        });
    }

    public void loadFullscreen(final LoadDelegate delegate) {
        fullscreenDelegate = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onLoadComplete(AdvertisingType.FULLSCREEN, false, new ArrayList<NativeAppwallBanner>());
            }
        });
    }

    /** Shows the placeholder; closing it reports onViewComplete to the loadFullscreen delegate. */
    public void openFullscreen() {
        final LoadDelegate delegate = fullscreenDelegate;
        showPlaceholder("Ad", new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onViewComplete(AdvertisingType.FULLSCREEN);
                }
            }
        });
    }

    /** Where the real SDK opens the app's store page, the stand-in shows the placeholder. */
    public void handleBannerClick(NativeAppwallBanner banner) {
        showPlaceholder("Ad: " + banner.getTitle(), null);
    }

    /** Without a live activity the placeholder is skipped and counts as closed at once. */
    private void showPlaceholder(String text, final Runnable onClose) {
        if (activity == null || activity.isFinishing()) {
            if (onClose != null) {
                handler.post(onClose);
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClose != null) {
                            onClose.run();
                        }
                    }
                })
                .show();
    }
}
