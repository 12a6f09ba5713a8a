/*
 * Screen helpers shared across the app, built around a small static state. There is one progress
 * dialog and one reconnect dialog, each replaced rather than stacked, and a list of weak
 * references to every dialog fragment shown. All alert and feature dialogs go through show, which
 * finds the FragmentActivity behind the context, applies the dialog style and records the fragment
 * so dismissDialogs can close them together. Time helpers shift the clock by Settings' server
 * time, game helpers count answered questions, and first-time events are logged once behind
 * Settings flags.
 */
package ru.quarorel.chgkonline.utils;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.fragment.DialogDislike_;
import ru.quarorel.chgkonline.fragment.DialogDislikeFeedback;
import ru.quarorel.chgkonline.fragment.DialogDislikeFeedback_;
import ru.quarorel.chgkonline.fragment.DialogMember_;
import ru.quarorel.chgkonline.fragment.DialogNoGames;
import ru.quarorel.chgkonline.fragment.DialogNoGames_;
import ru.quarorel.chgkonline.fragment.DialogOneBt;
import ru.quarorel.chgkonline.fragment.DialogOneBt_;
import ru.quarorel.chgkonline.fragment.DialogTwoBt;
import ru.quarorel.chgkonline.fragment.DialogTwoBt_;
import ru.quarorel.chgkonline.fragment.DialogVIP;
import ru.quarorel.chgkonline.fragment.DialogVIP_;
import ru.quarorel.chgkonline.model.GCMMessage;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Hints;
import ru.quarorel.chgkonline.model.RadialModel;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;
import ru.quarorel.chgkonline.server.model.response.SearchLocalityResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;

/**
 * Static helpers shared by the screens: the progress and reconnect indicators, the alert and
 * feature dialogs (kept in a list so dismissDialogs can close them), formats, the game-restore
 * timer, network state, images and the analytics events, which are only written to the log.
 */
public class Utils {

    /**
     * Log tag under which logEvent writes every event.
     */
    private static final String TAG = "Analytics";

    /**
     * Element 0 is the permission the callers check for the rationale and in grantResults.
     */
    public static String[] IMAGES_PERM = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * A game is won by the side that first gets this many points.
     */
    private static final int WIN_POINTS = 6;
    /**
     * Length of the permutation getRandomOrder returns: the indices 0 to 3 in shuffled order.
     */
    private static final int VARIANTS_COUNT = 4;

    /**
     * The current loading dialog or null. hideProgress always resets it, so a later showProgress
     * builds a fresh one.
     */
    private static Dialog mProgress;
    /**
     * Kept apart from mProgress, so the reconnect indicator and the loading indicator can be up at
     * the same time.
     */
    private static Dialog mProgressReconnect;
    /**
     * Weak references, so a remembered dialog does not keep a closed fragment and its screen in
     * memory. Entries are removed only by dismissDialogs.
     */
    private static final ArrayList<WeakReference<DialogFragment>> mDialogs = new ArrayList<>();

    // ---------------------------------------------------------------- progress

