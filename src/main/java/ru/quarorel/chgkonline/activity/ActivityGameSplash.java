/*
 * Runs the splash shown before each round of a game. On round 1 it plays an image-then-text
 * animation, then creates or loads a game through the RequestManager singleton. If an unfinished
 * question is still stored, it first submits that question as timed out. On later rounds it shows
 * the round change and calls nextRound with the cached game. nextRound picks the next question
 * index, stores it in Settings, and either opens the game screen or fetches the tourney and
 * branches on its server status. mCurrentGame, round, and the resumed/shouldShowQuestion flags are
 * shared by these steps and by a START_TOURNEY broadcast receiver registered in onResume.
 */
package ru.quarorel.chgkonline.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.server.model.request.CheckAnswerRequest;
import ru.quarorel.chgkonline.server.model.response.CheckAnswerResponse;
import ru.quarorel.chgkonline.server.model.response.CheckStatus;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EActivity(R.layout.activity_splash)
public class ActivityGameSplash extends FragmentActivity {

    /**
     * Assigned in initProgress; onResume, the listeners and the background callbacks all read it
     * and assume that assignment has happened.
     */
    Settings settings;

    /**
     * Computed once in initProgress as 1 when there is no cached game, otherwise from
     * Utils.getRound; the receiver compares it with the socket's reported round.
     */
    int round;

    @ViewById
    TextView label;

    @ViewById
    TextView label_next;

    @ViewById
    ImageView image;

    @ViewById
    ImageView black_bg;

    @ViewById
    ProgressBar progress;

    /**
     * Cached copy of RequestManager's current game; onGameLoad, onGetTourney and the receiver
     * re-read it from the singleton, and it is null before the first load of a new game.
     */
    GameResponse mCurrentGame;

    @StringRes
    String round_label;

    @AnimationRes
    Animation image_splash;

    @AnimationRes
    Animation text_splash_new;

    @AnimationRes
    Animation rotation_splash;

    @ViewById
    ImageView image_avatar;

    @ViewById
    TextView name;

    @ViewById
    TextView from;

    @ViewById
    TextView question_counts_number;

    @ViewById
    TextView question_counts;

    @ViewById
    View name_la;

    @ViewById
    View sport_la;

    @ViewById
    View main_la;

    @ViewById
    RelativeLayout center_la;

    @ViewById
    View play_with_layout;

    @ViewById
    View bt_la;

    @AnimationRes
    Animation fade_in;

    @AnimationRes
    Animation fade_out;

    /**
     * True only between onResume and onPause; onGetTourney uses it to decide whether the delayed
     * question launch may be scheduled now.
     */
    private boolean resumed = false;

