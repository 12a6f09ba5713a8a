/*
 * Robolectric tests of the store, paid features, promo codes, the other-apps list and ads, started
 * from the launcher. State shared across tests is reset around each test. @Before clears
 * Settings.isDialogShow and the IronSource test switches, and @After drains pending work, runs the
 * cleanup list and resets again. Tests set up accounts, tourneys, ads and sponsors on the
 * GameServer, then follow the app's activity starts with nextStarted(), which consumes the
 * application's started intents. Views are found by their shown text through roots(), which lists
 * the activity's own showing dialogs before its window, so taps go to what is on top.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.chgkonline.AppDriver.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ironsource.mediationsdk.IronSource;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.chgkonline.activity.ActivityADV_;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys_;
import ru.quarorel.chgkonline.activity.ActivityGameSplash_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** Store, paid features, promo codes, other apps and ads (jobs 10-12), driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final GameServer server = AppDriver.server();
    /**
     * Undo steps that tests register while setting up. tidy() runs them after each test, even when
     * the test failed.
     */
    private final List<Runnable> cleanup = new ArrayList<>();

    @Before
    public void reset() {
        // Static flags of the app and of IronSource outlive each test, so they are set to known
        // values before each test.
        Settings.isDialogShow = false;
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", false);
        IronSource.testSetInterstitialNoFill(false);
    }

    @After
    public void tidy() {
        AppDriver.run(500);   // replies still on their way land in this test, not the next
        for (Runnable r : cleanup) {
            r.run();
        }
        reset();   // the app's and the ad stand-in's static state outlives the test
    }

    @Test
    public void storeListsServerProductsAndPurchaseEndsUnpaid() {
        ActivityMain_ main = launchMain();
        AppDriver.click(main, R.id.purchase);
        ListView list = store(main);
        assertEquals("the server's six android products, in their order", 6, list.getCount());
        View games = row(list, "10 игр");
        assertEquals("the stand-in store knows no price", "—", text(games, R.id.price));

        games.findViewById(R.id.purchase).performClick();
        // An unpaid purchase flow must end in the purchase error message.
        waitUntil("the unpaid answer", () -> shown(main).contains(main.getString(R.string.purchase_error)));

        row(list, "VIP на месяц").findViewById(R.id.purchase).performClick();
        // VIP on a new account must lead to the members-only notice and not to a purchase.
        waitUntil("the members-only notice", () -> shown(main).contains(main.getString(R.string.utils_no_registration)));

        // None of the tries may change the account: still 10 games, no paid flags and no deposit.
        State.Account me = me();
        assertEquals(10, me.gameLeft);
        assertFalse(me.vip || me.subscription || me.noads);
        assertEquals(0, me.deposit);
    }

    @Test
    public void subscribedVipSeesItsSubscriptionInTheStore() {
        // The first launch creates the account that the next lines change.
        launchMain();
        server.setVip(me().id, true);   // the test's own call, as a store's payment would
        server.setSubscription(me().id, true, 1);
        ActivityMain_ main = launchMain();   // the app opened again reads the account
        // A subscribed VIP sees "∞" as the games counter.
        assertEquals("∞", text(main.getWindow().getDecorView(), R.id.games_count));
        AppDriver.click(main, R.id.purchase);
        View vip = row(store(main), "VIP на месяц");
        assertEquals(main.getString(R.string.purchase_btn_done), text(vip, R.id.purchase));
        // The subscription row shows an end date that starts with "до ".
        assertTrue(text(vip, R.id.date_subscription).startsWith("до "));
        // The other VIP offer keeps its normal buy label.
        assertEquals(main.getString(R.string.purchase_btn), text(row(store(main), "VIP: неделя бесплатно"), R.id.purchase));
    }

    @Test
    public void noGamesLeadsToTheStoreWhereAWatchedVideoOrdersOneGame() {
        ActivityMain_ main = launchMain();
        server.setGamesLeft(me().id, 0, 10);
        // Playing reads the account again and finds no games, which leads to the no-games dialog.
        playTheme(main, "География");   // the account is read again: no games
        waitUntil("the video button", () -> shown(main).contains(main.getString(R.string.no_games_button_see_ad)));
        // The no-games button opens the store, where the video row is checked.
        tap(main, main.getString(R.string.utils_no_games_button));
        View ad = row(store(main), "Игра за видео");
        assertEquals(main.getString(R.string.see_btn), text(ad, R.id.purchase));

        ad.findViewById(R.id.purchase).performClick();
        tap(main, "Close");   // the stand-in's placeholder video, watched
        // Success is judged on the server's count first.
        waitUntil("the ordered game", () -> me().gameLeft == 1);
        // Lets AppDriver run before the counter on screen is polled.
        AppDriver.run(5500);
        waitUntil("the games counter", () -> "1".equals(text(main.getWindow().getDecorView(), R.id.games_count)));
    }

    @Test
    public void noGamesWithCappedVideoShowsTheRestoreTimerAndPlaysNoVideo() {
        ActivityMain_ main = launchMain();
        server.setGamesLeft(me().id, 0, 10);
        // With the rewarded placement capped, the no-games dialog is expected to offer the restore
        // timer instead of a video.
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", true);
        playTheme(main, "География");
        waitUntil("the no-games dialog", () -> shown(main).contains(main.getString(R.string.no_games_no_ad_2)));
        tap(main, main.getString(R.string.no_games_button_see_ad2));
        AppDriver.run(1500);
        // No "Close" view means no video was shown.
        assertFalse(shown(main).contains("Close"));
        assertEquals(0, me().gameLeft);
    }

    @Test
    public void demoGameIsOfferedOnceAndStartsTheCaptainTheme() {
        launchMain();
        View play = null;
        // Scans every shown dialog and keeps the play button of the last showing one that has the
        // demo text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {   // on the first main screen of the first run
            play = d.isShowing() && findText(d.getWindow().getDecorView(), "Демо-игра") != null
                    ? d.findViewById(R.id.play) : play;
        }
        assertTrue("the demo dialog", play != null);
        play.performClick();
        // The demo game starts the theme passed as 1.
        assertEquals(1, nextStarted(ActivityGameSplash_.class).getIntExtra("theme", 0));
        // A second launch must not show the demo offer again.
        assertFalse(shown(launchMain()).contains("Демо-игра"));
    }

    @Test
    public void vipThemeOffersTheStoreToANonVipPlayer() {
        ActivityMain_ main = launchMain();
        playTheme(main, "Искусство и литература");
        Activity splash = AppDriver.start(nextStarted(ActivityGameSplash_.class));
        waitUntil("the VIP dialog", () -> shown(splash).contains(splash.getString(R.string.utils_vip_theme_title)));
        AppDriver.click(splash, R.id.ok);
        // the dialog and the splash each start the store, the second over the first; on a slow network
        // the server's replies come once both are open
        List<Runnable> replies = new ArrayList<>();
        // Queues background tasks instead of running them, so both store screens are open before
        // any server reply arrives. The cleanup step restores the executor if the test fails
        // before that line runs.
        BackgroundExecutor.setExecutor(replies::add);
        cleanup.add(() -> BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR));
        ActivityMain_ first = (ActivityMain_) AppDriver.start(nextStarted(ActivityMain_.class));
        ActivityMain_ second = (ActivityMain_) AppDriver.start(nextStarted(ActivityMain_.class));
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        // The queued tasks run only after both activities have started.
        replies.forEach(BackgroundExecutor.DEFAULT_EXECUTOR::execute);
        // Both stores must still get the full six-product list, the one opened later as well as
        // the first.
        assertEquals(6, store(second).getCount());
        assertEquals(6, store(first).getCount());
        assertFalse(me().vip);
    }

    @Test
    public void paidTourneyWithTooLittleDepositOpensTheStoreWithEnoughItIsPaid() {
        State.Tourney t = tourney("Платный турнир");
        // A price of 5 against a new account's deposit of 0 makes the first join fall short.
        t.paid = true;
        t.price = 5;
        Activity all = join(launchMain(), t);
        waitUntil("the payment dialog", () -> shown(all).contains(all.getString(R.string.paid_not_enough)));
        AppDriver.click(all, R.id.ok);
        // Falling short opens the main screen with EXTRA_FRAGMENT 3, the store, and charges
        // nothing.
        assertEquals(3, nextStarted(ActivityMain_.class).getIntExtra("EXTRA_FRAGMENT", 0));
        assertEquals(0, me().deposit);

        server.setDeposit(me().id, 12);
        Activity again = join(launchMain(), t);
        // The payment text must show the deposit of 12 followed by a space.
        waitUntil("the payment dialog", () -> shown(again).contains(again.getString(R.string.paid_you_have, "12") + " "));
        assertFalse(shown(again).contains(again.getString(R.string.paid_not_enough)));
        AppDriver.click(again, R.id.ok);
        assertEquals(t.id, nextStarted(ActivityGameSplash_.class).getIntExtra("tourney", 0));
        // A deposit of 12 minus the price of 5 leaves 7.
        assertEquals(7, me().deposit);
    }

    @Test
    public void promoCodeWrongIsRefusedRightAddsItsGames() {
        ActivityMain_ main = launchMain();
        // nanoTime makes each run's code unique on the shared server.
        String code = "GIFT" + System.nanoTime();
        server.addPromoCode(code, "Три игры", 3);
        AppDriver.click(main, R.id.promo);
        waitUntil("the promo screen", () -> AppDriver.find(main, R.id.enter) != null);

        enterCode(main, "NOSUCHCODE");
        waitUntil("the refusal", () -> shown(main).contains(main.getString(R.string.promo_error_message)));
        assertEquals(10, me().gameLeft);

        // The lower-case form of the code is expected to be accepted.
        enterCode(main, code.toLowerCase());
        waitUntil("the offer", () -> shown(main).contains(main.getString(R.string.promo_message, "Три игры")));
        tap(main, main.getString(R.string.activate));
        waitUntil("the gift", () -> shown(main).contains(main.getString(R.string.promo_activate_message, "Три игры")));
        // The new account's 10 games plus the code's 3 give 13.
        assertEquals(13, me().gameLeft);
        tap(main, main.getString(R.string.back_to_game));
        // The app's stored account must also have been read again before the screen is checked.
        waitUntil("the account read again", () -> Settings.getInstance().getAccount().game_left == 13);
        waitUntil("the main section", () -> findText(main.findViewById(R.id.content_frame), "География") != null);
        assertEquals("13", text(main.getWindow().getDecorView(), R.id.games_count));
    }

    @Test
    public void otherAppsListsTheAdStandInsApps() {
        ActivityMain_ main = launchMain();
        AppDriver.click(main, R.id.other_apps);
        waitUntil("the apps", () -> shown(main).contains("Sample app 2"));
        assertTrue(shown(main).contains("Sample app 1"));
        ListView list = (ListView) AppDriver.find(main, R.id.list);
        // Taps the first row, which must open its page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil("the app's page", () -> shown(main).contains("Ad: Sample app 1"));
    }

    @Test
    public void interstitialShowsBeforePublicTourneyThenItStarts() {
        State.Tourney t = publicTourneyWithAd();
        join(launchMain(), t);
        Activity adv = AppDriver.start(nextStarted(ActivityADV_.class));
        waitUntil("the interstitial", () -> findText(adv, "Ad") != null);
        // started() consumes the next start. Null means nothing was started while the ad is
        // showing.
        assertNull("no start before the ad is closed", started());
        tap(adv, "Close");
        assertEquals(t.id, nextStarted(ActivityGameSplash_.class).getIntExtra("tourney", 0));
    }

    @Test
    public void interstitialThatKeepsFailingToLoadLetsThePublicTourneyStart() {
        State.Tourney t = publicTourneyWithAd();
        // With no fill, the interstitial never loads, and the tourney is expected to start anyway.
        IronSource.testSetInterstitialNoFill(true);
        join(launchMain(), t);
        AppDriver.start(nextStarted(ActivityADV_.class));
        assertEquals(t.id, nextStarted(ActivityGameSplash_.class).getIntExtra("tourney", 0));
    }

    @Test
    public void vipAccountSkipsTheInterstitial() {
        State.Tourney t = publicTourneyWithAd();
        ActivityMain_ main = launchMain();
        // Made VIP after launch, so the join must read the account again to skip the ad.
        server.setVip(me().id, true);
        join(main, t);
        AppDriver.start(nextStarted(ActivityADV_.class));
        assertEquals(t.id, nextStarted(ActivityGameSplash_.class).getIntExtra("tourney", 0));   // at once, no ad
    }

    @Test
    public void adBetweenTourneyRoundsEndsBackInTheGame() {
        launchMain();
        CHGKAdv round = new CHGKAdv();   // as the question screen sends it after a round of a public tourney
        round.type = CHGKAdv.TYPE_SUPERSONIC;
        round.placement = CHGKAdv.PUB_TOURNEY_ROUND_FINISH;
        Activity adv = AppDriver.start(ActivityADV_.intent(RuntimeEnvironment.getApplication())
                .extra("sonic", true).extra("inGame", true).extra("adv", round).get());
        tap(adv, "Close");
        assertTrue(adv.isFinishing());
        assertNull("nothing new is started", started());
    }

    @Test
    public void startAdOfAThemeGameShowsThenTheGameStarts() {
        State.Adv ad = server.addAdv("mrgs", "start_game", 0, 0, null);
        // Removes the ad after the test, so later theme games start without it.
        cleanup.add(() -> server.state().advs.remove(ad));
        ActivityMain_ main = launchMain();
        playTheme(main, "География");
        Activity adv = AppDriver.start(nextStarted(ActivityADV_.class));
        waitUntil("the fullscreen ad", () -> findText(adv, "Ad") != null);
        assertNull("no start before the ad is closed", started());
        tap(adv, "Close");
        assertEquals(1, nextStarted(ActivityGameSplash_.class).getIntExtra("theme", 0));
    }

    @Test
    public void sponsoredThemePlaysTheSponsorVideoThenItsImageThenTheGame() {
        State.Sponsor sp = server.addSponsor("Спонсор", "https://sponsor.example", "/media/sponsor.jpg", "/media/sponsor.mp4");
        State.Theme theme = server.state().themes.get(1);
        theme.sponsorId = sp.id;
        // Restores the theme after the test, so other tests play it without a sponsor.
        cleanup.add(() -> theme.sponsorId = null);
        ActivityMain_ main = launchMain();
        playTheme(main, "География");
        Intent video = nextStarted(ActivityADV_.class);
        // A sponsor video is started as a local ad.
        assertTrue(video.getBooleanExtra("localAdv", false));
        Activity adv = AppDriver.start(video);
        ShadowVideoView player = shadowOf((VideoView) adv.findViewById(R.id.videoView));
        // The video URI must end with the sponsor's video path.
        assertTrue(player.getVideoURIString().endsWith("/media/sponsor.mp4"));
        player.getOnPreparedListener().onPrepared(null);   // the media framework plays it to its end
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(adv.isFinishing());
        View image = roots(main).get(0);   // the sponsor image, waiting on the main screen
        assertTrue(image.findViewById(R.id.image) != null);
        // Closing the sponsor image starts the game of theme 1.
        image.findViewById(R.id.close).performClick();
        assertEquals(1, nextStarted(ActivityGameSplash_.class).getIntExtra("theme", 0));
    }

    private ActivityMain_ launchMain() {
        Activity a = AppDriver.launch();
        // A launch that lands anywhere else fails here with the activity named.
        assertTrue("main screen, not " + a, a instanceof ActivityMain_);
        return (ActivityMain_) a;
    }

    private State.Account me() {
        return server.accountByKey(Settings.getInstance().getApiKey());
    }

    /** A public tourney on theme 1, ended after the test; the main screen shows who made it. */
    private State.Tourney tourney(String name) {
        // The nanoTime suffix keeps names distinct across tests on the same server.
        State.Tourney t = server.addTourney(name + " " + System.nanoTime(), 1);
        // Every tourney made here gets a creator, whose name the main screen shows.
        t.creatorId = server.addPlayer("Организатор", null, null).id;
        // Sets gameStatus to 10 after the test, as the doc comment calls ending the tourney.
        cleanup.add(() -> t.gameStatus = 10);
        return t;
    }

    private State.Tourney publicTourneyWithAd() {
        State.Adv ad = server.addAdv("supersonic", "pub_tourney_start", 0, 0, null);
        cleanup.add(() -> server.state().advs.remove(ad));
        State.Tourney t = tourney("Турнир с рекламой");
        // showAdv together with the pub_tourney_start ad puts the interstitial before the start.
        t.showAdv = true;
        return t;
    }

    /** Main screen → "all tourneys" → the tourney's join button; returns the tourneys screen. */
    private Activity join(ActivityMain_ main, State.Tourney t) {
        AppDriver.click(main, R.id.see_all_tourney);
        Activity all = AppDriver.start(nextStarted(ActivityAllTourneys_.class));
        waitUntil("the tourney row", () -> shown(all).contains(t.name));
        // The join button is the confirm view of the tourney's row on the all-tourneys screen.
        row((ListView) all.findViewById(R.id.expandableLayout), t.name).findViewById(R.id.confirm).performClick();
        return all;
    }

    /** Taps the play button of the theme's row on the main screen. */
    private static void playTheme(ActivityMain_ main, String name) {
        waitUntil("the theme " + name, () -> findText(main.findViewById(R.id.content_frame), name) != null);
        View row = findText(main.findViewById(R.id.content_frame), name);
        // Climbs from the matched text up to its ExpandableLayout row, which holds the play
        // button.
        while (!(row instanceof ru.quarorel.chgkonline.widget.ExpandableLayout)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.play).performClick();
        AppDriver.run(300);
    }

    private static Intent started() {
        // Pops the application's next started intent, or null if none is pending.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a start of that activity (earlier starts of others are passed over). */
    private static Intent nextStarted(Class<?> cls) {
        // A one-slot array lets the polled lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            // Each poll consumes one start. Starts of other activities are dropped and cannot be
            // read later.
            Intent i = started();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void enterCode(ActivityMain_ main, String code) {
        ((EditText) AppDriver.find(main, R.id.edit)).setText(code);
        AppDriver.click(main, R.id.enter);
    }

    /** Waits for the store's list (the section shown in the main screen) and returns it. */
    private static ListView store(ActivityMain_ main) {
        // The store is ready once content_frame holds a ListView with at least one item.
        waitUntil("the store list", () -> main.findViewById(R.id.list) instanceof ListView
                && ((ListView) main.findViewById(R.id.list)).getCount() > 0);
        return (ListView) main.findViewById(R.id.list);
    }

    /** Scrolls the list to the row showing the text and returns that row. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // Selecting each index in turn makes that part of the list lay out, so its rows can be
            // searched. If no row matches, the method throws AssertionError.
            list.setSelection(i);
            AppDriver.run(200);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (findText(list.getChildAt(c), title) != null) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view with this text, in the activity's topmost dialog that has one, else in the activity. */
    private static void tap(Activity activity, String label) {
        waitUntil("a view \"" + label + "\"", () -> findText(activity, label) != null);
        findText(activity, label).performClick();
        AppDriver.run(300);
    }

    /** The activity's own shown dialogs, topmost first, then its window (other activities' dialogs left out). */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Object c = d.getContext();
            // Unwraps the dialog's context to find the activity that owns it. Dialogs of other
            // activities are left out.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == activity) {
                // Inserting at 0 reverses the shown order, which puts the most recently shown
                // dialog first.
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static View findText(Activity activity, String label) {
        for (View root : roots(activity)) {
            // The first root that contains the text wins, so a dialog's view is chosen over the
            // same text in the window below.
            if (findText(root, label) != null) {
                return findText(root, label);
            }
        }
        return null;
    }

    private static View findText(View v, String label) {
        for (View x : views(v, new ArrayList<>())) {
            // contentEquals requires the whole text to match, not just contain the label.
            if (x instanceof TextView && label.contentEquals(((TextView) x).getText())) {
                return x;
            }
        }
        return null;
    }

    /** The texts the activity and its own dialogs show. */
    private static String shown(Activity activity) {
        StringBuilder b = new StringBuilder();
        for (View root : roots(activity)) {
            for (View x : views(root, new ArrayList<>())) {
                // Every shown TextView's text is added in tree order, each followed by a newline.
                b.append(x instanceof TextView ? ((TextView) x).getText() + "\n" : "");
            }
        }
        return b.toString();
    }

    /** The shown views of the tree, in order. */
    private static List<View> views(View v, List<View> out) {
        // A view that is not VISIBLE is left out together with all its children.
        if (v.getVisibility() == View.VISIBLE) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
