/*
 * Drives the tourney flows end to end under Robolectric: creating a tourney with a theme and an
 * invited friend, playing a live one over the socket to its results table, rejecting one while
 * waiting, paying to join, and choosing a team. pumpUntil plays the system's part, building each
 * queued activity, tearing down finished ones and passing RESULT_OK results down the stack kept in
 * live. The tests change the GameServer under its own lock, push live tourney steps themselves
 * after setTourneyStep(-1), and read invites, games and accounts back from it. tidyUp marks every
 * tourney made, sets the step back to 2000, drops the socket and clears the game and the static
 * Settings flags.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ru.quarorel.chgkonline.activity.*;
import ru.quarorel.chgkonline.fragment.DialogMember_;
import ru.quarorel.chgkonline.fragment.DialogPaid_;
import ru.quarorel.chgkonline.fragment.DialogTwoBt_;
import ru.quarorel.chgkonline.fragment.DialogWaitingTourney_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** Tourneys (jobs 4 and 5): creating one, joining, paid and team ones, a live tourney to its results table. */
@RunWith(RobolectricTestRunner.class)
public class TourneyTest {

    /**
     * The waiting screen's title, used to tell when the waiting dialog is shown or gone.
     */
    private static final String WAITING = "Ожидание начала турнира";   // activity_waiting_tourney
    private final GameServer server = AppDriver.server();
    /**
     * Every tourney the tests add, so tidyUp can mark them even when a test fails midway.
     */
    private final List<State.Tourney> made = new ArrayList<>();
    /**
     * Activities pumpUntil built, oldest first; the last is treated as the top screen.
     */
    private final List<ActivityController<?>> live = new ArrayList<>();
    /**
     * Written by the START_TOURNEY receiver and read in afterPing: checkStart is when a -2
     * arrived, and checked turns true at the 999 after it.
     */
    private volatile boolean checked;
    private volatile long checkStart;

    @Before
    public void freshStart() {
        RequestManager.getInstance().clearGame(); // a fresh start holds no game of an earlier test
    }

    @After
    public void tidyUp() {
        // Under the server's lock each made tourney gets gameStatus 10 and a past dateBefore
        // before later tests run.
        synchronized (server) {
            for (State.Tourney t : made) {
                t.gameStatus = 10;
                t.dateBefore = "2000-01-01T00:00:00Z";
            }
        }
        // Tests that push steps themselves set the step to -1; this sets it back to 2000 for the
        // next test.
        server.setTourneyStep(2000);
        SocketListener.getInstance().disconnect();
        RequestManager.getInstance().clearGame();
        Settings.groupAdd = false;
        Settings.isDialogShow = false;
    }

    @Test
    public void createdTourneyWithThemeAndFriendShowsInTheList() {
        Activity anonymous = home(null);
        tap(anonymous, R.id.make_tourney);
        AppDriver.waitUntil("an anonymous player is asked to register", () -> shown(anonymous).contains(anonymous.getString(R.string.utils_no_registration)));
        // Drains the queue and fails if the creation screen was started for an anonymous player.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ActivityCreateTourney_.class.getName(), i.getComponent().getClassName());
        }