    /**
     * Set when a sport tourney needs the question screen; if the launch could not happen while
     * paused, onResume performs it.
     */
    private boolean shouldShowQuestion = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Global game and dialog flags are reset each time the splash comes to the foreground.
        settings.setISINGAME(false);
        Settings.groupAdd = false;
        Settings.isDialogShow = false;
        resumed = true;
        // Registration errors are printed and swallowed, which leaves the screen without
        // START_TOURNEY updates rather than crashing.
        try {
            registerReceiver(mStartTourney, new IntentFilter("START_TOURNEY"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Completes a question launch that was deferred because the screen was paused.
        if (shouldShowQuestion) {
            showQuestion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Drops any pending showQuestionDelay so the question screen is not opened from the
        // background; shouldShowQuestion stays true, so onResume launches it instead.
        UiThreadExecutor.cancelAll("question_delay");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @UiThread
    void finish(boolean startMain) {
        finish(startMain, false);
    }

    @UiThread
    void finish(boolean startMain, boolean gameLimit) {
        // The main screen is started before this one finishes; gameLimit is true only on the
        // error-11 path in onGameLoad.
        if (startMain) {
            ActivityMain_.intent(this).extra("game_limit", gameLimit).start();
        }
        finish();
    }

    @AfterViews
    void initProgress() {

        // A tourney extra of exactly 0 sends the user back to the main screen; the setup below
        // still runs afterwards.
        if (getIntent().getIntExtra("tourney", -1) == 0){
            finish(true);
        }

        mCurrentGame = RequestManager.getInstance().getCurrentGame();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        settings = Settings.getInstance(getApplicationContext());

        // No cached game means a new game is starting, so the splash treats it as round 1.
        if (mCurrentGame == null){
            round = 1;
        } else {
            round = Utils.getRound(mCurrentGame.game_questions);
        }

        label_next.setVisibility(View.GONE);

        // On round 1 the label shows the "making game" text and the image stays hidden until
        // image_splash starts, when its listener makes it visible.
        if (round == 1) {
            label.setText(R.string.making_game);
            label_next.setText(round_label + " " + 1);
            image.setVisibility(View.INVISIBLE);
        } else {
            image.setVisibility(View.VISIBLE);
        }
        doAnimation(round);
        label.setVisibility(View.INVISIBLE);
        black_bg.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void doAnimation(int round) {
        if (round == 1) {
            image.startAnimation(image_splash);
        } else {
            black_bg.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).playOn(black_bg);

            // Stores the cached game's id so later screens work on the same game.
            settings.setCurrentGameId(mCurrentGame.id);

            label.setVisibility(View.VISIBLE);
            label_next.setVisibility(View.VISIBLE);

            // If Utils.getRound returns 3, the old label "round_label 2" slides out to the right
            // while "round_label 3" slides in from the left over one second.
            label.setText(getRoundText(Utils.getRound(mCurrentGame.game_questions) - 1));
            label_next.setText(getRoundText(Utils.getRound(mCurrentGame.game_questions)));

            YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(label);
            YoYo.with(Techniques.SlideInLeft).duration(1000).playOn(label_next);

            nextRound(mCurrentGame);
        }

        // These listeners drive the round-1 chain; the second listener's end is where loading
        // actually begins.
        image_splash.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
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
                progress.startAnimation(rotation_splash);
                progress.setVisibility(View.VISIBLE);
                black_bg.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(progress);
                YoYo.with(Techniques.FadeIn).playOn(black_bg);
                // With no stored question id, or with the time flag set, the game is loaded right
                // away. Otherwise the stored question is first submitted through prepareData,
                // which then calls newGameLogic.
                if (settings.getCurrentQuestionId() == 0 || settings.getIsTime()) {
                    newGameLogic();
                } else {
                    prepareData();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    void newGameLogic(){
        // A tourney extra other than -1 starts a tourney game, an empty "game" extra starts a new
        // game, and otherwise that extra is parsed as a game id to load. The theme defaults to 1.
        // This method is also the retry path of the network-error dialog.
        int tourneyId = getIntent().getIntExtra("tourney", -1);
        if (tourneyId != -1) {
            newTourney(tourneyId, getIntent().getIntExtra("theme", 1), settings.getAutoInfo());
        } else if (TextUtils.isEmpty(getIntent().getStringExtra("game"))) {
            newGame(getIntent().getIntExtra("theme", 1), settings.getAutoInfo());
        } else {
            // Integer.parseInt throws NumberFormatException if the "game" extra is not a decimal
            // number.
            getGame(Integer.parseInt(getIntent().getStringExtra("game")), settings.getAutoInfo());
        }
    }

    @Background
    void newGame(int theme, String device_id) {
        GameResponse game = RequestManager.getInstance().newGame(device_id, theme);
        onGameLoad(game);
    }

    @Background
    void newTourney(int tourney_id, int theme, String device_id) {
        GameResponse game = RequestManager.getInstance().newTourney(device_id, tourney_id, theme);
        onGameLoad(game);
    }

    @Background
    void getGame(int game_id, String device_id) {
        GameResponse game = RequestManager.getInstance().getGame(device_id, game_id);
        onGameLoad(game);
    }

    @UiThread
    void onGameLoad(final GameResponse game) {
        if (game != null) {
            mCurrentGame = RequestManager.getInstance().getCurrentGame();
            // Code 404 deletes the game named by the "game" intent extra on the server, and
            // onGameDelete then returns to main.
            if (game.error_code == 404) {
                deleteGame(getIntent().getStringExtra("game"), settings.getAutoInfo());
            } else if (game.error_code == 3) {
                Utils.showAlert(ActivityGameSplash.this, R.string.information, R.string.not_enough_questions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else if (game.error_code == 6) {
                Utils.showAlert(ActivityGameSplash.this, R.string.information, R.string.error_tourney, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else if (game.error_code == 7) {
                Utils.showAlert(ActivityGameSplash.this, R.string.information, R.string.error_tourney_end, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else if (game.error_code == 11) {
                // Code 11 shows no dialog; it returns to main with game_limit set to true.
                settings.clearGame();
                RequestManager.getInstance().clearGame();
                finish(true, true);
            } else if (game.error_code == 14) {
                Utils.showAlert(ActivityGameSplash.this, R.string.information, R.string.no_places, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else if (game.error_code == 16) {
                Utils.notVipDialogTheme(ActivityGameSplash.this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        // The positive button opens the main screen with EXTRA_FRAGMENT 3 instead
                        // of the plain main screen.
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            ActivityMain_.intent(ActivityGameSplash.this).extra("EXTRA_FRAGMENT", 3).start();
                            finish(false);
                        } else {
                            finish(true);
                        }
                    }
                });
            } else if (Utils.getPoint(mCurrentGame).contains("6") && !mCurrentGame.is_sport) {
                Utils.showAlert(ActivityGameSplash.this, R.string.error_load_old_game, R.string.no_places, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else if (game.theme == null) {
                // The server's error_message is shown when it is non-empty; otherwise the generic
                // game-start error text is used.
                Utils.showAlert(ActivityGameSplash.this, getResources().getString(R.string.error), TextUtils.isEmpty(game.error_message) ? getString(R.string.error_game_start) : game.error_message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.clearGame();
                        RequestManager.getInstance().clearGame();
                        finish(true);
                    }
                });
            } else {
                if (game.theme.is_pro){
                    Utils.onPlayFirstMasterGame();
                } else {
                    Utils.onPlayFirstCaptainGame();
                }
                settings.setCurrentGameId(game.id);

                label.setVisibility(View.VISIBLE);
                label_next.setVisibility(View.VISIBLE);

                // In round 1 only label_next gets a round text, so the "making game" label is what
                // slides out.
                if (Utils.getRound(game.game_questions) == 1) {
                    label_next.setText(getRoundText(Utils.getRound(game.game_questions)));
                } else {
                    label.setText(getRoundText(Utils.getRound(game.game_questions) - 1));
                    label_next.setText(getRoundText(Utils.getRound(game.game_questions)));
                }

                YoYo.with(Techniques.SlideOutRight).duration(1000).playOn(label);
                YoYo.with(Techniques.SlideInLeft).duration(1000).playOn(label_next);
                // The questions notice appears only in round 1 of a game with no tourney, and only
                // when the server asks for it. In that case nextRound waits for the continue tap.
                if (game.show_questions_dialog && Utils.getRound(game.game_questions) == 1 && TextUtils.isEmpty(mCurrentGame.tourney)) {
                    Utils.showAlert(ActivityGameSplash.this, R.string.dialog_no_questions_title, R.string.dialog_no_questions_text, R.string.label_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            nextRound(game);
                        }
                    });
                } else {
                    nextRound(game);
                }
            }
        } else {
            Utils.showNetworkError(ActivityGameSplash.this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (id == DialogInterface.BUTTON_NEGATIVE) {
                        finish(true);
                    } else {
                        newGameLogic();
                    }
                }
            });
        }
    }

    @Background
    void deleteGame(String id, String device_id) {
        RequestManager.getInstance().deleteGame(id, device_id);
        onGameDelete();
    }

    @UiThread
    void onGameDelete() {
        Utils.hideProgress();
        Toast.makeText(this, R.string.error_load_old_game, Toast.LENGTH_LONG).show();
        finish(true);
    }

    // Submits the unfinished question as timed out before continuing
    void prepareData() {
        CheckAnswerRequest car = new CheckAnswerRequest();
        car.q = "";
        car.game = settings.getCurrentGameId();
        car.id = settings.getCurrentQuestionId();
        // The request is built from the stored game, the stored question and the stored
        // credentials, with an empty answer string.
        car.time = 61;
        car.api_key = settings.getApiKey();
        car.username = settings.getUserEmail();
        // hint is set to 0 only for pro games; for other games the request keeps its default.
        if (Settings.getInstance(this).getCurrentPro()) {
            car.hint = 0;
        }
        // The parameters named time and index receive the current question id and the current
        // question-question id as strings.
        sendAnswer(car, String.valueOf(settings.getCurrentQuestionId()), String.valueOf(settings.getCurrentQuestionQuestionId()), Settings.getInstance(getApplicationContext()).getAutoInfo());
    }

    @Background
    void sendAnswer(final CheckAnswerRequest request, String time, String index, String device_id) {
        CheckAnswerResponse checkAnswerResponse;
        RequestManager.getInstance().startTimer(device_id, index, time);
        checkAnswerResponse = RequestManager.getInstance().checkAnswer(request);
        onSendAnswer(checkAnswerResponse);
    }

    @UiThread
    void onSendAnswer(CheckAnswerResponse car) {
        settings.setCurrentQuestionId(0);
        newGameLogic();
    }

    void nextRound(GameResponse game) {
        // Stops the loading spinner started by the round-1 chain.
        progress.clearAnimation();
        progress.setVisibility(View.INVISIBLE);
        // Round 1 resets the stored position to -1, so the first transition is reported with from
        // = -1.
        if (Utils.getRound(game.game_questions) == 1) {
            settings.setGamePosition(-1);
        }
        // The old position is read as from before the newly picked position is stored; both are
        // passed on to the game screen.
        int from = settings.getGamePosition();
        settings.setGamePosition(getNexPosition());

        final ImageView image = this.image;
        final String imageTransactionName = getString(R.string.image_name);

        // Sport and tourney games fetch the tourney state first; only plain games open the game
        // screen directly.
        if (mCurrentGame.is_sport) {
            sport_la.setVisibility(View.VISIBLE);
            getTourney(settings.getAutoInfo(), from);
        } else if (!TextUtils.isEmpty(mCurrentGame.tourney)) {
            getTourney(settings.getAutoInfo(), from);
        } else {
            // Uses the round field from initProgress; the reported count is the stored
            // games-played total plus one.
            if (round<2) {
                Utils.onStartGame(Settings.getInstance().getGamesPlayed() + 1);
            }
            // Lollipop and later animate the image as a shared element, Jelly Bean uses an
            // animation bundle, and older versions start the screen plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).withOptions(Utils.getTrasactionBundle(this, image, imageTransactionName)).start();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
            } else {
                ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).start();
            }
            exit();
        }
    }

    @Background
    void getTourney(String deviceId, int from) {
        Tourney tourney = RequestManager.getInstance().getTourney(deviceId);

        onGetTourney(tourney, from);
    }

    @UiThread
    void onGetTourney(final Tourney tourney, final int from) {
        if (tourney != null) {

            mCurrentGame = RequestManager.getInstance().getCurrentGame();

            if (mCurrentGame == null || mCurrentGame.game_questions == null || mCurrentGame.game_questions.isEmpty()){
                initProgress();
                return;
            }

            // Indexes with the position that nextRound stored; for example, position 4 needs at
            // least five questions in the list.
            GameQuestion question = mCurrentGame.game_questions.get(settings.getGamePosition());

            Utils.onPlayFirstTourney();

            if (question.account != null) {

                // Account avatars use the account's own placeholder and author avatars use a
                // random one; both are resized to 150x150.
                Picasso.with(getApplicationContext()).load(question.account.avatar).placeholder(question.account.plaseholder).resize(150, 150).centerInside().into(image_avatar);
            } else if (question.author != null) {
                Picasso.with(getApplicationContext()).load(question.author.avatar).placeholder(Utils.getRandomAvatar()).resize(150, 150).centerInside().into(image_avatar);
            }


            // For example, author_rating 3 plus question_rating 2 gives 5, shown formatted with
            // the balance text; a total of 0 or less shows an empty number and the no-balance
            // text.
            int count = question.author_rating + question.question_rating;

            question_counts_number.setText(count > 0 ? Utils.format(count) : "");
            question_counts.setText(getString(count > 0 ? R.string.question_balance : R.string.question_no_balance));


            name_la.setVisibility(View.VISIBLE);
            if (question.account != null) {

                name.setText(question.account.username);
                this.from.setText(" " + Utils.getUserLocality(question.account.country_obj, question.account.city_obj));
            } else {

                name.setText(question.author.name);
                this.from.setText(" " + question.author.city);
            }

            play_with_layout.setVisibility(android.view.View.INVISIBLE);
            name_la.setVisibility(android.view.View.VISIBLE);

            // The socket is connected only for server-driven tourneys and only if it is not
            // already connected.
            if (!SocketListener.getInstance().isConnected() && tourney.is_server) {
                SocketListener.getInstance().connect(tourney);
            }

            // Status 1 opens the game screen for non-sport games, while sport games pulse and wait
            // for a broadcast. Statuses 2 to 4 open the question screen, and 10 means the tourney
            // is over. Any other status opens the game screen, or for sport games schedules the
            // question screen.
            switch (tourney.game_status) {
                case 1: {
                    if (!tourney.is_sport) {
                        showGame(from);
                    } else {
                        startAnimationTourney();
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    // Passes the status and a freshly picked position; the stored game position is
                    // not updated here.
                    ActivityGameQuestion_.intent(this).extra("status", tourney.game_status).extra("position", getNexPositionPrev()).start();
                    exit();
                    break;
                }
                case 10: {
                    RequestManager.getInstance().clearGame();
                    Toast.makeText(this, R.string.error_tourney_finish, Toast.LENGTH_LONG).show();
                    finish(true);
                    break;
                }
                default:

                    if (!tourney.is_sport) {

                        showGame(from);
                    } else {
                        startAnimationTourney();
                        shouldShowQuestion = true;
                        // While paused, only the flag is set, and onResume launches the question
                        // screen instead.
                        if (resumed) {
                            showQuestionDelay();
                        }
                    }

                    break;

            }
        } else {
            Utils.showNetworkErrorRetry(ActivityGameSplash.this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getTourney(settings.getAutoInfo(), from);
                }
            });

        }
    }

    void startAnimationTourney() {
        // Each animator runs from the current value to its target over 500 ms and reverses
        // forever: alpha down to 0.7 and scale up to 1.1. The image pulses until the activity
        // finishes.
        ObjectAnimator animFadeIn = ObjectAnimator.ofFloat(image, "alpha", 0.7f);
        animFadeIn.setDuration(500);
        animFadeIn.setRepeatMode(ValueAnimator.REVERSE);
        animFadeIn.setRepeatCount(Animation.INFINITE);

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(image, "scaleX", 1.1f);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(image, "scaleY", 1.1f);
        animScaleX.setDuration(500);
        animScaleX.setRepeatMode(ValueAnimator.REVERSE);
        animScaleX.setRepeatCount(Animation.INFINITE);

        animScaleY.setDuration(500);
        animScaleY.setRepeatMode(ValueAnimator.REVERSE);
        animScaleY.setRepeatCount(Animation.INFINITE);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animScaleX).with(animScaleY)
                .with(animFadeIn);
        // Each frame of the X scale invalidates the parent so the enlarged image is redrawn beyond
        // its bounds. The three animators share timing, so one listener is enough.
        animScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View parent = (View) image.getParent();
                parent.invalidate();
            }
        });
        animSet.start();
    }

