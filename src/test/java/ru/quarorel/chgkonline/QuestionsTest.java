/*
 * Drives the app's question-writing flow in Robolectric against the GameServer from
 * AppDriver.server(). Each test joins through the main screen, opens an editor for a theme, then
 * fills and sends it. It then checks both the server's stored question and the My questions list.
 * The helpers share the opened list of activity controllers: open fills it, and send and the
 * draft-edit test search it to pause, stop or destroy a screen later. Screens are followed by
 * taking the next started intent from the shadow of the activity that started it, so each step
 * must consume its intent before the next one is read.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.quarorel.chgkonline.activity.ActivityAboutAppWeb_;
import ru.quarorel.chgkonline.activity.ActivityCapitanrQuestionPreview_;
import ru.quarorel.chgkonline.activity.ActivityMagistrQuestionPreview_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.fragment.DialogTwoBt;
import ru.quarorel.chgkonline.fragment.FragmentMyQuestions;
import ru.quarorel.chgkonline.utils.Settings;
import standin.GameServer;
import standin.State;

/** Questions by players, from the main screen's "make a question" to My questions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionsTest {

    /**
     * Theme names exactly as the theme list shows them; editor finds the row by this text, and the
     * tests expect MASTER to open ActivityMakeQuestion_ and CAPTAIN ActivityMakeQuestionCapitan_.
     */
    static final String MASTER = "История";      // a pro theme: the master editor
    static final String CAPTAIN = "География";   // the captain editor

    /**
     * Read and changed directly (accounts, questions, statuses) to check or steer what the app
     * sees; the UI itself is driven only through AppDriver and the shadows.
     */
    private final GameServer server = AppDriver.server();
    /**
     * Every controller built by open, in start order; send looks up a finished editor here to take
     * it through pause, stop and destroy, and the draft-edit test finds the main screen's
     * controller to pause and resume it.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Test
    public void masterAndCaptainQuestionsSentShowInMyQuestionsByStatus() throws Exception {
        // The account starts anonymous, so make a question first offers only to join; joined
        // registers and returns the new main screen, which every later step uses instead of the
        // launched one.
        Activity main = joined(AppDriver.launch());
        Activity captain = editor(main, CAPTAIN);
        assertTrue(captain instanceof ActivityMakeQuestionCapitan_);
        // fill takes id and text pairs; the captain editor needs the answer plus three variants,
        // which the server keeps as one list with the answer first.
        fill(captain, R.id.qv_text, "Как зовут кота?", R.id.qv_answer, "Барсик",
                R.id.variant_1, "Мурзик", R.id.variant_2, "Васька", R.id.variant_3, "Пушок");
        send(captain, R.id.moderation);
        Activity master = editor(main, MASTER);
        assertTrue(master instanceof ActivityMakeQuestion_);
        // Two answers in one field, split at the comma.
        fill(master, R.id.qv_text, "Кто открыл Америку?", R.id.qv_answer, "Колумб, Христофор Колумб");
        send(master, R.id.draft);

        // mine throws if no question of the current account has exactly this text, so a send that
        // never reached the server fails here.
        State.Question c = mine("Как зовут кота?"), m = mine("Кто открыл Америку?");
        // The moderation button gives status 5 and the draft button 4; the captain theme is stored
        // with id 1 and the master theme with 3.
        assertEquals(5, c.status);
        assertEquals(1, c.themeId);
        assertEquals(List.of("Барсик", "Мурзик", "Васька", "Пушок"), c.variants);
        assertEquals(4, m.status);
        assertEquals(3, m.themeId);
        assertEquals(List.of("Колумб", "Христофор Колумб"), m.answers);   // each answer trimmed

        // myQuestions returns only once the list has rows, so the row checks below don't race the
        // first load.
        RecyclerView list = myQuestions(main);
        rows(list, "Как зовут кота?", "Кто открыл Америку?");
        tab(main, R.id.next);                                     // "On moderation"
        rows(list, "Как зовут кота?");
        // The header names the current filter.
        assertEquals(main.getString(R.string.questions_moderation),
                ((TextView) myQuestionsView(main).findViewById(R.id.name)).getText().toString());
        // A question on moderation hides its delete button, while the draft's row shows one.
        assertFalse(row(list, "Как зовут кота?").findViewById(R.id.delete).isShown());
        tab(main, R.id.back);                                     // "All"
        rows(list, "Как зовут кота?", "Кто открыл Америку?");
        // Each back tap steps one filter on, from All to Drafts, then Rejected, then Accepted.
        tab(main, R.id.back);                                     // "Drafts"
        rows(list, "Кто открыл Америку?");
        assertTrue(row(list, "Кто открыл Америку?").findViewById(R.id.delete).isShown());

        server.setQuestionStatus(c.id, 1);                        // accepted after moderation
        tab(main, R.id.back);                                     // "Rejected"
        // Neither question was rejected, so this tab is checked only by its empty item count.
        AppDriver.waitUntil("rejected", () -> list.getAdapter().getItemCount() == 0);
        tab(main, R.id.back);                                     // "Accepted"
        rows(list, "Как зовут кота?");
        // An accepted row shows its moderated label.
        assertTrue(row(list, "Как зовут кота?").findViewById(R.id.moderated_la).isShown());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);   // a screen over it, then gone
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // On resume the menu reloads this account's question count, which includes both questions.
        AppDriver.waitUntil("the menu's questions count", () -> "2".equals(text(main, R.id.questions_count)));
    }

    @Test
    public void editingADraftUpdatesTheSameQuestion() throws Exception {
        Activity main = joined(AppDriver.launch());
        Activity captain = editor(main, CAPTAIN);
        fill(captain, R.id.qv_text, "Сколько лап у паука?", R.id.qv_answer, "Восемь", R.id.variant_1, "Шесть");
        send(captain, R.id.draft);
        State.Question q = mine("Сколько лап у паука?");
        // Status 4 is a draft, which reopens in the editor when tapped.
        assertEquals(4, q.status);

        RecyclerView list = myQuestions(main);
        // Tapping a draft row starts the editor for its theme, here the captain's, filled from the
        // stored question.
        shown(list, "Сколько лап у паука?").performClick();
        // Kept so the result can later be delivered for this very intent.
        Intent editing = shadowOf(main).getNextStartedActivity();
        Activity edit = open(editing);
        assertTrue(edit instanceof ActivityMakeQuestionCapitan_);
        assertEquals("Восемь", text(edit, R.id.qv_answer));       // the draft is shown again
        assertEquals("Шесть", text(edit, R.id.variant_1));
        fill(edit, R.id.variant_2, "Десять", R.id.variant_3, "Четыре");
        // Sending an edited draft updates it in place: the account still has one question, now at
        // status 5 with all four variants.
        send(edit, R.id.moderation);

        assertEquals(1, server.questionsOf(me().id).size());
        assertEquals(5, server.question(q.id).status);
        assertEquals(List.of("Восемь", "Шесть", "Десять", "Четыре"), server.question(q.id).variants);

        // back on My questions, the editor's result and the resume each ask for the list: it shows the question once
        ActivityController<? extends Activity> back = opened.stream().filter(c -> c.get() == main).findFirst().orElseThrow();
        // Pausing first lets the result arrive while the screen is in the background before it
        // resumes, which is the order a device delivers them in.
        back.pause();
        shadowOf(main).receiveResult(editing, Activity.RESULT_OK, null);
        back.resume();
        // Gives both loads time to finish before rows checks for exactly one row, so a doubled
        // list would fail.
        AppDriver.run(2000);
        rows(list, "Сколько лап у паука?");
    }

    @Test
    public void sendingWithoutTheQuestionTextShowsItsMessage() throws Exception {
        Activity main = joined(AppDriver.launch());
        Activity master = editor(main, MASTER);
        // Only an answer, so the master editor shows its new-question message and stays open.
        fill(master, R.id.qv_answer, "Колумб");
        AppDriver.click(master, R.id.moderation);
        assertTrue(AppDriver.allText(master).contains(master.getString(R.string.dialog_question_new)));
        // Text set and the answer cleared gives the other error message.
        fill(master, R.id.qv_text, "Кто открыл Америку?", R.id.qv_answer, "");
        AppDriver.click(master, R.id.moderation);
        assertTrue(AppDriver.allText(master).contains(master.getString(R.string.dialog_question_error)));

        Activity captain = editor(main, CAPTAIN);
        // The captain editor with everything but the text shows its own error.
        fill(captain, R.id.qv_answer, "Барсик", R.id.variant_1, "Мурзик", R.id.variant_2, "Васька", R.id.variant_3, "Пушок");
        AppDriver.click(captain, R.id.moderation);
        assertTrue(AppDriver.allText(captain).contains(captain.getString(R.string.capitan_question_error)));
        // Lets any pending finish run first, so the check below would catch an editor that closes
        // anyway.
        AppDriver.run(300);
        assertFalse(master.isFinishing() || captain.isFinishing());
        // None of the invalid sends reached the server.
        assertTrue(server.questionsOf(me().id).isEmpty());
    }

    @Test
    public void aPictureAndVideosFromTheGalleryAreUploadedWithTheQuestion() throws Exception {
        Activity main = joined(AppDriver.launch());
        Activity master = editor(main, MASTER);
        // Granted up front so each add button goes straight to the picker instead of asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The files sit in the editor's cache dir and are handed back by file Uri, the way pick
        // returns a gallery choice.
        File image = new File(master.getCacheDir(), "picked.jpg"), video = new File(master.getCacheDir(), "picked.mp4");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // The picture goes to the question; the same video is picked once for the question and
        // once for the answer.
        pick(master, R.id.add_photo_qv, image);
        pick(master, R.id.add_video_qv, video);
        pick(master, R.id.add_video_answer, video);
        // A picked file changes the button's label to its change text.
        assertEquals(master.getString(R.string.change_photo_bt), text(master, R.id.add_photo_qv));
        assertEquals(master.getString(R.string.change_video_bt), text(master, R.id.add_video_answer));

        fill(master, R.id.qv_text, "Что на картинке?", R.id.qv_answer, "Кот");
        send(master, R.id.moderation);
        State.Question q = mine("Что на картинке?");
        assertEquals(1, q.images.size());
        assertEquals(0, q.images.get(0).kind);                   // the question's picture, not the answer's
        assertEquals(2, q.videos.size());                        // the question's video, then the answer's
        assertEquals(List.of(0, 1), List.of(q.videos.get(0).kind, q.videos.get(1).kind));
    }

    @Test
    public void afterADeniedPermissionTheAppSettingsLeadBackToThePicker() throws Exception {
        Activity master = editor(joined(AppDriver.launch()), MASTER);
        ShadowActivity sa = shadowOf(master);
        // Without the permission the photo button asks for it instead of opening the picker.
        AppDriver.click(master, R.id.add_photo_qv);
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        // denied with "never ask again": only the app's settings can grant it now
        master.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial a two-button dialog appears; OK in it opens the app's details settings
        // for a result.
        confirm(master);
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The grant made while settings is open is what lets the editor open the picker again on
        // its return, although the result code is canceled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        sa.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
        assertNotNull("the picker opens again", picker);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
    }

    @Test
    public void previewRulesAndDelete() throws Exception {
        Activity main = joined(AppDriver.launch());
        Activity master = editor(main, MASTER);
        // Two answers; the preview must show the first and leave out the second.
        fill(master, R.id.qv_text, "Кто написал «Муму»?", R.id.qv_answer, "Тургенев, Иван Тургенев");
        // The preview is built from the editor's unsaved fields and started as a separate screen.
        AppDriver.click(master, R.id.preview);
        Activity preview = open(shadowOf(master).getNextStartedActivity());
        assertTrue(preview instanceof ActivityMagistrQuestionPreview_);
        String shown = AppDriver.allText(preview);
        // The whole preview text is the failure message, so a failed check shows what the preview
        // held.
        assertTrue(shown, shown.contains("Кто написал «Муму»?") && shown.contains("Тургенев") && !shown.contains("Иван"));

        // The rules link is found by its text anywhere in the editor's window, not by an id.
        findText(master.getWindow().getDecorView(), master.getString(R.string.rules)).performClick();
        Intent web = shadowOf(master).getNextStartedActivity();
        assertEquals(ActivityAboutAppWeb_.class.getName(), web.getComponent().getClassName());
        // The rules open in the app's web screen, with the page given as a url extra.
        assertTrue(web.getStringExtra("url").endsWith("questions_rules.html"));
        send(master, R.id.draft);

        // a question on moderation opens straight in its preview
        Activity captain = editor(main, CAPTAIN);
        fill(captain, R.id.qv_text, "Самая длинная река?", R.id.qv_answer, "Нил",
                R.id.variant_1, "Амазонка", R.id.variant_2, "Волга", R.id.variant_3, "Енисей");
        send(captain, R.id.moderation);
        RecyclerView list = myQuestions(main);
        shown(list, "Самая длинная река?").performClick();
        Activity editor = open(shadowOf(main).getNextStartedActivity());
        // Opened for a question on moderation, the editor finishes at once and starts the captain
        // preview instead.
        assertTrue(editor.isFinishing());
        Activity cp = open(shadowOf(editor).getNextStartedActivity());
        assertTrue(cp instanceof ActivityCapitanrQuestionPreview_);
        assertTrue(AppDriver.allText(cp).contains("Амазонка"));

        State.Question draft = mine("Кто написал «Муму»?");
        // Delete on the draft's row asks first; confirm taps OK in that dialog.
        shown(list, "Кто написал «Муму»?").findViewById(R.id.delete).performClick();
        confirm(main);
        AppDriver.waitUntil("deleted", () -> server.question(draft.id) == null);
        // After the delete the list reloads: the draft's row goes and the moderation question's
        // row stays.
        AppDriver.waitUntil("list reloaded", () -> row(list, "Кто написал «Муму»?") == null
                && row(list, "Самая длинная река?") != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Anonymous, the player is asked to join first: "join the club" in that dialog, registration; the main screen it opens. */
    private Activity joined(Activity main) throws Exception {
        // While anonymous, the tap starts no screen and shows only the no-registration dialog.
        AppDriver.click(main, R.id.makeQuestion);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppDriver.allText(main).contains(main.getString(R.string.utils_no_registration)));
        AppDriver.click(main, R.id.join_club);
        Activity club = open(shadowOf(main).getNextStartedActivity());
        // Name and email are built from the current account id, so they differ from those of any
        // other account on the server.
        AppDriver.register(club, "Автор " + me().id, "q" + me().id + "@example.com", "secret");
        AppDriver.waitUntil("the club screen closes", club::isFinishing);
        assertFalse(me().anonymous);
        // The club screen starts a new main screen as it finishes, and that screen replaces the
        // one passed in.
        return open(shadowOf(club).getNextStartedActivity());
    }

    private State.Account me() {
        // Looked up by the API key the app keeps in Settings, so it is always the account the app
        // currently uses.
        return server.accountByKey(Settings.getInstance(RuntimeEnvironment.getApplication()).getApiKey());
    }

    private State.Question mine(String text) {
        return server.questionsOf(me().id).stream().filter(q -> text.equals(q.text)).findFirst().orElseThrow();
    }

    /** "Make a question" and the theme tapped in the list: the editor it opens. */
    private Activity editor(Activity main, String theme) throws Exception {
        // Opens the theme chooser, which finishes on a tap and starts the editor for that theme.
        AppDriver.click(main, R.id.makeQuestion);
        Activity choose = open(shadowOf(main).getNextStartedActivity());
        shown(choose.findViewById(R.id.list), theme).performClick();
        assertTrue(choose.isFinishing());
        return open(shadowOf(choose).getNextStartedActivity());
    }

    /** The menu's "My questions": its list, once loaded. */
    private RecyclerView myQuestions(Activity main) {
        // The fragment view from before the tap is kept so that a stale My questions view isn't
        // taken for the fresh one.
        View before = myQuestionsView(main);
        AppDriver.click(main, R.id.questions_la);
        AppDriver.waitUntil("my questions", () -> {
            View v = myQuestionsView(main);
            RecyclerView list = v == null || v == before ? null : v.findViewById(R.id.list);
            // Also waits for at least one row, so this helper suits only an account that already
            // has questions.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return myQuestionsView(main).findViewById(R.id.list);
    }

    private static View myQuestionsView(Activity main) {
        // My questions is whichever fragment fills content_frame; any other fragment, or none,
        // gives null.
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof FragmentMyQuestions ? f.getView() : null;
    }

    private static void tab(Activity main, int arrow) {
        // arrow is R.id.next or R.id.back, the two arrows that switch the filter.
        myQuestionsView(main).findViewById(arrow).performClick();
    }

    /** Waits until the list shows exactly these rows. */
    private static void rows(RecyclerView list, String... texts) {
        AppDriver.waitUntil("rows " + String.join(", ", texts), () -> {
            // Count and texts must both match, so an extra row or a missing row keeps it waiting.
            if (list.getAdapter().getItemCount() != texts.length) return false;
            for (String t : texts) if (row(list, t) == null) return false;
            return true;
        });
    }

    private static View shown(RecyclerView list, String text) {
        // Waits for the row, then looks it up again to return it.
        AppDriver.waitUntil("row " + text, () -> row(list, text) != null);
        return row(list, text);
    }

    private static View row(RecyclerView list, String text) {
        // A RecyclerView has children only for laid-out rows, so the list is measured and laid out
        // at 1080 by 4000 pixels on every call; rows below that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the row's root view, not the matching TextView, so callers can reach the
            // row's own buttons.
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static View findText(View v, String text) {
        // The whole text must match exactly; the search is depth-first and returns the first
        // match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts an intent's activity, keeping its controller so that a closed editor can be destroyed. */
    private Activity open(Intent intent) throws Exception {
        // A null intent means the step before started no screen.
        assertNotNull("a screen is started", intent);
        // The class comes from the intent's component, so only explicit intents can be opened;
        // setup takes the activity through create, start and resume.
        opened.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** "To drafts" or "to moderation": the editor closes and is destroyed, as after finish() on a device. */
    private void send(Activity editor, int button) {
        // Waits for finish, then destroys the editor through its controller; only activities built
        // by open are found.
        AppDriver.click(editor, button);
        AppDriver.waitUntil("the editor closes", editor::isFinishing);
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == editor) c.pause().stop().destroy();
        }
    }

    /** The button's gallery picker answers with the file. */
    private static void pick(Activity editor, int button, File file) {
        AppDriver.click(editor, button);
        // The button must start a chooser for a result, which then gets the file Uri back as its
        // data.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** OK in the two-button dialog over the screen. */
    private static void confirm(Activity a) {
        // Only a DialogTwoBt whose dialog exists counts, so a dismissed fragment still held by the
        // manager is skipped.
        AppDriver.waitUntil("the dialog", () -> twoBt(a) != null);
        twoBt(a).getDialog().findViewById(R.id.ok).performClick();
        // Gives the OK handler time to run.
        AppDriver.run(100);
    }

    private static DialogTwoBt twoBt(Activity a) {
        return (DialogTwoBt) ((FragmentActivity) a).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogTwoBt && ((DialogTwoBt) f).getDialog() != null).findFirst().orElse(null);
    }

    private static void fill(Activity a, Object... idAndText) {
        // Pairs of id and text; an odd count throws for the last id's missing text, and an id that
        // isn't an EditText fails the cast.
        for (int i = 0; i < idAndText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idAndText[i])).setText((String) idAndText[i + 1]);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