        // The member dialog's join button leads to the club login, where registering gives the
        // account a name and email built from its id.
        tapIn(anonymous, DialogMember_.class, R.id.join_club);
        Activity club = pumpUntil(ActivityLoginClub_.class);
        AppDriver.register(club, "Автор " + me().id, "creator" + me().id + "@example.org", "secret");
        Activity main = AppDriver.follow(club);
        AppDriver.waitUntil("the home screen", () -> shown(main).contains("География"));
        State.Account friend = server.addPlayer("Друг " + me().id, "friend" + me().id + "@example.org", "secret");
        server.makeFriends(me().id, friend.id);
        ShadowChoreographer.setPaused(true);
        // The count before the VIP-theme attempt; that attempt must start nothing and use no game.
        int left = me().gameLeft;
        clickOnRowOf(main, "Искусство и литература", R.id.make_tourney);   // a VIP theme, and no VIP
        Activity refused = pumpUntil(ActivityCreateTourney_.class);
        AppDriver.waitUntil("the friend to invite", () -> shown(refused).contains(friend.username));
        clickText(refused, friend.username);
        clickText(refused, refused.getString(R.string.action_create_tourney));
        // The refusal is a dialog that closes; after it nothing is queued and the count is
        // unchanged.
        AppDriver.waitUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull("no game starts", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("no game is used up", left, me().gameLeft);

        tap(main, R.id.make_tourney);
        Activity create = pumpUntil(ActivityCreateTourney_.class);
        // The theme the create screen was opened with, later compared to the new tourney's
        // themeId.
        int theme = create.getIntent().getIntExtra("theme", -1);
        AppDriver.waitUntil("the friend to invite", () -> shown(create).contains(friend.username));

        // Creating with no friend chosen shows the creation text and adds no tourney.
        clickText(create, create.getString(R.string.action_create_tourney));
        AppDriver.waitUntil("nobody chosen yet", () -> shown(create).contains(create.getString(R.string.dialog_tourney_creation_text)));
        assertTrue(createdByMe().isEmpty());

        clickText(create, friend.username);
        clickText(create, create.getString(R.string.action_create_tourney));
        // With the friend chosen, creating opens the splash; the single new tourney has the
        // screen's theme, its id in the splash intent and an invite with status 0 for the friend.
        Activity game = pumpUntil(ActivityGameSplash_.class);
        List<State.Tourney> mine = createdByMe();
        assertEquals(1, mine.size());
        State.Tourney t = mine.get(0);
        made.add(t);
        assertEquals(theme, t.themeId);
        assertEquals("its game opens", t.id, game.getIntent().getIntExtra("tourney", -1));
        assertTrue("the friend is invited", server.invitesOf(friend.id).stream().anyMatch(i -> i.tourneyId == t.id && i.status == 0));

        Activity list = allTourneys(main);
        AppDriver.waitUntil("the tourney in the list", () -> shown(list).contains(t.name));
    }

