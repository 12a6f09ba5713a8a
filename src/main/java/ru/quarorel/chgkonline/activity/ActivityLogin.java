/*
 * Runs the sign-in screen: it starts an anonymous login as soon as the views are bound, and it
 * also offers email login, registration, Facebook login and VK login. Each path sends a request
 * through RequestManager on a background thread and hands the reply to a UI-thread handler, which
 * stores the account fields in the shared Settings object. The anonymous and registration paths
 * then upload a random bundled avatar before fetching the account. Every successful path ends in
 * getAccount, which either offers to resume a current game or opens the main screen and finishes.
 * Three panels (first screen, login, register) are switched by toggling their visibility.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogRemember_;
import ru.quarorel.chgkonline.server.RequestManager;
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

@EActivity(R.layout.activity_login)
public class ActivityLogin extends FragmentActivity{

    /**
     * Each view is bound by the id that matches its field name; the fields without a suffix belong
     * to the login panel and the _register fields to the register panel.
     */
    @ViewById
    EditText email, email_register, password, password_register, name_register;

    /**
     * labels being visible is the signal onBackPressed uses to tell that the first screen is
     * showing.
     */
    @ViewById View view, labels, enter_first_la, enter_la, register_la;
    @ViewById
    FrameLayout frame;
    /**
     * Settings is assigned in inintSettings before any request starts, and every response handler
     * reads or writes it, so the handlers depend on that order.
     */
    Settings settings;
    /**
     * Runs once the views are injected. callbackManager must exist before facebookCallback
     * registers with it. The anonymous login starts right away, so opening the screen already
     * tries to sign in without user input.
     */
    @AfterViews
    void inintSettings()
    {
        Utils.setupViewChangingAnimations(frame);
        settings = Settings.getInstance(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        facebookCallback();
        view.setVisibility(View.GONE);
        Utils.showProgress(ActivityLogin.this);
        loginAnonymous();
    }

    /**
     * Receives the activity results that the VK SDK does not consume, and forwards them to the
     * Facebook login callback.
     */
    CallbackManager callbackManager;

    /**
     * Retries the anonymous login with the progress indicator shown, for example after an earlier
     * attempt failed.
     */
    @Click
    void play()
    {
        Utils.showProgress(ActivityLogin.this);
        loginAnonymous();
    }

    /**
     * Returns to the first panel, hiding the login and register panels.
     */
    @Click
    void logo()
    {
        enter_first_la.setVisibility(View.VISIBLE);
        labels.setVisibility(View.VISIBLE);
        hideKeyboard();
        enter_la.setVisibility(View.GONE);
        register_la.setVisibility(View.GONE);
    }

    /**
     * The blocking call runs off the UI thread, and its reply, which may be null, is posted to
     * onLoginAnonymousResponse.
     */
    @Background void loginAnonymous()
    {
        RegisterResponse resp = RequestManager.getInstance().loginAnonymous();
        onLoginAnonymousResponse(resp);
    }

    /**
     * The progress indicator stays up through the upload and getAccount steps until
     * onGecAccountInfoResp hides it, so only the failure branches here hide it.
     */
    @UiThread void onLoginAnonymousResponse(RegisterResponse response)
    {
        if (response != null)
        {
            if (response.success)
            {
                settings.setApiKey(response.result.api_key);
                settings.setAvatar(response.result.avatar_src);
                settings.setUserId(response.result.user_id);
                settings.setUserName(response.result.username);
                settings.setUserEmail(response.result.email);
                // Copies a randomly chosen raw avatar into the cache file temp_avatar.png,
                // replacing any earlier copy, so it can be uploaded by path. If anything throws,
                // the account fields stay stored but the chain stops here with the progress
                // hidden.
                try {
                    Integer id = Utils.getRandomAvatar();
                    InputStream ims = getResources().openRawResource(id);
                    File filePic = new File(getCacheDir() + "/" + "temp_avatar" + ".png");
                    byte[] buffer = new byte[ims.available()];
                    ims.read(buffer);
                    ims.close();
                    FileOutputStream fos = new FileOutputStream(filePic);
                    fos.write(buffer);
                    fos.close();
                    // settings.getAutoInfo() is read after the new account fields are saved above.
                    uplodaPhoto(filePic.getPath(), settings.getAutoInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.hideProgress();
                }
            }
            else {
                Utils.hideProgress();
                Utils.showAlert(ActivityLogin.this, R.string.server_error);
            }
        }
        else
        {
            // A null reply is reported as a connection error when the device is offline, and as a
            // server error otherwise.
            Utils.hideProgress();
            if (Utils.isNetworkOnline(getApplicationContext()))
                Utils.showAlert(ActivityLogin.this, R.string.server_error);
            else
                Utils.showAlert(ActivityLogin.this, R.string.connect_error_title, R.string.connect_error);
        }
    }

    /**
     * The login result comes back through onActivityResult, then callbackManager, then the
     * callback registered in facebookCallback. When offline, the positive button of the dialog
     * calls onFb again, so the user can retry any number of times.
     */
    @Click
    void onFb()
    {
        if (Utils.isNetworkOnline(getApplicationContext()))
            LoginManager.getInstance().logInWithReadPermissions(ActivityLogin.this, Arrays.asList("public_profile", "email", "user_friends"));
        else
            Utils.showNetworkError(ActivityLogin.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        onFb();
                }
            });
    }

    /**
     * Passes the social email along, so onLoginResponse stores that email instead of the text in
     * the login email field.
     */
    @Background void loginSocial(SocialLoginRequest request)
    {
        LoginResponse resp = RequestManager.getInstance().loginSocial(request);
        onLoginResponse(resp, request.email);
    }

    /**
     * Only the email scope is requested. The VK result arrives in onActivityResult.
     */
    @Click
    void onVk()
    {
        if (Utils.isNetworkOnline(getApplicationContext())) {
            List<VKScope> scopes = new ArrayList<>();
            scopes.add(VKScope.EMAIL);
            VK.login(this, scopes);
        }
        else
            Utils.showNetworkError(ActivityLogin.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                        onVk();
                }
            });

    }

    /**
     * A new VK callback is built on every result. VK gets the first chance to handle the result,
     * and anything it leaves unhandled goes to callbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(final VKAccessToken res) {
                // After VK login, the user profile is fetched with VKUsersRequest, and the social
                // login request is built from it on success.
                VK.execute(new VKUsersRequest(), new VKApiCallback<JSONObject>() {
                    @Override
                    public void success(JSONObject result) {
                        // The VK token is saved before the email check, so it stays stored even if
                        // the server login is never attempted.
                        Settings.getInstance().setVkToken(res.getAccessToken());
                        Utils.showProgress(ActivityLogin.this );
                        SocialLoginRequest request = new SocialLoginRequest();
                        try {
                            // Joins the name parts: "Ann" and "Lee" give "Ann Lee", a missing
                            // first name gives "Lee", and if both are missing the name is empty.
                            request.uid = String.valueOf(result.getInt("id"));
                            String firstName = "";
                            if (!result.isNull("first_name"))
                                firstName = result.getString("first_name");
                            if (!result.isNull("last_name"))
                                firstName = firstName.isEmpty() ? result.getString("last_name") : firstName + " " + result.getString("last_name");
                            request.name = firstName;
                            request.access_token = res.getAccessToken();
                            // Fields are set in order inside one try, so a missing photo_200
                            // throws before email is read. Email then stays null and the email
                            // check below shows the error alert.
                            request.avatar_url = result.getString("photo_200");
                            request.email = data.getStringExtra("email");
                            request.provider = "vk-oauth2";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without an email the server is never called; progress is hidden and an
                        // alert is shown.
                        if (TextUtils.isEmpty(request.email))
                        {
                            Utils.hideProgress();
                            Utils.showAlert(ActivityLogin.this, R.string.error_login_social);
                        }
                        else
                            loginSocial(request);
                    }

                    @Override
                    public void fail(VKApiExecutionException error) {
                        // A failed profile fetch only hides the progress indicator, with no
                        // message shown.
                        Utils.hideProgress();
                    }
                });

            }

            @Override
            public void onLoginFailed(int errorCode) {

            }
        };
        // Results not consumed by the VK SDK go to the Facebook callback manager
        boolean handled = false;
        // A null data skips VK entirely, and an exception thrown by VK also leaves handled false,
        // so in both cases the result falls through to Facebook.
        try {
            if (data != null)
                handled = VK.onActivityResult(requestCode, resultCode, data, callback);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (!handled)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registered once, from inintSettings. On success it asks the Graph API for the user's id,
     * name and email, then builds a social login request from the reply.
     */
    void facebookCallback()
    {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Utils.showProgress(ActivityLogin.this);
                        Bundle params = new Bundle();
                        params.putString("fields", "id,name,email");
                        GraphRequest request;
                        // The request uses the current access token, with the logged-in user id as
                        // the path.
                        request = new GraphRequest( AccessToken.getCurrentAccessToken(), "/" + loginResult.getAccessToken().getUserId(), params, HttpMethod.GET,
                                new GraphRequest.Callback() {
                                    public void onCompleted(GraphResponse response) {
                                        // A reply without a JSON object stops the login. The
                                        // email is read in its own try so that a missing email
                                        // does not skip the name and id fields, and the reverse.
                                        JSONObject object = response.getJSONObject();
                                        if (object == null)
                                        {
                                            Utils.hideProgress();
                                            Utils.showAlert(ActivityLogin.this, R.string.error_login_social);
                                            return;
                                        }
                                        SocialLoginRequest request = new SocialLoginRequest();
                                        request.access_token = loginResult.getAccessToken().getToken();
                                        try {
                                            request.email = object.getString("email");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The picture link is built from the id, so a missing id
                                        // throws before name, uid and provider are set, while an
                                        // email already read is kept.
                                        try {
                                            request.avatar_url = "https://graph.facebook.com/v2.5/" + object.getString("id") + "/picture?type=large";
                                            request.name = object.getString("name");
                                            request.uid = object.getString("id");
                                            request.provider = "facebook";
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // The same rule as for VK applies: an empty or missing
                                        // email stops the login with an alert.
                                        if (TextUtils.isEmpty(request.email))
                                        {
                                            Utils.hideProgress();
                                            Utils.showAlert(ActivityLogin.this, R.string.error_login_social);
                                        }
                                        else
                                            loginSocial(request);
                                    }
                                });
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });
    }

    /**
     * Uses the same panel logic as the system back button.
     */
    @Click
    void onEnterBtn()
    {
        onBackPressed();
    }

    /**
     * Shows only the login panel.
     */
    @Click
    void onEnterShow()
    {
        enter_first_la.setVisibility(View.GONE);
        labels.setVisibility(View.GONE);
        hideKeyboard();
        register_la.setVisibility(View.GONE);
        enter_la.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the register panel.
     */
    @Click
    void onRegisterShow()
    {
        enter_first_la.setVisibility(View.GONE);
        labels.setVisibility(View.GONE);
        hideKeyboard();
        enter_la.setVisibility(View.GONE);
        register_la.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the base context with ViewPump, so that view inflation in this activity passes through
     * ViewPump's interceptors.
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
     * Opens DialogRemember_ without a title, under an empty fragment tag.
     */
    @Click
    void onRememberClick()
    {
        DialogRemember_ dialog = new DialogRemember_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getSupportFragmentManager(), "");
        hideKeyboard();
    }

    /**
     * All three fields are trimmed before sending. Invalid fields get the error background and a
     * single alert is shown.
     */
    @Click
    void onRegisterClick()
    {
        hideKeyboard();
        if (!hasErrorsRegister())
        {
            Utils.showProgress(ActivityLogin.this);
            RegisterRequest request = new RegisterRequest();
            request.email = email_register.getText().toString().trim();
            request.password = password_register.getText().toString().trim();
            request.username = name_register.getText().toString().trim();
            registerRequest(request);
        }
        else
        {
            Utils.showAlert(ActivityLogin.this, R.string.error_register_fields);
        }
    }

    /**
     * Unlike registration, a failed validation shows no alert here; only the red field backgrounds
     * signal the problem.
     */
    @Click
    void onLoginClick()
    {
        hideKeyboard();
        if (!hasErrors())
        {
            Utils.showProgress(ActivityLogin.this);
            LoginRequest request = new LoginRequest();
            request.email = email.getText().toString().trim();
            request.password = password.getText().toString().trim();
            loginRequest(request);
        }
    }

    /**
     * Follows the same chain as onLoginAnonymousResponse, but a rejected reply is reported as an
     * already-used email.
     */
    @UiThread void onRegisterResponse(RegisterResponse response)
    {
        if (response != null)
        {
            if (response.success)
            {
                settings.setApiKey(response.result.api_key);
                settings.setAvatar(response.result.avatar_src);
                settings.setUserId(response.result.user_id);
                settings.setUserName(response.result.username);
                // The email is taken from the register field rather than from the reply.
                settings.setUserEmail(email_register.getText().toString().trim());
                try {
                    Integer id = Utils.getRandomAvatar();
                    InputStream ims = getResources().openRawResource(id);
                    File filePic = new File(getCacheDir() + "/" + "temp_avatar" + ".png");
                    byte[] buffer = new byte[ims.available()];
                    ims.read(buffer);
                    ims.close();
                    FileOutputStream fos = new FileOutputStream(filePic);
                    fos.write(buffer);
                    fos.close();
                    uplodaPhoto(filePic.getPath(), settings.getAutoInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.hideProgress();
                }
            }
            else {
                Utils.hideProgress();
                Utils.showAlert(ActivityLogin.this, R.string.error_email_exist);
            }
        }
        else
        {
            Utils.hideProgress();
            if (Utils.isNetworkOnline(getApplicationContext()))
                Utils.showAlert(ActivityLogin.this, R.string.server_error);
            else
                Utils.showAlert(ActivityLogin.this, R.string.connect_error_title, R.string.connect_error);
        }
    }

    /**
     * The reply, which may be null, is handled on the UI thread by onRegisterResponse.
     */
    @Background void registerRequest(RegisterRequest request)
    {
        RegisterResponse resp = RequestManager.getInstance().register(request);
        onRegisterResponse(resp);
    }

    /**
     * Passes a null email, so onLoginResponse falls back to the login email field.
     */
    @Background void loginRequest(LoginRequest request)
    {
        LoginResponse resp = RequestManager.getInstance().login(request);
        onLoginResponse(resp, null);
    }

    /**
     * Uploads the avatar file with the given header off the UI thread, then hands the reply to
     * onUnploadPhoto.
     */
    @Background void uplodaPhoto(String path, String header)
    {
        UploadAvatarResponse resp = RequestManager.getInstance().uploadAvatar(path, header);
        onUnploadPhoto(resp);
    }

    /**
     * A null reply keeps the avatar stored earlier. getAccount runs in both cases, so a failed
     * upload does not block the login.
     */
    @UiThread void onUnploadPhoto(UploadAvatarResponse response)
    {
        if (response != null)
            settings.setAvatar("https://media.quizhost.example" + response.result.avatar_src);
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    /**
     * A non-empty email argument (the social path) wins; otherwise the stored email is the trimmed
     * text of the login field.
     */
    @UiThread void onLoginResponse(LoginResponse response, String email)
    {
        if (response != null)
        {
            if (response.success)
            {
                settings.setApiKey(response.result.api_key);
                settings.setAvatar(response.result.avatar_src);
                settings.setUserId(response.result.user_id);
                settings.setUserName(response.result.username);
                if (TextUtils.isEmpty(email))
                    settings.setUserEmail(this.email.getText().toString().trim());
                else
                    settings.setUserEmail(email);
                // Login skips the avatar upload and goes straight to fetching the account.
                getAccount(settings.getUserId(), settings.getAutoInfo());
            }
            else {
                Utils.hideProgress();
                Utils.showAlert(ActivityLogin.this, R.string.error, R.string.error_login);
            }
        }
        else
        {
            Utils.hideProgress();
            if (Utils.isNetworkOnline(getApplicationContext()))
                Utils.showAlert(ActivityLogin.this, R.string.server_error);
            else
                Utils.showAlert(ActivityLogin.this, R.string.connect_error_title, R.string.connect_error);
        }
    }

    /**
     * Reads the account using the stored user id and the value of getAutoInfo, then posts the
     * reply, which may be null, to the UI thread.
     */
    @Background void getAccount(String id, String info)
    {
        AccountResponse response = RequestManager.getInstance().getAccount(id, info);
        onGecAccountInfoResp(response);
    }

    /**
     * Ends every login chain and hides the progress indicator. On a null reply, the negative
     * button closes the screen and any other button retries getAccount.
     */
    @UiThread void onGecAccountInfoResp(final AccountResponse res)
    {
        Utils.hideProgress();
        if (res == null)
        {
            Utils.showNetworkError(ActivityLogin.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE)
                        finish();
                    else
                        getAccount(settings.getUserId(), settings.getAutoInfo());
                }
            });
        }

        else {
            // The account info is saved before the current-game check, so it is stored whichever
            // way the user answers.
            res.saveAccountInfo(getApplicationContext());
            if (res.ext != null && res.ext.current_game != null) {
                // If a game is in progress, the positive button opens the game splash with the
                // game id as a string; any other button deletes that game first and then opens the
                // main screen.
                Utils.showAlertOkCancel(this, R.string.current_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityGameSplash_.intent(ActivityLogin.this).extra("game", String.valueOf(res.ext.current_game)).start();
                            exit();
                        }
                        else
                            deleteGame(String.valueOf(res.ext.current_game), settings.getAutoInfo());
                    }
                });
            } else {
                // The animation bundle is used only on API 16 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityMain_.intent(ActivityLogin.this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
                } else {
                    ActivityMain_.intent(ActivityLogin.this).start();
                }
                exit();
            }
        }
    }

    /**
     * Sends the delete and then the game fetch one after the other on the background thread,
     * ignores both replies, then opens the main screen.
     */
    @Background void deleteGame(String current_game, String autoInfo)
    {
        RequestManager.getInstance().deleteGame(current_game, autoInfo);
        // current_game came from String.valueOf of the account's game id, so it parses back into
        // that same integer.
        RequestManager.getInstance().getGame(autoInfo, Integer.parseInt(current_game));
        onDeleteGame();
    }
    @UiThread void onDeleteGame()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityMain_.intent(ActivityLogin.this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
        } else {
            ActivityMain_.intent(ActivityLogin.this).start();
        }
        exit();
    }

    /**
     * Posted to the UI thread, so exit can be called from a background method or from a dialog
     * listener alike.
     */
    @UiThread void exit()
    {
        finish();
    }

    /**
     * Does nothing when no view has focus.
     */
    void hideKeyboard()
    {
        if (getCurrentFocus() != null)
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * On the first screen, back closes the activity; on the login or register panel, it returns to
     * the first screen.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (labels.getVisibility() == View.VISIBLE)
            finish();
        else {
            enter_first_la.setVisibility(View.VISIBLE);
            labels.setVisibility(View.VISIBLE);
            hideKeyboard();
            enter_la.setVisibility(View.GONE);
            register_la.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the normal background back on all three register fields.
     */
    void registerTextChange()
    {
        email_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_login));
        password_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_login));
        name_register.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_login));
    }

    /**
     * Puts the normal background back on both login fields.
     */
    void loginTextChange()
    {
        email.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_login));
        password.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_login));
    }


    /**
     * Every field is validated and recoloured before the result is combined, so all invalid fields
     * are marked at once. For example, a valid email, an empty password and the name "Bob" mark
     * only the password red and return true.
     */
    private boolean hasErrorsRegister()
    {
        boolean result = false;
        boolean isEmailValid = Utils.isEmailValid(email_register.getText().toString().trim());
        email_register.setBackgroundDrawable(getResources().getDrawable(isEmailValid ? R.drawable.bg_edittext_login : R.drawable.bg_edittext_login_error));
        result = result || !isEmailValid;
        boolean isPasswordValid = !password_register.getText().toString().trim().isEmpty();
        password_register.setBackgroundDrawable(getResources().getDrawable(isPasswordValid ? R.drawable.bg_edittext_login : R.drawable.bg_edittext_login_error));
        result = result || !isPasswordValid;
        boolean isNameValid = !name_register.getText().toString().trim().isEmpty();
        name_register.setBackgroundDrawable(getResources().getDrawable(isNameValid ? R.drawable.bg_edittext_login : R.drawable.bg_edittext_login_error));
        result = result || !isNameValid;
        return result;
    }

    /**
     * Uses the same scheme as hasErrorsRegister for the two login fields. A password made only of
     * spaces counts as empty, because it is trimmed first.
     */
    private boolean hasErrors()
    {
        boolean result = false;
        boolean isEmailValid = Utils.isEmailValid(email.getText().toString().trim());
        email.setBackgroundDrawable(getResources().getDrawable(isEmailValid ? R.drawable.bg_edittext_login : R.drawable.bg_edittext_login_error));
        result = result || !isEmailValid;
        boolean isPasswordValid = !password.getText().toString().trim().isEmpty();
        password.setBackgroundDrawable(getResources().getDrawable(isPasswordValid ? R.drawable.bg_edittext_login : R.drawable.bg_edittext_login_error));
        result = result || !isPasswordValid;
        return result;
    }


}
