/*
 * Robolectric tests that drive the app as a user does: they click through screens, take the
 * intents the app starts from the shadow application and start them by hand, and read results from
 * shadowed notifications, web views and media players. Pushes are delivered by building the
 * messaging service and feeding it an intent, so the service's own routing chooses between a
 * notification, a broadcast and a stored message. Every test begins and ends with no game in
 * RequestManager. playUntilQuestion walks a server-side game up to its question screen for the
 * test that needs one.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.quarorel.chgkonline.activity.ActivityAboutAppWeb_;
import ru.quarorel.chgkonline.activity.ActivityAboutApp_;
import ru.quarorel.chgkonline.activity.ActivityGameQuestion_;
import ru.quarorel.chgkonline.activity.ActivityGame_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.Splash_;
import ru.quarorel.chgkonline.fragment.FragmentFriends_;
import ru.quarorel.chgkonline.fragment.FragmentMain_;
import ru.quarorel.chgkonline.receivers.MyFirebaseMessagingService;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;
import standin.State;

/** Jobs 13 and 14: about, rules pages and support; push notifications; a phone call pausing the sound. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** A fresh process has no game in memory (earlier tests leave theirs in RequestManager). */
    @Before
    @After
    public void noGameInMemory() {
        AppDriver.server(); // before RequestManager reads its address
        // Running also as @After clears the game even when the test body failed, so the next test
        // starts without it.
        RequestManager.getInstance().clearGame();
    }

    @Test
    public void aboutFromTheMenuOpensItsRulesPage() {
        Activity about = openAbout(AppDriver.launch());
        // Expects the about_version string with 1.0 formatted in among the screen's texts.
        assertTrue(AppDriver.texts(about).contains(about.getString(R.string.about_version, "1.0")));

        AppDriver.click(about, R.id.license_agreement);
        // Started activities are only recorded, so the page is built from the captured intent
        // before its title and URL are checked.
        Activity page = AppDriver.start(nextStart(ActivityAboutAppWeb_.class));
        assertEquals(about.getString(R.string.about_license_agreement), page.getTitle().toString());
        WebView web = page.findViewById(R.id.web);
        // The URL is the failure message, so a wrong page shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/license_agreement.html"));

        AppDriver.click(about, R.id.rate);
        // The rate button leaves the app; only the data of the intent it starts is checked.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=ru.quarorel.chgkonline", store.getDataString());
    }

    @Test
    public void supportOpensTheSupportScreenWithItsLocalPage() {
        Activity about = openAbout(AppDriver.launch());
        AppDriver.click(about, R.id.support);
        FragmentActivity support = (FragmentActivity) AppDriver.start(nextStart(MyGamesSupportActivity.class));
        // Gives the support fragment time to attach its page.
        AppDriver.run(300);
        assertFalse(support.isFinishing());
        ViewGroup container = support.findViewById(ru.pelraro.mrgservice.support.R.id.fragment_container);
        assertEquals("one support page", 1, container.getChildCount());
        // The page arrives as data passed to loadDataWithBaseURL, not as a loaded URL, so the HTML
        // itself is searched.
        String page = shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Support"));
    }

    @Test
    public void theAppRegistersItsPushTokenAndAFriendPushOpensTheFriends() {
        AppDriver.launch();
        String token = Settings.getInstance().getGcm();
        assertNotNull("the app stored its push token", token);
        // Registration with the server is asynchronous, so this polls until the account behind the
        // stored API key holds the same token.
        AppDriver.waitUntil("the token on the server", () -> token.equals(
                AppDriver.server().accountByKey(Settings.getInstance().getApiKey()).fcmId));

        Notification n = push("Игрок 2 wants to be your friend", MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE);
        assertEquals("Игрок 2 wants to be your friend", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the notification's PendingIntent, and starting it acts as a tap
        // on the notification.
        FragmentActivity opened = (FragmentActivity) AppDriver.start(shadowOf(n.contentIntent).getSavedIntent());
        AppDriver.run(500);
        assertTrue(opened instanceof ActivityMain_);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentFriends_);

        // a tourney invite opens the main screen, with its invites
        n = push("You are invited to a tourney", MyFirebaseMessagingService.PUSH_TYPE_TOURNEY_INVITE);
        opened = (FragmentActivity) AppDriver.start(shadowOf(n.contentIntent).getSavedIntent());
        AppDriver.run(500);
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMain_);
    }

    @Test
    public void tourneyStartPushStartsInAppOrBringsBackToTheGame() {
        AppDriver.launch();
        List<Integer> starts = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra records -99 and fails the equality check below.
                starts.add(intent.getIntExtra("START_TOURNEY", -99));
            }
        }, new android.content.IntentFilter("START_TOURNEY"));

        // no game running: the start goes to the screens as a broadcast, not as a notification
        push("The tourney starts", MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_START);
        // Exactly one broadcast, carrying the push type as its START_TOURNEY extra.
        assertEquals(List.of(MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_START), starts);
        assertTrue(notifications().isEmpty());

        // on the question screen a friend push is kept, not shown
        ActivityController<ActivityGameQuestion_> question = playUntilQuestion();
        push("Игрок 2 wants to be your friend", MyFirebaseMessagingService.PUSH_TYPE_FRIEND_INVITE);
        assertTrue(notifications().isEmpty());
        assertTrue(Settings.getInstance().getMESSAGES().contains("Игрок 2 wants to be your friend"));

        // the player leaves the game: a push brings them back to it
        question.pause();
        // Pausing the question screen leaves the in-game flag set, and that flag makes the next
        // tourney push a notification leading back to the game.
        assertTrue(Settings.getInstance().getISINGAME());
        Notification n = push("The tourney starts", MyFirebaseMessagingService.PUSH_TYPE_SERVER_TOURNEY_START);
        assertEquals(ActivityGameQuestion_.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void phoneCallPausesTheSound() {
        Activity main = AppDriver.launch();
        // Stops whatever launch started, so only players created from here on are collected.
        Player.getInstance(main).stop();
        List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 60 s length and no preparation delay, so a player can start at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        openSettings(main);
        AppDriver.click(main, R.id.music); // off
        AppDriver.click(main, R.id.music); // on again: the main song plays
        assertEquals(1, players.size());
        MediaPlayer song = players.get(0);
        assertTrue(song.isPlaying());

        // The ringing state goes out as the phone-state broadcast the system sends on an incoming
        // call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        AppDriver.run(200);
        assertFalse(song.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(song).getState());
        assertTrue("paused, not stopped", Player.getInstance(main).isPlayngMainSong());
    }

    // ---------------------------------------------------------------- helpers

    private static void openSettings(Activity main) {
        AppDriver.click(main, R.id.menuClick);
        AppDriver.click(main, R.id.settings);
        // Settings opens inside the main activity, so the wait polls that activity for the about
        // button.
        AppDriver.waitUntil("settings", () -> AppDriver.find(main, R.id.about_app) != null);
    }

    /** Menu, settings, "about": as a person reaches the about screen. */
    private static Activity openAbout(Activity main) {
        openSettings(main);
        AppDriver.click(main, R.id.about_app);
        return AppDriver.start(nextStart(ActivityAboutApp_.class));
    }

    private static Intent nextStart(Class<?> expected) {
        // A one-element array lets the lambda store the intent it polls, since lambdas capture
        // only effectively final locals.
        Intent[] next = new Intent[1];
        AppDriver.waitUntil(expected.getSimpleName(),
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Delivers a push as the messaging service gets it; returns the notification it posted, if any. */
    private static Notification push(String message, int type) {
        // Action and extras mirror an incoming message, with the type sent as a string.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", message).putExtra("type", String.valueOf(type)).putExtra("from", "sender");
        // Cleared first so the list read afterwards holds only what this push posted.
        notificationManager().cancelAll();
        // Delivers the intent through onStartCommand, as the system would, instead of calling the
        // handler directly.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        AppDriver.run(100);
        List<Notification> posted = notifications();
        // null when the push only broadcast or stored its message.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** Resumes a game of a fresh account until its question screen shows. */
    private static ActivityController<ActivityGameQuestion_> playUntilQuestion() {
        // The server account for the API key the app stored at launch.
        State.Account me = AppDriver.server().accountByKey(Settings.getInstance().getApiKey());
        AppDriver.server().startGame(me.id, 1, 2);
        // A fresh splash screen is built, and the wait below holds until it shows the current_game
        // offer.
        Activity splash = Robolectric.buildActivity(Splash_.class).setup().get();
        String offer = splash.getString(R.string.current_game);
        AppDriver.waitUntil(offer, () -> AppDriver.texts(splash).contains(offer));
        ShadowChoreographer.setPaused(true); // the game's animations would keep the looper busy
        AppDriver.click(splash, R.id.ok);
        // Bounded by wall-clock time, since the looper is driven by hand.
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the game's own timers, faster
            AppDriver.run(10);
            // Takes one recorded start per round. The question screen comes back as a controller
            // so the caller can pause it; any other screen is started and the loop goes on.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ActivityGameQuestion_.class.getName())) {
                assertNotNull(RequestManager.getInstance().getCurrentGame());
                return Robolectric.buildActivity(ActivityGameQuestion_.class, next).setup();
            } else if (next != null && AppDriver.start(next) instanceof ActivityGame_) {
                // the wheel's spin is GameTest's; late in the whole suite Robolectric's paused frames can stop
                // reaching it, so the question screen opens here as the wheel opens it (no extras)
                return Robolectric.buildActivity(ActivityGameQuestion_.class,
                        new Intent(RuntimeEnvironment.getApplication(), ActivityGameQuestion_.class)).setup();
            }
        }
        // No question screen appeared within 40 s of real time.
        throw new AssertionError("the question screen did not show");
    }
}
