/*
 * Drives the app under Robolectric the way a user would. Every wait moves the main looper forward
 * in 50 ms steps of simulated time with short real sleeps in between, so work on background
 * threads can post its replies back. Robolectric only records the intents passed to startActivity,
 * so launch and follow read them back and build the named activities themselves. Text reading and
 * view lookup cover the activity window and every showing dialog, with dialogs searched first. One
 * GameServer is started lazily per sandbox, and each call to server points the app at it through
 * system properties.
 */
package ru.quarorel.chgkonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.quarorel.chgkonline.activity.Splash_;
import standin.GameServer;

/** Drives the app the way a person does: launch, wait for screens, read their texts, click. */
public final class AppDriver {

    /**
     * Static, so within one class loader (one Robolectric sandbox) every test shares this server.
     */
    private static GameServer server;

    private AppDriver() {
    }

    /** The stand-in server of this test run; the app is pointed at it before its first request. */
    public static GameServer server() {
        if (server == null) {
            server = GameServer.start();
        }
        // each Robolectric sandbox (one per graphics mode) has its own classes and server: the app's classes that
        // are loaded while its tests run read the endpoints of that server
        System.setProperty("chgk.api.endpoint", server.url());
        System.setProperty("chgk.ws.endpoint", server.wsEndpoint());
        return server;
    }

    /** Lets the main looper run for the given time (background requests post back to it). */
    public static void run(long millis) {
        // Wall-clock time; every step also moves the looper 50 ms of simulated time, so run(1000)
        // advances the looper by well over a second.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        // idleFor runs every task due within the next 50 ms of looper time. The 10 ms real sleep
        // then gives background threads a chance to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the caller's thread still
            // sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The condition is tested before the first step, so an already true condition returns
        // without advancing the looper; the ten-second limit is real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Starts the launcher and follows the screens it starts until one settles; returns that one. */
    public static Activity launch() {
        server();
        // setup creates, starts and resumes the launcher before its started screens are followed.
        return follow(Robolectric.buildActivity(Splash_.class).setup().get());
    }

    /** Follows the activities that {@code from} starts, one after another, until none is started for a while. */
    public static Activity follow(Activity from) {
        Activity current = from;
        // Every newly started activity restarts the three-second quiet window, and twenty seconds
        // cap the whole walk. If the splash starts the main screen after one second and the main
        // screen starts nothing, the main screen is returned about four seconds after launch.
        long quietUntil = System.currentTimeMillis() + 3000;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            step();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, which name no activity class, are consumed and skipped.
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietUntil = System.currentTimeMillis() + 3000;
            }
        }
        return current;
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The class is loaded by the component's name; a name that is not an Activity fails
            // only later, at the cast inside buildActivity.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown texts of the activity and of the dialogs over it, in view order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // The activity's own views come first, then each dialog's views.
        collect(activity.getWindow().getDecorView(), out);
        for (View root : dialogRoots(activity)) {
            collect(root, out);
        }
        return out;
    }

    public static String allText(Activity activity) {
        return String.join("\n", texts(activity));
    }

    /**
     * Dialog fragments of the activity come first, then any other showing dialog; a window already
     * taken from a fragment is not added twice.
     */
    private static List<View> dialogRoots(Activity activity) {
        List<View> roots = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    roots.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
                }
            }
        }
        // getShownDialogs also returns dialogs shown earlier and since dismissed, so isShowing
        // filters those out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so the texts of hidden screens are
        // never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped and the others trimmed, so callers compare against exact
            // resource strings.
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Clicks the view with the id, in the activity or in a dialog over it. */
    public static void click(Activity activity, int id) {
        // Dialogs are searched before the activity, so an id present in both, such as an ok
        // button, resolves to the one in the dialog.
        View v = find(activity, id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        v.performClick();
        // One step lets work the click posted to the main looper run before the caller continues.
        step();
    }

    /** On the club screen (ActivityLoginClub_): the registration form filled in and sent. */
    public static void register(Activity club, String name, String email, String password) {
        // The first button opens the registration form; its fields are found through find and
        // filled before the form is sent.
        click(club, R.id.register_bt_first);
        ((EditText) find(club, R.id.name_register)).setText(name);
        ((EditText) find(club, R.id.email_register)).setText(email);
        ((EditText) find(club, R.id.password_register)).setText(password);
        click(club, R.id.register);
    }

    public static View find(Activity activity, int id) {
        for (View root : dialogRoots(activity)) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return activity.findViewById(id);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Clamped to one pixel, because a bitmap cannot be created with a zero dimension, as it
        // would be for a window not yet laid out.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