    @UiThread(delay = 2000, id="question_delay")
    void showQuestionDelay() {
        showQuestion();
    }

    void showQuestion() {
        // The flag is cleared first so a later onResume does not start the screen a second time.
        // The avatar is the shared element on Lollipop and later.
        shouldShowQuestion = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityGameQuestion_.intent(this).withOptions(Utils.getTrasactionBundle(this, image_avatar, getString(R.string.avatar_transaction))).start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityGameQuestion_.intent(this).withOptions(Utils.getAnimationBundle(this)).start();
        } else {
            ActivityGameQuestion_.intent(this).start();
        }
        exit();
    }

    void showGame(int from) {
        // Same version-dependent launch as the plain-game branch of nextRound, using the stored
        // position as the target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String imageTransactionName = getString(R.string.image_name);
            ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).withOptions(Utils.getTrasactionBundle(this, image, imageTransactionName)).start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).withOptions(Utils.getAnimationBundle(getApplicationContext())).start();
        } else {
            ActivityGame_.intent(this).extra("from", from).extra("to", settings.getGamePosition()).start();
        }
        exit();
    }

    void startGame(){

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after a failed registration; that exception is printed and ignored.
        try {
            unregisterReceiver(mStartTourney);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the START_TOURNEY int extra, where a missing extra counts as -1. -1 shows the
     * reconnect progress, -2 hides it, 14 hides it and may restart the splash, and 11 opens the
     * question screen. The checks are independent ifs.
     */
    BroadcastReceiver mStartTourney = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The cache is refreshed only when the singleton has a game, so a cleared game leaves
            // the old cache in place.
            if (RequestManager.getInstance().getCurrentGame() != null) {
                mCurrentGame = RequestManager.getInstance().getCurrentGame();
            }

            if (intent.getIntExtra("START_TOURNEY", -1) == -1) {
                Utils.showProgressReconnect(ActivityGameSplash.this);
            }
            if (intent.getIntExtra("START_TOURNEY", -1) == -2) {

                Utils.hideProgressReconnect();
            }
            if (intent.getIntExtra("START_TOURNEY", -1) == 14) {
                Utils.hideProgressReconnect();

                if (mCurrentGame != null && mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_sport) {
                    CheckStatus lastStatus = SocketListener.getInstance().mLastStatus;
                    // For sport tourneys the splash is rebuilt when the socket's last status
                    // reports a different round or a status other than 1.
                    if (lastStatus != null && lastStatus.result != null && (lastStatus.result.game_round != round || lastStatus.result.game_status != 1)) {
                        initProgress();
                    }
                }
            }

            if (intent.getIntExtra("START_TOURNEY", -1) == 11) {
                showQuestion();
            }
        }

    };

    /**
     * Closes this screen without opening the main screen.
     */
    void exit() {
        finish();
    }

    /**
     * Builds round_label, a space and the number; for example, 2 gives "round_label 2".
     */
    String getRoundText(int round) {
        return round_label + " " + round;
    }

    /**
     * Sync games take the first question whose sync_order parses to the round minus 1, for example
     * sync_order "1" in round 2, and fall back to 0 if none matches. Other games pick a random
     * index below bound, and an empty list gives 0.
     */
    int getNexPosition() {
        int position = 0;
        if (mCurrentGame.is_sync) {
            for (int i = 0; i < mCurrentGame.game_questions.size(); i++) {
                int state = Integer.parseInt(mCurrentGame.game_questions.get(i).sync_order);
                if (state == Utils.getRound(mCurrentGame.game_questions) - 1) {
                    position = i;
                    break;
                }
            }
        } else {
            if (mCurrentGame.game_questions.size() > 0) {
                Random generator = new Random();
                // Here is_sync is false, so bound is size - 1 unless the game is sport and not
                // server-driven. For example, 6 questions in a non-sport game allow indexes 0 to
                // 4.
                int bound = mCurrentGame.game_questions.size() - (!mCurrentGame.is_sport || mCurrentGame.is_sync || mCurrentGame.is_server ? 1 : 0);
                position = generator.nextInt(bound);
                // An answered pick draws again by recursion while some unanswered question lies in
                // the drawn range; if all are answered the drawn pick is kept.
                if (mCurrentGame.game_questions.get(position).is_answered && hasUnansweredBelow(bound)) {
                    position = getNexPosition();
                }
            }
        }
        return position;
    }

    /**
     * Returns true when any of the first bound questions is still unanswered.
     */
    private boolean hasUnansweredBelow(int bound) {
        for (int i = 0; i < bound; i++) {
            if (!mCurrentGame.game_questions.get(i).is_answered) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the same kind of pick as getNexPosition, but an answered random pick is replaced by
     * one call to getNexPosition instead of redrawing within this method.
     */
    int getNexPositionPrev() {
        int position = 0;
        if (mCurrentGame.is_sync) {
            for (int i = 0; i < mCurrentGame.game_questions.size(); i++) {
                int state = Integer.parseInt(mCurrentGame.game_questions.get(i).sync_order);
                if (state == Utils.getRound(mCurrentGame.game_questions) - 1) {
                    position = i;
                    break;
                }
            }
        } else {
            if (mCurrentGame.game_questions.size() > 0) {
                Random generator = new Random();
                position = generator.nextInt(mCurrentGame.game_questions.size() - (!mCurrentGame.is_sport || mCurrentGame.is_sync || mCurrentGame.is_server ? 1 : 0));
                if (mCurrentGame.game_questions.get(position).is_answered) {
                    position = getNexPosition();
                }
            }
        }
        return position;
    }
}
