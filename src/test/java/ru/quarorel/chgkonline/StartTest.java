/*
 * Checks the app's start-up path against the GameServer. Each test builds Splash_ in Robolectric,
 * then reads the screen it starts from the application's shadow. It also checks the requests and
 * accounts the server recorded. The server's outage setting is shared by all tests, so it is reset
 * after each one. Otherwise a failed test could leave the server failing for the next. Settings
 * holds the API key and user id between steps, and tests set these directly to steer Splash_
 * toward a sign-up, an account read or a fresh login.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import ru.quarorel.chgkonline.activity.ActivityGameSplash_;
import ru.quarorel.chgkonline.activity.ActivityGame_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.Splash_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** Splash_ from launch to the main screen, its error dialogs and the way back on a 401. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final GameServer server = AppDriver.server();

    @After
    public void serverUp() {
        // 0 makes the server answer normally again; the outage test sets -1 for a connection
        // failure and 500 for a server error.
        server.setOutage(0);
    }

    @Test
    public void firstRunSignsUpWithAnAvatarAndOpensOneMainScreen() {
        // Counted before launch so the test can show that exactly one sign-up happened.
        int accounts = server.accounts().size();
        Activity splash = splash();
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        State.Account me = server.accountByKey(Settings.getInstance().getApiKey());
        assertNotNull("signed up on the server", me);
        assertTrue(me.anonymous);
        assertEquals("one stock avatar uploaded", 1, me.avatars.size());
        // The stored avatar path ends with the avatar name the server holds.
        assertTrue(Settings.getInstance().getAvatar().endsWith(me.avatar));
        // Three more seconds of run time catch a late second sign-up or a second main screen.
        AppDriver.run(3000);
        assertNull("a second screen was started", started());
        assertEquals("one account for one launch", accounts + 1, server.accounts().size());
        assertTrue("the splash closes", splash.isFinishing());
    }

    @Test
    public void laterRunReadsTheStoredAccount() {
        State.Account me = signUp();
        int accounts = server.accounts().size();
        // Only requests past this index belong to this launch.
        int requests = server.requests().size();
        splash();
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        List<String> sent = server.requests().subList(requests, server.requests().size());
        // A stored account is read by its id instead of signing up again.
        assertTrue(sent.toString(), sent.contains("GET /api/v2/account/" + me.id + "/"));
        assertEquals("no new sign-up", accounts, server.accounts().size());
    }

    @Test
    public void unfinishedGameIsOfferedToResumeOrDrop() {
        State.Account me = signUp();
        // A running game makes Splash_ ask whether to carry on with it.
        int game = server.startGame(me.id, 1, 2);
        Activity splash = splash();
        waitForText(splash, R.string.current_game);
        AppDriver.click(splash, R.id.ok);
        Intent resume = nextStart();
        assertEquals(ActivityGameSplash_.class.getName(), resume.getComponent().getClassName());
        // The game id travels as a string extra.
        assertEquals(String.valueOf(game), resume.getStringExtra("game"));
        // Starting the game splash carries on into the game screen.
        AppDriver.start(resume);
        assertEquals("the game goes on", ActivityGame_.class.getName(), nextStart().getComponent().getClassName());

        int other = server.startGame(me.id, 2, 1);
        splash = splash();
        waitForText(splash, R.string.current_game);
        // Cancel drops the game: the server marks it finished and clears the account's current
        // game.
        AppDriver.click(splash, R.id.cancel);
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        assertTrue("the dropped game is over", server.game(other).finished);
        assertNull(server.account(me.id).currentGame);
    }

    @Test
    public void serverDownThenServerErrorShowRetryUntilTheServerIsBack() {
        // A connection failure shows the connect-error dialog.
        server.setOutage(-1);
        Activity splash = splash();
        waitForText(splash, R.string.connect_error);
        AppDriver.run(1500);
        // After more run time there is still only one dialog, so retries don't stack dialogs.
        assertEquals("one dialog", 1, Collections.frequency(AppDriver.texts(splash), splash.getString(R.string.connect_error)));
        // The retry from OK now gets a 500 and the server-error dialog.
        server.setOutage(500);
        AppDriver.click(splash, R.id.ok);
        waitForText(splash, R.string.server_error);
        server.setOutage(0);
        AppDriver.click(splash, R.id.ok);
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        assertNotNull(server.accountByKey(Settings.getInstance().getApiKey()));

        // a later run whose account read fails: the connection dialog retries that read
        server.setOutage(500, "account/");
        // The outage set just before covers only account paths; a failed account read shows the
        // connection dialog, and its OK retries that read.
        splash = splash();
        waitForText(splash, R.string.connect_error);
        server.setOutage(0);
        AppDriver.click(splash, R.id.ok);
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
    }

    @Test
    public void unauthorizedSendsThePlayerBackToSplash() {
        // at start-up: a stored key the server no longer knows gives a fresh anonymous account
        Settings.getInstance().setApiKey("revoked");
        // A user id with a key the server doesn't know: Splash_ signs up afresh and stores the new
        // key.
        Settings.getInstance().setUserId("1");
        splash();
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        String key = Settings.getInstance().getApiKey();
        assertNotNull(server.accountByKey(key));

        // on the main screen: its requests answered 401 start Splash_, which signs up again
        Settings.getInstance().setApiKey("revoked");
        // The main screen, built straight away with a revoked key, gets a 401 on its requests,
        // drops the stored key and starts Splash_.
        AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMain_.class));
        Intent back = nextStart();
        assertEquals(Splash_.class.getName(), back.getComponent().getClassName());
        assertEquals("the stored account is dropped", "", Settings.getInstance().getApiKey());
        AppDriver.start(back);
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        assertNotNull(server.accountByKey(Settings.getInstance().getApiKey()));
    }

    @Test
    public void requestLayerParsesServerRepliesIntoModels() {
        AppDriver.server();
        // The request layer is called directly, without an activity, and its parsed replies are
        // checked against the server's records.
        RegisterResponse login = RequestManager.getInstance().loginAnonymous();
        assertTrue(login.success);
        State.Account me = server.accountByKey(login.result.api_key);
        assertEquals(String.valueOf(me.id), login.result.user_id);
        // The account read uses the key and email now held in Settings.
        Settings.getInstance().setApiKey(login.result.api_key);
        Settings.getInstance().setUserEmail(login.result.email);
        AccountResponse account = RequestManager.getInstance().getAccountLogin(login.result.user_id, Settings.getInstance().getAutoInfo());
        assertTrue(account.success);
        assertEquals(me.username, account.username);
    }

    /** A first run up to the start of the main screen; returns the new account. */
    private State.Account signUp() {
        splash();
        assertEquals(ActivityMain_.class.getName(), nextStart().getComponent().getClassName());
        return server.accountByKey(Settings.getInstance().getApiKey());
    }

    private static Activity splash() {
        // setup takes Splash_ through create, start and resume; its start-up work then runs while
        // the tests wait.
        return Robolectric.buildActivity(Splash_.class).setup().get();
    }

    private static Intent started() {
        // Read from the application's shadow, so a screen started by any activity is seen, and
        // each intent is returned only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the app until it starts a screen; returns that screen's intent. */
    private static Intent nextStart() {
        // A one-slot array lets the lambda keep the intent it consumed, since calling started()
        // again would return the next one.
        Intent[] next = new Intent[1];
        AppDriver.waitUntil("a screen to start", () -> (next[0] = started()) != null);
        return next[0];
    }

    private static void waitForText(Activity activity, int res) {
        String text = activity.getString(res);
        AppDriver.waitUntil(text, () -> AppDriver.texts(activity).contains(text));
    }
}
