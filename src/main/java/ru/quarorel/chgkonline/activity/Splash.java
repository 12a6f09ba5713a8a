/*
 * Runs the start-up screen: a looping background video and a chain of view animations play while
 * the app requests ads, logs in or loads the stored account, and then opens the game or main
 * screen. Each request method (getAdv, loginAnonymous, uplodaPhoto, getAccount, deleteGame) passes
 * its reply to a matching on... method. Splash_ overrides both groups, so requests run off the UI
 * thread and replies come back on it. The steps share the settings field and the advHandled flag,
 * and work queued under the ID tag is cancelled before any fresh anonymous login.
 */
package ru.quarorel.chgkonline.activity;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.AdvResponse;
import ru.quarorel.chgkonline.server.model.response.RegisterResponse;
import ru.quarorel.chgkonline.server.model.response.UploadAvatarResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class Splash extends FragmentActivity {
    /**
     * Tag for queued work; it matches the "SPLASH" tag Splash_ gives most of its tasks, so
     * cancelAll(ID, ...) drops those but leaves the ones queued under the empty tag.
     */
    static final String ID = "SPLASH";
    /**
     * Assigned in initProgress; onGetAdv, onUnploadPhoto, the account retry and the current-game
     * dialog all read it.
     */
    Settings settings;
    Animation rotation_splash;
    ProgressBar progress;
    ImageView black_bg;
    ImageView image_mail_ru;

    ImageView image;
    RelativeLayout center_la;

    TextView label;
    View divider;
    View root;

    TextView label_online;

    VideoView videoView;

    Animation fade_in;
    Animation fade_out;
    Animation zoom_in_splash;
    Animation image_splash;
    Animation text_splash_new;
    /**
     * Set by the first onGetAdv reply that gets past its guard and cleared only by the retry
     * buttons there, so later ad replies are ignored until the user asks again.
     */
    boolean advHandled;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the splash screen
    }

    /**
     * Runs when the intro animation ends; Splash_ delays it by one second before getAdv starts the
     * login chain.
     */
    void doLogin() {
        getAdv();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts the login only when credentials are already stored: they are wiped
        // and SPLASH-tagged steps cancelled, so an old account reply cannot land after the new
        // anonymous login.
        if (!Settings.getInstance().getApiKey().isEmpty()) {
            Settings.getInstance().clearSettings();
            BackgroundExecutor.cancelAll(ID, true);
            UiThreadExecutor.cancelAll(ID);
            loginAnonymous();
        }
    }

    void loginAnonymous() {
        // Blocking request; Splash_ runs it on a background thread, and the response handler is
        // posted back so it can touch views on the UI thread.
        RegisterResponse login = RequestManager.getInstance().loginAnonymous();
        onLoginAnonymousResponse(login);
    }

    void onLoginAnonymousResponse(RegisterResponse login) {
        if (login != null) {
            if (login.success) {
                // The new identity is stored before the avatar upload, since the account request
                // that follows it reads the user id from settings.
                Settings.getInstance().setApiKey(login.result.api_key);
                Settings.getInstance().setAvatar(login.result.avatar_src);
                Settings.getInstance().setUserId(login.result.user_id);
                Settings.getInstance().setUserName(login.result.username);
                Settings.getInstance().setUserEmail(login.result.email);
                try {
                    // Copies a randomly chosen bundled avatar into the cache dir so the upload can
                    // send it as a file path; the buffer is sized by available() and filled by a
                    // single read.
                    int id = Utils.getRandomAvatar();
                    final Resources resources = getResources();
                    InputStream is = resources.openRawResource(id);
                    File file = new File(getCacheDir() + "/temp_avatar.png");
                    byte[] data = new byte[is.available()];
                    is.read(data);
                    is.close();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data);
                    fos.close();
                    uplodaPhoto(file.getPath(), settings.getAutoInfo());
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.hideProgress();
                }
            } else {
                Utils.hideProgress();
                Utils.showAlert(this, R.string.server_error);
            }
        } else {
            Utils.hideProgress();
            // A missing reply is blamed on the server while the network is up, otherwise the
            // connection error title and text are shown.
            if (Utils.isNetworkOnline(getApplicationContext())) {
                Utils.showAlert(this, R.string.server_error);
            }else {
                Utils.showAlert(this, R.string.connect_error_title, R.string.connect_error);
            }
        }
    }

    void uplodaPhoto(String path, String authKey) {
        UploadAvatarResponse res =  RequestManager.getInstance().uploadAvatar(path, authKey);
        onUnploadPhoto(res);
    }

    void onUnploadPhoto(UploadAvatarResponse res) {
        // A null upload reply leaves the stored avatar unchanged, but the account request below is
        // made either way.
        if (res != null)
            settings.setAvatar("https://media-host.example" + res.result.avatar_src);
        getAccount(settings.getUserId(), settings.getAutoInfo());
    }

    void getAdv() {
        AdvResponse ap = RequestManager.getInstance().getAdv();
        onGetAdv(ap);
    }

    void onGetAdv(AdvResponse ap) {
        // initProgress and the animation's doLogin both request the ads: only the first reply goes
        // on, so one start-up reaches one main screen (the retry buttons below ask again).
        if (advHandled)
            return;
        advHandled = true;
        if (ap != null) {
            // A reply that carries an exception with error code 500 shows the server error dialog;
            // its button clears advHandled so the repeated getAdv can get past the guard.
            if (ap.exception != null && ap.error_code == 500) {
                Utils.serverError(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        advHandled = false;
                        getAdv();
                    }
                });
            } else {
                // Otherwise the ad reply only gates the start: with no stored API key an anonymous
                // account is created, else the stored account is loaded.
                if (settings.getApiKey().isEmpty())
                    loginAnonymous();
                else {
                    getAccount(settings.getUserId(), settings.getAutoInfo());
                }
            }
        } else {
            // A null reply is treated as a network failure, with a retry button that reopens the
            // guard the same way.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    advHandled = false;
                    getAdv();
                }
            });
        }
    }

    void initProgress() {
        // A splash launched on top of an existing task closes at once and starts nothing.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        Utils.logEvent("openScreenSplash");
        // The ad request goes out before any animation runs, so its reply can arrive, and the
        // login proceed, while the intro is still playing.
        getAdv();
        // looping background video from the raw resources
        String VIDEO_URL = "android.resource://" + getPackageName() + "/2131755516";
        Uri video = Uri.parse(VIDEO_URL);
        videoView.setVideoURI(video);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        videoView.start();

        videoView.clearFocus();


        settings = Settings.getInstance(getApplicationContext());
        image.setVisibility(View.INVISIBLE);
        black_bg.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        // The label fades to 70% opacity over one second after a one-second delay, so
        // doAnimationLine runs about two seconds after the views are bound.
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(label, "alpha", 0.7f);
        fadeAnim.setDuration(1000);
        fadeAnim.setStartDelay(1000);
        fadeAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                doAnimationLine();
            }

            @Override
            public void onAnimationCancel(Animator animation) {


            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }
        });
        fadeAnim.start();
    }

    void doAnimationLine() {

        // zoom_in_splash keeps a single listener, so this one replaces whatever doAnimation set;
        // the divider fades to 0.7 over 200 ms as the zoom starts.
        zoom_in_splash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(divider, "alpha", 0.7f);
                anim1.setDuration(200);
                anim1.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(image_mail_ru, "alpha", 0.7f);
                anim1.setDuration(500);
                anim1.start();

                ObjectAnimator anim2 = ObjectAnimator.ofFloat(label_online, "alpha", 0.7f);
                anim2.setDuration(500);
                anim2.start();
                doLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        divider.startAnimation(zoom_in_splash);
    }

    void onAnimationEnd() {
        // Shows label_online and its companion image without animation and starts the login;
        // Splash_ runs this 500 ms after it is called.
        label_online.setVisibility(View.VISIBLE);
        image_mail_ru.setVisibility(View.VISIBLE);
        doLogin();
    }

    void getAccount(String player_id, String authKey) {
        AccountResponse res = RequestManager.getInstance().getAccountLogin(player_id, authKey);
        onGecAccountInfoResp(res);
    }

    void onGecAccountInfoResp(final AccountResponse res) {
        // No reply: the dialog's negative button closes the splash, and any other button repeats
        // the account request with the stored id and key.
        if (res == null) {
            Utils.showNetworkError(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which==DialogInterface.BUTTON_NEGATIVE){
                        Splash.this.finish();
                    }else {
                        getAccount(settings.getUserId(), settings.getAutoInfo());
                    }
                }
            });
        } else if (!res.success && res.error_code == -1) {
            // account request rejected: reset stored credentials and log in anonymously again
            Settings.getInstance().clearSettings();
            // Drops SPLASH-tagged steps still queued, so a stale reply cannot run after the new
            // anonymous login.
            BackgroundExecutor.cancelAll(ID, true);
            UiThreadExecutor.cancelAll(ID);
            loginAnonymous();
        } else {
            try {
                // On success the overlay and spinner are hidden, then saveAccountInfo stores the
                // account before either next screen is opened.
                black_bg.startAnimation(fade_out);
                black_bg.setVisibility(View.INVISIBLE);
                progress.clearAnimation();
                progress.setVisibility(View.INVISIBLE);
                res.saveAccountInfo(Splash.this);
                // An unfinished game offers a choice: the positive button resumes it on the game
                // screen, and any other button deletes it and then opens the main screen through
                // onDeleteGame.
                if (res.ext != null && res.ext.current_game != null) {
                    Utils.showAlertOkCancel(this, R.string.current_game, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityGameSplash_.intent(Splash.this).extra("game", String.valueOf(res.ext.current_game)).start();
                                exit();
                            } else {
                                deleteGame(String.valueOf(res.ext.current_game), settings.getAutoInfo());
                            }
                        }
                    });
                } else {
                    try {
                        // Transition options are passed only from API 16, the first level where
                        // activity start options exist.
                        if (Build.VERSION.SDK_INT >= 16) {
                            ActivityMain_.intent(Splash.this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
                        } else {
                            ActivityMain_.intent(Splash.this).start();
                        }
                        // Splash_ delays exit by two seconds, so the main screen starts well
                        // before this one finishes.
                        exit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any failure while saving or showing the dialog closes the splash without opening
                // another screen.
                exit();
                e.printStackTrace();

            }
        }
    }

    void exit() {
        finish();
    }

    @Override
    public void finish() {
        // exit, the dialog's negative button and the non-root check in initProgress all end here,
        // and each requests a garbage collection.
        super.finish();
        System.gc();
    }

    void deleteGame(String uid, String authKey) {
        // Deletes the game, then fetches it by numeric id, discarding both replies; uid must parse
        // as an int or parseInt throws before onDeleteGame runs.
        RequestManager.getInstance().deleteGame(uid, authKey);
        RequestManager.getInstance().getGame(authKey, Integer.parseInt(uid));
        onDeleteGame();
    }

    void onDeleteGame() {
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityMain_.intent(this).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
        } else {
            ActivityMain_.intent(this).start();
        }
        exit();
    }

    void doAnimation() {
        // Chains the intro: image_splash on image, then text_splash_new on label, then the
        // background fade, the spinner rotation and the divider zoom, whose end starts the login.
        image_splash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                label.startAnimation(text_splash_new);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        text_splash_new.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                label.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                black_bg.startAnimation(fade_in);
                progress.startAnimation(rotation_splash);
                zoom_in_splash.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A fresh transition, animating disappearing views from API 16, is
                        // installed just before label_online and its companion image are shown.
                        ViewGroup vg = (ViewGroup) root;
                        LayoutTransition lt = new LayoutTransition();
                        if (Build.VERSION.SDK_INT >= 16) {
                            lt.enableTransitionType(LayoutTransition.DISAPPEARING);
                        }
                        vg.setLayoutTransition(lt);
                        label_online.setVisibility(View.VISIBLE);
                        image_mail_ru.setVisibility(View.VISIBLE);
                        doLogin();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                ViewGroup vg2 = (ViewGroup) root;
                // No layout transition is active while the divider is made visible; the zoom
                // listener above installs one when the zoom ends.
                vg2.setLayoutTransition(null);
                divider.setVisibility(View.VISIBLE);
                divider.startAnimation(zoom_in_splash);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        image.startAnimation(image_splash);
    }
}
