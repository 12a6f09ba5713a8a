/*
 * Lets a signed-in user edit a profile (name, birth date, sex, country, city, team name and
 * description, avatar and background) and a few app settings, and then sends the changes to the
 * server. When the views are bound, values are copied from Settings into fields and screen state.
 * They are edited locally and written back to Settings only after the server accepts the update. A
 * newly chosen avatar waits as a local file path in Settings' avatar temp slot; on save that file
 * is uploaded first and the account update follows. Every network call runs in a @Background
 * method that passes its result to a @UiThread method, which hides the progress indicator shown
 * before the call.
 */
package ru.quarorel.chgkonline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKScope;
import com.yalantis.ucrop.UCrop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogSex_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;
import ru.quarorel.chgkonline.utils.BaseImageLoaderClass;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EActivity(R.layout.activity_change_profile_)
public class ActivityChangeProfile extends FragmentActivity {

    /**
     * Request codes for startActivityForResult. CODE_APP_SETTINGS (8) is used when opening the
     * system app-details screen, and onActivityResult checks for it to retry the image picker.
     */
    public static final int CODE_BG = 1;
    public static final int CODE_COUNTRY = 2;
    public static final int CODE_CITY = 3;
    public static final int CODE_NEW_PICTURE = 4;
    public static final int CODE_SELECT_PICTURE = 5;
    public static final int CODE_PICTURE_COLLECTIONS = 6;
    public static final int CODE_PICTURE_CROP = 7;
    public static final int CODE_APP_SETTINGS = 8;

    /**
     * Keeps the last account fetched by getAccountInfo; only its team name and team description
     * are put on screen.
     */
    AccountResponse accountResponse;

    /**
     * Pending avatar path as it was just before the camera opened, so onActivityResult can put it
     * back when the capture does not return RESULT_OK; it stays null until the camera option is
     * first chosen.
     */
    private String avatarTempBeforeCamera;

    @ViewById
    ImageView bg_image;

    @ViewById
    ImageView profile_image;

    @ViewById
    EditText name;

    @ViewById
    EditText command_name;

    @ViewById
    EditText command_descr;

    @ViewById
    TextView bt_date;

    @ViewById
    CheckBox music;

    @ViewById
    CheckBox tournament_push;

    @ViewById
    CheckBox add_to_friends;

    @ViewById
    CheckBox facebook, vk;

    @ViewById
    TextView city;

    @ViewById
    Button exit;

    @ViewById
    Button profile, settings_bt;

    @ViewById
    LinearLayout app_settings_la, profile_la;

    @ViewById
    TextView bt_sex;

    @ViewById
    TextView country;

    /**
     * sex_array is indexed by sex_int in initSex. The list positions 0, 1 and 2 built from
     * photo_array map to camera, gallery and the built-in collection in imageEditClick.
     */
    @StringArrayRes
    String[] sex_array, photo_array;

    /**
     * Birth date as epoch milliseconds; 0 means unset, and initDOB then shows the no-date text.
     */
    private long dateOfBirth = 0;

    Settings settings;

    /**
     * True while the profile tab is selected. Only initSwitcher flips it, and loadImages calls
     * initSwitcher once, so the screen opens with this true.
     */
    boolean isProfile = false;

    private int sex_int = 0;

    /**
     * The codes are sent to the server and the names are shown. All of these are edited only in
     * these fields until saveProfileResp copies them into Settings, so leaving without saving
     * discards them.
     */
    private String country_name = "";
    private String country_code = "";

    private String city_name = "";
    private String city_code = "";

    /**
     * Passed to the city picker and compared with the country picker's returned id to tell whether
     * the country really changed.
     */
    private String country_id = "";

    /**
     * Both formatters print the same dateOfBirth millis: the server gets year-month-day joined by
     * dashes, and the screen shows day.month.year joined by dots.
     */
    DateTimeFormatter formatterOfDateServer = DateTimeFormat.forPattern("yyyy-MM-dd");
    DateTimeFormatter formatterOfDateUI = DateTimeFormat.forPattern("dd.MM.yyyy");

    /**
     * onActivityResult hands each result to this manager, which lets the login flow started in
     * facebook() finish inside the SDK.
     */
    CallbackManager callbackManager;