    @Test
    public void joinedLiveTourneyIsPlayedOverTheSocketToItsResultsTable() {
        // With step -1 the test pushes every tourney step itself, through startTourney and
        // advanceTourney.
        server.setTourneyStep(-1);
        State.Tourney t = tourney("Живой кубок", x -> { x.server = true; x.sync = true; });
        joinLive(t);
        AppDriver.waitUntil("the socket", () -> SocketListener.getInstance().isConnected());
        // Follows the app's own START_TOURNEY broadcasts: type -2 begins a status check and resets
        // checked, 999 ends it.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                int type = i.getIntExtra("START_TOURNEY", 0);
                if (type == -2) {
                    checkStart = System.currentTimeMillis();
                    checked = false;
                }
                if (type == 999) checked = true;
            }
        }, new IntentFilter("START_TOURNEY"));

        server.startTourney(t.id);                                  // 10: the game is made, the wheel turns
        Activity a = pumpUntil(ActivityGame_.class);
        // One pass per round up to WIN_SCORE: question, a wrong answer, its reveal, then the next
        // round, with afterPing before the first and last push.
        for (int round = 1; round <= GameServer.WIN_SCORE; round++) {
            afterPing();
            server.advanceTourney(t.id);                            // 11: the question
            Activity q = pumpUntil(ActivityGameQuestion_.class);
            AppDriver.waitUntil("the question", () -> q.findViewById(R.id.variants).getVisibility() == View.VISIBLE);
            assertEquals(String.valueOf(round), ((TextView) q.findViewById(R.id.round)).getText().toString());
            tap(q, R.id.variants);
            // The round's right answers from the server; the first variant not among them is
            // clicked, so every round is lost and the score ends 0:WIN_SCORE.
            List<String> right = server.tourneyQuestions(t.id).get(round - 1).answers;
            ViewGroup variants = q.findViewById(R.id.variants_container);
            int i = 0;
            while (right.contains(((TextView) variants.getChildAt(i).findViewById(R.id.text)).getText().toString())) i++;
            variants.getChildAt(i).findViewById(R.id.main_bg).performClick();   // a wrong one
            // The account's latest game, whose answered count must reach the round number before
            // the answer step is pushed.
            State.Game game = server.gamesOf(me().id).get(server.gamesOf(me().id).size() - 1);
            int answered = round;
            AppDriver.waitUntil("the answer sent", () -> game.questions.stream().filter(x -> x.answered).count() == answered);
            server.advanceTourney(t.id);                            // 12: the answer
            AppDriver.waitUntil("the answer shown", () -> q.findViewById(R.id.answer_la).getVisibility() == View.VISIBLE);
            afterPing();
            server.advanceTourney(t.id);                            // 13: the next round
            // After the last round the next screen is the results screen instead of the game
            // screen.
            a = pumpUntil(round < GameServer.WIN_SCORE ? ActivityGame_.class : ActivityGameResults_.class);
        }
        assertTrue(shown(a).contains("0:" + GameServer.WIN_SCORE));

        // The results' table button opens the tourney history, which must show the account's name
        // and that score.
        tap(a, R.id.tourney_table);
        Activity table = pumpUntil(ActivityTourneyHistory_.class);
        AppDriver.waitUntil("my row in the table", () -> shown(table).contains("0:" + GameServer.WIN_SCORE));
        assertTrue(shown(table).contains(me().username));
    }

    @Test
    public void closingTheWaitingDialogRejectsTheTourney() {
        server.setTourneyStep(-1);
        State.Tourney t = tourney("Не сегодня", x -> { x.server = true; x.sync = true; });
        Activity main = joinLive(t);
        AppDriver.waitUntil("the socket", () -> SocketListener.getInstance().isConnected());
        // Closing the waiting dialog asks for confirmation; OK rejects the tourney, seen as invite
        // status 2, and the socket ends disconnected.
        tapIn(main, DialogWaitingTourney_.class, R.id.close);
        tapIn(main, DialogTwoBt_.class, R.id.ok);
        AppDriver.waitUntil("rejected", () -> invite(t).status == 2);
        AppDriver.waitUntil("the waiting dialog gone", () -> !shown(main).contains(WAITING));
        tap(main, R.id.open_tourney);                                // the tab it was on
        AppDriver.waitUntil("the open tourneys without it", () -> !listed(main, t.name));
        assertFalse(SocketListener.getInstance().isConnected());
    }

    @Test
    public void paidTourneyAsksThroughDialogPaidAndStaysClosedWhileUnpaid() {
        State.Tourney t = tourney("Платный кубок", x -> { x.paid = true; x.price = 5; });
        Activity main = home(t.name);
        clickOnRowOf(main, t.name, R.id.confirm);
        // With no deposit the paid dialog shows the not-enough text; its OK opens the main
        // activity with EXTRA_FRAGMENT 3 and leaves the invite at status 0.
        AppDriver.waitUntil("the price", () -> shown(main).contains(main.getString(R.string.paid_not_enough)));
        tapIn(main, DialogPaid_.class, R.id.ok);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain_.class.getName(), store.getComponent().getClassName());
        assertEquals(3, store.getIntExtra("EXTRA_FRAGMENT", -1));
        assertEquals(0, invite(t).status);

        // A deposit of exactly the price, 5, makes OK accept: invite status 3, the game screen,
        // and a deposit of 0.
        server.setDeposit(me().id, 5);
        Activity again = home(t.name);
        ShadowChoreographer.setPaused(true);
        Activity all = allTourneys(again);
        AppDriver.waitUntil("the list", () -> shown(all).contains(t.name));
        clickOnRowOf(all, t.name, R.id.confirm);
        AppDriver.waitUntil("the price", () -> shown(all).contains(main.getString(R.string.paid_you_have, "5")));
        tapIn(all, DialogPaid_.class, R.id.ok);
        pumpUntil(ActivityGame_.class);
        assertEquals(3, invite(t).status);
        assertEquals(0, me().deposit);
    }

    @Test
    public void teamTourneyAsksForTheGroupAndTheTeamName() {
        server.setTourneyStep(-1);
        // A unique group id keeps this test's two items apart from other tests' items.
        String group = "club" + System.nanoTime();
        State.GroupItem mine = server.addGroupItem(group, "Эрудиты", "Казань");
        server.addGroupItem(group, "Знатоки", "Москва");
        State.Tourney t = tourney("Командный кубок", x -> { x.server = true; x.sync = true; x.teamRequired = true; x.groupId = group; });
        joinLive(t);
        Activity groups = pumpUntil(ActivitySelectGroup_.class);
        AppDriver.waitUntil("the groups", () -> shown(groups).contains("Знатоки"));
        ((EditText) groups.findViewById(R.id.edit)).setText("эруд");
        AppDriver.waitUntil("the search", () -> !shown(groups).contains("Знатоки"));
        clickText(groups, mine.title);

        Activity name = pumpUntil(ActivityGroupName_.class);
        assertTrue(shown(name).contains(mine.title));
        tap(name, R.id.save);
        // Saving an empty name shows the empty-name error and stores no team name.
        AppDriver.waitUntil("a team needs a name", () -> shown(name).contains(name.getString(R.string.group_name_empty)));
        assertNull(me().teamName);
        ((EditText) name.findViewById(R.id.command_name)).setText("Совы");
        tap(name, R.id.save);
        // pumpUntil(null) runs until every built screen has finished.
        pumpUntil(null);
        assertEquals("Совы", me().teamName);
        // The account now holds the team name and the group item's API path; the socket connects
        // and the start reaches the game screen.
        assertTrue(me().tourneyGroups.contains("/api/v2/tourneygroupitem/" + mine.id + "/"));
        AppDriver.waitUntil("the socket", () -> SocketListener.getInstance().isConnected());
        server.startTourney(t.id);
        pumpUntil(ActivityGame_.class);
    }

    private static State.Account me() {
        return AppDriver.server().accountByKey(Settings.getInstance().getApiKey());
    }

    private State.Tourney tourney(String name, Consumer<State.Tourney> flags) {
        // The name gets nanoTime mod 100000, at most five digits; flags are applied under the
        // server's lock, like this class's other writes to it.
        State.Tourney t = server.addTourney(name + " " + System.nanoTime() % 100000, 1);
        synchronized (server) {
            flags.accept(t);
        }
        made.add(t);
        return t;
    }

    private State.Invite invite(State.Tourney t) {
        // The account's first invite for the tourney, or null when none exists, in which case the
        // callers' status reads throw.
        return server.invitesOf(me().id).stream().filter(i -> i.tourneyId == t.id).findFirst().orElse(null);
    }

    private List<State.Tourney> createdByMe() {
        synchronized (server) {
            // equals on Integer.valueOf also handles a null creatorId; me() is looked up again for
            // each tourney.
            return server.state().tourneys.values().stream().filter(t -> Integer.valueOf(me().id).equals(t.creatorId)).collect(Collectors.toList());
        }
    }

    /** Launches the app and waits for the home screen with its themes (and the tourney, if named). */
    private Activity home(String tourney) {
        // Waits for the theme "География" and, when a name is given, for a home tourney row
        // showing it.
        Activity main = AppDriver.launch();
        AppDriver.waitUntil("the home screen", () -> shown(main).contains("География") && (tourney == null || listed(main, tourney)));
        return main;
    }

    /** Taps the home screen's "all tourneys" and opens the list it starts. */
    private static Activity allTourneys(Activity main) {
        tap(main, R.id.see_all_tourney);
        // Skips queued starts of other classes; if none is the tourneys screen, i becomes null and
        // the loop throws.
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!ActivityAllTourneys_.class.getName().equals(i.getComponent().getClassName()));
        return AppDriver.start(i);
    }

    /** Launches to the home screen, accepts the tourney there, then plays it: the waiting dialog connects the socket. */
    private Activity joinLive(State.Tourney t) {
        // The first confirm accepts, seen as invite status 3; the same button then shows the play
        // label, and the second click opens the waiting dialog.
        Activity main = home(t.name);
        ShadowChoreographer.setPaused(true);
        clickOnRowOf(main, t.name, R.id.confirm);
        AppDriver.waitUntil("accepted", () -> invite(t).status == 3);
        AppDriver.waitUntil("the play button", () -> listed(main, t.name)
                && main.getString(R.string.play_tourney).contentEquals(((TextView) inRowOf(main, t.name, R.id.confirm)).getText()));
        clickOnRowOf(main, t.name, R.id.confirm);
        AppDriver.waitUntil("the waiting dialog", () -> shown(main).contains(WAITING));
        return main;
    }

    /**
     * Waits until the app's status check (every 5 s, -2 then 999) is done and the next one is well off.
     * A step pushed while one runs makes the app resync (14), and the screen just left, which lingers for
     * 2 s, would open the next one a second time.
     */
    private void afterPing() {
        // True only once the 999 has come and less than 3.5 s have passed since the -2, leaving
        // time before the next check at 5 s.
        AppDriver.waitUntil("the status check", () -> checked && System.currentTimeMillis() - checkStart < 3500);
    }

    /**
     * Runs the looper like the system would: starts the screens the app starts and destroys the ones it
     * finished (passing a result down), until the newest is of the class and no older game screen is left
     * (or, for null, until none is left).
     */
    private Activity pumpUntil(Class<? extends Activity> cls) {
        // Gives up after 30 s of wall time, naming the class sought and the top screen.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            AppDriver.run(20);
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // the home screen is up since the launch; its later starts (the launcher's) are not followed
                if (next.getComponent().getClassName().equals(ActivityMain_.class.getName())) continue;
                try {
                    // Each queued start is built and set up through its lifecycle, as the system
                    // would create and resume it.
                    live.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Walked newest first, so removal keeps lower indexes valid; a finished screen is
            // paused, stopped and destroyed, and a RESULT_OK goes to the screen below with the
            // finished one's intent as the request.
            for (int i = live.size() - 1; i >= 0; i--) {
                Activity done = live.get(i).get();
                if (!done.isFinishing()) continue;
                live.remove(i).pause().stop().destroy();
                if (i > 0 && shadowOf(done).getResultCode() == Activity.RESULT_OK) {
                    shadowOf(live.get(i - 1).get()).receiveResult(done.getIntent(), Activity.RESULT_OK, shadowOf(done).getResultIntent());
                }
            }
            Activity top = live.isEmpty() ? null : live.get(live.size() - 1).get();
            if (cls == null && top == null) return null;
            // Game screens other than the top one; while any splash, game or question screen is
            // still alive below it, the wait goes on.
            long playing = live.stream().map(ActivityController::get).filter(x -> x != top && (x instanceof ActivityGameSplash
                    || x instanceof ActivityGame || x instanceof ActivityGameQuestion)).count();
            if (cls != null && cls.isInstance(top) && playing == 0) return top;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + cls.getSimpleName() + " at " + top);
        }
    }

    /** Clicks the view that shows the text (or the row holding it), in a dialog of the activity or in it. */
    private static void clickText(Activity a, String text) {
        // Climbs from the text to the first clickable ancestor, which may be the whole row.
        View v = withText(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        click(v);
    }

    /** Clicks the view with the id inside the list row that shows the text. */
    private static void clickOnRowOf(Activity a, String text, int id) {
        click(inRowOf(a, text, id));
    }

    /** The view with the id inside the list row that shows the text (the list may hold other tourneys' rows). */
    private static View inRowOf(Activity a, String text, int id) {
        // The climb stops at the nearest ancestor holding the id, so the view found belongs to
        // this row and not to another tourney's row.
        View v = withText(a, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Clicks the view with the id in the activity's shown dialog of the class (another dialog may be over it). */
    private static void tapIn(Activity a, Class<? extends DialogFragment> dialog, int id) {
        // Every fragment of the class is clicked, not only the first; getDialog is assumed
        // non-null for each.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(f)) click(((DialogFragment) f).getDialog().findViewById(id));
        }
    }

    /** Clicks the view with the id in a dialog of the activity, else in the activity. */
    private static void tap(Activity a, int id) {
        View v = null;
        // The first root holding the id wins, so a dialog's view is preferred over the activity's.
        for (View root : roots(a)) if (v == null) v = root.findViewById(id);
        click(v);
    }

    private static void click(View v) {
        // Each click is followed by 300 ms of looper time so its effects run before the next step.
        v.performClick();
        AppDriver.run(300);
    }

    /** What the activity and its own dialogs show (AppDriver's texts also take other screens' dialogs). */
    private static String shown(Activity a) {
        StringBuilder b = new StringBuilder();
        for (TextView v : textViews(a)) b.append(v.getText()).append('\n');
        return b.toString();
    }

    /** Whether a tourney row of the home screen shows the name. */
    private static boolean listed(Activity main, String name) {
        List<TextView> views = new ArrayList<>();
        // Only the three home tourney slots are searched, and only views actually shown on screen
        // count.
        for (int id : new int[] {R.id.expandableTourney1, R.id.expandableTourney2, R.id.expandableTourney3}) collect(main.findViewById(id), views);
        return views.stream().anyMatch(v -> v.isShown() && name.contentEquals(v.getText()));
    }

    private static View withText(Activity a, String text) {
        // Returns the first whole-text match in root order, dialogs first, and fails naming the
        // text otherwise.
        for (TextView v : textViews(a)) if (text.contentEquals(v.getText())) return v;
        throw new AssertionError("nothing shows " + text);
    }

    private static List<TextView> textViews(Activity a) {
        List<TextView> out = new ArrayList<>();
        for (View root : roots(a)) collect(root, out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The activity's showing dialogs, then its window. */
    private static List<View> roots(Activity a) {
        List<View> out = new ArrayList<>();
        // Only DialogFragments whose dialog is showing count, in the fragment manager's order; the
        // activity's window always comes last.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) out.add(d.getWindow().getDecorView());
        }
        out.add(a.getWindow().getDecorView());
        return out;
    }
}
