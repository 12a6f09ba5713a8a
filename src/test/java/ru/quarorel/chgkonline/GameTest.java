/*
 * Plays games through the app and checks the screens against the GameServer's state. Unlike
 * AppDriver's helpers, this class keeps the newest activity in screen: await follows every
 * activity the app starts, so click, text and on always act on the current screen, and screens
 * left behind have their animations cleared once they finish. Before each test the game held by
 * RequestManager is dropped, the app is launched to the main screen and the choreographer is
 * paused. After each test the rewarded-video cap is reset and the app runs for two more seconds.
 * Questions are matched by their shown text to the server's stored questions, which gives the
 * tests the right answers, variants and like counts.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.IronSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.quarorel.chgkonline.activity.ActivityGameQuestionHistoryGame_;
import ru.quarorel.chgkonline.activity.ActivityGameQuestionHistory_;
import ru.quarorel.chgkonline.activity.ActivityGameQuestion_;
import ru.quarorel.chgkonline.activity.ActivityGameResults_;
import ru.quarorel.chgkonline.activity.ActivityGameSplash_;
import ru.quarorel.chgkonline.activity.ActivityGame_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.Splash_;
import ru.quarorel.chgkonline.fragment.DialogAchievement_;
import ru.quarorel.chgkonline.fragment.DialogDislikeFeedback_;
import ru.quarorel.chgkonline.fragment.DialogDislike_;
import ru.quarorel.chgkonline.fragment.DialogNoGames_;
import ru.quarorel.chgkonline.fragment.DialogShare_;
import ru.quarorel.chgkonline.fragment.DialogTwoBt_;
import ru.quarorel.chgkonline.fragment.DialogVIP_;
import ru.quarorel.chgkonline.fragment.FragmentHistory_;
import ru.quarorel.chgkonline.fragment.FragmentMain_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** A theme played from the home screen through the wheel and its questions to the results. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Theme ids on the server; the game started for "Искусство и литература" is expected to have
     * ART_VIP as its theme.
     */
    private static final int GEOGRAPHY = 1, ART_VIP = 4;

    private final GameServer server = AppDriver.server();
    /**
     * Screens replaced by await, kept until they finish so their animations can be stopped.
     */
    private final List<Activity> closing = new ArrayList<>();
    /**
     * The texts of the questions answered in the first test, in the order asked, for comparison
     * with the list the history shows.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * The activity the helpers act on; await replaces it whenever the app starts another.
     */
    private Activity screen;
    private State.Account me;

    @Before
    public void home() {
        RequestManager.getInstance().clearGame(); // a fresh start holds no game of an earlier test
        screen = AppDriver.launch();
        assertTrue(screen instanceof ActivityMain_);
        // The account the launch created; every test's server checks are made against its id.
        me = server.accountByKey(Settings.getInstance().getApiKey());
        // The wheel holds its place with an endless animation: frames run only as the clock is
        // moved (unpaused, Robolectric would advance the clock frame by frame and never idle).
        ShadowChoreographer.setPaused(true);
        // In paused mode frames are produced 100 ms apart as the looper's clock advances.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    @After
    public void settle() {
        // The no-games test caps the rewarded video, so the cap is lifted after every test.
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", false);
        AppDriver.run(2000); // replies still under way land in this test, not in the next one
    }

    @Test
    public void themePlayedFromHomeToResults() {
        // A game on a popular theme is lost one to six, its results are shared, and the same
        // results are then reopened from the history.
        click(R.id.popular); // the master themes: typed answers
        play("История");
        question(1, "0:0");
        typeAnswer(true);
        assertEquals(screen.getString(R.string.true_answer), text(R.id.answer_status));
        assertEquals("1:0", text(R.id.point));
        // With one right answer and the authors at zero, round r shows "1:(r-2)": round 2 shows
        // "1:0" and round 7 "1:5". The seventh wrong answer gives the authors their sixth point
        // and ends the game.
        for (int round = 2; round <= 7; round++) { // wrong until the authors have their six points
            click(R.id.next);
            question(round, "1:" + (round - 2));
            typeAnswer(false);
            assertEquals(screen.getString(R.string.wrong_answer), text(R.id.answer_status));
        }
        click(R.id.next);
        on(ActivityGameResults_.class);
        State.Game game = server.gamesOf(me.id).get(0);
        assertTrue(game.finished);
        // The server stores the score in the order player:authors, matching the screen.
        assertEquals("1:6", game.userScore + ":" + game.authorScore);
        assertEquals("1:6", text(R.id.point));
        assertEquals(screen.getString(R.string.game_lose), text(R.id.label_status_game));
        // One right, six wrong, none left unanswered.
        assertEquals("1 6 0", counts());
        dialog(DialogAchievement_.class); // the stand-in ranks the player in the theme
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        // The share view must be laid out before the share button is used.
        await("the results drawn", () -> screen.findViewById(R.id.share_la).getWidth() > 0);
        click(R.id.share);
        assertEquals("1:6", text(dialog(DialogShare_.class), R.id.point));
        // Sharing leaves its layout in this static field of Settings.
        assertNotNull(Settings.mShareLa);
        // A new launch of the splash; await then follows it to the main screen.
        screen = Robolectric.buildActivity(Splash_.class).setup().get(); // later, its results from the history
        on(ActivityMain_.class);
        click(R.id.menuClick);
        click(R.id.history);
        // In the history the row's make_tourney button opens that game's results.
        press(FragmentHistory_.class, "История", R.id.make_tourney);
        on(ActivityGameResults_.class);
        ViewGroup rows = screen.findViewById(R.id.questions_la);
        // Each results row shows one question, in the order the rounds were played.
        for (int i = 0; i < asked.size(); i++) { // round by round, as they were asked
            assertEquals(asked.get(i), ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
    }

    /**
     * The server's game stands at round ten. The splash offers to resume it, and one right variant
     * in round eleven wins it 6:5.
     */
    @Test
    public void resumedGameGoesOnToResultsAndItsAnsweredQuestions() {
        int id = server.startGame(me.id, GEOGRAPHY, 10); // 5:5, the wrong ones without an answer
        screen = Robolectric.buildActivity(Splash_.class).setup().get();
        click(dialog(DialogTwoBt_.class), R.id.ok); // resume it
        // The game id reaches the game splash as a string extra.
        assertEquals(String.valueOf(id), on(ActivityGameSplash_.class).getIntent().getStringExtra("game"));
        question(11, "5:5");
        chooseVariant(true);
        click(R.id.next);
        on(ActivityGameResults_.class);
        assertEquals("6:5", text(R.id.point));
        assertEquals(screen.getString(R.string.game_victory), text(R.id.label_status_game));
        // Six right, none wrong, and five unanswered, the five wrong rounds of the prepared game
        // having no answer.
        assertEquals("6 0 5", counts());
        assertEquals("+110", text(R.id.exp_all)); // its parts add up to what the game gave: 60 for the answers, 50 for the win
        assertEquals("110", text(R.id.all_exp));
        // Row 0 is the first question; from these results it opens in
        // ActivityGameQuestionHistory_.
        openAnswered(0, ActivityGameQuestionHistory_.class);
    }

    /**
     * An eleven-round game on the server appears in the history without being played through the
     * app.
     */
    @Test
    public void pastGameOpensFromTheHistoryWithItsAnsweredQuestions() {
        server.startGame(me.id, GEOGRAPHY, 11);
        click(R.id.menuClick);
        click(R.id.history);
        press(FragmentHistory_.class, "География", R.id.make_tourney);
        on(ActivityGameResults_.class);
        assertEquals("6:5", text(R.id.point));
        // From the history's results a question opens in a different activity than from a
        // just-finished game.
        openAnswered(1, ActivityGameQuestionHistoryGame_.class);
    }

    /**
     * The VIP theme first shows the VIP dialog and creates no game; once the server marks the
     * account VIP, the same theme starts a game.
     */
    @Test
    public void vipThemeRefusedUnlessTheAccountIsVip() {
        play("Искусство и литература");
        on(ActivityGameSplash_.class);
        DialogFragment vip = dialog(DialogVIP_.class);
        assertEquals(screen.getString(R.string.utils_vip_theme_title), text(vip, R.id.title));
        assertTrue(server.gamesOf(me.id).isEmpty());
        click(vip, R.id.close);
        on(ActivityMain_.class);
        server.setVip(me.id, true);
        play("Искусство и литература");
        on(ActivityGame_.class);
        assertEquals(ART_VIP, server.gamesOf(me.id).get(0).themeId);
    }

    @Test
    public void noGamesLeftShowsTheRestoreTimer() {
        server.setGamesLeft(me.id, 0, 10); // the next game comes back in an hour
        IronSource.testSetRewardedVideoPlacementCapped("OneGame", true); // no video: the timer shows
        play("География");
        DialogFragment noGames = dialog(DialogNoGames_.class);
        // The pattern only accepts 0:59:50 to 0:59:59, so the timer must have started at about an
        // hour and counted down less than ten seconds.
        await("the timer", () -> text(noGames, R.id.title_time).matches("0:59:5\\d"));
        assertTrue(server.gamesOf(me.id).isEmpty());
        click(noGames, R.id.close);
        // the server's own refusal (error 11) also ends in the no-games dialog
        screen.startActivity(new Intent(screen, ActivityGameSplash_.class).putExtra("theme", GEOGRAPHY));
        on(ActivityGameSplash_.class);
        // The game splash hands back to the main screen with the game_limit flag set, and the main
        // screen then shows the dialog again.
        assertTrue(on(ActivityMain_.class).getIntent().getBooleanExtra("game_limit", false));
        dialog(DialogNoGames_.class);
    }

    /**
     * A multiple-choice question runs out of time. Then its like is toggled, a dislike is sent
     * with the fourth reason and a comment, and leaving the game marks it abandoned.
     */
    @Test
    public void likeTurnsOffAndOnAgainDislikeSendsItsReasonAndLeavingDropsTheGame() {
        play("География");
        question(1, "0:0");
        // 61 s of looper time at once, with no variant chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the time runs out: no variant chosen
        answered();
        // After the timeout every stored variant of the question is shown.
        assertEquals(stored(text(R.id.text_question)).variants.size(), ((ViewGroup) screen.findViewById(R.id.variants_answer)).getChildCount());
        State.Question q = stored(text(R.id.text_question));
        int likes = q.likes;
        click(R.id.like); // like, unlike, like again: the third tap sends a like again
        // The like must reach the server's count and the icon must switch on; the second tap only
        // turns the icon off, and the third counts again.
        await("the like", () -> q.likes == likes + 1 && likeIcon() == R.drawable.ic_like_on);
        click(R.id.like);
        assertEquals(R.drawable.ic_like_off, likeIcon());
        click(R.id.like);
        await("the like again", () -> q.likes == likes + 2 && likeIcon() == R.drawable.ic_like_on);
        click(R.id.dislike);
        DialogFragment reasons = dialog(DialogDislike_.class);
        ViewGroup list = reasons.getDialog().findViewById(R.id.container);
        // The reasons arrive after the dialog opens, so the wait is for all four.
        await("the reasons", () -> list.getChildCount() == 4);
        tap(list.getChildAt(3)); // "Другое" asks for a comment
        click(reasons, R.id.ok);
        DialogFragment feedback = dialog(DialogDislikeFeedback_.class);
        ((EditText) feedback.getDialog().findViewById(R.id.feedback)).setText("Спорный ответ");
        click(feedback, R.id.ok);
        await("the dislike", () -> !server.state().dislikes.isEmpty());
        JsonObject dislike = server.state().dislikes.get(server.state().dislikes.size() - 1);
        // The fourth reason in the list is sent as 4.
        assertEquals(4, dislike.get("reason").getAsInt());
        assertEquals("Спорный ответ", dislike.get("comment").getAsString());
        assertEquals(stored(text(R.id.text_question)).id, dislike.get("question").getAsInt());
        // Exit asks for confirmation; its ok ends the game and returns to the main screen.
        click(R.id.exit);
        click(dialog(DialogTwoBt_.class), R.id.ok);
        on(ActivityMain_.class);
        assertTrue(server.gamesOf(me.id).get(0).abandoned);
    }

    // ------------------------------------------------------------------------------------ helpers

    private void play(String theme) {
        // Presses the play button in the row of the main fragment that shows the theme name.
        press(FragmentMain_.class, theme, R.id.play);
    }

    /** Presses the button of the row that shows the text in a section of the main screen. */
    private void press(Class<? extends Fragment> section, String text, int button) {
        // A one-element array, because the lambda cannot assign to a local variable.
        View[] row = new View[1];
        await(text, () -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // Every attached fragment of the class with a view is searched for a TextView with
                // exactly this text.
                if (section.isInstance(f) && f.getView() != null) row[0] = find(f.getView(), text);
            }
            return row[0] != null;
        });
        while (row[0].findViewById(button) == null) row[0] = (View) row[0].getParent();
        // The loop above climbs from the matching text view through its parents until an ancestor
        // contains the button, which is the row holding both; that row's button is then tapped.
        tap(row[0].findViewById(button));
    }

    /** Through the splash and the wheel (its spin cut short by a tap on its logo) to the question. */
    private void question(int round, String score) {
        // Each round passes through the wheel screen, which shows the round and ends with the
        // expected score.
        ActivityGame_ wheel = on(ActivityGame_.class);
        assertEquals(screen.getString(R.string.round_label) + " " + round, text(R.id.round));
        assertTrue(text(R.id.point).endsWith(score));
        // The logo tap only shortens the spin once the wheel's animation has been set, so the test
        // waits for it.
        await("the wheel to spin", () -> wheel.findViewById(R.id.gyroscope).getAnimation() != null);
        click(R.id.image_gyroscope_logo);
        on(ActivityGameQuestion_.class);
        assertEquals(String.valueOf(round), text(R.id.round));
        // The send button becomes enabled once the question's timer is running.
        await("the timer", () -> screen.findViewById(R.id.send).isEnabled());
    }

    private void typeAnswer(boolean right) {
        // The question is identified by its shown text; the first stored answer is typed as the
        // right answer, and "не знаю" stands for a wrong one.
        State.Question q = stored(text(R.id.text_question));
        asked.add(q.text);
        ((EditText) screen.findViewById(R.id.edit)).setText(right ? q.answers.get(0) : "не знаю");
        click(R.id.send);
        answered();
    }

    private void chooseVariant(boolean right) {
        State.Question q = stored(text(R.id.text_question));
        click(R.id.variants);
        ViewGroup variants = screen.findViewById(R.id.variants_container);
        for (int i = 0; i < variants.getChildCount(); i++) {
            View v = variants.getChildAt(i);
            // Picks the first variant whose membership in the stored answers matches right, so
            // false chooses the first wrong variant.
            if (q.answers.contains(((TextView) v.findViewById(R.id.text)).getText().toString()) == right) {
                tap(v.findViewById(R.id.main_bg));
                answered();
                return;
            }
        }
        throw new AssertionError("no variant");
    }

    private void answered() {
        // The bar with the next button appears only after a question has been answered or has
        // timed out.
        await("the answer", () -> screen.findViewById(R.id.next_la).getVisibility() == View.VISIBLE);
    }

    /** An answered question opened from the results (all 11 listed) shows its text and answer. */
    private void openAnswered(int row, Class<? extends Activity> screenOfIt) {
        ViewGroup rows = screen.findViewById(R.id.questions_la);
        // Every test that calls this expects eleven questions in the results.
        assertEquals(11, rows.getChildCount());
        String asked = ((TextView) rows.getChildAt(row).findViewById(R.id.text)).getText().toString();
        tap(rows.getChildAt(row));
        on(screenOfIt);
        String shown = AppDriver.allText(screen);
        // On failure the assertion message is the whole text of the screen.
        assertTrue(shown, shown.contains(asked) && shown.contains(stored(asked).answers.get(0)));
    }

    /** Right, wrong and unanswered on the results. */
    private String counts() {
        // The three counters as one string, such as "1 6 0".
        return text(R.id.first_count) + " " + text(R.id.second_count) + " " + text(R.id.third_count);
    }

    /** The stand-in's question with the text shown. */
    private State.Question stored(String text) {
        // Searches all stored questions by exact text; if two share a text, whichever the map
        // yields first is taken.
        for (State.Question q : server.state().questions.values()) {
            if (q.text.equals(text)) return q;
        }
        throw new AssertionError("not a stored question: " + text);
    }

    private <T extends Activity> T on(Class<T> cls) {
        // The wait follows started activities, so this returns only once the app has reached a
        // screen of this class.
        await(cls.getSimpleName(), () -> cls.isInstance(screen));
        return cls.cast(screen);
    }

    /** Runs the app until the condition holds, following the screens it starts; at most 30 s. */
    private void await(String what, BooleanSupplier condition) {
        // Thirty seconds, longer than AppDriver's ten, because game screens chain splash, wheel
        // and question. On timeout the message carries the screen's class and all its text.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on "
                        + screen.getClass().getSimpleName() + ": " + AppDriver.allText(screen));
            }
            // Each 50 ms pass picks up at most one started activity and makes it the current
            // screen; the old one waits in closing until it finishes.
            AppDriver.run(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                closing.add(screen);
                screen = AppDriver.start(next);
            }
            // A closed screen draws nothing, so its view animations end (Robolectric runs them on).
            for (Activity a : new ArrayList<>(closing)) {
                // remove inside the condition means each finished screen is stopped once;
                // iterating over a copy allows removal during the loop.
                if (a.isFinishing() && closing.remove(a)) stopAnimations(a.getWindow().getDecorView());
            }
        }
    }

    private static void stopAnimations(View v) {
        v.clearAnimation();
        // Clears the animation of every view in the tree, depth first.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            stopAnimations(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The shown dialog fragment of the class on the current screen. */
    private <T extends DialogFragment> T dialog(Class<T> cls) {
        // found is filled only on the pass where the condition succeeds, so it holds just that
        // pass's matches and the first is returned.
        List<T> found = new ArrayList<>();
        await(cls.getSimpleName(), () -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    found.add(cls.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private void click(int id) {
        // Looks only in the current screen's window, not in dialogs, unlike AppDriver.click.
        tap(screen.findViewById(id));
    }

    private static void click(DialogFragment dialog, int id) {
        tap(dialog.getDialog().findViewById(id));
    }

    private static void tap(View v) {
        v.performClick();
        // 50 ms of running lets the click's posted work and quick replies land.
        AppDriver.run(50);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int likeIcon() {
        // The shadow tells which drawable resource the icon was created from, so on and off states
        // can be told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.like)).getDrawable()).getCreatedFromResId();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    private static TextView find(View v, String text) {
        // Depth first; the first view whose text matches the string exactly is returned, and null
        // if none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }
}
