package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.chgkonline.AppDriver.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ironsource.mediationsdk.IronSource;

import androidx.fragment.app.Fragment;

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
import ru.quarorel.chgkonline.fragment.DialogImageAdv_;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** Store, paid features, promo codes, other apps and ads (jobs 10-12), driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final GameServer server = AppDriver.server();
    private final List<Runnable> cleanup = new ArrayList<>();

    @Before
    public void reset() {
        Settings.isDialogShow = false;
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", false);
    }

    @After
    public void tidy() {
        for (Runnable r : cleanup) {
            r.run();
        }
    }

    // ------------------------------------------------------------------ store (job 10)

    @Test
    public void storeListsServerProductsAndPurchaseEndsUnpaid() {
        ActivityMain_ main = launchMain();
        AppDriver.click(main, R.id.purchase);
        waitUntil("the store list", () -> storeList(main) != null && storeList(main).getCount() > 0);
        ListView list = storeList(main);
        assertEquals("the server's six android products, in their order", 6, list.getCount());
        View games = row(list, "10 игр");
        assertEquals("the stand-in store knows no price", "—", text(games, R.id.price));

        games.findViewById(R.id.purchase).performClick();
        waitUntil("the unpaid answer", () -> shown(main).contains(main.getString(R.string.purchase_error)));

        row(list, "VIP на месяц").findViewById(R.id.purchase).performClick();
        waitUntil("the members-only notice", () -> shown(main).contains(main.getString(R.string.utils_no_registration)));

        State.Account me = me();
        assertEquals(10, me.gameLeft);
        assertFalse(me.vip || me.subscription || me.noads);
        assertEquals(0, me.deposit);
    }

    @Test
    public void watchedVideoInStoreAddsOneGameThroughTheOrder() {
        launchMain();
        server.setGamesLeft(me().id, 0, 10);
        ActivityMain_ main = launchMain();   // the app opened again reads the account with no games
        AppDriver.click(main, R.id.purchase);
        waitUntil("the store list", () -> storeList(main) != null && storeList(main).getCount() > 0);
        View ad = row(storeList(main), "Игра за видео");
        assertEquals(main.getString(R.string.see_btn), text(ad, R.id.purchase));

        ad.findViewById(R.id.purchase).performClick();
        tap(main, "Close");   // the stand-in's placeholder video
        waitUntil("the ordered game", () -> me().gameLeft == 1);
        AppDriver.run(5500);
        waitUntil("the games counter", () -> "1".equals(text(main.getWindow().getDecorView(), R.id.games_count)));
    }

    @Test
    public void noGamesDialogWithCappedVideoShowsRestoreTimerAndPlaysNoVideo() {
        launchMain();
        server.setGamesLeft(me().id, 0, 10);
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", true);
        ActivityMain_ main = launchMain();
        playTheme(main, "География");
        waitUntil("the no-games dialog", () -> shown(main).contains(main.getString(R.string.no_games_no_ad_2)));
        tap(main, main.getString(R.string.no_games_button_see_ad2));
        AppDriver.run(1500);
        assertFalse(shown(main).contains("Close"));
        assertEquals(0, me().gameLeft);
    }

    @Test
    public void demoGameIsOfferedOnceAndStartsTheCaptainTheme() {
        launchMain();
        View play = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {   // on the first main screen of the first run
            play = d.isShowing() && findText(d.getWindow().getDecorView(), "Демо-игра") != null
                    ? d.findViewById(R.id.play) : play;
        }
        assertTrue("the demo dialog", play != null);
        play.performClick();
        assertEquals(1, nextStarted(ActivityGameSplash_.class).getIntExtra("theme", 0));
        assertFalse(shown(launchMain()).contains("Демо-игра"));
    }

    @Test
    public void vipThemeOffersTheStoreToANonVipPlayer() {
        ActivityMain_ main = launchMain();
        playTheme(main, "Искусство и литература");
        Activity splash = AppDriver.start(nextStarted(ActivityGameSplash_.class));
        waitUntil("the VIP dialog", () -> shown(splash).contains(splash.getString(R.string.utils_vip_theme_title)));
        AppDriver.click(splash, R.id.ok);
        assertEquals(3, nextStarted(ActivityMain_.class).getIntExtra("EXTRA_FRAGMENT", 0));
        assertFalse(me().vip);
    }

    @Test
    public void paidTourneyWithTooLittleDepositOpensTheStoreWithEnoughItIsPaid() {
        State.Tourney t = server.addTourney("Платный турнир " + System.nanoTime(), 1);
        t.paid = true;
        t.price = 5;
        t.creatorId = server.addPlayer("Организатор", null, null).id;
        cleanup.add(() -> t.gameStatus = 10);
        ActivityMain_ main = launchMain();
        Activity all = openAllTourneys(main, t);
        row((ListView) all.findViewById(R.id.expandableLayout), t.name).findViewById(R.id.confirm).performClick();
        waitUntil("the payment dialog", () -> shown(all).contains(all.getString(R.string.paid_not_enough)));
        AppDriver.click(all, R.id.ok);
        assertEquals(3, nextStarted(ActivityMain_.class).getIntExtra("EXTRA_FRAGMENT", 0));
        assertEquals(0, me().deposit);

        server.setDeposit(me().id, 12);
        Activity again = openAllTourneys(launchMain(), t);
        row((ListView) again.findViewById(R.id.expandableLayout), t.name).findViewById(R.id.confirm).performClick();
        waitUntil("the payment dialog", () -> shown(again).contains(again.getString(R.string.paid_you_have, "12") + " "));
        assertFalse(shown(again).contains(again.getString(R.string.paid_not_enough)));
        AppDriver.click(again, R.id.ok);
        assertEquals(t.id, nextStarted(ActivityGameSplash_.class).getIntExtra("tourney", 0));
        assertEquals(7, me().deposit);
    }

    // ------------------------------------------------------------------ promo codes and other apps (job 11)

    @Test
    public void promoCodeWrongIsRefusedRightAddsItsGames() {
        ActivityMain_ main = launchMain();
        String code = "GIFT" + System.nanoTime();
        server.addPromoCode(code, "Три игры", 3);
        AppDriver.click(main, R.id.promo);
        waitUntil("the promo screen", () -> AppDriver.find(main, R.id.enter) != null);

        enterCode(main, "NOSUCHCODE");
        waitUntil("the refusal", () -> shown(main).contains(main.getString(R.string.promo_error_message)));
        assertEquals(10, me().gameLeft);

        enterCode(main, code.toLowerCase());
        waitUntil("the offer", () -> shown(main).contains(main.getString(R.string.promo_message, "Три игры")));
        tap(main, main.getString(R.string.activate));
        waitUntil("the gift", () -> shown(main).contains(main.getString(R.string.promo_activate_message, "Три игры")));
        assertEquals(13, me().gameLeft);
        tap(main, main.getString(R.string.back_to_game));
        waitUntil("the account read again", () -> Settings.getInstance().getAccount().game_left == 13);
    }

    @Test
    public void otherAppsListsTheAdStandInsApps() {
        ActivityMain_ main = launchMain();
        AppDriver.click(main, R.id.other_apps);
        waitUntil("the apps", () -> shown(main).contains("Sample app 2"));
        assertTrue(shown(main).contains("Sample app 1"));
        ListView list = (ListView) AppDriver.find(main, R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil("the app's page", () -> shown(main).contains("Ad: Sample app 1"));
    }

    // ------------------------------------------------------------------ ads (job 12)

    @Test
    public void interstitialShowsBeforePublicTourneyThenItStarts() {
        State.Tourney t = publicTourneyWithAd();
        ActivityMain_ main = launchMain();
        Activity adv = joinFromAllTourneys(main, t);
        assertTrue(adv instanceof ActivityADV_);
        waitUntil("the interstitial", () -> findText(adv, "Ad") != null);
        assertEquals("no start before the ad is closed", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(adv, "Close");
        Intent next = nextStarted(ActivityGameSplash_.class);
        assertEquals(t.id, next.getIntExtra("tourney", 0));
    }

    @Test
    public void vipAccountSkipsTheInterstitial() {
        State.Tourney t = publicTourneyWithAd();
        ActivityMain_ main = launchMain();
        server.setVip(me().id, true);
        Activity adv = joinFromAllTourneys(main, t);
        Intent next = nextStarted(ActivityGameSplash_.class);
        assertEquals(t.id, next.getIntExtra("tourney", 0));
        assertFalse(shown(adv).contains("Close"));
    }

    @Test
    public void sponsoredThemePlaysTheSponsorVideoThenItsImageThenTheGame() {
        State.Sponsor sp = server.addSponsor("Спонсор", "https://sponsor.example", "/media/sponsor.jpg", "/media/sponsor.mp4");
        State.Theme theme = server.state().themes.get(1);
        theme.sponsorId = sp.id;
        cleanup.add(() -> theme.sponsorId = null);
        ActivityMain_ main = launchMain();
        playTheme(main, "География");
        Intent video = nextStarted(ActivityADV_.class);
        assertTrue(video.getBooleanExtra("localAdv", false));
        Activity adv = AppDriver.start(video);
        ShadowVideoView player = shadowOf((VideoView) adv.findViewById(R.id.videoView));
        assertTrue(player.getVideoURIString().endsWith("/media/sponsor.mp4"));
        player.getOnPreparedListener().onPrepared(null);   // the media framework plays it to its end
        player.getOnCompletionListener().onCompletion(null);
        assertTrue(adv.isFinishing());
        DialogImageAdv_ image = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            image = f instanceof DialogImageAdv_ ? (DialogImageAdv_) f : image;
        }
        assertTrue("the sponsor image", image != null && image.getDialog().isShowing());
        image.getView().findViewById(R.id.close).performClick();
        assertEquals(1, nextStarted(ActivityGameSplash_.class).getIntExtra("theme", 0));
    }

    // ------------------------------------------------------------------ helpers

    private ActivityMain_ launchMain() {
        Activity a = AppDriver.launch();
        assertTrue("main screen, not " + a, a instanceof ActivityMain_);
        return (ActivityMain_) a;
    }

    private static Activity owner(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private State.Account me() {
        return server.accountByKey(Settings.getInstance().getApiKey());
    }

    private State.Tourney publicTourneyWithAd() {
        State.Adv ad = server.addAdv("supersonic", "pub_tourney_start", 0, 0, null);
        State.Tourney t = server.addTourney("Турнир с рекламой " + System.nanoTime(), 1);
        t.showAdv = true;
        t.creatorId = server.addPlayer("Организатор", null, null).id;   // the main screen shows who made it
        cleanup.add(() -> {
            server.state().advs.remove(ad);
            t.gameStatus = 10;
        });
        return t;
    }

    private Activity openAllTourneys(ActivityMain_ main, State.Tourney t) {
        AppDriver.click(main, R.id.see_all_tourney);
        Activity all = AppDriver.start(nextStarted(ActivityAllTourneys_.class));
        waitUntil("the tourney row", () -> shown(all).contains(t.name));
        return all;
    }

    /** Main screen → "all tourneys" → the tourney's join button; returns the screen that the join starts. */
    private Activity joinFromAllTourneys(ActivityMain_ main, State.Tourney t) {
        Activity all = openAllTourneys(main, t);
        row((ListView) all.findViewById(R.id.expandableLayout), t.name).findViewById(R.id.confirm).performClick();
        return AppDriver.start(nextStarted(ActivityADV_.class));
    }

    /** Taps the play button of the theme's row on the main screen. */
    private static void playTheme(ActivityMain_ main, String name) {
        waitUntil("the theme " + name, () -> findText(main.getWindow().getDecorView(), name) != null);
        View row = findText(main.getWindow().getDecorView(), name);
        while (!(row instanceof ru.quarorel.chgkonline.widget.ExpandableLayout)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.play).performClick();
        AppDriver.run(300);
    }

    private Intent nextStarted(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    private static ListView storeList(ActivityMain_ main) {
        View v = main.findViewById(R.id.list);
        return v instanceof ListView ? (ListView) v : null;
    }

    /** Scrolls the list to the row showing the text and returns that row. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppDriver.run(200);
            for (int c = 0; c < list.getChildCount(); c++) {
                List<String> out = new ArrayList<>();
                collect(list.getChildAt(c), out);
                if (out.contains(title)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Clicks the shown view with this text, in the activity's topmost dialog that has one, else in the activity. */
    private static void tap(Activity activity, String label) {
        waitUntil("a view \"" + label + "\"", () -> findText(activity, label) != null);
        findText(activity, label).performClick();
        AppDriver.run(300);
    }

    private static View findText(Activity activity, String label) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null && owner(d.getContext()) == activity) {
                View v = findText(d.getWindow().getDecorView(), label);
                if (v != null) {
                    return v;
                }
            }
        }
        return findText(activity.getWindow().getDecorView(), label);
    }

    private static View findText(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the activity and its own dialogs show (not those of other activities' dialogs). */
    private static String shown(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && owner(d.getContext()) == activity) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
