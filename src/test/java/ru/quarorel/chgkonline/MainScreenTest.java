/*
 * Tests of the main screen under Robolectric, run against the GameServer that AppDriver.server()
 * returns. Each test starts with home(), which launches the app and waits until the home section
 * shows the server's data. It then drives the screen by clicking views and polling with
 * AppDriver.waitUntil. open() goes through the side menu and checks that the menu shows and then
 * closes, section() reads the fragment in content_frame, has() looks for a text on screen, and
 * requested() searches the server's request log. Tests change server state directly before the
 * screen reloads, and check both the views and the account read back with me().
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.fragment.DialogName_;
import ru.quarorel.chgkonline.fragment.FragmentFriends_;
import ru.quarorel.chgkonline.fragment.FragmentHistory_;
import ru.quarorel.chgkonline.fragment.FragmentMain_;
import ru.quarorel.chgkonline.fragment.FragmentMyQuestions_;
import ru.quarorel.chgkonline.fragment.FragmentOtherApps_;
import ru.quarorel.chgkonline.fragment.FragmentProfile_;
import ru.quarorel.chgkonline.fragment.FragmentPromo_;
import ru.quarorel.chgkonline.fragment.FragmentPurchaise_;
import ru.quarorel.chgkonline.fragment.FragmentSettings_;
import ru.quarorel.chgkonline.fragment.FragmentThemes_;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import standin.GameServer;
import standin.State;

/** The main screen (ActivityMain_), its home, its menu and the sections the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The GameServer the app talks to. Tests set its state directly and read its request log
     * through it.
     */
    private final GameServer server = AppDriver.server();

    @Test
    public void launcherReachesHomeListingServersThemesAndTourneys() {
        Activity main = home();
        State.Account me = me();
        assertEquals("Home", FragmentMain_.class, section(main).getClass());
        // Every theme that is not pro must appear on the home. Pro themes are skipped here.
        for (State.Theme theme : server.state().themes.values()) {
            if (!theme.pro) {
                assertTrue("captain theme " + theme.name, has(main, theme.name));
            }
        }
        // firstOpenTourney picks in the server's invite order, so the home is expected to show at
        // least that one open tourney.
        String tourney = firstOpenTourney(me.id);
        assertNotNull("the server lists an open tourney", tourney);
        assertTrue("open tourney " + tourney, has(main, tourney));
        // The theme rows open one at a time (ExpandableLayout, PANEL_CLOSE).
        ExpandableLayout first = main.findViewById(R.id.expandableLayout1);
        ExpandableLayout second = main.findViewById(R.id.expandableLayout2);
        // The rows are checked in order. The first one opens, and then opening the second must
        // collapse the first.
        first.getHeaderLayout().performClick();
        AppDriver.waitUntil("first row open", () -> first.getContentLayout().getVisibility() == View.VISIBLE);
        // Lets AppDriver run before the second tap, so the first row has settled open and its
        // later GONE state comes from the second tap.
        AppDriver.run(1000);
        second.getHeaderLayout().performClick();
        AppDriver.waitUntil("second row open, first closed", () -> second.getContentLayout().getVisibility() == View.VISIBLE
                && first.getContentLayout().getVisibility() == View.GONE);
        // The events feed: being invited to the public tourney became an event, shown once the home reloads.
        open(main, R.id.main, FragmentMain_.class, main.getString(R.string.event_tourney_start));
    }

    @Test
    public void eachMenuEntryOpensItsSectionWithWhatTheServerSent() {
        Activity main = home();
        State.Account me = me();
        // The nanoTime remainder gives a suffix of 0 to 99999. This keeps the friend's name
        // distinct from players that earlier tests added to the same server.
        State.Account friend = server.addPlayer("Друг " + System.nanoTime() % 100000, null, null);
        server.makeFriends(me.id, friend.id);
        // Gives the account a played game, so the history section has a row whose theme text can
        // be waited for.
        server.startGame(me.id, 2, GameServer.GAME_SIZE);

        open(main, R.id.themes, FragmentThemes_.class, "География");
        open(main, R.id.history, FragmentHistory_.class, "Наука и природа");
        open(main, R.id.friends_la, FragmentFriends_.class, friend.username);
        // No text is awaited here. The section is checked by the request it sends instead.
        open(main, R.id.questions_la, FragmentMyQuestions_.class, null);
        // The trailing "&" stops a longer id from matching. For account 12, "account=12&" does not
        // match a request for account=123&.
        AppDriver.waitUntil("my questions asked", () -> requested("/question/?account=" + me.id + "&"));
        open(main, R.id.profile_image, FragmentProfile_.class, me.username);
        open(main, R.id.settings, FragmentSettings_.class, me.username);
        open(main, R.id.purchase, FragmentPurchaise_.class, "VIP на месяц");
        open(main, R.id.other_apps, FragmentOtherApps_.class, "Sample app 1");
        open(main, R.id.promo, FragmentPromo_.class, null);
        // Returning to the home shows the menu entry for the home also works after other sections.
        open(main, R.id.main, FragmentMain_.class, "География");
    }

    @Test
    public void emptyListsFromServerShowTheEmptyState() {
        Activity main = home();
        // The launched account has played no games in this test, so the history must fall back to
        // its empty label.
        open(main, R.id.history, FragmentHistory_.class, null);
        AppDriver.waitUntil("history empty label", () -> main.findViewById(R.id.emptyTourney).getVisibility() == View.VISIBLE);
        assertTrue(has(main, "Здесь пока пусто"));
        open(main, R.id.friends_la, FragmentFriends_.class, null);
        AppDriver.waitUntil("friends empty label", () -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.empty_list), ((TextView) main.findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void historyScrolledToItsEndLoadsTheNextPage() {
        Activity main = home();
        State.Account me = me();
        // 21 games is one more than the 20-row first page, so the second page must bring exactly
        // one row and the count goes from 20 to 21.
        for (int i = 0; i < 21; i++) {
            server.startGame(me.id, 1, 2);
        }
        open(main, R.id.history, FragmentHistory_.class, null);
        ListView games = main.findViewById(R.id.expandableLayout);
        AppDriver.waitUntil("first page", () -> games.getCount() == 20);
        // Selecting row 19, the last of the first page, is what makes the list ask for more.
        games.setSelection(19);
        AppDriver.waitUntil("second page", () -> games.getCount() == 21);
        // The second request must carry offset=20, the number of rows already shown.
        assertTrue(requested("/game/?account=" + me.id + "&", "offset=20"));
    }

    @Test
    public void anonymousPlayerIsAskedForAName() {
        Activity main = home();
        // The dialog text is formatted with the account's current server-side name, so it is
        // looked up through me() on each poll.
        AppDriver.waitUntil("name dialog", () -> has(main, main.getString(R.string.dialog_name_descr, me().username)));
        // Saving with the field untouched must be refused with the empty-name message, before any
        // name is sent.
        AppDriver.click(main, R.id.save);
        AppDriver.waitUntil("blank name refused", () -> has(main, main.getString(R.string.empty_name)));
        String name = "Знаток " + System.nanoTime() % 100000;
        EditText field = (EditText) AppDriver.find(main, R.id.name);
        field.setText(name);
        AppDriver.click(main, R.id.save);
        // Success is judged on the server's account record, not on the screen.
        AppDriver.waitUntil("name saved", () -> name.equals(me().username));
        // The menu header of the main screen that asked for the name shows it.
        TextView header = activityOf(field).findViewById(R.id.menu_la).findViewById(R.id.name);
        AppDriver.waitUntil("menu shows the name", () -> name.equals(header.getText().toString()));
    }

    @Test
    public void nameDialogClosedWhileTheNameIsSentLeavesTheMainScreenRunning() {
        FragmentActivity main = (FragmentActivity) home();
        AppDriver.waitUntil("name dialog", () -> has(main, main.getString(R.string.dialog_name_descr, me().username)));
        String name = "Знаток " + System.nanoTime() % 100000;
        ((EditText) AppDriver.find(main, R.id.name)).setText(name);
        synchronized (server) {   // the stand-in answers once the dialog is gone
            // Save, cancel of the latest dialog, and close all happen before the lock is released.
            // The dialog is gone before any reply can arrive.
            AppDriver.find(main, R.id.save).performClick();
            ShadowDialog.getLatestDialog().cancel();   // back on the progress, then the dialog's close
            AppDriver.find(main, R.id.close).performClick();
            // Polls the fragment manager until no DialogName_ is left, so the late reply finds the
            // dialog detached.
            AppDriver.waitUntil("dialog gone", () -> main.getSupportFragmentManager().getFragments().stream()
                    .noneMatch(f -> f instanceof DialogName_));
        }
        AppDriver.waitUntil("name saved", () -> name.equals(me().username));
        AppDriver.run(1000);   // the reply reaches the closed dialog
        // The point of the test: a reply reaching a dismissed dialog must not finish the main
        // screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void gamesCounterOpensStoreOrTheRestoreCountdown() {
        Activity main = home();
        State.Account me = me();
        // With games still left on a new account, the counter leads straight to the store.
        main.findViewById(R.id.games_count).performClick();
        AppDriver.waitUntil("store", () -> section(main) instanceof FragmentPurchaise_);

        server.setGameRestore(me.id, 30, 1);
        server.setGamesLeft(me.id, 0, 10);
        // The broadcast makes the screen read the changed counts. The test waits for "0" before
        // tapping.
        main.sendBroadcast(new Intent("GAMES_REFRESH"));
        TextView count = main.findViewById(R.id.games_count);
        AppDriver.waitUntil("no games left shown", () -> "0".equals(count.getText().toString()));
        count.performClick();
        AppDriver.waitUntil("restore countdown", () -> has(main, main.getString(R.string.dialog_to_game_restore)));
        // The regex accepts a time from 0:20:00 to 0:39:59 standing as a separate word. (?s) lets
        // ".*" cross the newlines between the collected texts.
        assertTrue(AppDriver.allText(main).matches("(?s).*\\b0:[23]\\d:\\d\\d\\b.*"));
    }

    @Test
    public void extraFragmentOpensFriendsOrStore() {
        // Launching first makes the app hold an account before ActivityMain_ is started directly
        // with an extra.
        home();
        // The test expects EXTRA_FRAGMENT 2 to open the friends section and 3 to open the store.
        Activity friends = AppDriver.start(ActivityMain_.intent(RuntimeEnvironment.getApplication()).extra("EXTRA_FRAGMENT", 2).get());
        AppDriver.waitUntil("friends", () -> section(friends) instanceof FragmentFriends_);
        Activity store = AppDriver.start(ActivityMain_.intent(RuntimeEnvironment.getApplication()).extra("EXTRA_FRAGMENT", 3).get());
        AppDriver.waitUntil("store", () -> section(store) instanceof FragmentPurchaise_);
    }

    // ------------------------------------------------------------------ helpers

    /** Launches the app to the main screen and waits until the home has what the server sent. */
    private Activity home() {
        Activity main = AppDriver.launch();
        // The launcher must land on the main screen and not on any other first screen.
        assertEquals(ActivityMain_.class, main.getClass());
        // "География" on screen is taken as the sign that the server's themes have arrived.
        AppDriver.waitUntil("home loaded", () -> has(main, "География"));
        return main;
    }

    private State.Account me() {
        // Looks up the server's live account by the API key the app stored, so field reads reflect
        // what the app has sent.
        return server.accountByKey(Settings.getInstance().getApiKey());
    }

    /** Opens the menu, taps the entry and waits for its section (and for the text, if given). */
    private static void open(Activity main, int entry, Class<? extends Fragment> cls, String text) {
        // menuClick opens the menu panel, and the panel must be visible before an entry is tapped.
        main.findViewById(R.id.menuClick).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_la).getVisibility());
        main.findViewById(entry).performClick();
        AppDriver.waitUntil(cls.getSimpleName(), () -> cls.isInstance(section(main)));
        // Tapping an entry must also close the menu.
        assertEquals(View.GONE, main.findViewById(R.id.menu_la).getVisibility());
        if (text != null) {
            AppDriver.waitUntil(text + " in " + cls.getSimpleName(), () -> has(main, text));
        }
    }

    private static Activity activityOf(View view) {
        Context context = view.getContext();
        // Walks the ContextWrapper chain until it reaches an Activity. A context that is neither
        // would fail on the cast.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static Fragment section(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean has(Activity activity, String text) {
        return AppDriver.texts(activity).contains(text);
    }

    /** Whether the server got a GET whose target holds the path (under /api/v2) and the other parts. */
    private boolean requested(String path, String... parts) {
        // Each logged request line must start with the method, the /api/v2 prefix and the path,
        // and contain every extra part. With no parts, the prefix alone decides.
        for (String r : server.requests()) {
            boolean all = r.startsWith("GET /api/v2" + path);
            for (String part : parts) {
                all &= r.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The first tourney of the account's open (not promo) invites, in the server's order. */
    private String firstOpenTourney(int accountId) {
        for (State.Invite invite : server.invitesOf(accountId)) {
            State.Tourney t = server.tourney(invite.tourneyId);
            // Only invites with status 0 or 3 on non-promo tourneys count. With none, the method
            // returns null, and the caller's assertNotNull then fails.
            if (!t.promo && (invite.status == 0 || invite.status == 3)) {
                return t.name;
            }
        }
        return null;
    }
}