    /**
     * Re-reads login state from both SDKs each time the screen comes back, because a login started
     * in facebook() or vk() completes in another screen. It relies on settings having been
     * assigned in loadImages, which runs during creation before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());

        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    /**
     * Runs once the views are bound. Settings is read first because every later step (check boxes,
     * avatar, labels, background) takes its values from it.
     */
    @AfterViews
    void loadImages() {
        Utils.logEvent("openScreenProfileSettings");
        settings = Settings.getInstance(this);

        country_code = settings.getCountryCode();
        country_name = settings.getCountryName();
        city_code = settings.getCityCode();
        city_name = settings.getCityName();
        country_id = settings.getCountryId();

        sex_int = settings.getSex();
        name.setText(settings.getUserName());
        dateOfBirth = settings.getDOB();

        initCheckBoxes();

        // A pending avatar file from an earlier unsaved pick is shown instead of the saved avatar
        // URL.
        if (TextUtils.isEmpty(Settings.getAvatarProfileTemp())) {
            initAvatar(settings.getAvatar());
        } else {
            initAvatar(new File(Settings.getAvatarProfileTemp()));
        }

        // The same button leads to ActivityLoginClub_; only its label depends on whether the
        // account is anonymous.
        if (settings.getIsAnonymous()) {
            exit.setText(R.string.join_club);
        } else {
            exit.setText(R.string.change_account);
        }
        // The registered callbacks are empty. A Facebook login therefore shows up on this screen
        // only through isLoggedIn, which onResume re-checks.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        // 0 means no background has been chosen yet. The default drawable id is stored and read
        // back, so this load and the reload after CODE_BG both use the value kept in Settings.
        int bg_profile = settings.getBgProfile();
        if (bg_profile == 0) {
            settings.setBgProfile(R.drawable.bg_profile_1);
            bg_profile = settings.getBgProfile();
        }
        Picasso.with(this)
                .load(bg_profile)
                .resize(500, 300)
                .onlyScaleDown()
                .centerCrop()
                .into(bg_image);
        // initSwitcher flips isProfile from false to true and gives the profile button the
        // selected style, matching profile_la, which is made visible just below.
        initSwitcher();
        initViews();
        getActionBar().setTitle(R.string.settings);
        app_settings_la.setVisibility(View.GONE);
        profile_la.setVisibility(View.VISIBLE);

        // Shown here and hidden in onGetAccountInfo, whether the fetch succeeds or fails.
        Utils.showProgress(this);
        getAccountInfo();
    }

    /**
     * Music is a local setting only: the stored flag is flipped and no request is sent.
     */
    @Click(R.id.music)
    void onMusicChanged() {
        settings.setMusic(!settings.getMusic());
    }

    /**
     * Sends the opposite of the stored flag; the click has already toggled the box, so the two
     * agree. Example: stored true sends false; on success the unchecked box's false is stored, and
     * on failure initCheckBoxes sets the box back to true.
     */
    @Click(R.id.add_to_friends)
    void onAddToFriendsChanged() {
        Utils.showProgress(this);
        addToFriendsReq(settings.getUserId(), !settings.getAddToFriendsPush(), settings.getAutoInfo());
    }

