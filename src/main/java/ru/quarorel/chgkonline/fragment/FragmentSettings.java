/*
 * Drives a screen with two tabs, app settings and profile editing. On view setup it copies stored
 * preferences into local fields and widgets, then fetches account info on a background thread and
 * fills the team fields on the UI thread. Toggles and the save button send RequestManager calls in
 * @Background methods; their @UiThread handlers hide the progress indicator and then either store
 * the new values in Settings or put the widgets back to the stored ones. Picker activities, the
 * camera, cropping and the VK and Facebook logins all report back through onActivityResult,
 * matched by the CODE_ request codes. A chosen avatar is kept as a file path in Settings' static
 * temp value until a save uploads it and clears it.
 */
package ru.quarorel.chgkonline.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.camera.CropImageIntentBuilder;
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
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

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
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityAboutApp_;
import ru.quarorel.chgkonline.activity.ActivityLoginClub_;
import ru.quarorel.chgkonline.activity.ActivityLogin_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivitySelectBG_;
import ru.quarorel.chgkonline.activity.ActivitySelectLocality_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateGroupNameRequest;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;
import ru.quarorel.chgkonline.utils.BaseImageLoaderClass;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EFragment
public class FragmentSettings extends Fragment {

    LinearLayout app_settings_la;
    LinearLayout profile_la;
    Button settings_bt;
    Button profile;
    Button exit;
    TextView country,city,bt_sex,bt_date;
    CheckBox vk,facebook,music,tournament_push,add_to_friends;
    Settings settings;

    EditText name,command_name,command_descr;
    /**
     * Request codes passed to startActivityForResult; onActivityResult matches each returning
     * result against them, so every code must stay distinct.
     */
    public static final int CODE_BG = 1,CODE_COUNTRY=2,CODE_CITY=3,CODE_NEW_PICTURE=4,CODE_SELECT_PICTURE=5,CODE_PICTURE_COLLECTIONS=6,CODE_PICTURE_CROP=7;
    /**
     * Birth date in epoch milliseconds; 0 means no date, which initDOB shows as the no_date
     * string.
     */
    private long dateOfBirth=0;
    /**
     * Holds the pending avatar path from before the camera was launched, so a cancelled capture
     * can restore it.
     */
    private String avatarTempBeforeCamera;
    CallbackManager callbackManager;
    /**
     * True while the profile tab is the active one; only initSwitcher flips it.
     */
    boolean isProfile = false;
    ImageView profile_image,bg_image;
    /**
     * Index into sex_array; initSex handles values 0, 1 and 2.
     */
    private int sex_int = 0;
    /**
     * Edited locality kept apart from Settings until a save succeeds. country_id is sent to the
     * city picker and used to detect a change of country.
     */
    private String country_name="",country_code="",city_name="",city_code="",country_id="";
    String[] sex_array,photo_array;
    /**
     * Server format, e.g. 12 May 1990 prints as "1990-05-12"; the UI format below prints
     * "12.05.1990".
     */
    DateTimeFormatter formatterOfDateServer = DateTimeFormat.forPattern("yyyy-MM-dd");
    DateTimeFormatter formatterOfDateUI = DateTimeFormat.forPattern("dd.MM.yyyy");
    AccountResponse accountResponse;

