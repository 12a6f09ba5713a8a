/*
 * Covers account handling end to end: each test launches the app through AppDriver, clicks and
 * types its way through the club screen, the settings or the friends section, and then checks both
 * what the screen shows and what the GameServer recorded. All tests in the sandbox share one
 * server, so each test builds its names and e-mails from a per-instance tag and never meets
 * another test's accounts. The helpers find the account behind the current api key, the activity
 * started next, and the fragment in the main screen's content frame. The social sign-in users that
 * a test sets are cleared after it.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.vk.api.sdk.VK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.ok.android.sdk.Odnoklassniki;
import ru.quarorel.chgkonline.activity.ActivityLoginClub_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/**
 * Registration, log-in, recovery, change of account, social sign-in and the friends, from the
 * launcher against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {

    /**
     * AppDriver.server also points the app's endpoints at this server, and a field initializer
     * runs before any test method, so launch always talks to it.
     */
    private final GameServer server = AppDriver.server();
    /**
     * The nanoTime remainder below 10^9, written in base 36, is at most six characters; 123456789,
     * for example, becomes "21i3v9". Two instances collide only if their remainders match.
     */
    private final String tag = Long.toString(System.nanoTime() % 1000000000L, 36);

    /**
     * Runs after every test, so a social user set by one test cannot sign in the next test's
     * player.
     */
    @After
    public void signOutOfTheStandIns() {
        FacebookSdk.setStandInUser(null, null);
        VK.setStandInUser(null, null);
        Odnoklassniki.setStandInUser(null);
    }

    /**
     * The first attempt has a malformed e-mail and the second an address another player already
     * holds; only the third succeeds. Keeping the account object from before the registration
     * shows the anonymous account itself is converted, not replaced.
     */
    @Test
    public void registeringWithEmailTurnsTheAnonymousPlayerIntoThatAccount() {
        Activity main = AppDriver.launch();
        State.Account anonymous = me();
        assertTrue(anonymous.anonymous);
        Activity club = openClub(main);
        AppDriver.click(club, R.id.register_bt_first);
        type(club, R.id.name_register, "Анна " + tag);
        type(club, R.id.email_register, "not an e-mail");
        type(club, R.id.password_register, "secret1");
        AppDriver.click(club, R.id.register);
        AppDriver.waitUntil("the fields message", () -> has(club, R.string.error_register_fields));
        AppDriver.click(club, R.id.ok);
        // The clashing address is added only now, after the first refusal, so that refusal can
        // only come from the malformed e-mail.
        server.addPlayer("Другая Анна", "taken" + tag + "@example.org", "pw");
        type(club, R.id.email_register, "taken" + tag + "@example.org");
        AppDriver.click(club, R.id.register);
        AppDriver.waitUntil("the taken e-mail message", () -> has(club, R.string.error_email_exist));
        AppDriver.click(club, R.id.ok);
        // Neither refusal may touch the account: it must still be anonymous here.
        assertTrue(anonymous.anonymous);

        type(club, R.id.email_register, "anna" + tag + "@example.org");
        AppDriver.click(club, R.id.register);
        Activity next = next();
        assertTrue(next instanceof ActivityMain_);
        AppDriver.waitUntil("the club screen closed", club::isFinishing);
        // me() looks the account up by whatever api key the app now holds, so assertSame proves
        // the key still resolves to the same server object.
        assertSame(anonymous, me());
        assertFalse(anonymous.anonymous);
        assertEquals("anna" + tag + "@example.org", anonymous.email);
        assertEquals("secret1", anonymous.password);
        assertEquals("Анна " + tag, anonymous.username);
        AppDriver.click(next, R.id.menuClick);
        assertTrue(AppDriver.texts(next).contains("Анна " + tag));
        // The menu item for joining the club disappears once the player is no longer anonymous.
        assertEquals(View.GONE, next.findViewById(R.id.join_club).getVisibility());
    }

    @Test
    public void changingAccountFromTheMenuLogsInWithEmailAndPassword() {
        State.Account boris = server.addPlayer("Борис " + tag, "boris" + tag + "@example.org", "pw" + tag);
        Activity main = AppDriver.launch();
        // Kept so the failed log-in below can be shown to leave the app's key unchanged.
        String anonymousKey = Settings.getInstance().getApiKey();
        Activity club = openClubFromSettings(main);
        AppDriver.click(club, R.id.enter_first);

        // With only the password filled, the e-mail field gets its error at once without a
        // request, so the assertion needs no wait.
        type(club, R.id.password, "pw" + tag);
        AppDriver.click(club, R.id.enter_login);
        assertEquals(club.getString(R.string.error_field), ((EditText) club.findViewById(R.id.email)).getError().toString());

        type(club, R.id.email, "boris" + tag + "@example.org");
        type(club, R.id.password, "wrong");
        AppDriver.click(club, R.id.enter_login);
        AppDriver.waitUntil("the wrong password message", () -> has(club, R.string.error_login));
        // A wrong password must neither switch the api key nor close the club screen.
        assertEquals(anonymousKey, Settings.getInstance().getApiKey());
        assertFalse(club.isFinishing());
        AppDriver.click(club, R.id.ok);

        type(club, R.id.password, "pw" + tag);
        AppDriver.click(club, R.id.enter_login);
        Activity next = next();
        assertTrue(next instanceof ActivityMain_);
        // After the successful log-in the app's key belongs to Boris's account.
        assertSame(boris, me());
        assertEquals("boris" + tag + "@example.org", Settings.getInstance().getUserEmail());
        AppDriver.click(next, R.id.menuClick);
        assertTrue(AppDriver.texts(next).contains("Борис " + tag));
    }

    /**
     * An unknown address is answered with an error. A known one sends the recovery request and
     * shows the sent message.
     */
    @Test
    public void passwordRecoverySendsItsRequest() {
        server.addPlayer("Вера " + tag, "vera" + tag + "@example.org", "pw");
        Activity club = openClub(AppDriver.launch());
        AppDriver.click(club, R.id.enter_first);
        AppDriver.click(club, R.id.remember);
        type(club, R.id.email, "nobody" + tag + "@example.org");
        AppDriver.click(club, R.id.send);
        // Waits for the literal text "Unknown e-mail", which is not one of the app's string
        // resources, then checks that the restore_error string is shown as well.
        AppDriver.waitUntil("the unknown e-mail message", () -> AppDriver.texts(club).contains("Unknown e-mail"));
        assertTrue(has(club, R.string.restore_error));
        AppDriver.click(club, R.id.ok);

        // Only requests made after this point are searched, so a recovery request from an earlier
        // test cannot satisfy the check.
        int before = server.requests().size();
        type(club, R.id.email, "vera" + tag + "@example.org");
        AppDriver.click(club, R.id.send);
        AppDriver.waitUntil("the sent message", () -> has(club, R.string.restore_sent));
        assertTrue(server.requests().subList(before, server.requests().size())
                .contains("POST /api/v2/account/recovery_pass_request/"));
    }

    /**
     * Without a user the Facebook button does nothing visible. With one, the anonymous account
     * becomes that Facebook account.
     */
    @Test
    public void facebookSignInIsCancelledWithoutAUserAndSignsInTheNamedOne() {
        Activity main = AppDriver.launch();
        State.Account anonymous = me();
        Activity club = openClub(main);
        int before = server.requests().size();
        AppDriver.click(club, R.id.fb_first);
        // With no user there is no event to wait for, so the looper runs for a fixed second before
        // the checks for nothing having happened.
        AppDriver.run(1000);
        assertFalse(club.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // No activity was started and no login_social request appears among the requests made
        // since the click.
        assertFalse(String.join(" ", server.requests().subList(before, server.requests().size())).contains("login_social"));

        // The user is given as id, name and e-mail separated by commas; the uid and the name shown
        // in the menu come from its first two parts.
        FacebookSdk.setStandInUser("fb" + tag + ",Фёдор " + tag + ",fedor" + tag + "@fb.example", null);
        AppDriver.click(club, R.id.fb_first);
        Activity next = next();
        assertTrue(next instanceof ActivityMain_);
        // As with e-mail registration, the social sign-in converts the current anonymous account
        // instead of creating another.
        assertSame(anonymous, me());
        assertEquals("facebook", anonymous.provider);
        assertEquals("fb" + tag, anonymous.uid);
        assertFalse(anonymous.anonymous);
        AppDriver.click(next, R.id.menuClick);
        assertTrue(AppDriver.texts(next).contains("Фёдор " + tag));
    }

    /**
     * Three players with different links to me: a friend, a player asking to be one, and a
     * stranger reached only by search.
     */
    @Test
    public void friendsFromTheServerShowAndOneIsAcceptedOneDeletedOneInvited() {
        Activity main = AppDriver.launch();
        State.Account me = me();
        // These players have no e-mail or password; they are only needed as friends.
        State.Account friend = server.addPlayer("Гена " + tag, null, null);
        State.Account asking = server.addPlayer("Даша " + tag, null, null);
        State.Account stranger = server.addPlayer("Егор " + tag, null, null);
        server.makeFriends(me.id, friend.id);
        server.requestFriend(asking.id, me.id);
        AppDriver.click(main, R.id.friends_la);
        AppDriver.waitUntil("the friends", () -> row(main, "Гена " + tag) != null && row(main, "Даша " + tag) != null);
        // The stranger is not listed until searched for.
        assertNull(row(main, "Егор " + tag));
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.friends_label)));

        // Rows are looked up again before each action because the list rebuilds its children as
        // the server replies.
        row(main, "Даша " + tag).findViewById(R.id.accept).performClick();
        AppDriver.waitUntil("accepted", () -> has(main, R.string.accept_friend));
        assertTrue(server.state().areFriends(me.id, asking.id));
        AppDriver.click(main, R.id.ok);

        row(main, "Гена " + tag).findViewById(R.id.delete).performClick();
        // Deleting first asks a question; the ok clicked next confirms it, and the ok after the
        // deleted message dismisses that message.
        AppDriver.waitUntil("the question", () -> has(main, R.string.delete_friend_dialog_description));
        AppDriver.click(main, R.id.ok);
        AppDriver.waitUntil("deleted", () -> has(main, R.string.delete_friend));
        assertFalse(server.state().areFriends(me.id, friend.id));
        AppDriver.waitUntil("the row gone", () -> row(main, "Гена " + tag) == null);
        AppDriver.click(main, R.id.ok);

        type(main, R.id.edit, "Егор " + tag);
        AppDriver.waitUntil("the search result", () -> row(main, "Егор " + tag) != null);
        row(main, "Егор " + tag).findViewById(R.id.invite).performClick();
        AppDriver.waitUntil("invited", () -> has(main, R.string.invited_friend));
        // The server keeps friend requests as "from>to" strings of account ids.
        assertTrue(server.state().friendRequests.contains(me.id + ">" + stranger.id));
    }

    /**
     * The VK friends list is given as "id,name" entries separated by semicolons; the settings VK
     * button signs in, and the friends screen then offers these friends for invitation.
     */
    @Test
    public void vkSignedInFromTheSettingsBringsItsFriendsToInvite() {
        VK.setStandInUser("7701,Иван Петров,ivan@vk.example", "9101,Пётр " + tag + ";9102,Ольга " + tag);
        Activity main = AppDriver.launch();
        AppDriver.click(main, R.id.settings);
        // content returns an empty view until the settings fragment has its own, so the poll waits
        // for the exit button to appear.
        AppDriver.waitUntil("the settings", () -> content(main).findViewById(R.id.exit) != null);
        content(main).findViewById(R.id.vk).performClick();
        AppDriver.waitUntil("the VK log-in", VK::isLoggedIn);

        AppDriver.click(main, R.id.friends_la);
        AppDriver.waitUntil("the VK friends", () -> row(main, "Пётр " + tag) != null && row(main, "Ольга " + tag) != null);
        assertTrue(AppDriver.texts(main).contains(main.getString(R.string.social_friends)));
        // An invitation to a VK friend ends up as a feedback entry on the server; counting first
        // makes the entry added by this click easy to find.
        int notes = server.state().feedback.size();
        row(main, "Ольга " + tag).findViewById(R.id.invite).performClick();
        AppDriver.waitUntil("the invite", () -> server.state().feedback.size() > notes);
        // The entry at the old count is the first one added after the click.
        com.google.gson.JsonObject note = server.state().feedback.get(notes);
        assertEquals("9102", note.get("uid").getAsString());
        assertEquals("vk-oauth2", note.get("provider").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    private State.Account me() {
        // Resolves the api key the app currently holds, so after a log-in or registration this
        // follows the new account.
        return server.accountByKey(Settings.getInstance().getApiKey());
    }

    /** The activity the app starts next, created and resumed. */
    private static Activity next() {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] started = new Intent[1];
        AppDriver.waitUntil("a started activity", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        Activity a = AppDriver.start(started[0]);
        // Lets the new activity's posted start-up work run before the caller inspects it.
        AppDriver.run(300);
        return a;
    }

    /** Main screen, menu "join the club" (shown to an anonymous player). */
    private static Activity openClub(Activity main) {
        // The button is present only while the player is anonymous.
        AppDriver.click(main, R.id.join_club);
        Activity club = next();
        assertTrue(club instanceof ActivityLoginClub_);
        return club;
    }

    /** Main screen, menu, settings, "join the club" / "change account". */
    private static Activity openClubFromSettings(Activity main) {
        AppDriver.click(main, R.id.settings);
        AppDriver.waitUntil("the settings", () -> content(main).findViewById(R.id.exit) != null);
        // In the settings the exit button leads to the club screen.
        content(main).findViewById(R.id.exit).performClick();
        Activity club = next();
        assertTrue(club instanceof ActivityLoginClub_);
        return club;
    }

    private static View content(Activity main) {
        androidx.fragment.app.Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With no fragment or no view yet, a fresh empty view is returned, so a findViewById on it
        // yields null and polling callers simply try again.
        return f == null || f.getView() == null ? new View(main) : f.getView();
    }

    /** The row of the friends list that shows this name, or null. */
    private static View row(Activity main, String name) {
        RecyclerView list = content(main).findViewById(R.id.list);
        // Only rows attached to the RecyclerView are searched, so a name scrolled out of view
        // reads as absent.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean has(Activity a, int stringId) {
        // Compares against the localized resource string, so the check holds whatever the device
        // language.
        return AppDriver.texts(a).contains(a.getString(stringId));
    }

    private static void type(Activity a, int id, String text) {
        // A field in the main content fragment is preferred. Otherwise AppDriver.find searches the
        // showing dialogs and then the activity, which covers the club screen's own fields.
        View v = content(a).findViewById(id);
        if (!(v instanceof EditText)) v = AppDriver.find(a, id);
        ((EditText) v).setText(text);
    }
}
