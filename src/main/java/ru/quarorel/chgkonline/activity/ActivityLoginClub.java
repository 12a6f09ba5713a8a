/*
 * Lets a user sign in or register by email and password, or through VK, Facebook or Odnoklassniki,
 * inside one screen. The screen switches between three layouts (the first choice, the login form
 * and the register form) by toggling their visibility. Each path sends a server request on a
 * background thread. Its response handler on the UI thread stores the credentials in Settings and
 * then calls getAccount. onGecAccountInfoResp ends the flow by offering to resume a current game
 * or by opening the main screen, and then finishes this activity. Results from all social SDKs
 * come back through onActivityResult, which offers them to VK first, then to the Facebook callback
 * manager and to Odnoklassniki.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogRemember_;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.AccountUpdateRegisterRequest;
import ru.quarorel.chgkonline.server.model.request.LoginRequest;
import ru.quarorel.chgkonline.server.model.request.RegisterRequest;
import ru.quarorel.chgkonline.server.model.request.SocialLoginRequest;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.LoginResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.vk.VKUsersRequest;
import ru.ok.android.sdk.OKRestHelper;
import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;

@EActivity(R.layout.activity_login_club)
public class ActivityLoginClub extends FragmentActivity implements OkListener {
    /**
     * Created in inintSettings. onActivityResult forwards results to it, which is how the callback
     * registered in facebookCallback gets invoked.
     */
    CallbackManager callbackManager;
    /**
     * Singleton store for the api key, user id, user name, avatar and anonymity flag that every
     * login path writes before the account is fetched.
     */
    Settings settings;

    @ViewById
    FrameLayout frame;

    @ViewById
    View enter_first_la;

    @ViewById
    View enter_la;

    @ViewById
    View register_la;

    /**
     * The first three fields belong to the register form and the last two to the login form.
     * hasErrorsRegister and hasErrors read them, and so do the request builders.
     */
    @ViewById
    EditText email_register, password_register, name_register, email, password;

    @ViewById
    Button register, register_bt_first;

    @ViewById
    View exit, labels, label_enter;

    /**
     * Runs once the views are injected. callbackManager must exist before facebookCallback
     * registers against it, and mOdnoklassniki must be created before checkValidTokens, which
     * reports back through this activity's OkListener methods.
     */
    @AfterViews
    void inintSettings() {
        Utils.logEvent("openScreenBecomeClubMember");
        Utils.setupViewChangingAnimations(frame);

        settings = Settings.getInstance(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        facebookCallback();

        mOdnoklassniki = Odnoklassniki.createInstance(getApplicationContext(),
                "YOUR_OK_APP_ID", "YOUR_OK_APP_KEY");

        mOdnoklassniki.checkValidTokens(this);

        settings.getIsAnonymous();
    }

    /**
     * Builds an OKRestHelper over the Odnoklassniki instance and initializes the SDK session. An
     * IOException is only printed. These are the same steps iniSDKSecond takes before it fetches
     * the user.
     */
    void initSDK() {
        OKRestHelper okHelper;
        try {
            okHelper = new OKRestHelper(mOdnoklassniki);
            okHelper.sdkInit(ActivityLoginClub.this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request runs off the UI thread. A null response is passed on unchanged, and the handler
     * treats it as a network failure.
     */
    @Background
    void getAccount(String user_id, String key) {
        AccountResponse res = RequestManager.getInstance().getAccount(user_id, key);
        onGecAccountInfoResp(res);
    }

    /**
     * Closes the activity after a 150 ms delay.
     */
    @Background(delay = 150)
    void play() {
        finish();
    }

    /**
     * Final step of every successful login or registration. With a null response it shows a
     * network error dialog: the negative button closes the screen and any other button retries
     * with the same stored user id and key. Otherwise it saves the account and either asks about a
     * game in progress or opens the main screen.
     */
    @UiThread
    void onGecAccountInfoResp(final AccountResponse res) {
        Utils.hideProgress();

        if (res == null) {
            Utils.showNetworkError(ActivityLoginClub.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        finish();
                    } else {
                        getAccount(settings.getUserId(), settings.getAutoInfo());
                    }
                }
            });
        } else {
            Utils.logEvent("registrationComplete");

            res.saveAccountInfo(getApplicationContext());

            //если есть текущая игра
            if (res.ext != null && res.ext.current_game != null) {
                // Positive opens the game splash with the game id as a string extra. Any other
                // choice deletes that game and then opens the main screen through onDeleteGame.
                Utils.showAlertOkCancel(ActivityLoginClub.this, R.string.current_game, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityGameSplash_.intent(ActivityLoginClub.this).extra("game", String.valueOf(res.ext.current_game)).start();
                            exit();
                        } else {
                            deleteGame(String.valueOf(res.ext.current_game), settings.getAutoInfo());
                        }
                    }
                });
            } else {
                // Activity option bundles exist only from Jelly Bean (API 16), so older devices
                // start the main screen without the transition animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityMain_.intent(ActivityLoginClub.this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
                } else {
                    ActivityMain_.intent(ActivityLoginClub.this).start();
                }
                exit();
            }
        }
    }

    /**
     * id must be a decimal integer string, because getGame receives it through Integer.parseInt.
     * The results of both requests are discarded, and the main screen opens regardless.
     */
    @Background
    void deleteGame(String id, String key) {
        RequestManager.getInstance().deleteGame(id, key);
        RequestManager.getInstance().getGame(key, Integer.parseInt(id));

        onDeleteGame();
    }

    @UiThread
    void onDeleteGame() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityMain_.intent(ActivityLoginClub.this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
        } else {
            ActivityMain_.intent(ActivityLoginClub.this).start();
        }
        exit();
    }

    @UiThread
    void exit() {
        finish();
    }

    /**
     * Wraps the base context with ViewPump so that every view inflated for this activity passes
     * through its interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Anonymous users get their existing account updated with the new credentials, using the
     * stored user id and key. All other users create a new account. All three fields are trimmed.
     * Each request type has its own registerRequest overload and response handler.
     */
    @Click
    void onRegisterClick() {
        hideKeyboard();
        if (!hasErrorsRegister()) {
            Utils.showProgress(ActivityLoginClub.this);

            boolean isAnonymous = settings.getIsAnonymous();

            if (isAnonymous) {
                AccountUpdateRegisterRequest req = new AccountUpdateRegisterRequest();
                req.email = email_register.getText().toString().trim();
                req.password = password_register.getText().toString().trim();
                req.username = name_register.getText().toString().trim();

                registerRequest(req);
            } else {
                RegisterRequest req = new RegisterRequest();
                req.email = email_register.getText().toString().trim();
                req.password = password_register.getText().toString().trim();
                req.username = name_register.getText().toString().trim();

                registerRequest(req);
            }
        } else {
            Utils.showAlert(ActivityLoginClub.this, R.string.error_registration, R.string.error_register_fields);
        }
    }

    /**
     * On invalid input no alert is shown, unlike registration; only the field error markers set by
     * hasErrors appear. loginRequest passes a null email, so onLoginResponse falls back to this
     * form's email field.
     */
    @Click
    void onLoginClick() {
        hideKeyboard();
        if (!hasErrors()) {
            Utils.showProgress(ActivityLoginClub.this);

            LoginRequest req = new LoginRequest();
            req.email = email.getText().toString().trim();
            req.password = password.getText().toString().trim();

            loginRequest(req);
        }
    }

    /**
     * Returns to the first-choice layout, exactly as onBackPressed does when a form is open.
     */
    @Click
    void logo() {
        enter_first_la.setVisibility(View.VISIBLE);
        labels.setVisibility(View.VISIBLE);
        hideKeyboard();
            enter_la.setVisibility(View.GONE);
            register_la.setVisibility(View.GONE);
    }

    /**
     * Requests the email, wall and photos scopes. The result arrives in onActivityResult through
     * the VK callback. When offline, the positive button of the error dialog calls onVk again.
     */
    @Click({R.id.vk_la, R.id.vk_la_first})
    void onVk() {
        if (Utils.isNetworkOnline(getApplicationContext())) {
            List<VKScope> scopes = new ArrayList<>();
            scopes.add(VKScope.EMAIL);
            scopes.add(VKScope.WALL);
            scopes.add(VKScope.PHOTOS);

            VK.login(this, scopes);
        } else {
            Utils.showNetworkError(ActivityLoginClub.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onVk();
                    }
                }
            });
        }
    }

    /**
     * If a Facebook session already exists, it is logged out and login starts again, so a fresh
     * LoginResult reaches facebookCallback. Both branches end in the registered callback through
     * callbackManager.
     */
    @Click({R.id.fb_la, R.id.fb_la_first})
    void onFb() {
        if (Utils.isNetworkOnline(getApplicationContext())) {
            if (Utils.isLoggedInFacebook()) {
                Utils.showProgress(ActivityLoginClub.this);
                LoginManager.getInstance().logOut();
                login();
            } else {
                LoginManager.getInstance().logInWithReadPermissions(ActivityLoginClub.this, Arrays.asList("public_profile", "email", "user_friends"));
            }
        } else {
            Utils.showNetworkError(ActivityLoginClub.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        onFb();
                    }
                }
            });
        }
    }

    /**
     * Hides the progress shown in onFb before the Facebook login screen opens.
     */
    @UiThread
    void login() {
        Utils.hideProgress();
        LoginManager.getInstance().logInWithReadPermissions(ActivityLoginClub.this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * The result returns through onActivityResult to onAuthActivityResult, and from there to this
     * activity's onSuccess or onError.
     */
    @Click({R.id.ok_la, R.id.ok_la_first})
    void onOk() {
        mOdnoklassniki.requestAuthorization(ActivityLoginClub.this, "okYOUR_OK_APP_ID://authorize", OkAuthType.ANY, "VALUABLE_ACCESS");
    }

    /**
     * Anonymous users are sent to a separate social endpoint. The request is passed on so that
     * onLoginResponse can log the provider-specific event.
     */
    @Background
    void loginSocial(SocialLoginRequest req) {
        LoginResponse res = null;
        boolean isAnonymous = settings.getIsAnonymous();
        if (isAnonymous) {
            res = RequestManager.getInstance().loginSocialAnonimus(req);
        } else {
            res = RequestManager.getInstance().loginSocial(req);
        }
        onLoginResponse(res, req.email, req);
    }

    /**
     * Same as loginSocial but delayed by 2 seconds. It calls the two-argument onLoginResponse, so
     * no provider event is logged, and on error code 6 no alert is shown.
     */
    @Background(delay = 2000)
    void loginSocialDelay(SocialLoginRequest req) {
        LoginResponse res = null;

        boolean isAnonymous = settings.getIsAnonymous();
        if (isAnonymous) {
            res = RequestManager.getInstance().loginSocialAnonimus(req);
        } else {
            res = RequestManager.getInstance().loginSocial(req);
        }

        onLoginResponse(res, req.email);
    }

    /**
     * Creates an account without credentials. onLoginAnonymousResponse stores it and fetches the
     * account.
     */
    @Background
    void loginAnonymous() {
        RegisterResponse res = RequestManager.getInstance().loginAnonymous();
        onLoginAnonymousResponse(res);
    }

    /**
     * After a Facebook login succeeds, asks the Graph API for the user's id, name and email, and
     * builds a SocialLoginRequest from the answer. Cancel and error are ignored without any UI.
     */
    void facebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Utils.showProgress(ActivityLoginClub.this);
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");

                        new GraphRequest(
                                AccessToken.getCurrentAccessToken(),
                                "/" + loginResult.getAccessToken().getUserId(),
                                parameters,
                                HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        // getJSONObject() is null when the Graph request fails,
                                        // and then the login stops with an alert.
                                        JSONObject json = response.getJSONObject();
                                        if (json == null) {
                                            Utils.hideProgress();
                                            Utils.showAlert(ActivityLoginClub.this, R.string.error_login_social);
                                            return;
                                        }
                                        final SocialLoginRequest req = new SocialLoginRequest();
                                        req.access_token = loginResult.getAccessToken().getToken();

                                        // Kept in its own try so that a missing email (for example
                                        // when that permission was not granted) does not skip
                                        // reading the id and name below.
                                        try {
                                            req.email = json.getString("email");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            req.avatar_url = "https://graph.facebook.com/v2.5/" + json.getString("id") + "/picture?type=large";
                                            req.name = json.getString("name");
                                            req.uid = json.getString("id");
                                            req.provider = "facebook";
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Without an email, one is built from the Facebook uid and
                                        // a fixed Facebook-specific domain, so the server always
                                        // receives a non-empty email for this provider.
                                        if (TextUtils.isEmpty(req.email)) {
                                            req.email = req.uid + "@fb.quiz-club.example";
                                        }

                                        loginSocial(req);
                                    }
                                }).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });
    }

    /**
     * getCurrentFocus is null when no view has focus, and then there is no window token to hide
     * the keyboard for.
     */
    void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Clears every register field's error marker when the text changes, so markers come back only
     * on the next validation.
     */
    @TextChange
    void registerTextChange() {
        name_register.setError(null);
        email_register.setError(null);
        password_register.setError(null);
    }

    @TextChange
    void loginTextChange() {
        email.setError(null);
        password.setError(null);
    }

    /**
     * Chosen for anonymous users. It updates the current account under the stored id and key and
     * returns an AccountResponse, which goes to the AccountResponse overload of
     * onRegisterResponse.
     */
    @Background
    void registerRequest(AccountUpdateRegisterRequest req) {
        AccountResponse res = RequestManager.getInstance().updateAccount(settings.getUserId(), req, settings.getAutoInfo());
        onRegisterResponse(res);
    }

    /**
     * Creates a new account. The RegisterResponse goes to the RegisterResponse overload of
     * onRegisterResponse.
     */
    @Background
    void registerRequest(RegisterRequest req) {
        RegisterResponse res = RequestManager.getInstance().register(req);
        onRegisterResponse(res);
    }

    /**
     * On success, all settings are cleared before the new credentials are stored, so nothing from
     * a previous user remains. The email comes from the register field, not from the response. A
     * random bundled avatar is then copied to a cache file and uploaded, and the progress stays
     * visible until onGecAccountInfoResp hides it. If the copy throws, the progress is hidden and
     * the flow stops, with the credentials already stored.
     */
    @UiThread
    void onRegisterResponse(RegisterResponse res) {
        if (res != null) {
            if (res.success) {
                settings.clearSettings();
                settings.setApiKey(res.result.api_key);
                settings.setAvatar(res.result.avatar_src);
                settings.setUserId(res.result.user_id);
                settings.setUserName(res.result.username);
                settings.setUserEmail(email_register.getText().toString().trim());

                try {
                    int picRandom = Utils.getRandomAvatar();

                    InputStream ims = getResources().openRawResource(picRandom);
                    File file = new File(getCacheDir() + "/temp_avatar" + ".png");
                    // The buffer is sized by available() and filled with a single read before the
                    // bytes are written to the temp file.
                    byte[] buffer = new byte[ims.available()];
                    ims.read(buffer);
                    ims.close();
                    FileOutputStream fOut = new FileOutputStream(file);
                    fOut.write(buffer);
                    fOut.close();
                    uplodaPhoto(file.getPath(), settings.getAutoInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.hideProgress();
                }
            } else {
                Utils.hideProgress();

                Utils.showAlert(ActivityLoginClub.this, R.string.restore_error, R.string.error_email_exist);
            }
        } else {
            Utils.hideProgress();

            if (Utils.isNetworkOnline(getApplicationContext())) {
                Utils.showAlert(ActivityLoginClub.this, R.string.server_error_registration);
            } else {
                Utils.showAlert(ActivityLoginClub.this, R.string.connect_error_title, R.string.connect_error);
            }
        }
    }

    @Background
    void uplodaPhoto(String path, String key) {
        UploadAvatarResponse res = RequestManager.getInstance().uploadAvatar(path, key);
        onUnploadPhoto(res);
    }

    /**
     * A null upload response keeps the avatar already stored. The account is fetched either way.
     * The server returns a path, which is prefixed with the server host.
     */
    @UiThread
    void onUnploadPhoto(UploadAvatarResponse res) {
        if (res != null) {
            settings.setAvatar("https://app.quiz-club.example" + res.result.avatar_src);
        }
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    @Background
    void loginRequest(LoginRequest req) {
        LoginResponse res = RequestManager.getInstance().login(req);
        onLoginResponse(res, null);
    }

    /**
     * Used for email login, where there is no social request. With a null email, the stored email
     * falls back to the login field.
     */
    @UiThread
    void onLoginResponse(LoginResponse res, String email) {
        onLoginResponse(res, email, null);
    }

    /**
     * On success it logs an event for the provider (an unknown provider logs none), clears the
     * Odnoklassniki tokens and stores the credentials. It then fetches the account. The stored
     * email is taken first from the response, then from the email argument, then from the login
     * field. For example, a VK login whose response has an empty email keeps the email from the VK
     * result intent.
     */
    @UiThread
    public void onLoginResponse(LoginResponse res, String email, SocialLoginRequest socialReq) {
        if (res != null) {
            if (res.success) {
                if (socialReq != null) {
                    switch (socialReq.provider) {
                        case "facebook":
                            Utils.logEvent("loginFacebook");
                            break;

                        case "vk-oauth2":
                            Utils.logEvent("loginVkontakte");
                            break;

                        case "odnoklassniki-oauth2":
                            Utils.logEvent("loginOdnoklassniki");
                            break;
                    }
                } else if (email != null) {
                    Utils.logEvent("registrationEmail");
                }

                Utils.logEvent("registrationComplete");

                mOdnoklassniki.clearTokens();
                settings.setApiKey(res.result.api_key);
                settings.setAvatar(res.result.avatar_src);
                settings.setUserId(res.result.user_id);
                settings.setUserName(res.result.username);
                settings.setUserEmail(res.result.email);
                if (TextUtils.isEmpty(res.result.email)) {
                    if (TextUtils.isEmpty(email)) {
                        settings.setUserEmail(ActivityLoginClub.this.email.getText().toString().trim());
                    } else {
                        settings.setUserEmail(email);
                    }
                }

                getAccount(settings.getUserId(), settings.getAutoInfo());
            } else {
                // Error code 6 always hides the progress; the alert is shown for social logins
                // and for email logins.
                if (res.error_code == 6) {
                    Utils.hideProgress();
                    // Only a call with a non-null email and no social request, as loginSocialDelay
                    // makes, skips the alert here.
                    if (socialReq != null || email == null) {
                        Utils.showAlert(ActivityLoginClub.this, R.string.error_registration, R.string.error_login);
                    }
                } else {
                    Utils.hideProgress();
                    Utils.showAlert(ActivityLoginClub.this, R.string.error_registration, R.string.error_login);
                }
            }
        } else {
            // A null response is reported as a connection error if the device is offline now, and
            // otherwise as a server error.
            Utils.hideProgress();

            if (Utils.isNetworkOnline(getApplicationContext())) {
                Utils.showAlert(ActivityLoginClub.this, R.string.server_error_registration);
            } else {
                Utils.showAlert(ActivityLoginClub.this, R.string.connect_error_title, R.string.connect_error);
            }
        }
    }


    /**
     * Handles the account update for anonymous users. The response already holds the account, so
     * it goes straight to onGecAccountInfoResp without a separate getAccount request, and the
     * account info is saved there once more.
     */
    @UiThread
    void onRegisterResponse(AccountResponse res) {
        if (res != null) {
            if (res.success) {
                Utils.onRegister();

                res.saveAccountInfo(ActivityLoginClub.this);

                onGecAccountInfoResp(res);
            } else {
                Utils.hideProgress();

                Utils.showAlert(ActivityLoginClub.this, R.string.error_registration, R.string.error_email_exist);
            }
        } else {
            Utils.hideProgress();

            if (Utils.isNetworkOnline(getApplicationContext())) {
                Utils.showAlert(ActivityLoginClub.this, R.string.server_error_registration);
            } else {
                Utils.showAlert(ActivityLoginClub.this, R.string.connect_error_title, R.string.connect_error);
            }
        }
    }

    /**
     * Stores the anonymous credentials and fetches the account. A failed response gets the generic
     * server error alert.
     */
    @UiThread
    void onLoginAnonymousResponse(RegisterResponse res) {
        if (res != null) {
            if (res.success) {
                settings.setApiKey(res.result.api_key);
                settings.setAvatar(res.result.avatar_src);
                settings.setUserId(res.result.user_id);
                settings.setUserName(res.result.username);
                settings.setUserEmail(res.result.email);

                getAccount(settings.getUserId(), settings.getAutoInfo());
            } else {
                Utils.hideProgress();

                Utils.showAlert(ActivityLoginClub.this, R.string.server_error_registration);
            }
        } else {
            Utils.hideProgress();

            if (Utils.isNetworkOnline(getApplicationContext())) {
                Utils.showAlert(ActivityLoginClub.this, R.string.server_error_registration);
            } else {
                Utils.showAlert(ActivityLoginClub.this, R.string.connect_error_title, R.string.connect_error);
            }
        }
    }

    /**
     * Opens the remember dialog without a title and with an empty fragment tag.
     */
    @Click(R.id.remember)
    void onRememberClick() {
        DialogRemember_ dialog = new DialogRemember_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getSupportFragmentManager(), "");
        hideKeyboard();
    }

    /**
     * Hides the first-choice layout and shows the register form. The exit view becomes visible so
     * that the user can go back.
     */
    @Click({R.id.register_first, R.id.register_bt_first})
    void onRegisterShow() {
        Utils.logEvent("openScreenRegistration");

        exit.setVisibility(View.VISIBLE);

            enter_first_la.setVisibility(View.GONE);

            hideKeyboard();
            enter_la.setVisibility(View.GONE);
            register_la.setVisibility(View.VISIBLE);

    }

    /**
     * Same as onRegisterShow, but it shows the login form instead.
     */
    @Click({R.id.enter_first, R.id.enter_bt_first})
    void onEnterShow() {
        Utils.logEvent("openScreenLogin");

        exit.setVisibility(View.VISIBLE);

        enter_first_la.setVisibility(View.GONE);

            hideKeyboard();
            register_la.setVisibility(View.GONE);
            enter_la.setVisibility(View.VISIBLE);
    }

    @Click(R.id.enter_btn)
    void onEnterBtn() {
        onBackPressed();
    }

    /**
     * From the first-choice layout, back closes the screen. From either form, it returns to the
     * first choice instead of leaving.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (enter_first_la.getVisibility() == View.VISIBLE) {
            finish();
        } else {

            enter_first_la.setVisibility(View.VISIBLE);
            labels.setVisibility(View.VISIBLE);
            hideKeyboard();
            enter_la.setVisibility(View.GONE);
            register_la.setVisibility(View.GONE);
        }
    }

    /**
     * Each check is stored before the return, so all invalid fields get a marker at once. For
     * example, a valid email, an empty password and the name Ann return true with only the
     * password marked. Focus is cleared first.
     */
    private boolean hasErrorsRegister() {
        email_register.clearFocus();
        password_register.clearFocus();
        name_register.clearFocus();

        boolean _e = !Utils.isEmailValid(email_register.getText().toString().trim());
        email_register.setError(_e ? getString(R.string.error_field) : null);

        boolean _p = password_register.getText().toString().trim().isEmpty();
        password_register.setError(_p ? getString(R.string.error_field) : null);

        boolean _n = name_register.getText().toString().trim().isEmpty();
        name_register.setError(_n ? getString(R.string.error_field) : null);

        return _e || _p || _n;
    }

    /**
     * Same checks as hasErrorsRegister for the two login fields. The email is valid only if
     * Utils.isEmailValid accepts the trimmed text, and the password only if it is non-blank.
     */
    private boolean hasErrors() {
        email.clearFocus();
        password.clearFocus();

        boolean _e = !Utils.isEmailValid(email.getText().toString().trim());
        email.setError(_e ? getString(R.string.error_field) : null);

        boolean _p = password.getText().toString().trim().isEmpty();
        password.setError(_p ? getString(R.string.error_field) : null);

        return _e || _p;
    }

    /**
     * Created in inintSettings. onOk, onActivityResult, getOkInfo and the token clearing in
     * onLoginResponse all use it.
     */
    Odnoklassniki mOdnoklassniki;

    /**
     * The VK callback is built for each result. VK is tried only when data is non-null, and an
     * exception from it counts as not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKAuthCallback vkCallback = new VKAuthCallback() {
            @Override
            public void onLogin(final VKAccessToken res) {
                // After VK authorization, fetches the profile. On success it stores the VK token
                // and builds a social request. fail only hides the progress.
                VK.execute(new VKUsersRequest(), new VKApiCallback<JSONObject>() {
                    @Override
                    public void success(JSONObject result) {
                        Settings.getInstance().setVkToken(res.getAccessToken());
                        Utils.showProgress(ActivityLoginClub.this);
                        final SocialLoginRequest req = new SocialLoginRequest();

                        try {
                            req.uid = String.valueOf(result.getInt("id"));

                            String name = "";
                            String last_name = "";

                            if (!result.isNull("first_name")) {
                                name = result.getString("first_name");
                            }

                            // Builds the display name from the parts present. For example, only a
                            // last name Lee gives "Lee", and Ann with Lee gives "Ann Lee".
                            if (!result.isNull("last_name")) {
                                last_name = result.getString("last_name");
                                if (name.isEmpty()) {
                                    name = last_name;
                                } else {
                                    name = name + " " + last_name;
                                }
                            }

                            req.name = name;
                            req.access_token = res.getAccessToken();
                            req.avatar_url = result.getString("photo_200");
                            // The email comes from the activity result intent, not from the
                            // profile. If it is missing, or a JSON error stopped the parsing
                            // earlier, the login ends with an alert.
                            req.email = data.getStringExtra("email");
                            req.provider = "vk-oauth2";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(req.email)) {
                            Utils.hideProgress();
                            Utils.showAlert(ActivityLoginClub.this, R.string.error_login_social);
                        } else {
                            loginSocial(req);
                        }
                    }

                    @Override
                    public void fail(VKApiExecutionException e) {
                        Utils.hideProgress();
                    }
                });
            }

            // A failed VK login is ignored without any message.
            @Override
            public void onLoginFailed(int errorCode) {
            }
        };
        boolean isVKWork = false;
        if (data != null) {
            try {
                isVKWork = VK.onActivityResult(requestCode, resultCode, data, vkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // results not handled by VK go to Facebook and Odnoklassniki
        if (!isVKWork) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (mOdnoklassniki.isActivityRequestOAuth(requestCode)) {
                mOdnoklassniki.onAuthActivityResult(requestCode, resultCode, data, this);
            }
        }
    }

    /**
     * Receives both the startup token check and the authorization result. It proceeds only if the
     * JSON has an access_token.
     */
    @Override
    public void onSuccess(JSONObject json) {
        try {
            iniSDKSecond(json.getString("access_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the SDK session on the UI thread before the background lookup in getOkInfo,
     * whose request uses the SDK_SESSION mode.
     */
    @UiThread
    void iniSDKSecond(String access_token) {
        OKRestHelper okHelper;
        try {
            okHelper = new OKRestHelper(mOdnoklassniki);
            okHelper.sdkInit(ActivityLoginClub.this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        getOkInfo(access_token);
    }

    /**
     * Odnoklassniki errors are only logged; the user sees nothing.
     */
    @Override
    public void onError(String s) {
        Log.d("asfasfasfasfafs", s);
    }

    /**
     * Calls users.getCurrentUser as a signed GET within the SDK session. On an IOException the
     * response stays empty, so parsing fails and onGetOkInfo is not called.
     */
    @Background
    void getOkInfo(String access_token) {
        EnumSet<OkRequestMode> methodRequestModes = EnumSet.of(
                OkRequestMode.GET,
                OkRequestMode.SDK_SESSION,
                OkRequestMode.SIGNED
        );
        String response = "";
        try {
            response = mOdnoklassniki.request("users.getCurrentUser", null, methodRequestModes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("asfasfasfasfafs", response);

        JSONObject jsonResponse = null;
        try {
            jsonResponse = new JSONObject(response);
            onGetOkInfo(jsonResponse, access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Odnoklassniki gives no email here, so one is built from the uid and a fixed
     * Odnoklassniki-specific domain. If any field is missing, the progress is hidden and the login
     * stops.
     */
    @UiThread
    void onGetOkInfo(JSONObject result, String access_token) {
        Utils.showProgress(ActivityLoginClub.this);
        final SocialLoginRequest req = new SocialLoginRequest();
        try {
            req.uid = result.getString("uid");
            req.name = result.getString("name");
            req.access_token = access_token;
            req.avatar_url = result.getString("pic_3");
            req.email = req.uid + "@ok.quiz-club.example";
            req.provider = "odnoklassniki-oauth2";
            loginSocial(req);
        } catch (JSONException e) {
            Utils.hideProgress();
            e.printStackTrace();
        }
    }
}