    /**
     * Shows the one loading indicator; while it is already up on the same screen nothing changes.
     * Called from a background task (ActivityMakeQuestion.prepareDate), it is posted to the main
     * thread, where a dialog can be made.
     */
    public static void showProgress(final Context ctx) {
        // The posted call enters this method again on the main thread, where this check passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showProgress(ctx);
                }
            });
            return;
        }
        // Null for a context with no FragmentActivity behind it, such as the application context;
        // nothing is shown then.
        FragmentActivity a = getActivity(ctx);
        if (a == null)
            return;
        // A dialog belongs to the window of the activity it was made with, so on another screen
        // the old one is closed and a new one is made.
        if (mProgress != null && mProgress.isShowing() && mProgress.getOwnerActivity() == a)
            return;
        // Closing the old dialog first keeps a replaced indicator from staying on screen with no
        // reference left to close it.
        hideProgress();
        mProgress = createProgress(a, null);
        showDialog(mProgress);
    }

    /**
     * Safe to call when nothing is shown or the screen is already gone.
     */
    public static void hideProgress() {
        dismissDialog(mProgress);
        mProgress = null;
    }

    /**
     * Unlike showProgress, nothing is posted to the main thread, so callers must already be on it.
     */
    public static void showProgressReconnect(Context ctx) {
        FragmentActivity a = getActivity(ctx);
        if (a == null)
            return;
        if (mProgressReconnect != null && mProgressReconnect.isShowing() && mProgressReconnect.getOwnerActivity() == a)
            return;
        hideProgressReconnect();
        // The label under the spinner comes from the activity's resources.
        mProgressReconnect = createProgress(a, a.getString(R.string.utils_reconnecting));
        showDialog(mProgressReconnect);
    }

    public static void hideProgressReconnect() {
        dismissDialog(mProgressReconnect);
        mProgressReconnect = null;
    }

    /**
     * Closes every dialog opened through this class that is still shown.
     */
    public static void dismissDialogs() {
        for (WeakReference<DialogFragment> ref : mDialogs) {
            DialogFragment dialog = ref.get();
            // Fragments that were collected, never added or already removed are skipped.
            if (dialog != null && dialog.isAdded()) {
                try {
                    // The state-loss variant still closes the dialog after the screen has saved
                    // its state; anything still refused is only logged.
                    dialog.dismissAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        // Emptied even if a dismiss failed, so a second call never retries old entries.
        mDialogs.clear();
    }

    // ---------------------------------------------------------------- alerts

    public static void showAlert(Context ctx, int messageRes) {
        // Empty title, no button label, no listener, and the dialog stays cancelable.
        showOneBt(ctx, "", str(ctx, messageRes), null, null, true);
    }

    public static void showAlert(Context ctx, int titleRes, int messageRes) {
        showOneBt(ctx, str(ctx, titleRes), str(ctx, messageRes), null, null, true);
    }

    public static void showAlert(Context ctx, int titleRes, String message) {
        showOneBt(ctx, str(ctx, titleRes), message, null, null, true);
    }

    /**
     * The listener hears both OK (positive) and the close view (negative).
     */
    public static void showAlert(Context ctx, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, str(ctx, titleRes), str(ctx, messageRes), null, listener, true);
    }

    public static void showAlert(Context ctx, String title, String message, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, title, message, null, listener, true);
    }

    public static void showAlert(Context ctx, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, str(ctx, titleRes), str(ctx, messageRes), str(ctx, buttonRes), listener, true);
    }

    public static void showAlert(Context ctx, int titleRes, String message, int buttonRes, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, str(ctx, titleRes), message, str(ctx, buttonRes), listener, true);
    }

    /**
     * Back and outside taps do not close it, so the listener always runs.
     */
    public static void showAlertUnCancel(Context ctx, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, str(ctx, titleRes), str(ctx, messageRes), null, listener, false);
    }

    public static void showAlertOkCancel(Context ctx, int messageRes, DialogInterface.OnClickListener listener) {
        showTwoBT(ctx, "", str(ctx, messageRes), null, null, listener);
    }

    public static void showAlertOkCancel(Context ctx, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        showTwoBT(ctx, str(ctx, titleRes), str(ctx, messageRes), null, null, listener);
    }

    public static void showAlertOkCancel(Context ctx, int titleRes, int messageRes, int okButtonRes, DialogInterface.OnClickListener listener) {
        showTwoBT(ctx, str(ctx, titleRes), str(ctx, messageRes), str(ctx, okButtonRes), null, listener);
    }

    /**
     * OK sends the positive button, cancel and close the negative one; empty labels fall back to
     * OK and Cancel.
     */
    public static void showTwoBT(Context ctx, String title, String descr, String button, String buttonSecond,
                                 DialogInterface.OnClickListener listener) {
        // Every argument is written to the bundle even when null, so a null label reaches the
        // dialog as a null field rather than an absent one.
        DialogTwoBt dialog = DialogTwoBt_.builder().title(title).descr(descr).button(button).buttonSecond(buttonSecond).build();
        dialog.setListener(listener);
        show(ctx, dialog);
    }

    // ---------------------------------------------------------------- network and server errors

    public static boolean isNetworkOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkError(Context ctx) {
        showAlert(ctx, R.string.connect_error_title, R.string.connect_error);
    }

    /**
     * Retry sends the positive button; cancel and close send the negative one.
     */
    public static void showNetworkError(Context ctx, DialogInterface.OnClickListener listener) {
        // Passed unwrapped, unlike showNetworkErrorRetry, so the caller must check which before
        // repeating a request.
        showTwoBT(ctx, str(ctx, R.string.connect_error_title), str(ctx, R.string.connect_error),
                str(ctx, R.string.utils_retry), null, listener);
    }

    /**
     * The listener runs only for the retry button; closing the dialog does not repeat the request.
     */
    public static void showNetworkErrorRetry(Context ctx, DialogInterface.OnClickListener listener) {
        // Wrapped so that only BUTTON_POSITIVE reaches the caller; the wrapper also tolerates a
        // null listener.
        showOneBt(ctx, str(ctx, R.string.connect_error_title), str(ctx, R.string.connect_error),
                str(ctx, R.string.utils_retry), onlyPositive(listener), true);
    }

    /**
     * Same as showNetworkErrorRetry with the server-error text.
     */
    public static void serverError(Context ctx, DialogInterface.OnClickListener listener) {
        showOneBt(ctx, str(ctx, R.string.error), str(ctx, R.string.server_error),
                str(ctx, R.string.utils_retry), onlyPositive(listener), true);
    }

    public static void showPurchaiseListLoadError(Context ctx) {
        showAlert(ctx, R.string.error, R.string.utils_purchase_list_error);
    }

    // ---------------------------------------------------------------- feature dialogs

    /**
     * For anonymous players: the dialog's only action opens the club registration.
     */
    public static void noRegistrationDialog(Context ctx) {
        show(ctx, DialogMember_.builder().text(str(ctx, R.string.utils_no_registration)).build());
    }

    /**
     * A tourney that needs VIP; the dialog's OK opens the store itself.
     */
    public static void notVipDialog(Context ctx) {
        showVip(ctx, str(ctx, R.string.utils_vip_tourney_title), str(ctx, R.string.utils_vip_tourney_descr), null);
    }

    public static void notVipDialogTheme(Context ctx, DialogInterface.OnClickListener listener) {
        showVip(ctx, str(ctx, R.string.utils_vip_theme_title), str(ctx, R.string.utils_vip_theme_descr), listener);
    }

    public static void vipDialog(Context ctx, DialogInterface.OnClickListener listener) {
        showVip(ctx, str(ctx, R.string.utils_vip_title), str(ctx, R.string.utils_vip_descr), listener);
    }

    /**
     * Both "get games" (positive) and the second button (neutral) open the store, whose list also
     * holds the game for watching an ad.
     */
    public static void noGamesDialog(Context ctx) {
        // Resolved now, not at click time, and captured by the listener below.
        final FragmentActivity a = getActivity(ctx);
        noGamesDialog(ctx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only closes the dialog; nothing else is started.
                if (a != null && (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEUTRAL))
                    ActivityMain_.intent(a).extra("EXTRA_FRAGMENT", 3).start();
            }
        });
    }

    public static void noGamesDialog(Context ctx, DialogInterface.OnClickListener listener) {
        // Title, text and button label all come from resources; the caller's listener decides what
        // each button does.
        DialogNoGames dialog = DialogNoGames_.builder().title(str(ctx, R.string.utils_no_games_title))
                .descr(str(ctx, R.string.utils_no_games_descr)).button(str(ctx, R.string.utils_no_games_button)).build();
        dialog.setListener(listener);
        show(ctx, dialog);
    }

    public static void dislikeDialog(Context ctx, GetDislikeReason reasons) {
        show(ctx, DialogDislike_.builder().extra(reasons).build());
    }

    /**
     * The feedback dialog also dismisses parent when it is sent.
     */
    public static void dislikeDialogFeedback(Context ctx, DialogFragment parent, GetDislikeReason.DislikeReason reason) {
        DialogDislikeFeedback dialog = DialogDislikeFeedback_.builder().extra(reason).build();
        dialog.setParent(parent);
        show(ctx, dialog);
    }

    public static void showNeedFilesAvatar(Context ctx, DialogInterface.OnClickListener listener) {
        showTwoBT(ctx, str(ctx, R.string.information), str(ctx, R.string.utils_need_files_avatar),
                str(ctx, R.string.utils_need_files_button), null, listener);
    }

    public static void showNeedFilesQuestions(Context ctx, DialogInterface.OnClickListener listener) {
        showTwoBT(ctx, str(ctx, R.string.information), str(ctx, R.string.utils_need_files_questions),
                str(ctx, R.string.utils_need_files_button), null, listener);
    }

    // ---------------------------------------------------------------- analytics (log only)

    public static void logEvent(String eventName) {
        // Info level only; nothing is sent anywhere.
        Log.i(TAG, eventName);
    }

    /**
     * Counts the started games; Settings.setGamesPlayed logs its own event as well.
     */
    public static void onStartGame(int gameNumber) {
        logEvent("startGame " + gameNumber);
        Settings.getInstance().setGamesPlayed(gameNumber);
    }

    public static void onRegister() {
        logEvent("register");
    }

    public static void onSetNewName() {
        logEvent("setNewName");
    }

    public static void onPlayFirstMasterGame() {
        Settings settings = Settings.getInstance();
        // The flag is set right after logging, so the event is written only while the flag is
        // unset. The four methods below follow the same pattern.
        if (!settings.isProPlayed()) {
            logEvent("playFirstMasterGame");
            settings.setProPlayed(true);
        }
    }

    public static void onPlayFirstCaptainGame() {
        Settings settings = Settings.getInstance();
        if (!settings.isCapPlayed()) {
            logEvent("playFirstCaptainGame");
            settings.setCapPlayed(true);
        }
    }

    public static void onCreateMasterGame() {
        Settings settings = Settings.getInstance();
        if (!settings.isProStart()) {
            logEvent("createFirstMasterGame");
            settings.setProStart(true);
        }
    }

    public static void onCreateCaptainGame() {
        Settings settings = Settings.getInstance();
        if (!settings.isCapStart()) {
            logEvent("createFirstCaptainGame");
            settings.setCapStart(true);
        }
    }

    public static void onPlayFirstTourney() {
        Settings settings = Settings.getInstance();
        if (!settings.isTourneyPlayed()) {
            logEvent("playFirstTourney");
            settings.setTourneyPlayed(true);
        }
    }

    // ---------------------------------------------------------------- avatars, images, media

    /**
     * A raw resource id of one of the stock avatars, drawn from RequestManager's pool.
     */
    public static int getRandomAvatar() {
        RequestManager manager = RequestManager.getInstance();
        // Locked on the RequestManager instance, so draws from different threads run one at a
        // time.
        synchronized (manager) {
            return manager.getAvatarForAutor();
        }
    }

    public static Bitmap loadBitmapFromView(View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it stands now, children included, onto the new bitmap.
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Saves the picture under cache/share and offers it to the apps that take an image.
     */
    public static void shareVD(Activity a, Bitmap image) {
        if (a == null || image == null)
            return;
        try {
            File dir = new File(a.getCacheDir(), "share");
            // Does nothing when the folder already exists.
            dir.mkdirs();
            // Always the same name, so each share overwrites the previous picture.
            File file = new File(dir, "share.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority must match the FileProvider declared in the manifest, and cache/share
            // must be among its paths. Otherwise this throws and the catch below drops the share.
            Uri uri = FileProvider.getUriForFile(a, "ru.quarorel.chgkonline.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the chosen app read the content uri without its own storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            a.startActivity(Intent.createChooser(intent, a.getString(R.string.utils_share)));
        } catch (Exception e) {
            // Any failure is only logged, and no chooser appears.
            e.printStackTrace();
        }
    }

    public static boolean canAccessImage(Context ctx) {
        // Only element 0, the read permission, is checked; the write permission in the array is
        // not consulted.
        return ctx.checkSelfPermission(IMAGES_PERM[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A file path for a picked or cropped uri: the path of a file uri, the media store's path of a
     * content uri, or else a copy of the content in the cache. "" when the content can't be read.
     */
    public static String getUriParth(Context ctx, Uri uri) {
        if (uri == null)
            return "";
        // A file uri already holds a path.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column. A null cursor, no row, an empty value or an
            // exception all fall through to the copy below.
            cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)))
                return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in every case, including the early return above.
            if (cursor != null)
                cursor.close();
        }
        try {
            // The extension comes from the content's MIME type; an unknown type gives a file with
            // no extension.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.getContentResolver().getType(uri));
            // Named by the current time so successive uploads get separate files in the cache.
            File file = new File(ctx.getCacheDir(), "upload_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext));
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a uri that cannot be opened, gives the empty string.
            return "";
        }
    }

    /**
     * A donut chart: one arc per segment, in proportion to its count.
     */
    public static View getProfileMainStatView(Context ctx, final ArrayList<RadialModel> segments) {
        View view = new View(ctx) {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final RectF oval = new RectF();

            @Override
            protected void onDraw(Canvas canvas) {
                // The ring fits a square with the smaller side, centred in the view.
                float size = Math.min(getWidth(), getHeight());
                float stroke = size / 8f;
                float left = (getWidth() - size) / 2f + stroke / 2f;
                float top = (getHeight() - size) / 2f + stroke / 2f;
                // Inset by half the stroke because the stroke straddles the oval's edge. Example:
                // a 400 by 300 view gives size 300, stroke 37.5, and an oval from (68.75, 18.75)
                // to (331.25, 281.25).
                oval.set(left, top, left + size - stroke, top + size - stroke);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                int total = 0;
                for (RadialModel segment : segments)
                    total += Math.max(segment.count, 0);
                // Empty or all-zero segments draw one full white ring, so there is no division by
                // zero.
                if (total == 0) {
                    paint.setColor(Color.WHITE);
                    canvas.drawArc(oval, 0, 360, false, paint);
                    return;
                }
                // -90 degrees is the top, and arcs follow clockwise. Example: counts 1 and 3 give
                // sweeps of 90 and 270 degrees, with the first arc ending at the right-hand side.
                float start = -90;
                for (RadialModel segment : segments) {
                    float sweep = 360f * Math.max(segment.count, 0) / total;
                    paint.setColor(segment.color);
                    canvas.drawArc(oval, start, sweep, false, paint);
                    start += sweep;
                }
            }
        };
        // Fills its parent; onDraw then works from whatever size the parent gives.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    // ---------------------------------------------------------------- time, numbers, text

    /**
     * Milliseconds until the next free game, counted in server time from the account's
     * game_increment_time plus game_restore_interval (seconds); -1 once that moment has passed.
     * Without an increment time the whole interval is left.
     */
    public static long getTimeToRestoreLong() {
        AccountResponse account = Settings.getInstance().getAccount();
        // The current time corrected by the offset stored in Settings, so it compares with the
        // parsed increment time.
        long now = DateTime.now().getMillis() - Settings.getInstance().getServerTime();
        long from = now;
        long interval = 0;
        if (account != null) {
            // Seconds become milliseconds as a long, so a large interval cannot overflow int
            // arithmetic.
            interval = account.game_restore_interval * 1000L;
            if (!TextUtils.isEmpty(account.game_increment_time)) {
                try {
                    // An unparsable time is logged and from stays at now, so the whole interval is
                    // returned.
                    from = new DateTime(account.game_increment_time).getMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: a 3,600 s interval and an increment time 600,000 ms ago leave 3,000,000 ms.
        // Exactly zero comes back as 0, not -1. With no account the interval is 0, so the result
        // is 0.
        long left = from + interval - now;
        return left < 0 ? -1 : left;
    }

    /**
     * "H:mm:ss", so "0:00:00" for less than a second; "" for a negative value.
     */
    public static String getTimeToRestore(long millis) {
        if (millis < 0)
            return "";
        long seconds = millis / 1000;
        // Example: 3,725,000 ms is 3,725 s, shown as "1:02:05". Hours do not wrap at 24, so 90,000
        // s gives "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The stand-alone month name of the default locale, capitalised.
     */
    public static String getMonthName(long millis) {
        // LLLL is the stand-alone form, which some languages spell differently from the form used
        // inside a date.
        String name = new SimpleDateFormat("LLLL", Locale.getDefault()).format(new Date(millis));
        // The empty check keeps substring from running on an empty name.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
    }

    /**
     * Groups the digits by three with spaces, e.g. 12345 gives "12 345".
     */
    public static String format(int value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        // US symbols with a space as the separator give the same output in every locale. Example:
        // -1234567 gives "-1 234 567".
        return new DecimalFormat("#,##0", symbols).format(value);
    }

    /**
     * The same for a number in a string; any other text is returned unchanged.
     */
    public static String format(String value) {
        try {
            // Only whole numbers within int range are reformatted. "12.5", "99999999999" or plain
            // text fall to the catch and come back as given, and null comes back as null.
            return format(Integer.parseInt(value.trim()));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The word for the currency after that number: "ticket" or "tickets".
     */
    public static String getTicketNamePrice(int count) {
        // The locale's plural rules pick the form for count; the application context lets this run
        // without a screen.
        return MainApplication_.getInstance().getApplicationContext().getResources()
                .getQuantityString(R.plurals.utils_tickets, count);
    }

    /**
     * A theme with a new_before date is new until then (server time); without one the is_new flag
     * decides.
     */
    public static boolean isNew(ThemesResponse.ItemTheme theme) {
        if (!TextUtils.isEmpty(theme.new_before)) {
            try {
                // Now, in the same shifted time that getTimeToRestoreLong uses.
                long now = DateTime.now().getMillis() - Settings.getInstance().getServerTime();
                return now < new DateTime(theme.new_before).getMillis();
            } catch (Exception e) {
                // An unparsable date falls through to the is_new flag.
                e.printStackTrace();
            }
        }
        return theme.is_new;
    }

    // ---------------------------------------------------------------- profile, locality, input

    public static String getUserLocality(SearchLocalityResponse.LocalityItem country, SearchLocalityResponse.LocalityItem city) {
        // A missing item passes null on, which the overload below treats as empty.
        return getUserLocality(country == null ? null : country.name, city == null ? null : city.name);
    }

    /**
     * "country, city", only the country, or "", as Settings.getLocationName builds it for the own
     * stored names.
     */
    public static String getUserLocality(String countryName, String cityName) {
        // A city without a country gives "", not the city alone.
        if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(cityName))
            return countryName + ", " + cityName;
        else if (!TextUtils.isEmpty(countryName))
            return countryName;
        return "";
    }

    /**
     * "in city", else "in country", else "in the world".
     */
    public static String getUserLocalityAchievement(SearchLocalityResponse.LocalityItem country, SearchLocalityResponse.LocalityItem city) {
        Context context = MainApplication_.getInstance().getApplicationContext();
        // The city wins over the country, and an item with an empty name counts as absent.
        if (city != null && !TextUtils.isEmpty(city.name))
            return context.getString(R.string.utils_achievement_place, city.name);
        if (country != null && !TextUtils.isEmpty(country.name))
            return context.getString(R.string.utils_achievement_place, country.name);
        return context.getString(R.string.utils_achievement_world);
    }

    /**
     * True for an empty button text or the "not set" placeholders.
     */
    public static boolean isEmptyProfileField(Context ctx, String shownText) {
        // Compared with the localized placeholder texts, so it matches in whatever language the
        // fields were filled.
        return TextUtils.isEmpty(shownText) || shownText.equals(ctx.getString(R.string.no_date))
                || shownText.equals(ctx.getString(R.string.city_select));
    }

    public static boolean isEmailValid(String email) {
        // Null or empty is invalid before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity a) {
        // With no focused view there is no window token to pass, so nothing happens.
        if (a != null && a.getCurrentFocus() != null)
            ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean isLoggedInFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    // ---------------------------------------------------------------- animations

    public static Bundle getAnimationBundle(Context ctx) {
        // Options for starting an activity with a fade-in and fade-out.
        return ActivityOptions.makeCustomAnimation(ctx, R.anim.fade_in, R.anim.fade_out).toBundle();
    }

    public static Bundle getTrasactionBundle(Activity a, View shared, String transitionName) {
        // The shared view must carry transitionName on the next screen as well for the shared
        // element to animate.
        return ActivityOptions.makeSceneTransitionAnimation(a, shared, transitionName).toBundle();
    }

    public static void setupViewChangingAnimations(View root) {
        // root must be a ViewGroup, or the cast throws.
        ViewGroup group = (ViewGroup) root;
        LayoutTransition lt = group.getLayoutTransition();
        if (lt == null) {
            // An existing transition is reused, so one set in the layout keeps its settings.
            lt = new LayoutTransition();
            group.setLayoutTransition(lt);
        }
        // CHANGING is off by default, and its switch exists only from API 16, hence the check.
        if (Build.VERSION.SDK_INT >= 16)
            lt.enableTransitionType(LayoutTransition.CHANGING);
    }

    // ---------------------------------------------------------------- game

    /**
     * 1-based: the answered questions plus one.
     */
    public static int getRound(ArrayList<GameQuestion> questions) {
        int answered = 0;
        if (questions != null)
            for (GameQuestion question : questions)
                if (question.is_answered)
                    answered++;
        // Example: 3 of 10 answered gives round 4; a null list gives round 1.
        return answered + 1;
    }

    /**
     * "player:authors": answered questions the player won against those the authors won.
     */
    public static String getPoint(GameResponse game) {
        int[] points = getPoints(game);
        // Example: 4 answered questions won and 2 lost give "4:2".
        return points[0] + ":" + points[1];
    }

    /**
     * True once a side has the winning points or no question is left unanswered.
     */
    public static boolean isLastQuesion(GameResponse game) {
        int[] points = getPoints(game);
        // Example: "6:2" ends the game. "5:5" with all 10 of 10 answered ends it too, because the
        // round is then 11.
        return points[0] >= WIN_POINTS || points[1] >= WIN_POINTS || getRound(game.game_questions) > game.game_questions.size();
    }

    public static ArrayList<Integer> getRandomOrder() {
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < VARIANTS_COUNT; i++)
            order.add(i);
        // Uses the default random source, so each call gives a new order.
        Collections.shuffle(order);
        return order;
    }

    /**
     * hints in the given order; hints beyond the order's size follow in their own order.
     */
    public static ArrayList<Hints> getHintsRandom(ArrayList<Integer> order, ArrayList<Hints> hints) {
        ArrayList<Hints> result = new ArrayList<>();
        if (hints == null)
            return result;
        // Order indices past the end of hints are skipped. Example: order [2, 0, 3, 1] with three
        // hints gives hints 2, 0, 1; with six hints it gives 2, 0, 3, 1, 4, 5.
        for (int index : order)
            if (index < hints.size())
                result.add(hints.get(index));
        // Starts at the order's size, not at the number added, so positions covered by the order
        // are not appended again.
        for (int i = order.size(); i < hints.size(); i++)
            result.add(hints.get(i));
        return result;
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Keeps a push that arrived during a game in Settings' MESSAGES, shaped as GCMMessage.
     */
    public static void saveNotification(String text, int type) {
        Settings settings = Settings.getInstance();
        GCMMessage messages = null;
        try {
            // A stored value that fails to parse is logged and replaced by a new list, so earlier
            // messages are lost on this write.
            messages = new Gson().fromJson(settings.getMESSAGES(), GCMMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing stored, or a null result, starts a fresh container.
        if (messages == null)
            messages = new GCMMessage();
        if (messages.messages == null)
            messages.messages = new ArrayList<>();
        GCMMessage.Message message = new GCMMessage.Message();
        message.text = text;
        message.type = type;
        messages.messages.add(message);
        // The whole list is written back each time, and it grows by one per call.
        settings.setMESSAGES(new Gson().toJson(messages));
    }

    // ---------------------------------------------------------------- internals

    private static int[] getPoints(GameResponse game) {
        int[] points = new int[2];
        if (game.game_questions != null)
            for (GameQuestion question : game.game_questions)
                if (question.is_answered)
                    points[question.is_win ? 0 : 1]++;
        return points;
    }

    /**
     * The screen behind a context, also when it comes wrapped (an adapter's or a view's context).
     */
    private static FragmentActivity getActivity(Context ctx) {
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping; a chain
        // ending in a plain Context gives null.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof FragmentActivity)
                return (FragmentActivity) ctx;
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    private static String str(Context ctx, int res) {
        // A null context gives null text instead of throwing.
        return ctx == null ? null : ctx.getString(res);
    }

    private static Dialog createProgress(Activity a, String text) {
        // Made with the activity, which becomes the owner that showProgress compares against.
        Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(a);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // A spinner at default size, with the optional label placed under it.
        layout.addView(new ProgressBar(a));
        if (text != null) {
            TextView label = new TextView(a);
            label.setText(text);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            layout.addView(label);
        }
        dialog.setContentView(layout);
        // A transparent window, so only the spinner and label show over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back does not close it; only hideProgress or hideProgressReconnect do.
        dialog.setCancelable(false);
        return dialog;
    }

    private static void showDialog(Dialog dialog) {
        try {
            // Showing over a screen whose window is gone throws; that is logged and the dialog
            // stays unshown.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen may be gone already: the window manager then refuses and that is ignored.
     */
    private static void dismissDialog(Dialog dialog) {
        if (dialog == null)
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every button but the positive one; with a null listener nothing is heard.
     */
    private static DialogInterface.OnClickListener onlyPositive(final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE && listener != null)
                    listener.onClick(dialog, which);
            }
        };
    }

    private static void showOneBt(Context ctx, String title, String descr, String button,
                                  DialogInterface.OnClickListener listener, boolean cancelable) {
        // button may be null, and it is still stored under its key.
        DialogOneBt dialog = DialogOneBt_.builder().title(title).descr(descr).button(button).build();
        dialog.setListener(listener);
        dialog.setCancelable(cancelable);
        show(ctx, dialog);
    }

    private static void showVip(Context ctx, String title, String description, DialogInterface.OnClickListener listener) {
        DialogVIP dialog = DialogVIP_.builder().arg("title", title).arg("description", description).build();
        dialog.setListener(listener);
        show(ctx, dialog);
    }

    /**
     * Shows a dialog fragment on the context's screen and remembers it for dismissDialogs.
     */
    private static void show(Context ctx, DialogFragment dialog) {
        FragmentActivity a = getActivity(ctx);
        if (a == null)
            return;
        // The style must be set before the dialog is created, and that happens after show, so it
        // comes first.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        try {
            // Every dialog gets an empty tag, so none can be looked up by tag. show throws
            // IllegalStateException once the screen has saved its state, and the dialog is then
            // neither shown nor recorded.
            dialog.show(a.getSupportFragmentManager(), "");
            // Recorded only after show returns.
            mDialogs.add(new WeakReference<>(dialog));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