    /**
     * Logs out if a valid token exists, otherwise starts the login screen. The boxes are re-synced
     * at once, but a login only completes after returning, so onResume corrects them then.
     */
    @Click
    void facebook() {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }

        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());

        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    @Click
    void vk() {

        if (VK.isLoggedIn()) {
            VK.logout();
        } else {
            // VK login asks for the email, wall and photos scopes; logout needs no scopes.
            ArrayList<VKScope> scopes = new ArrayList<>();
            scopes.add(VKScope.EMAIL);
            scopes.add(VKScope.WALL);
            scopes.add(VKScope.PHOTOS);
            VK.login(this, scopes);
        }

        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());

        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }



    /**
     * Counts as logged in only when a current token exists and has not expired.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Same pattern as add_to_friends: the negated stored flag is sent, and the response handler
     * either stores the box state or reverts it.
     */
    @Click(R.id.tournament_push)
    void onTournamentChanged() {
        Utils.showProgress(this);
        tourneuPushReq(settings.getUserId(), !settings.getTournamentPush(), settings.getAutoInfo());
    }



    @Background
    void addToFriendsReq(String user_id, boolean enable, String token) {
        BaseResponse resp = RequestManager.getInstance().addToFriendsPush(user_id, enable, token);
        onAddToFriendsResp(resp);
    }

    @UiThread
    void onAddToFriendsResp(BaseResponse resp) {
        Utils.hideProgress();
        // A null response is treated as a network failure. initCheckBoxes then puts every box back
        // to the values in Settings, which have not been changed yet.
        if (resp == null) {
            Utils.showNetworkError(this);
            initCheckBoxes();
        } else {
            settings.setAddToFrinedsPush(add_to_friends.isChecked());
        }
    }

    @Background
    void tourneuPushReq(String user_id, boolean enable, String token) {
        BaseResponse resp = RequestManager.getInstance().aceptTournamentPush(user_id, enable, token);
        tourneuPushResp(resp);
    }

    @UiThread
    void tourneuPushResp(BaseResponse resp) {
        Utils.hideProgress();
        if (resp == null) {
            Utils.showNetworkError(this);
            initCheckBoxes();
        } else {
            settings.setTounamentPush(tournament_push.isChecked());
        }
    }

    @Click
    void dateChoose() {
        // The picker opens on the first day of 2000 when the date field shows the empty
        // placeholder; otherwise it opens on the stored dateOfBirth.
        DateTime date_time = new DateTime().withYear(2000).withMonthOfYear(1).withDayOfMonth(1);
        if (!Utils.isEmptyProfileField(this, bt_date.getText().toString().trim())) {
            date_time = new DateTime(dateOfBirth);
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0 and Joda months start at 1, hence +1 here and -1
                // when the picker is opened. For example, picking March arrives as 2 and is stored
                // as month 3.
                DateTime date_time = new DateTime()
                        .withYear(year)
                        .withMonthOfYear(monthOfYear + 1)
                        .withDayOfMonth(dayOfMonth);

                dateOfBirth = date_time.getMillis();
                initDOB();
            }

        }, date_time.getYear(), date_time.getMonthOfYear() - 1, date_time.getDayOfMonth());
        // The latest date that can be picked is five years before today.
        dialog.getDatePicker().setMaxDate(new DateTime().minusYears(5).getMillis());
        dialog.show();
    }

    /**
     * Sets every check box from Settings. Used once at start and again to undo a toggle whose
     * server call failed.
     */
    void initCheckBoxes() {
        music.setChecked(settings.getMusic());
        tournament_push.setChecked(settings.getTournamentPush());
        add_to_friends.setChecked(settings.getAddToFriendsPush());
        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    @Click(R.id.profile_save)
    void saveProfileClick() {
        if (name.getText().toString().trim().isEmpty()) {
            Utils.showAlert(this, R.string.error, R.string.empty_name);
        } else {
            // With no pending avatar the account update is sent directly. Otherwise the avatar is
            // uploaded first, and onUploadPhoto builds the same request afterwards, so the two
            // request-building blocks must be kept in step.
            if (Settings.getAvatarProfileTemp().isEmpty()) {

                String date_of_birth = bt_date.getText().toString().trim();

                AccountUpdateRequest request = new AccountUpdateRequest();
                request.username = name.getText().toString().trim();
                // Empty values become null: dob when the date field shows the placeholder, and
                // city or country when their code is empty.
                request.dob = Utils.isEmptyProfileField(this, date_of_birth) ? null : formatterOfDateServer.print(dateOfBirth);
                request.sex = sex_int;
                request.city = city_code.isEmpty() ? null : city_code;
                request.country = country_code.isEmpty() ? null : country_code;
                request.soc_friends_facebook = settings.getFACEBOOK();
                request.soc_friends_vk = settings.getVK();

                // A blank team name or description is sent as null.
                saveProfileInfo(request, TextUtils.isEmpty(command_name.getText().toString().trim()) ? null : command_name.getText().toString().trim(),
                        TextUtils.isEmpty(command_descr.getText().toString().trim()) ? null : command_descr.getText().toString().trim());

                Utils.showProgress(this);
            } else {
                Utils.showProgress(this);
                uploadPhoto(Settings.getAvatarProfileTemp(), settings.getAutoInfo());
            }
        }
    }

    /**
     * Sends the team name and description first and the account update second; only the account
     * update's response decides success in saveProfileResp.
     */
    @Background
    void saveProfileInfo(AccountUpdateRequest request, String team_name, String team_detail){
        AccountUpdateGroupNameRequest request_command = new AccountUpdateGroupNameRequest();
        request_command.team_name = team_name;
        request_command.team_detail = team_detail;

        RequestManager.getInstance().updateAccountGroupName(settings.getUserId(), request_command, settings.getAutoInfo());

        BaseResponse response = RequestManager.getInstance().updateAccount(settings.getUserId(), request, settings.getAutoInfo());
        saveProfileResp(response);
    }

    @Background
    void uploadPhoto(String path, String autoinfo) {
        UploadAvatarResponse resp = RequestManager.getInstance().uploadAvatar(path, autoinfo);
        onUploadPhoto(resp);
    }

    @UiThread
    void onUploadPhoto(UploadAvatarResponse resp) {
        // On a successful upload, the stored avatar becomes the fixed host prefix joined with the
        // returned avatar_src. The profile request below is built and sent whether or not the
        // upload returned a response.
        if (resp != null) {
            settings.setAvatar("https://app.quizclub.example" + resp.result.avatar_src);
        }

        String date_of_birth = bt_date.getText().toString().trim();
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.username = name.getText().toString().trim();
        request.dob = Utils.isEmptyProfileField(this, date_of_birth) ? null : formatterOfDateServer.print(dateOfBirth);
        request.sex = sex_int;
        request.city = city_code.isEmpty() ? null : city_code;
        request.country = country_code.isEmpty() ? null : country_code;
        request.soc_friends_facebook = settings.getFACEBOOK() ;
        request.soc_friends_vk = settings.getVK();

        saveProfileInfo(request, TextUtils.isEmpty(command_name.getText().toString().trim()) ? null : command_name.getText().toString().trim(),
                TextUtils.isEmpty(command_descr.getText().toString().trim()) ? null : command_descr.getText().toString().trim());
    }

    /**
     * Only on success are the edited local values copied into Settings and the pending avatar path
     * cleared, so the next open loads the saved avatar URL. Confirming the dialog closes the
     * screen. On failure the edits stay on screen so the user can save again.
     */
    @UiThread
    void saveProfileResp(BaseResponse response) {
        Utils.hideProgress();
        if (response != null) {
            settings.setCountryCode(country_code);
            settings.setCountryName(country_name);
            settings.setCountryId(country_id);
            settings.setCityCode(city_code);
            settings.setCityName(city_name);
            settings.setDOB(dateOfBirth);
            settings.setSex(sex_int);
            settings.setUserName(name.getText().toString().trim());
            settings.setTeamName(TextUtils.isEmpty(command_name.getText().toString().trim()) ? null : command_name.getText().toString().trim());

            Settings.setAvatarProfileTemp("");

            Utils.showAlertUnCancel(this, R.string.information,
                    R.string.data_saved, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

        } else {
            Utils.showNetworkError(this);
        }
    }

    @Click(R.id.bt_sex)
    void sexClick() {
        DialogSex_ df = new DialogSex_();
        df.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        df.show(getSupportFragmentManager(),"");
    }

    @Click(R.id.country)
    void countryClick() {
        Intent intent = new Intent(this, ActivitySelectLocality_.class);
        intent.putExtra("isCity", false);
        startActivityForResult(intent, CODE_COUNTRY);
    }

    /**
     * The picker receives the chosen country's id so the city list matches it; the result returns
     * under CODE_CITY.
     */
    @Click(R.id.city)
    void cityClick() {
        Intent intent = new Intent(this, ActivitySelectLocality_.class);
        intent.putExtra("isCity", true);
        intent.putExtra("id", country_id);
        startActivityForResult(intent, CODE_CITY);
    }

    /**
     * The same picker activity is opened with isBG true for backgrounds and with false for the
     * avatar collection.
     */
    @Click(R.id.bg_edit)
    void bgEditClick() {
        Intent intent = new Intent(this, ActivitySelectBG_.class);
        intent.putExtra("isBG", true);
        startActivityForResult(intent, CODE_BG);
    }

    /**
     * Does nothing when the profile tab is already selected; otherwise it swaps the layouts, and
     * initSwitcher flips the flag and the button styles.
     */
    @Click(R.id.profile)
    void profileClick() {
        if (isProfile) {
            return;
        }
        app_settings_la.setVisibility(View.GONE);
        profile_la.setVisibility(View.VISIBLE);

        initSwitcher();
    }

    /**
     * The mirror of profileClick: it acts only while the profile tab is selected.
     */
    @Click(R.id.settings)
    void settingsClick() {
        if (!isProfile) {
            return;
        }
        app_settings_la.setVisibility(View.VISIBLE);
        profile_la.setVisibility(View.GONE);

        initSwitcher();
    }

    @Click(R.id.exit)
    void exitClick() {
        exitDilog();
    }

    @Click
    void about_app() {
        ActivityAboutApp_.intent(this).start();
    }

    void exitDilog() {
        ActivityLoginClub_.intent(this).start();
    }

    @Background
    void logout(String user_id) {
        RequestManager.getInstance().logout(user_id);
        exit();
    }

    @UiThread
    void exit() {
        Utils.hideProgress();
        settings.clearSettings();
        LoginManager.getInstance().logOut();
        VK.logout();

        Intent intent = new Intent(this, ActivityLogin_.class);
        startActivity(intent);

        finish();
    }


    /**
     * The home arrow goes through onBackPressed, so leaving this way also clears the temporary
     * values.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the temporary values held in Settings, so an unsaved avatar is not shown the next
     * time the screen opens.
     */
    @Override
    public void onBackPressed() {
        Settings.clearTemp();
        super.onBackPressed();
    }

    /**
     * Loads a URL with a random placeholder, or the bundled raw ava1 image when the URL is empty.
     * Each avatar is shrunk to fit 300x300 and is never enlarged.
     */
    void initAvatar(String url) {
        if (!url.isEmpty()) {
            Picasso.with(this)
                    .load(url)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        } else {
            Picasso.with(this).load(R.raw.ava1)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        }
    }

    /**
     * Draws a drawable or raw resource id; -1, the default when the collection returned no id,
     * leaves the image unchanged.
     */
    void initAvatar(int res) {
        if (res != -1) {
            Picasso.with(this).load(res)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        }
    }

    /**
     * Local files are shown with Universal Image Loader rather than Picasso. Its global instance
     * is configured the first time only, and the absolute path is turned into a file URL.
     */
    void initAvatar(File file) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(10000)
                    .imageDownloader(new BaseImageLoaderClass(this))
                    .build();

            ImageLoader.getInstance().init(config);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        String url = "file:///" + file.getAbsolutePath();
        ImageLoader.getInstance().displayImage(url, profile_image, options);
    }

    /**
     * value must be a valid index into sex_array. Case 0 shows only the up-down arrow, 1 adds the
     * man icon and 2 adds the woman icon, each with 10dp padding converted to pixels.
     */
    public void initSex(int value) {
        sex_int = value;
        bt_sex.setText(sex_array[value]);
        bt_sex.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()));
        switch (sex_int) {
            case 0:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_arrow_updown, 0);
                break;
            case 1:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_man, 0,
                        R.drawable.ic_arrow_updown, 0);
                break;
            case 2:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_woman, 0,
                        R.drawable.ic_arrow_updown, 0);
                break;
        }
    }

    /**
     * 0 shows the no-date string; any other value is printed with the UI formatter.
     */
    void initDOB() {
        bt_date.setText(
                dateOfBirth == 0 ?
                        getString(R.string.no_date)
                        :
                        formatterOfDateUI.print(dateOfBirth));
    }

    /**
     * Each call flips isProfile and swaps the selected background between the two tab buttons. The
     * keyboard is hidden so it does not stay over the other panel.
     */
    void initSwitcher() {
        Utils.hideKeyboard(this);
        if (isProfile) {
            isProfile = false;
            profile.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            settings_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        } else {
            isProfile = true;
            profile.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            settings_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }
    }

    /**
     * The country text is replaced only when a name exists, so the layout's own text stays
     * otherwise. An empty city shows the select-city prompt. Sex and birth date are redrawn from
     * the current fields.
     */
    void initViews() {
        if (!country_name.isEmpty()) {
            country.setText(country_name);
        }

        city.setText(city_name.isEmpty() ? getString(R.string.city_select) : city_name);
        initSex(sex_int);
        initDOB();
    }

    @Background
    void getAccountInfo(){
        AccountResponse accountResponse = RequestManager.getInstance().getAccount(Settings.getInstance(this).getUserId(), Settings.getInstance(this).getAutoInfo());
        onGetAccountInfo(accountResponse);
    }

    @UiThread
    void onGetAccountInfo(AccountResponse accountResponse){
        Utils.hideProgress();
        if (accountResponse != null){
            this.accountResponse = accountResponse;
            command_name.setText(accountResponse.team_name);
            command_descr.setText(accountResponse.team_detail);
        }
        else Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry shows progress again and repeats the fetch, so each failure yields a new
                // retry dialog until a response arrives.
                Utils.showProgress(ActivityChangeProfile.this);
                getAccountInfo();
            }
        });
    }

    @Click(R.id.image_edit)
    void imageEditClick() {

        // From API 23 on, a missing image permission stops the picker. When no rationale is due
        // (first request, or prompts turned off) the permission is requested with code 1;
        // otherwise the explanation dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.canAccessImage(this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(Utils.IMAGES_PERM, 1);
            } else {
                showNeedFilesAvatar();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_photo);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, photo_array);

        ListView lv = new ListView(this);
        lv.setAdapter(adapter);
        builder.setView(lv);
        final AlertDialog dialog = builder.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;

                // List positions 0, 1 and 2 mean camera, gallery and built-in collection.
                switch (position) {
                    case 0:
                        // The camera writes into a fresh file that becomes the pending avatar at
                        // once. It gets a FileProvider content URI with read and write grants,
                        // because another app fills the file.
                        avatarTempBeforeCamera = Settings.getAvatarProfileTemp();
                        Settings.setAvatarProfileTemp(getFilePath());
                        new File(Settings.getAvatarProfileTemp());

                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(ActivityChangeProfile.this, "ru.quarorel.chgkonline.provider",
                                        Settings.getAvatarProfileTempFile()));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivityForResult(intent, CODE_NEW_PICTURE);
                        break;
                    case 1:
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // A chooser lets the user pick which gallery app answers; the picked image
                        // returns under CODE_SELECT_PICTURE.
                        startActivityForResult(Intent.createChooser(intent, null), CODE_SELECT_PICTURE);
                        break;
                    case 2:
                        intent = new Intent(ActivityChangeProfile.this, ActivitySelectBG_.class);
                        intent.putExtra("isBG", false);
                        startActivityForResult(intent, CODE_PICTURE_COLLECTIONS);

                        break;
                    default:
                        break;
                }

                // The list dialog is dismissed after any tap, including positions that start
                // nothing.
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with the first result granted reopens the picker. Every other outcome,
        // including an empty result array, shows the explanation dialog.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1) {
            imageEditClick();
        } else {
            showNeedFilesAvatar();
        }
    }

    /**
     * If the system will no longer show the permission prompt, the user is sent to the app-details
     * screen. The return from that screen is handled by the CODE_APP_SETTINGS check in
     * onActivityResult.
     */
    void showNeedFilesAvatar() {
        Utils.showNeedFilesAvatar(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts. When a rationale is still due, the permission is
                // requested again with code 1, which leads back to onRequestPermissionsResult.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivityChangeProfile.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + "ru.quarorel.chgkonline"));
                        startActivityForResult(intent, CODE_APP_SETTINGS);
                    } else {
                        requestPermissions(Utils.IMAGES_PERM, 1);
                    }
                }
            }
        });
    }

    /**
     * Creates an empty .jpg in the public DCIM/Camera folder, named JPEG_ plus the current
     * timestamp plus the random suffix that createTempFile adds. Returns an empty string if the
     * file could not be created.
     */
    private String getFilePath() {
        String mAvatarPath = "";

        String fotoName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + "_";
        File photoFile = null;
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera");

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            photoFile = File.createTempFile(fotoName, ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (photoFile != null) {
            mAvatarPath = photoFile.getAbsolutePath();
        }

        return mAvatarPath;
    }

    /**
     * Copies src into a new file from getFilePath in 1024-byte chunks and returns that file's
     * path. Exceptions are only printed, and the path is returned either way.
     */
    public String copy(File src) {
        String mFinalPath = getFilePath();
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(new File(mFinalPath));

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFinalPath;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Progress is hidden for every result, whichever screen returned.
        Utils.hideProgress();

        // Every result is passed to the Facebook manager first; results it does not own pass on to
        // the checks below.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // The background picker has already stored the new choice in Settings, so it is reloaded
        // from there with the same size and crop as at start.
        if (requestCode == CODE_BG && resultCode == RESULT_OK) {
            Picasso.with(this)
                    .load(settings.getBgProfile())
                    .resize(500, 300)
                    .onlyScaleDown()
                    .centerCrop()
                    .into(bg_image);
        }

        if (requestCode == CODE_NEW_PICTURE && resultCode == RESULT_OK) { // Create from Camera

            // The camera wrote into the pending avatar file, so its content URI is rebuilt from
            // Settings and fed to the cropper.
            Uri resultUri = FileProvider.getUriForFile(ActivityChangeProfile.this, "ru.quarorel.chgkonline.provider",
                    Settings.getAvatarProfileTempFile());

            if (resultUri == null) return;

            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setToolbarColor(getResources().getColor(R.color.primary));
            options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
            options.setCircleDimmedLayer(true);


            // UCrop writes a 1:1 PNG into the cache directory, named by the current millis, and
            // shows a circular dim layer; its result returns under UCrop.REQUEST_CROP.
            UCrop.of(resultUri, Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".png")))
                    .withAspectRatio(1, 1)
                    .withOptions(options)
                    .start(this);
        }

        // No photo was taken, so the empty capture target is not kept as the pending avatar.
        if (requestCode == CODE_NEW_PICTURE && resultCode != RESULT_OK) {
            Settings.setAvatarProfileTemp(avatarTempBeforeCamera == null ? "" : avatarTempBeforeCamera);
        }

        if (requestCode == CODE_SELECT_PICTURE && resultCode == RESULT_OK) { // Create From Collections

            // The gallery returns a content URI; when none is returned, the rest of this method is
            // skipped.
            Uri resultUri = data.getData();

            if (resultUri == null) return;

            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.PNG);
            options.setToolbarColor(getResources().getColor(R.color.primary));
            options.setStatusBarColor(getResources().getColor(R.color.primary_dark));
            options.setCircleDimmedLayer(true);


            UCrop.of(resultUri, Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + ".png")))
                    .withAspectRatio(1, 1)
                    .withOptions(options)
                    .start(this);
        }


        // The crop output in the cache is resolved to a path and copied into a new DCIM/Camera
        // file. That copy becomes the pending avatar and is displayed.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            Uri resultUri = UCrop.getOutput(data);
            File file = new File(Utils.getUriParth(this, resultUri));
            Settings.setAvatarProfileTemp(copy(file));
            initAvatar(new File(Settings.getAvatarProfileTemp()));
        }


        if (requestCode == CODE_PICTURE_CROP && resultCode == RESULT_OK) {
            initAvatar(new File(Settings.getAvatarProfileTemp()));
        }

        if (requestCode == CODE_PICTURE_COLLECTIONS && resultCode == RESULT_OK) {
            // The collection returns a raw resource id under the extra "url"; -1 means nothing was
            // chosen.
            int image = data.getIntExtra("url", -1);
            if (image != -1) {
                InputStream inputStream = this.getResources().openRawResource(image);
                File file = new File(this.getCacheDir() + "/temp_avatar.png");
                try {
                    // The whole raw resource is read in one read sized by available() and written
                    // to temp_avatar.png in the cache, which becomes the pending avatar for
                    // upload. The image itself is drawn from the resource id.
                    byte[] b = new byte[inputStream.available()];
                    inputStream.read(b);
                    inputStream.close();

                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(b);
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                Settings.setAvatarProfileTemp(file.getPath());
                initAvatar(image);
            }
        }

        // Only the city fields change; initViews then shows the new name.
        if (requestCode == CODE_CITY && resultCode == RESULT_OK) {
            city_code = data.getStringExtra("code");
            city_name = data.getStringExtra("name");

            initViews();
        }
        if (requestCode == CODE_COUNTRY && resultCode == RESULT_OK) {
            country_code = data.getStringExtra("code");
            country_name = data.getStringExtra("name");

            // A different country id clears the city, so initViews shows the select-city prompt.
            // Picking the same country again keeps the chosen city.
            if (!country_id.equals(data.getStringExtra("id"))) {
                city_name = "";
                city_code = "";
                country_id = data.getStringExtra("id");
            }

            initViews();
        }

        // Back from the app settings screen: retry if access to images was granted there
        if (requestCode == CODE_APP_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utils.canAccessImage(this))
            imageEditClick();
    }

    /**
     * Wrapping the base context makes layout inflation for this screen pass through the
     * interceptors configured for ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