    @Override
    public void onResume() {
        super.onResume();
        // Login state is read back from both SDKs on every resume, so the stored flags and
        // checkboxes follow the SDKs rather than earlier stored values.
        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());
        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    /**
     * True only when a current Facebook token exists and has not expired.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken!=null && !accessToken.isExpired()){
            return true;
        } else {
            return false;
        }
    }

    @AfterViews
    void loadImages(){
        Utils.logEvent("openScreenAppSettings");
        // Settings must be loaded first, because every later step in this method reads from it.
        settings = Settings.getInstance(getActivity());

        country_code = settings.getCountryCode();
        country_name = settings.getCountryName();
        city_code =  settings.getCityCode();
        city_name =  settings.getCityName();
        country_id =  settings.getCountryId();
        sex_int =  settings.getSex();

        name.setText(settings.getUserName());
        dateOfBirth =  settings.getDOB();

        initCheckBoxes();

        // A non-empty temp path means a picture was chosen but not yet saved, so it is shown in
        // place of the stored avatar.
        if(Settings.getAvatarProfileTemp().isEmpty()){
            initAvatar(settings.getAvatar());
        } else {
            initAvatar(new File(Settings.getAvatarProfileTemp()));
        }

        if (settings.getIsAnonymous()) {
            exit.setText(R.string.join_club);
        } else {
            exit.setText(R.string.change_account);
        }

        // The callback manager must exist before onActivityResult forwards results to it. The
        // registered handlers do nothing, so login state is picked up by re-reading the token
        // instead.
        FacebookSdk.sdkInitialize(getActivity());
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

        int bg = settings.getBgProfile();
        // 0 means no background was ever chosen. The default drawable is stored, then read back so
        // the stored value and the displayed one match.
        if (bg == 0) {
            settings.setBgProfile(R.drawable.bg_profile_1);
            bg = settings.getBgProfile();
        }

        Picasso.with(getActivity())
                .load(bg)
                .resize(500,300)
                .onlyScaleDown()
                .centerCrop()
                .into(bg_image);
        // isProfile starts false, so this first call sets it to true and highlights the profile
        // tab.
        initSwitcher();
        initViews();
        ((ActivityMain_)getActivity()).setTitle(R.string.settings);

        // The progress indicator stays up until onGetAccountInfo hides it.
        Utils.showProgress(getActivity());
        getAccountInfo();
    }

    @Click(R.id.music)
    void onMusicChanged(){
        settings.setMusic(!settings.getMusic());
    }

    @Click(R.id.add_to_friends)
    void onAddToFriendsChanged(){
        Utils.showProgress(getActivity());
        // The click has already toggled the checkbox, so the request sends the inverse of the
        // stored flag. Settings is only updated once the server answers.
        addToFriendsReq(settings.getUserId(), !settings.getAddToFriendsPush(), settings.getAutoInfo());
    }

    @Click
    void facebook(){

       // Logs out when a valid token exists; otherwise starts a login asking for profile, email
       // and friends read permissions.
       if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        }


        // Both flags and both checkboxes are re-synced from the SDKs right after the login or
        // logout call.
        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());
        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    @Click
    void vk() {
        // Branches on the stored flag, not on the SDK. A login started here finishes in
        // onActivityResult, where the VK callback updates the flag and checkbox.
        if (settings.getVK()) {
            VK.logout();
            settings.setVK(VK.isLoggedIn());
        } else {
            ArrayList<VKScope> list = new ArrayList<VKScope>();
            list.add(VKScope.EMAIL);
            list.add(VKScope.FRIENDS);
            VK.login(getActivity(),list);
            settings.setVK(VK.isLoggedIn());
            settings.setFACEBOOK(isLoggedIn());
            facebook.setChecked(settings.getFACEBOOK());
        }

        vk.setChecked(settings.getVK());
    }

    @Click(R.id.tournament_push)
    void onTournamentChanged(){
        Utils.showProgress(getActivity());
        // Same pattern as the friends toggle: send the inverse of the stored flag, and change
        // Settings only after a reply.
        tourneuPushReq(settings.getUserId(), !settings.getTournamentPush(), settings.getAutoInfo());
    }

    @Background
    void addToFriendsReq(String idClub, boolean flag,String autoInfo) {
        onAddToFriendsResp(RequestManager.getInstance().addToFriendsPush(idClub, flag,autoInfo));
    }

    @UiThread
    void onAddToFriendsResp(BaseResponse result) {
        Utils.hideProgress();

        if (result == null) {
            Utils.showNetworkError(getActivity());
            // A null result means the request failed. Resetting every checkbox from Settings
            // undoes the toggle the user just made.
            initCheckBoxes();

        } else {
            // On success the checkbox already shows the new state, so its value is what gets
            // stored.
            settings.setAddToFrinedsPush(add_to_friends.isChecked());
        }
    }

    @Background
    void tourneuPushReq(String idClub, boolean flag, String autoInfo) {
        BaseResponse result = RequestManager.getInstance().aceptTournamentPush(idClub, flag,autoInfo);
        tourneuPushResp(result);
    }

    @UiThread
    void tourneuPushResp(BaseResponse result) {
        Utils.hideProgress();

        if (result == null) {
            Utils.showNetworkError(getActivity());
            initCheckBoxes();
        } else {
            settings.setTounamentPush(tournament_push.isChecked());
        }
    }

    @Click(R.id.bt_date)
    void dateChoose() {

        // Defaults the picker to 1 January 2000 when no date is entered; otherwise it opens on the
        // stored birth date.
        DateTime date_select = new DateTime().withYear(2000).withMonthOfYear(1).withDayOfMonth(1);
        if (!Utils.isEmptyProfileField(getActivity(), bt_date.getText().toString().trim())) {
            date_select = new DateTime(dateOfBirth);
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1 here and the -1 when
                        // opening. For example, year 1990, month 4, day 12 becomes 12 May 1990.
                        // Time of day comes from the current moment.
                        DateTime dt = new DateTime().withYear(year).withMonthOfYear(monthOfYear+1).withDayOfMonth(dayOfMonth);
                        dateOfBirth = dt.getMillis();
                        initDOB();
                    }
                }, date_select.getYear(), date_select.getMonthOfYear() - 1, date_select.getDayOfMonth());

        // Dates less than five years before today cannot be picked.
        dialog.getDatePicker().setMaxDate(new DateTime().minusYears(5).getMillis());

        dialog.show();
    }

    /**
     * Sets every checkbox from the stored preferences; response handlers call it to undo a toggle
     * that failed.
     */
    void initCheckBoxes(){
        music.setChecked(settings.getMusic());
        tournament_push.setChecked(settings.getTournamentPush());
        add_to_friends.setChecked(settings.getAddToFriendsPush());
        facebook.setChecked(settings.getFACEBOOK());
        vk.setChecked(settings.getVK());
    }

