/*
 * Robolectric tests of the own profile and its editors, another player's profile, the theme
 * ratings, the events feed and history results. GraphicsMode NATIVE makes Bitmap encoding and
 * decoding produce real pixels, so avatar sizes and colours can be checked. home() launches the
 * app and closes the offers over the main screen, and section() taps a menu entry and returns the
 * fragment's view. child() and back() work as a pair through the static request field. child()
 * starts whatever the current activity started for a result, and back() returns the child's result
 * to it, so each back must follow its own child before another child starts. Results are checked
 * on the server's account record: lastAvatar decodes the last uploaded bytes.
 */
package ru.quarorel.chgkonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import ru.quarorel.chgkonline.fragment.FragmentHistory_;
import ru.quarorel.chgkonline.fragment.FragmentMain_;
import ru.quarorel.chgkonline.fragment.FragmentProfile_;
import ru.quarorel.chgkonline.fragment.FragmentSettings_;
import ru.quarorel.chgkonline.model.Event;
import ru.quarorel.chgkonline.utils.Settings;
import standin.State;

/** Jobs 7 and 8: the own profile and its editors, another player's profile, the rating, the events feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void settingsEditorSavesNameSexAndLocalityAndProfileShowsThem() {
        Activity main = home();
        State.Account me = me();
        View settings = section(main, R.id.settings, FragmentSettings_.class);
        String name = me.username; // an empty name is refused before anything is sent
        ((EditText) settings.findViewById(R.id.name)).setText("  ");
        settings.findViewById(R.id.save).performClick();
        AppDriver.waitUntil("refused", () -> AppDriver.allText(main).contains(main.getString(R.string.empty_name)));
        AppDriver.click(main, R.id.ok);
        // The refused save must leave the server's name as it was.
        assertEquals(name, me.username);
        ((EditText) settings.findViewById(R.id.name)).setText("Новое Имя");
        // The sex button opens a dialog with a NumberPicker. Its value 2 is what the assertion
        // below expects as me.sex.
        settings.findViewById(R.id.bt_sex).performClick();
        AppDriver.run(300);
        ((NumberPicker) AppDriver.find(main, R.id.day_picker)).setValue(2);
        AppDriver.click(main, R.id.ok);
        // Each picker is given a query that finds rows and one that finds nothing, for the country
        // "белар" and "беларусь1".
        pickLocality(main, settings.findViewById(R.id.country), "белар", "беларусь1");
        // For the city, "Москва" is expected to find nothing once the country is chosen, while
        // "Мин" finds rows.
        pickLocality(main, settings.findViewById(R.id.city), "Мин", "Москва");
        save(main, settings.findViewById(R.id.save));
        // All four saved fields are joined into one string, so a failure shows them together. The
        // expected country and city ids are 5 and 2.
        assertEquals("Новое Имя 2 2 5", me.username + " " + me.sex + " " + me.countryId + " " + me.cityId);
        AppDriver.click(main, R.id.ok);
        // text() puts each TextView on its own line, so the name and the "country, city" line must
        // come one after the other.
        AppDriver.waitUntil("profile", () -> current(main) instanceof FragmentProfile_
                && text(current(main).getView()).contains("Новое Имя\nБеларусь, Минск"));
        TextView losses = current(main).getView().findViewById(R.id.falls_percent);   // no games played yet
        AppDriver.waitUntil("no losses", () -> "0%".equals(losses.getText().toString()));
    }

    @Test
    public void cameraPhotoThroughTheFileProviderIsCroppedSquareAndUploaded() throws Exception {
        Activity main = home();
        State.Account me = me();
        Activity editor = editor(main);
        // Has to run before the camera is chosen, so the camera's output file and its FileProvider
        // URI are made in the storage set up here.
        deviceStorage();
        chooseAvatarSource(editor.findViewById(R.id.edit_image), 0);
        // the camera writes a 300x200 photo where it is asked to
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI, which shows it was made by the FileProvider and not as
        // a bare file path.
        assertEquals("content", photo.getScheme());
        try (OutputStream out = editor.getContentResolver().openOutputStream(photo)) {
            picture(300, 200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the photo is already in the file named by
        // EXTRA_OUTPUT.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        back(editor, child(editor)); // the crop screen
        save(editor, editor.findViewById(R.id.save));
        // A 300x200 photo cropped square gives 200x200, so the side equals the shorter edge.
        assertEquals("200x200", size(lastAvatar(me)));
        // The app's stored avatar path must end with the name the server gave the upload.
        assertTrue(Settings.getInstance().getAvatar().endsWith(me.avatar));
    }

    @Test
    public void cancelledCameraKeepsTheAvatarPickedBeforeIt() throws Exception {
        Activity main = home();
        State.Account me = me();
        Activity editor = editor(main);
        deviceStorage();
        chooseAvatarSource(editor.findViewById(R.id.edit_image), 2);
        // Row 4 of the chooser is the fifth stock picture, which the check below compares with
        // R.raw.ava5.
        pick(editor, 4);
        // The upload count is taken after the stock pick, so the next check counts only what the
        // save sends.
        int uploads = me.avatars.size();
        chooseAvatarSource(editor.findViewById(R.id.edit_image), 0);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        // The camera returns RESULT_CANCELED without having written its file.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        save(editor, editor.findViewById(R.id.save));
        // the stock picture is uploaded, not the empty file made for the camera
        assertEquals(uploads + 1, me.avatars.size());
        Bitmap stock = BitmapFactory.decodeStream(editor.getResources().openRawResource(R.raw.ava5));
        assertEquals(size(stock), size(lastAvatar(me)));
    }

    @Test
    public void galleryPictureInSettingsIsCroppedToTheAskedSizeAndUploaded() throws Exception {
        Activity main = home();
        State.Account me = me();
        View settings = section(main, R.id.settings, FragmentSettings_.class);
        chooseAvatarSource(settings.findViewById(R.id.edit_image), 1);
        // The picked picture is written to the app's cache directory and handed back as a file
        // URI, like a gallery result.
        File picked = new File(main.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            picture(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        back(main, child(main)); // the crop screen
        save(main, settings.findViewById(R.id.save));
        // From the same 300x200 source, the settings crop gives 500x500 while the editor's camera
        // crop gave 200x200. The output side comes from the crop request, not the source.
        assertEquals("500x500", size(lastAvatar(me)));
    }

    @Test
    public void stockAvatarAndBackgroundComeFromTheirChooser() {
        Activity main = home();
        State.Account me = me();
        Activity editor = editor(main);
        editor.findViewById(R.id.edit_bg).performClick();
        // Row 2 of the background chooser is the third row, expected to store bg_profile_3.
        pick(editor, 2);
        assertEquals(R.drawable.bg_profile_3, Settings.getInstance().getBgProfile());
        int uploads = me.avatars.size();
        chooseAvatarSource(editor.findViewById(R.id.edit_image), 2);
        pick(editor, 4);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no source list again
        save(editor, editor.findViewById(R.id.save));
        // the upload is the fifth stock picture (re-encoded as JPEG by the app): its size, about its colour
        assertEquals(uploads + 1, me.avatars.size());
        Bitmap stock = BitmapFactory.decodeStream(editor.getResources().openRawResource(R.raw.ava5));
        Bitmap avatar = lastAvatar(me);
        assertEquals(size(stock), size(avatar));
        // Compares one pixel of the stock picture and the upload.
        int a = stock.getPixel(64, 64), b = avatar.getPixel(64, 64);
        // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB int, leaving alpha
        // aside. A difference under 12 per channel allows for JPEG loss.
        for (int shift = 0; shift < 24; shift += 8) assertTrue(Math.abs((a >> shift & 255) - (b >> shift & 255)) < 12);
    }

    @Test
    public void themeRatingListsPlayersInOrderAndOpensOne() {
        Activity main = home();
        State.Account me = me();
        State.Account anna = AppDriver.server().addPlayer("Анна " + me.id, null, null);
        State.Account boris = AppDriver.server().addPlayer("Борис " + me.id, null, null);
        // Theme 2 ratings of 90001, 90002 and 90003 put Boris first, the player second and Anna
        // third in a descending list.
        AppDriver.server().setRating(anna.id, 2, 90001);
        AppDriver.server().setRating(me.id, 2, 90002);
        AppDriver.server().setRating(boris.id, 2, 90003);
        // Gives Anna a second rated theme, which her profile is later expected to show.
        AppDriver.server().setRating(anna.id, 1, 10);
        Activity rating = rating(main, "Наука и природа");
        RecyclerView list = rating.findViewById(R.id.list);
        AppDriver.waitUntil("rows", () -> text(list).contains(anna.username));
        String rows = text(list);
        // indexOf >= 0 checks Boris is present. The two comparisons then check the descending
        // order of the three rows.
        assertTrue(rows, rows.indexOf(boris.username) >= 0 && rows.indexOf(boris.username) < rows.indexOf(me.username)
                && rows.indexOf(me.username) < rows.indexOf(anna.username));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every laid-out row that holds Anna's name, which starts her profile activity.
            if (text(list.getChildAt(i)).contains(anna.username)) list.getChildAt(i).performClick();
        }
        Activity other = AppDriver.start(shadowOf(rating).getNextStartedActivity());
        // her profile, with her own themes (Geography, which the player has no rating in)
        AppDriver.waitUntil("anna's profile", () -> text(other).contains(anna.username) && text(other).contains("География"));
    }

    @Test
    public void eventsFeedOpensTheProfileOfTheFriendOfARow() {
        Activity main = home();
        State.Account me = me();
        State.Account vera = AppDriver.server().addPlayer("Вера " + me.id, null, null);
        AppDriver.server().makeFriends(me.id, vera.id);
        AppDriver.server().setRating(vera.id, 1, 10);
        // Six private tourneys on theme 1 with Vera invited. The feed is then expected to hold at
        // least six rows and to show the "see all" link.
        for (int i = 0; i < 6; i++) {
            State.Tourney t = AppDriver.server().addTourney("Кубок " + i, 1);
            t.isPublic = false;
            AppDriver.server().invite(t.id, vera.id);
        }
        View home = section(main, R.id.main, FragmentMain_.class);
        View seeAll = home.findViewById(R.id.see_all_events);
        AppDriver.waitUntil("see all events", () -> seeAll.getVisibility() == View.VISIBLE);
        seeAll.performClick();
        Activity events = AppDriver.start(shadowOf(main).getNextStartedActivity());
        ListView list = events.findViewById(R.id.list);
        AppDriver.waitUntil("events", () -> list.getAdapter().getCount() >= 6);
        int row = 0;
        while (!((Event) list.getAdapter().getItem(row)).account.username.equals(vera.username)) row++;
        // getView builds a fresh row for that position, so the click works even for a row that is
        // not laid out on screen.
        list.getAdapter().getView(row, null, list).performClick();
        Activity other = AppDriver.start(shadowOf(events).getNextStartedActivity());
        AppDriver.waitUntil("vera's profile", () -> text(other).contains(vera.username) && text(other).contains("География"));
    }

    @Test
    public void ownPlaceBelowTheTopTenIsTheLastRowOfTheAllTimeRating() {
        Activity main = home();
        State.Account me = me();
        for (int i = 1; i <= 10; i++) {
            // Ten new players rated 70001 to 70010 in theme 3, all above the player's 50000.
            AppDriver.server().setRating(AppDriver.server().addPlayer("Лидер " + i, null, null).id, 3, 70000 + i);
        }
        AppDriver.server().setRating(me.id, 3, 50000);
        // The expected place is 1 plus the number of accounts on the server rated above 50000 in
        // theme 3, counting players from other tests. With only the ten leaders, the place is 11.
        // Equal ratings do not count.
        int place = 1;
        for (State.Account a : AppDriver.server().accounts()) {
            if (a.ratings.getOrDefault(3, 0) > 50000) place++;
        }
        Activity rating = rating(main, "История");
        // Switches to the all-time rating, where the own place is shown as an extra row.
        AppDriver.click(rating, R.id.radio_all);
        RecyclerView list = rating.findViewById(R.id.list);
        // Eleven rows: the top ten and then the player's own row.
        AppDriver.waitUntil("eleven rows", () -> list.getAdapter().getItemCount() == 11);
        // Scrolls first, because findViewHolderForAdapterPosition only finds rows that are laid
        // out.
        list.scrollToPosition(10);
        AppDriver.run(300);
        View own = list.findViewHolderForAdapterPosition(10).itemView;
        assertEquals(me.username, ((TextView) own.findViewById(R.id.name)).getText().toString());
        assertEquals(String.valueOf(place), ((TextView) own.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void historyGameRowOpensItsResults() {
        Activity main = home();
        AppDriver.server().startGame(me().id, 1, 4);
        View history = section(main, R.id.history, FragmentHistory_.class);
        AppDriver.waitUntil("game row", () -> text(history).contains("География"));
        // In a finished-game row, the make_tourney button is expected to read as the results
        // button.
        TextView button = history.findViewById(R.id.make_tourney);
        assertEquals(main.getString(R.string.history_game_results), button.getText().toString());
        button.performClick();
        // peekNextStartedActivity waits without consuming the start, so the next line can take it.
        AppDriver.waitUntil("results", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity results = AppDriver.start(shadowOf(main).getNextStartedActivity());
        AppDriver.waitUntil("questions of the game", () -> AppDriver.allText(results).contains("Какой город — столица Франции?"));
    }

    /** Taps the avatar button and picks a source in the list it shows (0 camera, 1 gallery, 2 stock). */
    private static void chooseAvatarSource(View button, int source) {
        button.performClick();
        // The source list is the view of the latest AlertDialog.
        ListView sources = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The position and the id are both the source number.
        sources.performItemClick(null, source, source);
    }

    /**
     * Shared storage as on a device: DCIM under the external storage root (Robolectric puts them in two
     * places), and the FileProvider's roots, which it keeps from the first test that used it, made anew.
     */
    private static void deviceStorage() throws Exception {
        // Points the public directories, such as DCIM, at the external storage root, so both
        // resolve to one place.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is FileProvider's static map of path strategies. Clearing it through reflection
        // makes the provider read its roots again for this test's storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Bitmap picture(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour, so any crop of it keeps the same pixels.
        b.eraseColor(0xFF3366CC);
        return b;
    }

    /** ActivityChangeProfile_, as the menu's edit button opens it, with access to the pictures granted. */
    private static Activity editor(Activity main) {
        // Granted before the editor opens, so picking pictures needs no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.click(main, R.id.editProfile);
        return AppDriver.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Only the latest for-result request is kept. A second child() before back() overwrites it.
     */
    private static ShadowActivity.IntentForResult request;

    /** Starts the activity that {@code from} has just started for a result. */
    private static Activity child(Activity from) {
        // Consumes the next for-result start of from. A start made without a result would not be
        // found here.
        request = shadowOf(from).getNextStartedActivityForResult();
        return AppDriver.start(request.intent);
    }

    /** Hands the result the child finished with back to {@code from}. */
    private static void back(Activity from, Activity child) {
        // The child must have finished itself before its result is passed on.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.run(300);
    }

    /** Takes a row of ActivitySelectBG_, which the activity has just started. */
    private static void pick(Activity from, int row) {
        Activity chooser = child(from);
        RecyclerView list = chooser.findViewById(R.id.list);
        // Scrolls first, because the view holder exists only for laid-out rows.
        list.scrollToPosition(row);
        AppDriver.run(200);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        back(from, chooser);
    }

    private static void save(Activity activity, View button) {
        button.performClick();
        AppDriver.waitUntil("saved", () -> AppDriver.allText(activity).contains(activity.getString(R.string.data_saved)));
    }

    private static Bitmap lastAvatar(State.Account me) {
        // The newest upload is the last element. An account with no uploads would throw here.
        byte[] uploaded = me.avatars.get(me.avatars.size() - 1);
        return BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The rating of the player's only rated theme, opened from the theme's row of the own profile. */
    private static Activity rating(Activity main, String theme) {
        View profile = section(main, R.id.profile_image, FragmentProfile_.class);
        AppDriver.waitUntil("my themes", () -> text(profile).contains(theme));
        profile.findViewById(R.id.ranking).performClick();
        return AppDriver.start(shadowOf(main).getNextStartedActivity());
    }

    private static State.Account me() {
        return AppDriver.server().accountByKey(Settings.getInstance().getApiKey());
    }

    /** The main screen of a new player, the offers over it (a name, the demo game) closed. */
    private static Activity home() {
        Activity main = AppDriver.launch();
        // Closes at most two offers and stops as soon as no close button is left.
        for (int i = 0; i < 2 && AppDriver.find(main, R.id.close) != null; i++) {
            AppDriver.click(main, R.id.close);
        }
        return main;
    }

    private static Fragment current(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the menu entry and returns the view of the section it shows. */
    private static View section(Activity main, int menuId, Class<? extends Fragment> cls) {
        main.findViewById(menuId).performClick();
        // Also waits for the fragment's view, because the fragment can be attached before its view
        // exists.
        AppDriver.waitUntil(cls.getSimpleName(), () -> cls.isInstance(current(main)) && current(main).getView() != null);
        // Lets AppDriver run before returning, so the section's first content can settle.
        AppDriver.run(300);
        return current(main).getView();
    }

    private static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The shown texts under a view (not those of dialogs, unlike AppDriver.allText). */
    private static String text(View root) {
        StringBuilder out = new StringBuilder();
        // Any view that is not VISIBLE hides its whole subtree, both INVISIBLE and GONE.
        if (root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView) out.append(((TextView) root).getText()).append('\n');
        // The loop condition checks for ViewGroup first, so views without children add nothing
        // more.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.append(text(((ViewGroup) root).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Taps the field that opens ActivitySelectLocality_, types the query and takes the first found row;
     * before that, a query that finds nothing must empty the list the query had filled.
     */
    private static void pickLocality(Activity from, View field, String query, String nothing) {
        field.performClick();
        Activity select = child(from);
        EditText edit = select.findViewById(R.id.edit);
        RecyclerView list = select.findViewById(R.id.list);
        // The order query, nothing, query checks that a failed search empties the list and a later
        // search fills it again.
        for (String q : new String[] {query, nothing, query}) {
            edit.setText(q);
            // The check requires rows for the real query and no rows for the other one.
            AppDriver.waitUntil("searched " + q, () -> (list.getChildCount() > 0) == q.equals(query));
        }
        // Takes the first row of the final search.
        list.getChildAt(0).performClick();
        back(from, select);
    }
}