    @Click(R.id.bt_save_profile)
    void saveProfileClick() {
        // An empty or blank name stops the save with an alert; no request is sent.
        if (name.getText().toString().trim().isEmpty()) {
            Utils.showAlert(getActivity(), R.string.error, R.string.empty_name);
        } else {
            // With no pending avatar the profile is saved at once. Otherwise the photo is uploaded
            // first and onUploadPhoto starts the same save.
            if(Settings.getAvatarProfileTemp().isEmpty()){
                String bdString = bt_date.getText().toString().trim();
                AccountUpdateRequest body = new AccountUpdateRequest();
                body.username = name.getText().toString().trim();
                // dob, city and country are sent as null when empty, so empty strings are never
                // sent to the server.
                body.dob = Utils.isEmptyProfileField(getActivity(), bdString) ? null : formatterOfDateServer.print(dateOfBirth);
                body.sex = sex_int;
                body.city = city_code.isEmpty() ? null : city_code;
                body.country = country_code.isEmpty() ? null : country_code;
                body.soc_friends_facebook = settings.getFACEBOOK();
                body.soc_friends_vk = settings.getVK();
                // A blank team name or description is sent as null.
                saveProfileInfo(body,TextUtils.isEmpty(command_name.getText().toString().trim()) ? null : command_name.getText().toString().trim()
                        ,!TextUtils.isEmpty(command_descr.getText().toString().trim()) ? command_descr.getText().toString().trim() : null);

                // The save runs on a background thread, so showing progress after starting it
                // still happens before saveProfileResp hides it.
                Utils.showProgress(getActivity());
            } else {
                Utils.showProgress(getActivity());
                uploadPhoto(Settings.getAvatarProfileTemp(),settings.getAutoInfo());
            }

        }
    }

    @Background
    void saveProfileInfo(AccountUpdateRequest body,String team_name,String team_detail) {
        AccountUpdateGroupNameRequest bodyName = new AccountUpdateGroupNameRequest();
        bodyName.team_name = team_name;
        bodyName.team_detail = team_detail;

        // The result of the team-name update is not checked; only the account update result
        // reaches saveProfileResp and decides success.
        RequestManager.getInstance().updateAccountGroupName(settings.getUserId(),bodyName, settings.getAutoInfo());

        BaseResponse result = RequestManager.getInstance().updateAccount(settings.getUserId(), body, settings.getAutoInfo());


        saveProfileResp(result);
    }

    @Background
    void uploadPhoto(String picture,String auto) {
        UploadAvatarResponse response = RequestManager.getInstance().uploadAvatar(picture,auto);
        onUploadPhoto(response);
    }

    @UiThread
    void onUploadPhoto(UploadAvatarResponse response) {
        // With a null response the stored avatar stays as it was, and the profile save below still
        // goes ahead.
        if(response!=null) settings.setAvatar("https://app.quizservice.example"+response.result.avatar_src);
        String bdString = bt_date.getText().toString().trim();
        AccountUpdateRequest body = new AccountUpdateRequest();
        body.username = name.getText().toString().trim();
        body.dob = Utils.isEmptyProfileField(getActivity(), bdString) ? null : formatterOfDateServer.print(dateOfBirth);
        body.sex = sex_int;
        body.city = city_code.isEmpty() ? null : city_code;
        body.country = country_code.isEmpty() ? null : country_code;
        body.soc_friends_facebook = settings.getFACEBOOK();
        body.soc_friends_vk = settings.getVK();
        saveProfileInfo(body, TextUtils.isEmpty(command_name.getText().toString().trim()) ? null : command_name.getText().toString().trim()
                ,!TextUtils.isEmpty(command_descr.getText().toString().trim()) ? command_descr.getText().toString().trim() : null);
    }

    @UiThread
    void saveProfileResp(BaseResponse result) {
        Utils.hideProgress();

        // Local edits are written to Settings only after the server accepts them, and clearing the
        // temp avatar ends the pending-picture state.
        if (result != null) {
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

            // The alert cannot be cancelled; its button takes the user to the profile screen.
            Utils.showAlertUnCancel(getActivity(), R.string.information, R.string.data_saved,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ActivityMain_)getActivity()).showContentWithoutDelay(FragmentProfile_.builder().build());
                        }
                    });

            ((ActivityMain_)getActivity()).localityChanged();
            ((ActivityMain_)getActivity()).nameChanged();
            ((ActivityMain_)getActivity()).avatarChanged();
        } else {
            Utils.showNetworkError(getActivity());
        }
    }

    @Click(R.id.bt_sex)
    void sexClick(){
        final DialogSex dialog = new DialogSex_();
        // Setting the target fragment lets the dialog reach this fragment once a value is chosen.
        dialog.setTargetFragment(this, 0);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    @Click(R.id.country)
    void countryClick(){
        Intent i = new Intent(getActivity(), ActivitySelectLocality_.class);
        i.putExtra("isCity", false);
        startActivityForResult(i, CODE_COUNTRY);
    }

    @Click(R.id.city)
    void cityClick(){
        Intent i = new Intent(getActivity(), ActivitySelectLocality_.class);
        i.putExtra("isCity",true);
        // Sends the current country id so the city picker is tied to that country.
        i.putExtra("id",country_id);
        startActivityForResult(i, CODE_CITY);
    }

    @Click(R.id.bg_edit)
    void bgEditClick(){
        Intent i = new Intent(getActivity(),ActivitySelectBG_.class);
        i.putExtra("isBG",true);
        startActivityForResult(i, CODE_BG);
    }

    @Click(R.id.profile)
    void profileClick(){
        // Ignores the click when the profile tab is already shown; otherwise swaps the layouts and
        // toggles the tab highlight through initSwitcher.
        if(isProfile) return;
        app_settings_la.setVisibility(LinearLayout.GONE);
        profile_la.setVisibility(LinearLayout.VISIBLE);
        initSwitcher();
    }

    @Click(R.id.settings)
    void settingsClick(){
        // Ignores the click when the settings tab is already shown.
        if(!isProfile) return;
        app_settings_la.setVisibility(LinearLayout.VISIBLE);
        profile_la.setVisibility(LinearLayout.GONE);
        initSwitcher();
    }

    @Click
    void about_app(){
        ActivityAboutApp_.intent(getActivity()).start();
    }


    @Click(R.id.exit)
    void exitClick() {
        exitDilog();
    }

    void exitDilog(){
        ActivityLoginClub_.intent(getActivity()).start();
    }

    @Background
    void logout(String userId) {
        RequestManager.getInstance().logout(userId);
        exit();
    }

    @UiThread
    void exit() {
        Utils.hideProgress();
        // Clears the stored settings and logs out of both SDKs before opening the login screen and
        // finishing the host activity.
        settings.clearSettings();
        LoginManager.getInstance().logOut();
        VK.logout();
        startActivity(new Intent(getActivity(),ActivityLogin_.class));
        getActivity().finish();
    }

    void initAvatar(String url) {
        // An empty URL shows the bundled raw avatar. While a remote image loads, a random
        // placeholder avatar is shown.
        if(!url.isEmpty()) {
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        } else {
            Picasso.with(getActivity())
                    .load(R.raw.ava1)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        }
    }

    void initAvatar(int url) {
        // -1 means no image was chosen, and the view is then left as it is.
        if(url!=-1) {
            Picasso.with(getActivity())
                    .load(url)
                    .resize(300, 300)
                    .onlyScaleDown()
                    .centerInside()
                    .into(profile_image);
        }
    }

    void initAvatar(File file) {

        // The shared image loader is set up only once; later calls reuse that setup, including its
        // custom downloader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .threadPoolSize(5)
                    .threadPriority(10)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(10000)
                    .imageDownloader(new BaseImageLoaderClass(getActivity()))
                    .build();
            ImageLoader.getInstance().init(config);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The absolute path gets a file-scheme prefix so the loader reads the image from local
        // storage.
        ImageLoader.getInstance().displayImage("file:///"+file.getAbsolutePath(),profile_image,options);
    }

    public void initSex(int sex){
        sex_int = sex;
        bt_sex.setText(sex_array[sex_int]);
        bt_sex.setCompoundDrawablePadding(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
        switch (sex_int){
            case 0:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_updown, 0);
                break;
            case 1:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_man, 0, R.drawable.ic_arrow_updown, 0);
                break;
            case 2:
                bt_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_woman, 0, R.drawable.ic_arrow_updown, 0);
                break;
        }
    }

    void initDOB(){
        bt_date.setText(dateOfBirth == 0 ? getString(R.string.no_date) : formatterOfDateUI.print(dateOfBirth));
    }

    void initSwitcher(){
        Utils.hideKeyboard(getActivity());
        if(isProfile){
            isProfile = false;
            profile.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            settings_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        }else{
            isProfile = true;
            profile.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            settings_bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }
    }

    void initViews(){
        if(!country_name.isEmpty()) country.setText(country_name);
        city.setText(city_name.isEmpty() ? getString(R.string.city_select) : city_name);
        initSex(sex_int);
        initDOB();
    }

    @Background
    void getAccountInfo() {
        AccountResponse response = RequestManager.getInstance().getAccount(Settings.getInstance(getActivity()).getUserId(), Settings.getInstance(getActivity()).getAutoInfo());
        onGetAccountInfo(response);
    }

    @UiThread
    void onGetAccountInfo(AccountResponse response) {
        Utils.hideProgress();

        if (response != null) {
            accountResponse = response;

            command_name.setText(accountResponse.team_name);
            command_descr.setText(accountResponse.team_detail);

        } else {
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    getAccountInfo();
                }
            });
        }
    }

    @Click(R.id.image_edit)
    void imageEditClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_photo);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, photo_array);
        ListView lv = new ListView(getActivity());
        lv.setAdapter(adapter);
        builder.setView(lv);

        final AlertDialog dialog = builder.create();

        lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {

                switch (pos) {
                    case 0:
                        avatarTempBeforeCamera = Settings.getAvatarProfileTemp();
                        Settings.setAvatarProfileTemp(getFilePath());
                        File file = new File(Settings.getAvatarProfileTemp());
                        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(camera_intent, CODE_NEW_PICTURE);
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(i, null), CODE_SELECT_PICTURE);
                        break;
                    case 2:
                        Intent i1 = new Intent(getActivity(),ActivitySelectBG_.class);
                        i1.putExtra("isBG",false);
                        startActivityForResult(i1, CODE_PICTURE_COLLECTIONS);
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private String getFilePath() {

        // The name is "chgk_" plus day, month, year, hour, minute and second, so two calls within
        // the same second produce the same path.
        String fileName = "chgk_";
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.US);
        fileName += sdf.format(new Date());

        String path = android.os.Environment.getExternalStorageDirectory()
                .toString();
        File file = new File(path + File.separatorChar + "chgk" + File.separatorChar + fileName + ".jpg");

        try {
            // mkdir creates only the last level of the "chgk" folder under external storage.
            File f1 = new File(Environment.getExternalStorageDirectory()
                    .toString() + File.separatorChar +"chgk" + File.separatorChar );
            if (!f1.exists()) {
                f1.mkdir();
            }
            // An IOException is only printed, and the path is returned whether or not the file
            // could be created.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Copies the source file into a new path from getFilePath and returns that path. On any error
     * the exception is printed and the path is still returned, even if the copy is incomplete.
     */
    public String copy(File src){
        String path = getFilePath();
        try{
            File file = src;
            InputStream in = new FileInputStream(file);
            OutputStream out = new FileOutputStream(new File(path));

            int length;

            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(@NonNull VKAccessToken vkAccessToken) {
                Settings.getInstance().setVkToken(vkAccessToken.getAccessToken());
                settings.setVK(VK.isLoggedIn());
                vk.setChecked(settings.getVK());
            }

            @Override
            public void onLoginFailed(int i) {
                Log.d("VK",i+"");
            }
        };

        boolean vkFlag = false;
        // The VK SDK only sees results that carry data, and any exception it throws is printed and
        // ignored.
        if (data!=null) {
            try {
                vkFlag = VK.onActivityResult(requestCode, resultCode, data, callback);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // the result goes to Facebook only when VK did not handle it
        if(!vkFlag) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if(requestCode==CODE_BG && resultCode==Activity.RESULT_OK){
            Picasso.with(getActivity())
                    .load(settings.getBgProfile())
                    .resize(500, 300)
                    .onlyScaleDown()
                    .centerCrop()
                    .into(bg_image);
        }

        // A cancelled or failed capture restores the previous pending path, or "" when there was
        // none.
        if(requestCode==CODE_NEW_PICTURE && resultCode!=Activity.RESULT_OK){
            Settings.setAvatarProfileTemp(avatarTempBeforeCamera == null ? "" : avatarTempBeforeCamera);
        }

        // A captured photo goes on to a 500×500 circle crop, whose result comes back under
        // CODE_PICTURE_CROP.
        if(requestCode==CODE_NEW_PICTURE && resultCode==Activity.RESULT_OK){
            Uri orignUri = Uri.fromFile(new File(Settings.getAvatarProfileTemp()));
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(500, 500, orignUri);
            cropImage.setSourceImage(Uri.fromFile(new File(Settings.getAvatarProfileTemp())));
            cropImage.setCircleCrop(true);
            startActivityForResult(cropImage.getIntent(getActivity()), CODE_PICTURE_CROP);
        }

        if(requestCode==CODE_SELECT_PICTURE && resultCode==Activity.RESULT_OK){
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                // The picked gallery image is copied to a new file first, so the crop works on
                // this copy and not on the gallery file.
                Settings.setAvatarProfileTemp(copy(new File(Utils.getUriParth(getActivity(),selectedImage))));
                Uri orignUri = Uri.fromFile(new File(Settings.getAvatarProfileTemp()));
                CropImageIntentBuilder cropImage = new CropImageIntentBuilder(500, 500, orignUri);
                cropImage.setSourceImage(Uri.fromFile(new File(Settings.getAvatarProfileTemp())));
                cropImage.setCircleCrop(true);
                startActivityForResult(cropImage.getIntent(getActivity()), CODE_PICTURE_CROP);
            }
        }

        // After cropping, the avatar is shown from the temp file path.
        if(requestCode==CODE_PICTURE_CROP && resultCode==Activity.RESULT_OK){
            initAvatar(new File(Settings.getAvatarProfileTemp()));
        }

        if(requestCode==CODE_PICTURE_COLLECTIONS && resultCode==Activity.RESULT_OK){
            // The chosen bundled avatar arrives as a raw resource id under "url", with -1 meaning
            // nothing was chosen.
            int imageId = data.getIntExtra("url",-1);
            if(imageId!=-1){
                // copy the bundled avatar to a cache file so it can be uploaded
                InputStream inputStream = getResources().openRawResource(imageId);
                File targetFile = new File(getActivity().getCacheDir()+"/temp_avatar.png");
                try {
                    // The whole resource is read into one buffer sized by available() and written
                    // to temp_avatar.png in the cache. The file path becomes the pending avatar
                    // while the view shows the resource directly.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();

                    FileOutputStream outputStream = new FileOutputStream(targetFile);
                    outputStream.write(buffer);
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Settings.setAvatarProfileTemp(targetFile.getPath());
                initAvatar(imageId);
            }
        }

        if(requestCode==CODE_CITY && resultCode==Activity.RESULT_OK){
            // The new city replaces the local values and the labels are redrawn; Settings changes
            // only on a successful save.
            city_code = data.getStringExtra("code");
            city_name = data.getStringExtra("name");
            initViews();
        }

        if(requestCode==CODE_COUNTRY && resultCode==Activity.RESULT_OK){
            country_code = data.getStringExtra("code");
            country_name = data.getStringExtra("name");
            // When the country id changes, the chosen city is cleared because it belonged to the
            // old country. Choosing the same country again keeps the city.
            if(!country_id.equals(data.getStringExtra("id"))){
                city_name = "";
                city_code = "";
                country_id = data.getStringExtra("id");
            }
            initViews();
        }
    }
}
