/*
 * Runs one question of a quiz game on screen. It picks the question from the shared game in
 * RequestManager, shows its text, images and either a free-text box or a list of choice hints, and
 * opens answering once the server confirms the timer start. An answer goes through prepareData,
 * sendAnswer and onSendAnswerResponse, which write the result back into the game's question list
 * and then either call animationSet to show the result or wait behind a waiting dialog.
 * START_TOURNEY broadcasts drive sync play from outside: reconnect progress, forced submission,
 * revealing the result and leaving for the splash or results screen.
 */
package ru.quarorel.chgkonline.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.chgkonline.MainApplication_;
import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogImage_;
import ru.quarorel.chgkonline.fragment.DialogWaiting_;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Author;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Hints;
import ru.quarorel.chgkonline.model.Question;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.server.model.request.CheckAnswerRequest;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.CheckAnswerResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;
import ru.quarorel.chgkonline.server.model.response.TimeResponse;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.AnimatedTextView;

public class ActivityGameQuestion extends FragmentActivity {

    ImageButton change;
    ImageButton send;
    View exit;
    EditText edit;
    TextView point;
    View point_la;
    DialogWaiting_ dialogWaiting_;
    /**
     * Set by onSendAnswerResponse to the successful response when a sync server game shows the
     * waiting dialog after answering.
     */
    CheckAnswerResponse last;
    View shareContainer;
    /**
     * True only when the game has a tourney whose is_time_control flag is set. In that mode the
     * progress bar is hidden and the countdown is never started. The timer never auto-submits, and
     * a reconnect does not resend the answer. The answer is forced in by broadcast value 12
     * instead.
     */
    boolean is_time_control = false;

    Button variants;

    LinearLayout answer_la;

    LinearLayout variants_container;
    LinearLayout variants_answer;
    ProgressBar progress;
    TextView round;
    TextView text_question;
    TextView text_answer;
    TextView answer_text;
    TextView answer_status;
    View answer_status_la;
    ImageButton like;
    ImageButton dislike;
    View next_la;
    TextView label_round;
    TextView label_answer;
    TextView title_answer;
    View share_la;
    View like_la;
    View main_view;
    View after_screen;
    TextView my_score;
    View my_score_la;
    ScrollView scroll;
    View edit_la;
    View buttom_panel;
    LinearLayout image_container_answer;
    ImageView image_answer;
    ImageView image_question;
    LinearLayout image_container;
    View for_4;
    TextView my_score_res;
    TextView opponent_score_res;
    AlertDialog alertDialog;

    ImageView my_avatar;
    ImageView my_avatar_res;
    ImageView opponent_avatar;
    ImageView opponent_avatar_res;

    Settings settings;
    GameQuestion question;
    GameResponse mCurrentGame;
    TextView opponent_score;
    View opponent_score_la;

    TextView my_name;
    TextView opponent_name;

    LinearLayout variants_buttom;

    /**
     * Made once in initViews and passed to Utils.getHintsRandom for both the choice list and the
     * coloured result list, so both lists get the same order argument.
     */
    ArrayList<Integer> order;

    /**
     * Epoch milliseconds from which answer time is counted. progressTick sets it when the answer
     * delay ends, or the first answer press sets it if the delay has not ended yet. Zero means
     * neither has happened.
     */
    long start_time = 0;
    /**
     * Always start_time plus 60000. The countdown uses it both as its length and to turn
     * millisUntilFinished back into elapsed milliseconds.
     */
    long end_time = 0;
    CountDownTimer timer;

    /**
     * Set while an answer is being sent and cleared on a successful response. While it is set,
     * broadcast value -2 resends the answer, except in time-control mode.
     */
    boolean isPress = false;

    /**
     * Comes from the "status" intent extra, -1 when absent. When it is not -1, onTimerResponce
     * picks a branch by it instead of simply starting the server timer.
     */
    int status = -1;
    /**
     * Set when the waiting dialog could not be shown after an answer because of
     * IllegalStateException. onResume shows the dialog again and clears the flag, and broadcast
     * value 12 also clears it.
     */
    boolean need_show_dialog = false;

    /**
     * Set on the first successful answer response. It stops broadcast value 12 from forcing
     * another submission in time-control mode.
     */
    boolean is_answered = false;
    /**
     * Set by broadcast value 12 just before its forced submission. The successful response then
     * skips the waiting dialog and, with is_timeUp true, goes straight to animationSet.
     */
    boolean dont_show_dialog =false;

    /**
     * Reads the shared current game, chooses the question, fills avatars, names and round, and
     * then asks for server time through checkTime. With no current game it opens the splash screen
     * and finishes. It uses the view fields, so they must be assigned before it runs.
     */
    void initViews() {
        is_time_control = false;

        mCurrentGame = RequestManager.getInstance().getCurrentGame();
        if (mCurrentGame == null) {
            ActivityGameSplash_.intent(this).start();
            finish();
            return;
        }

        is_time_control = mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_time_control;
        Utils.logEvent("openScreenGameQuestion");

        // Keeps the display on for the whole round so the countdown is not interrupted by the
        // screen sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The for_4 view is shown only below API 19 (KitKat) and is removed from layout on newer
        // systems.
        for_4.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.GONE : View.VISIBLE);
        order = Utils.getRandomOrder();
        status = getIntent().getIntExtra("status", -1);

        Utils.setupViewChangingAnimations(main_view);

        send.setEnabled(false);

        settings = Settings.getInstance(getApplicationContext());
        // Default choice is the entry at the stored game position. For tourney games the sorted
        // copy below may replace it.
        question = mCurrentGame.game_questions.get(settings.getGamePosition());
        ArrayList<GameQuestion> array = new ArrayList<>(mCurrentGame.game_questions);
        if (mCurrentGame.tourney_obj != null) {
            // Only a sorted copy is made, so the game's own list keeps its order. Example:
            // sync_order values "5", "2", "9" sort to 2, 5, 9.
            Collections.sort(array, new Comparator<GameQuestion>() {
                @Override
                public int compare(GameQuestion lhs, GameQuestion rhs) {
                    // An empty sync_order on either side compares as equal. A non-numeric value
                    // makes parseInt throw. Subtraction is used as the ordering.
                    if (!TextUtils.isEmpty(lhs.sync_order) && !TextUtils.isEmpty(rhs.sync_order)) {
                        return Integer.parseInt(lhs.sync_order) - Integer.parseInt(rhs.sync_order);
                    } else return 0;
                }
            });
            // A game_round of 0 or -1 keeps the position-based question. Any other value is a
            // 1-based index into the sorted copy, so round 2 picks index 1, the question with
            // sync_order "5" in the example above.
            if (mCurrentGame.tourney_obj.game_round != -1 && mCurrentGame.tourney_obj.game_round != 0) {
                this.question = array.get(mCurrentGame.tourney_obj.game_round - 1);
            }
        }
        // Without question data the screen stays unfilled and checkTime is never called, so the
        // round does not start.
        if (question == null || question.question == null) {
            return;
        }
        // These ids mark the question in progress in Settings. Every path that finishes the
        // question sets the first back to 0.
        settings.setCurrentQuestionId(question.question.id);
        settings.setCurrentQuestionQuestionId(question.id);

        Picasso.with(getApplicationContext()).load(settings.getAvatar()).placeholder(R.color.primary).resize(150, 150).centerInside().into(my_avatar);
        Picasso.with(getApplicationContext()).load(settings.getAvatar()).placeholder(R.color.primary).resize(150, 150).centerInside().into(my_avatar_res);

        // The opponent is the account when one is attached. Otherwise the author's avatar and name
        // are used with a random placeholder picture.
        if (question.account != null) {
            Picasso.with(getApplicationContext()).load(question.account.avatar).placeholder(question.account.plaseholder).resize(150, 150).centerInside().into(opponent_avatar);
            opponent_name.setText(question.account.username);
        } else {
            Picasso.with(getApplicationContext()).load(question.author.avatar).placeholder(Utils.getRandomAvatar()).resize(150, 150).centerInside().into(opponent_avatar);
            opponent_name.setText(question.author.name);
        }
        if (question.account != null) {
            Picasso.with(getApplicationContext()).load(question.account.avatar).placeholder(question.account.plaseholder).resize(150, 150).centerInside().into(opponent_avatar_res);
        } else {
            Picasso.with(getApplicationContext()).load(question.author.avatar).placeholder(Utils.getRandomAvatar()).resize(150, 150).centerInside().into(opponent_avatar_res);
        }

        exit.setVisibility(View.GONE);

        // Round number from the question list. Server tourneys overwrite it with the tourney's own
        // game_round.
        round.setText("" + Utils.getRound(mCurrentGame.game_questions));
        my_name.setText(settings.getUserName());
        if (mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.team_required) {
            my_name.setText(settings.getTeamName());
        }
        if (mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_server) {
            round.setText("" + mCurrentGame.tourney_obj.game_round);
        }
        progress.setVisibility(is_time_control ? View.GONE : View.VISIBLE);
        // Used as the id of every CheckAnswerRequest sent from this screen.
        question_id = question.question.id;


        checkTime();
    }

    /**
     * Asks RequestManager for the server time with the stored auto info and hands the result
     * straight to onTimerResponce. A null result there offers a retry that calls this method
     * again.
     */
    void checkTime() {
        onTimerResponce(RequestManager.getInstance().getTime(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo()));
    }

    /**
     * Only the null check reads timeResponse. Any non-null response fills the question text,
     * images and answer controls and then starts or resumes the round depending on status.
     */
    void onTimerResponce(TimeResponse timeResponse) {


        if (timeResponse != null) {
            round.setText("" + Utils.getRound(mCurrentGame.game_questions));
            if (mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_server) {
                round.setText("" + mCurrentGame.tourney_obj.game_round);
            }
            // The moderated wording is shown when present, and the raw question text otherwise.
            if (!TextUtils.isEmpty(question.question.moderated_question)) {
                text_question.setText(question.question.moderated_question);
            } else {
                text_question.setText(question.question.question);
            }

            // Both containers are cleared first so repeated calls do not duplicate pictures. Kind
            // 0 goes above the question, kind 1 into the answer area, and other kinds are skipped.
            if (question.question.images != null && !question.question.images.isEmpty()) {
                image_container.removeAllViews();
                image_container_answer.removeAllViews();
                for (final Question.Image image : question.question.images) {
                    if (image.kind == 0) {
                        addImageQuestion(image);
                    }
                    if (image.kind == 1) {
                        addImageQuestionAnswer(image);
                    }
                }
            }

            // A pro theme shows the free-text bottom panel and hides the hint list area. Other
            // themes do the opposite and fill the choice list. In both cases the choices stay
            // hidden until the variants button or a touch on the scroll view reveals them.
            variants_buttom.setVisibility(mCurrentGame.theme.is_pro ? View.GONE : View.VISIBLE);
            buttom_panel.setVisibility(mCurrentGame.theme.is_pro ? View.VISIBLE : View.GONE);
            variants.setVisibility(View.GONE);
            hideContainer("418");
            if (!mCurrentGame.theme.is_pro) {
                initQuestions(question.question.hints);
            }

            // A screen opened with a status shows a round number one lower than a fresh question,
            // for example round 3 is shown as 2. Server tourneys again use game_round.
            if (status != -1) {

                round.setText("" + (Utils.getRound(mCurrentGame.game_questions) - 1));
                if (mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_server) {
                    round.setText("" + mCurrentGame.tourney_obj.game_round);
                }
                settings.setCurrentQuestionId(0);
                // Status 2 starts the server timer unless the question is already answered. Status
                // 3 always shows the waiting dialog. Status 4 goes straight to the result. Any
                // other value starts nothing, so answering stays closed.
                switch (status) {
                    case 2:
                        if (!question.is_answered) {
                            startTimer(String.valueOf(question.question.id), String.valueOf(question.id), Settings.getInstance(getApplicationContext()).getAutoInfo());
                        } else {
                            settings.setCurrentQuestionId(0);
                            dialogWaiting_ = new DialogWaiting_();
                            dialogWaiting_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_tourney);
                            dialogWaiting_.setCancelable(false);

                            // Showing a dialog fragment after the activity saved its state throws
                            // IllegalStateException. That failure is only printed here, so the
                            // dialog is simply not shown.
                            try {
                                dialogWaiting_.show(getSupportFragmentManager(), "");
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            // With mIsFinish at 2, the countdown stops at full progress without
                            // submitting an empty answer.
                            mIsFinish = 2;
                        }
                        break;
                    case 3:
                        settings.setCurrentQuestionId(0);
                        dialogWaiting_ = new DialogWaiting_();
                        dialogWaiting_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_tourney);
                        dialogWaiting_.setCancelable(false);

                        try {
                            dialogWaiting_.show(getSupportFragmentManager(), "");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        mIsFinish = 2;
                        break;
                    case 4:
                        animationSet();
                        if (dialogWaiting_ != null) {
                            try {
                                dialogWaiting_.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            } else {
                // A fresh question always asks the server to start its timer. Answering opens only
                // when that call succeeds.
                startTimer(String.valueOf(question.question.id), String.valueOf(question.id), Settings.getInstance(getApplicationContext()).getAutoInfo());
            }

        } else {
            Utils.showNetworkErrorRetry(ActivityGameQuestion.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkTime();
                }
            });
        }
    }

    /**
     * Reveals the hint list and hides the button that revealed it. From then on the scroll-view
     * touch handler in startTourney may hide and show the list again.
     */
    void variants() {
        showContainer();
        variants.setVisibility(View.GONE);

    }

    /**
     * Works only after startTourney set is_start. A press before the answer delay ends sets
     * start_time now and removes the pending progressTick, so the countdown never starts. Send is
     * disabled first to block a second submission.
     */
    void sendClick() {
        if (is_start) {
            if (start_time == 0) {
                start_time = System.currentTimeMillis();
                mHandler.removeCallbacks(mRunnable);
            }
            send.setEnabled(false);
            prepareData(edit.getText().toString().trim(), -1);
        }
    }

    /**
     * When already liked, only the icons are reset locally and no request is sent. Otherwise
     * disliked is cleared and a like is sent. liked is flipped last, after the request call has
     * returned.
     */
    void onLike() {
        if (liked) {
            like.setImageResource(R.drawable.ic_like_off);
            dislike.setImageResource(disliked ? R.drawable.ic_dislike_on : R.drawable.ic_dislike_off);
        } else {
            if (disliked) {
                disliked = false;
            }
            Toast.makeText(ActivityGameQuestion.this, R.string.question_like, Toast.LENGTH_SHORT).show();
            sendLike(String.valueOf(question.question.id), settings.getAutoInfo());
        }
        liked = !liked;
    }

    /**
     * An active dislike is cancelled on the server at once. A new dislike first loads the list of
     * reasons behind a progress indicator, and Utils.dislikeDialog shows them.
     */
    void onDislikeLike() {
        if (disliked) {
            disliked = false;
            sendCancelDislike(String.valueOf(question.question.id));
        } else {
            Utils.showProgress(this);
            getReasons();
        }

    }

    void getReasons() {
        onGetReasons(RequestManager.getInstance().getDislikeReasons());
    }

    /**
     * A null reasons response only hides the progress indicator and shows nothing, with no error
     * message.
     */
    void onGetReasons(GetDislikeReason dislikeReasons) {
        Utils.hideProgress();
        if (dislikeReasons != null) {
            Utils.dislikeDialog(ActivityGameQuestion.this, dislikeReasons);
        }
    }

    /**
     * Marks the question disliked and not liked, closes alertDialog if one is set, and sends the
     * reason with no comment. The overload below sends a comment as well.
     */
    public void dislikeClick(int reason) {
        disliked = true;
        liked = false;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Toast.makeText(ActivityGameQuestion.this, R.string.question_dislike, Toast.LENGTH_SHORT).show();
        sendUnlike(String.valueOf(question.question.id), reason, null);
    }

    public void dislikeClick(int reason, String comoment) {
        disliked = true;
        liked = false;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Toast.makeText(ActivityGameQuestion.this, R.string.question_dislike, Toast.LENGTH_SHORT).show();
        sendUnlike(String.valueOf(question.question.id), reason, comoment);
    }

    /**
     * Builds one row per hint in the shared random order. A tap counts only after is_start is set
     * and only once, because is_press is set here and not reset in this class. The tapped row
     * turns grey, timing starts if the delay has not ended, and the hint id is sent with empty
     * text.
     */
    void initQuestions(ArrayList<Hints> hint) {
        ArrayList<Hints> array = Utils.getHintsRandom(order, hint);
        variants_container.removeAllViews();
        for (final Hints hints : array) {
            View view = LayoutInflater.from(ActivityGameQuestion.this).inflate(R.layout.item_question_variant, null, false);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (hints.hint != null) {
                text.setText(hints.hint.trim());
            }
            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.main_bg);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_start && !is_press) {
                        is_press = true;
                        linearLayout.setBackgroundResource(R.drawable.bg_gray_round_question);
                        if (start_time == 0) {
                            mHandler.removeCallbacks(mRunnable);
                            start_time = System.currentTimeMillis();
                        }
                        prepareData("", hints.id);
                    }
                }
            });
            variants_container.addView(view);
        }
    }

    /**
     * Builds the result list with the same order. When hints1 is null, the true hint is green with
     * white text and the others are white with black text. Otherwise only the chosen hint and the
     * true hint are recoloured, and every other row keeps the item layout's look.
     */
    void initQuestionsAnswer(ArrayList<Hints> hint, Hints hints1) {
        ArrayList<Hints> array = Utils.getHintsRandom(order, hint);
        variants_answer.removeAllViews();
        for (final Hints hints : array) {
            View view = LayoutInflater.from(ActivityGameQuestion.this).inflate(R.layout.item_question_variant, null, false);
            TextView text = (TextView) view.findViewById(R.id.text);
            if (hints.hint != null) {
                text.setText(hints.hint.trim());
            }
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.main_bg);
            if (hints1 == null) {
                text.setTextColor(getResources().getColor(hints.is_true ? android.R.color.white : android.R.color.black));
                linearLayout.setBackgroundResource(hints.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_white_round_in_question);
            } else {
                if (hints.id == hints1.id) {
                    text.setTextColor(getResources().getColor(android.R.color.white));
                    linearLayout.setBackgroundResource(hints.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_red_round_question);
                }
                // This check runs after the chosen-hint check, so the true hint always ends green.
                // Example: choosing a wrong hint paints it red and the correct one green, while
                // choosing the correct one paints that single row green.
                if (hints.is_true) {
                    text.setTextColor(getResources().getColor(android.R.color.white));
                    linearLayout.setBackgroundResource(R.drawable.bg_green_round_question);
                }
            }
            variants_answer.addView(view);
        }
    }

    /**
     * Local like and dislike state drawn by the icon handlers. It is kept only on this screen.
     */
    private boolean liked = false;
    private boolean disliked = false;

    /**
     * Each of these three calls sends one request and passes its result straight to the matching
     * handler below.
     */
    void sendLike(String id, String auto_info) {
        onLikeResponse(RequestManager.getInstance().questionLike(id, auto_info));
    }

    void sendUnlike(String id, int report_id, String comment) {
        onDislikeResponse(RequestManager.getInstance().dislike(report_id, id, comment));
    }

    void sendCancelDislike(String id) {
        onCancelDislike(RequestManager.getInstance().cancelDislike(id));
    }

    /**
     * All three handlers redraw both icons from liked and disliked. A null response shows a
     * network error and leaves the icons as they were.
     */
    void onLikeResponse(BaseResponse baseResponse) {
        Utils.hideProgress();
        if (baseResponse != null) {
            like.setImageResource(liked ? R.drawable.ic_like_on : R.drawable.ic_like_off);
            dislike.setImageResource(disliked ? R.drawable.ic_dislike_on : R.drawable.ic_dislike_off);
        } else {
            Utils.showNetworkError(ActivityGameQuestion.this);
        }
    }

    void onDislikeResponse(BaseResponse baseResponse) {
        Utils.hideProgress();
        if (baseResponse != null) {
            dislike.setImageResource(disliked ? R.drawable.ic_dislike_on : R.drawable.ic_dislike_off);
            like.setImageResource(liked ? R.drawable.ic_like_on : R.drawable.ic_like_off);
        } else {
            Utils.showNetworkError(ActivityGameQuestion.this);
        }
    }

    void onCancelDislike(BaseResponse baseResponse) {
        Utils.hideProgress();
        if (baseResponse != null) {
            dislike.setImageResource(disliked ? R.drawable.ic_dislike_on : R.drawable.ic_dislike_off);
            like.setImageResource(liked ? R.drawable.ic_like_on : R.drawable.ic_like_off);
        } else {
            Utils.showNetworkError(ActivityGameQuestion.this);
        }
    }

    /**
     * Cancels the countdown first so it cannot submit after leaving. The last question opens
     * results with the game as an extra and clears the stored game. Any other question returns to
     * the splash screen with the game kept.
     */
    void nextClick() {
        if (mCurrentGame == null) {
            return;
        }
        if (timer != null)
            timer.cancel();
        if (Utils.isLastQuesion(mCurrentGame)) {
            ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
            exit();
        } else {
            ActivityGameSplash_.intent(ActivityGameQuestion.this).start();
            finish();
        }
    }

    /**
     * Clears the game in both Settings and RequestManager before finishing. Call it only after the
     * results screen has been given the game.
     */
    void exit() {
        settings.clearGame();
        RequestManager.getInstance().clearGame();
        finish();
    }

    int question_id = 0;

    /**
     * Hint id of the last answer sent, reused by retries: -1 for free text, a hint id for a tap, 0
     * for an auto-submitted non-pro timeout.
     */
    int hint = -1;

    void prepareData(String text, int hint_id) {
        prepareData(text, hint_id, false);
    }

    /**
     * Builds and sends one CheckAnswerRequest. Any exception thrown while building it is printed
     * and not passed on.
     */
    void prepareData(String text, int hint_id, boolean is_timeUp) {
        try {
            isPress = true;
            hint = hint_id;
            Utils.showProgress(ActivityGameQuestion.this);
            showContainer();
            variants.setVisibility(View.GONE);
            hideKeyboard();
            // Every notification posted by the app is cancelled while an answer is sent.
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.cancelAll();
            CheckAnswerRequest request = new CheckAnswerRequest();
            request.q = text;
            request.game = mCurrentGame.id;
            request.id = question_id;
            request.hint = hint_id;
            // Elapsed whole seconds since start_time. Example: 0.4 s gives 0, which is raised to
            // 1, so the server never receives 0.
            int time = (int) ((System.currentTimeMillis() - start_time) / 1000);

            time = time < 1 ? 1 : time;
            // A non-sync game stops the countdown on every answer. A sync game stops it only after
            // more than 55 seconds, so an answer at 30 s leaves the countdown running.
            if (!mCurrentGame.is_sync) {
                if (this.timer != null) {
                    timer.cancel();
                }
            } else {
                if (this.timer != null && time > 55) {
                    timer.cancel();
                }
            }
            // 60 seconds or more is sent as 61, so 59 stays 59 while both 60 and 300 become 61. 61
            // is above the 60 that animationSet compares answer_time against.
            request.time = time >= 60 ? 61 : time;
            request.api_key = settings.getApiKey();
            request.username = settings.getUserEmail();
            sendAnswer(request, is_timeUp);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * is_timeUp is carried through to the response handler, where it decides whether the result is
     * shown at once.
     */
    void sendAnswer(CheckAnswerRequest request, boolean is_timeUp) {
        onSendAnswerResponse(RequestManager.getInstance().checkAnswer(request), is_timeUp);
    }

    /**
     * Tells the server the question has started. Success opens answering via startTourney, and
     * null offers a retry with the same ids.
     */
    void startTimer(String q_id, String game_question, String auto_info) {
        onStartTimer(RequestManager.getInstance().startTimer(auto_info, game_question, q_id));
    }

    void onStartTimer(BaseResponse baseResponse) {
        Utils.hideProgress();
        if (baseResponse != null) {
            startTourney();
        } else {
            Utils.showNetworkErrorRetry(ActivityGameQuestion.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startTimer(String.valueOf(question.question.id), String.valueOf(question.id), Settings.getInstance(getApplicationContext()).getAutoInfo());
                }
            });
        }
    }

    boolean is_start = false;
    boolean is_press = false;

    /**
     * Opens answering. progressTick is scheduled after answer_delay seconds, for example 3 gives
     * 3000 ms. The variants button appears for non-pro themes, and the send button is enabled.
     */
    void startTourney() {
        is_start = true;
        variants.setVisibility(mCurrentGame.theme.is_pro ? View.GONE : View.VISIBLE);
        mHandler.postDelayed(mRunnable, mCurrentGame.answer_delay * 1000);
        send.setEnabled(true);
        send.setVisibility(View.VISIBLE);
        edit.setHint(R.string.hint_answer_game);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // variants are shown on touch and release, hidden while scrolling
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only once the variants button is gone, that is after it was used or in a
                        // pro theme, do touches toggle the list. A press or release shows it and a
                        // drag hides it.
                        if (variants.getVisibility() != View.VISIBLE)
                            showContainer();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_SCROLL:
                        if (variants.getVisibility() != View.VISIBLE)
                            hideContainer("766");
                        break;
                }
                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });
    }

    /**
     * Fetches the game and hands the result to onReloadGame.
     */
    void reloadGame(String auto_info, int id) {
        onReloadGame(RequestManager.getInstance().getGame(auto_info, id));
    }

    /**
     * Only the null check reads gameResponse. The question is chosen again from mCurrentGame the
     * same way initViews does, its images are rebuilt, and the hint list is hidden while the
     * variants button is showing.
     */
    void onReloadGame(GameResponse gameResponse) {
        if (gameResponse != null) {
            settings.setCurrentQuestionId(0);
            question = mCurrentGame.game_questions.get(settings.getGamePosition());
            ArrayList<GameQuestion> array = new ArrayList<>(mCurrentGame.game_questions);
            if (mCurrentGame.tourney_obj != null) {
                Collections.sort(array, new Comparator<GameQuestion>() {
                    @Override
                    public int compare(GameQuestion lhs, GameQuestion rhs) {
                        if (!TextUtils.isEmpty(lhs.sync_order)) {
                            return Integer.parseInt(lhs.sync_order) - Integer.parseInt(rhs.sync_order);
                        } else return 0;
                    }
                });
                if (mCurrentGame.tourney_obj.game_round != -1 && mCurrentGame.tourney_obj.game_round != 0) {
                    this.question = array.get(mCurrentGame.tourney_obj.game_round - 1);
                }
            }
            if (question != null && question.question != null && question.question.images != null && !question.question.images.isEmpty()) {
                image_container.removeAllViews();
                image_container_answer.removeAllViews();
                for (final Question.Image image : question.question.images) {
                    if (image.kind == 0) {
                        addImageQuestion(image);
                    }
                    if (image.kind == 1) {
                        addImageQuestionAnswer(image);
                    }
                }
            }
            if (variants.getVisibility() == View.VISIBLE) {
                hideContainer("825");
            }
        }
    }

    /**
     * The argument only labels the call site in the debug log. It does not change behaviour.
     */
    void hideContainer(String log) {
        Log.d("variants_container", "View.GONE " + log);
        variants_container.setVisibility(View.GONE);
    }

    void showContainer() {
        Log.d("variants_container", "View.VISIBLE");
        variants_container.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the game again and ignores the return value, then reads RequestManager's current
     * game. A null game is handled as a failed answer. Otherwise a successful response is built
     * with reloaded set, so onSendAnswerResponse keeps the stored question entries and only
     * refreshes its state from them.
     */
    void reloadGame() {
        RequestManager.getInstance().getGame(Settings.getInstance(MainApplication_.getInstance().getApplicationContext()).getAutoInfo(), mCurrentGame.id);
        mCurrentGame = RequestManager.getInstance().getCurrentGame();
        if (mCurrentGame == null) {
            onSendAnswerResponse(null);
        } else {
            CheckAnswerResponse response = new CheckAnswerResponse();
            response.game_question = mCurrentGame.game_questions.get(settings.getGamePosition());
            response.game = mCurrentGame.game;
            response.success = true;
            response.reloaded = true;
            onSendAnswerResponse(response);
        }

    }

    void onSendAnswerResponse(CheckAnswerResponse answerResponse) {
        onSendAnswerResponse(answerResponse, false);
    }

    /**
     * Handles every answer result. Null offers a resend. A failed response is handled by its
     * error_code. Success writes the returned question back into the game, chooses the question
     * again, and either shows the result now or leaves it to a later broadcast.
     */
    void onSendAnswerResponse(CheckAnswerResponse answerResponse, boolean is_timeUp) {
        Utils.hideProgress();
        if (mCurrentGame == null) {
            return;
        }
        if (answerResponse == null) {
            Utils.showNetworkErrorRetry(ActivityGameQuestion.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry rebuilds the request from the current text box and the stored
                    // hint, with -1 for pro themes.
                    prepareData(edit.getText().toString().trim(), mCurrentGame.theme.is_pro ? -1 : hint);
                }
            });
        } else {
            try {

                if (answerResponse.success == false) {
                    // Error 4 reloads the game and continues through a synthetic success response.
                    // Error 5 goes to results. Any other error offers to retry through sendAnswer.
                    if (answerResponse.error_code == 4) {
                        Utils.showProgress(ActivityGameQuestion.this);
                        reloadGame();
                    } else if (answerResponse.error_code == 5) {
                        ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
                        exit();
                    } else {
                        Utils.showNetworkErrorRetry(ActivityGameQuestion.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendAnswer();
                            }
                        });
                    }
                } else {
                    // Marks the screen as answered and clears isPress, so a reconnect no longer
                    // resends.
                    is_answered = true;
                    isPress = false;
                    // A sync server game shows the non-cancelable waiting dialog unless broadcast
                    // 12 forced this answer. Any earlier dialog is dismissed first so only one
                    // remains.
                    if (mCurrentGame.is_sync && mCurrentGame.is_server && !dont_show_dialog) {
                        if (dialogWaiting_ != null) {
                            dialogWaiting_.dismiss();
                        }
                        dialogWaiting_ = new DialogWaiting_();
                        dialogWaiting_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_tourney);
                        dialogWaiting_.setCancelable(false);
                        try {
                            dialogWaiting_.show(getSupportFragmentManager(), "");
                        } catch (IllegalStateException e) {
                            need_show_dialog = true;
                            e.printStackTrace();
                        }
                        // mIsFinish 2 means waiting on the server and 1 means answered. With
                        // either value the countdown never auto-submits.
                        mIsFinish = 2;
                        this.last = answerResponse;
                    } else {
                        mIsFinish = 1;
                    }

                    // Removing the touch listener stops scrolling from toggling the hint list
                    // after answering.
                    scroll.setOnTouchListener(null);
                    // The opponent data is read before the entry is replaced, so the new entry
                    // from the response can be given the same author and account again.
                    Author author = question.author;
                    Account account = question.account;

                    // Writes into the local game when RequestManager holds none. Otherwise it
                    // writes into the shared game and points mCurrentGame at it, so both views of
                    // the game agree.
                    if (RequestManager.getInstance().getCurrentGame() == null) {
                        if (!answerResponse.reloaded) {
                            mCurrentGame.game_questions.set(settings.getGamePosition(), answerResponse.game_question);
                            mCurrentGame.game_questions.get(settings.getGamePosition()).is_answered = answerResponse.game_question.is_answered;
                            mCurrentGame.game_questions.get(settings.getGamePosition()).is_win = answerResponse.game_question.is_win;
                            mCurrentGame.game_questions.get(settings.getGamePosition()).question = answerResponse.question;
                            mCurrentGame.game_questions.get(settings.getGamePosition()).account = account;
                            mCurrentGame.game_questions.get(settings.getGamePosition()).author = author;
                        }
                        mCurrentGame.game = answerResponse.game;
                    } else {
                        if (!answerResponse.reloaded) {
                            RequestManager.getInstance().getCurrentGame().game_questions.set(settings.getGamePosition(), answerResponse.game_question);
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).is_answered = answerResponse.game_question.is_answered;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).is_win = answerResponse.game_question.is_win;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).is_answered = answerResponse.game_question.is_answered;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).is_answered = answerResponse.game_question.is_answered;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).question = answerResponse.question;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).account = account;
                            RequestManager.getInstance().getCurrentGame().game_questions.get(settings.getGamePosition()).author = author;
                            RequestManager.getInstance().getCurrentGame().game = answerResponse.game;
                        }
                        mCurrentGame = RequestManager.getInstance().getCurrentGame();
                    }
                    settings.setCurrentQuestionId(0);

                    // Chooses the question exactly as initViews does, now from the updated list,
                    // so the result screen uses the server's fields such as is_win and ratings.
                    question = mCurrentGame.game_questions.get(settings.getGamePosition());
                    ArrayList<GameQuestion> array = new ArrayList<>(mCurrentGame.game_questions);
                    if (mCurrentGame.tourney_obj != null) {
                        Collections.sort(array, new Comparator<GameQuestion>() {
                            @Override
                            public int compare(GameQuestion lhs, GameQuestion rhs) {
                                if (!TextUtils.isEmpty(lhs.sync_order)) {
                                    return Integer.parseInt(lhs.sync_order) - Integer.parseInt(rhs.sync_order);
                                } else return 0;
                            }
                        });
                        if (mCurrentGame.tourney_obj.game_round != -1 && mCurrentGame.tourney_obj.game_round != 0) {
                            this.question = array.get(mCurrentGame.tourney_obj.game_round - 1);
                        }
                    }
                    if (question != null && question.question != null && question.question.images != null && !question.question.images.isEmpty()) {
                        image_container.removeAllViews();
                        image_container_answer.removeAllViews();
                        for (final Question.Image image : question.question.images) {
                            if (image.kind == 0) {
                                addImageQuestion(image);
                            }
                            if (image.kind == 1) {
                                addImageQuestionAnswer(image);
                            }
                        }
                    }
                    // Cleared here so that broadcast 13 arriving after this point leaves the
                    // screen at once.
                    checkingAnswer = false;
                    hideContainer("979");
                    // A non-server game, or an answer forced by time-up, shows the result now. A
                    // server game otherwise waits for broadcast 12 or 14 to call animationSet.
                    if (!mCurrentGame.is_server) {
                        animationSet();
                        return;
                    } else if (is_timeUp) {
                        animationSet();
                        return;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    boolean checkingAnswer = false;
    /**
     * Set when broadcast 13 arrives while answer checking is pending. Its value is written to the
     * debug log with that broadcast.
     */
    boolean nextRound = false;

    /**
     * Created while the activity is built, so its Runnable runs on the main thread, where the
     * views and the countdown timer are touched.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            progressTick();
        }
    };

    /**
     * Resends the answer from the current text box and the stored hint, or -1 for pro themes. The
     * error retry dialog and broadcast -2 call it.
     */
    void sendAnswer() {
        prepareData(edit.getText().toString().trim(), mCurrentGame.theme.is_pro ? -1 : hint);
    }

    /**
     * Makes animationSet run its body only once per screen, and broadcast 13 checks it before
     * leaving.
     */
    boolean animated = false;

    /**
     * Shows the result. If the socket's last status reports game_status 1, it also starts leaving
     * for results or splash, and still goes on to fill the result views below. Then it dismisses
     * the waiting dialog, scales and counts the scores, fills in the answer and comment, plays a
     * sound and may open an ad screen.
     */
    void animationSet() {
        if (animated) {
            return;
        }

        animated = true;
        if (SocketListener.getInstance().mLastStatus != null && SocketListener.getInstance().mLastStatus.result != null && SocketListener.getInstance().mLastStatus.result.game_status == 1) {
            settings.setCurrentQuestionId(0);
            if (timer != null)
                timer.cancel();
            if (Utils.isLastQuesion(mCurrentGame)) {
                ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
                exit();
            } else {
                ActivityGameSplash_.intent(ActivityGameQuestion.this).start();
                finish();
            }
        }
        try {
            if (mCurrentGame == null) {
                return;
            }
            if (dialogWaiting_ != null) {
                try {
                    dialogWaiting_.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utils.logEvent("openScreenGameAnswer");

            exit.setVisibility(View.VISIBLE);
            buttom_panel.setVisibility(View.VISIBLE);
            // Points and the victory or loss text, on two lines, animated upward.
            label_round.setText(Utils.getPoint(mCurrentGame) + "\n" + (question.is_win ? getString(R.string.game_victory) : getString(R.string.game_lose)));
            label_round.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_up));
            // Both score blocks grow to 1.5 times their size over 1000 ms. The parent is
            // invalidated each frame so the area around the growing view is redrawn too.
            ObjectAnimator my_score_la_scale_x = ObjectAnimator.ofFloat(my_score_la, "scaleX", 1.5f);
            ObjectAnimator my_score_la_scale_y = ObjectAnimator.ofFloat(my_score_la, "scaleY", 1.5f);
            my_score_la_scale_x.setDuration(1000);
            my_score_la_scale_y.setDuration(1000);
            final AnimatorSet animator_my_set = new AnimatorSet();
            animator_my_set.play(my_score_la_scale_x).with(my_score_la_scale_y);
            my_score_la_scale_x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((View) my_score_la.getParent()).invalidate();
                }
            });
            animator_my_set.start();
            ObjectAnimator opponent_score_la_scale_x = ObjectAnimator.ofFloat(opponent_score_la, "scaleX", 1.5f);
            ObjectAnimator opponent_score_la_scale_y = ObjectAnimator.ofFloat(opponent_score_la, "scaleY", 1.5f);
            opponent_score_la_scale_x.setDuration(1000);
            opponent_score_la_scale_y.setDuration(1000);
            final AnimatorSet animator_op_set = new AnimatorSet();
            animator_op_set.play(opponent_score_la_scale_x).with(opponent_score_la_scale_y);
            opponent_score_la_scale_x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((View) opponent_score_la.getParent()).invalidate();
                }
            });
            animator_op_set.start();


            // The counter text steps through every integer up to the rating. Example: user_rating
            // 3 gives "0","1","2","3", animated over 3000 ms.
            ArrayList<String> al = new ArrayList<>();
            for (int i = 0; i <= question.user_rating; i++) {
                al.add(String.valueOf(i));
            }

            String[] strArray = al.toArray(new String[al.size()]);
            ObjectAnimator animation = ObjectAnimator.ofObject(new AnimatedTextView(my_score_res), "Text", new TypeEvaluator<String>() {
                @Override
                public String evaluate(float fraction, String startValue, String endValue) {
                    // Within each step the evaluator jumps from one number to the next halfway
                    // through, rather than blending two strings.
                    return fraction < .5 ? startValue : endValue;
                }
            }, strArray);
            animation.setDuration(3000);
            animation.start();


            ArrayList<String> al2 = new ArrayList<>();
            for (int i = 0; i <= question.author_rating; i++) {
                al2.add(String.valueOf(i));
            }


            String[] strArray2 = al2.toArray(new String[al2.size()]);
            ObjectAnimator animation2 = ObjectAnimator.ofObject(new AnimatedTextView(opponent_score_res), "Text", new TypeEvaluator<String>() {
                @Override
                public String evaluate(float fraction, String startValue, String endValue) {
                    return fraction < .5 ? startValue : endValue;
                }
            }, strArray2);
            animation2.setDuration(3000);
            // When the opponent's counter finishes, both blocks shrink back to normal size over
            // 700 ms, the label animates down, and after_screen is hidden once the opponent block
            // is done.
            animation2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator my_score_la_scale_x = ObjectAnimator.ofFloat(my_score_la, "scaleX", 1f);
                    ObjectAnimator my_score_la_scale_y = ObjectAnimator.ofFloat(my_score_la, "scaleY", 1f);
                    my_score_la_scale_x.setDuration(700);
                    my_score_la_scale_y.setDuration(700);
                    label_round.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.text_down));
                    final AnimatorSet animator_my_set = new AnimatorSet();
                    animator_my_set.play(my_score_la_scale_x).with(my_score_la_scale_y);
                    my_score_la_scale_x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ((View) my_score_la.getParent()).invalidate();
                        }
                    });
                    animator_my_set.start();
                    ObjectAnimator opponent_score_la_scale_x = ObjectAnimator.ofFloat(opponent_score_la, "scaleX", 1f);
                    ObjectAnimator opponent_score_la_scale_y = ObjectAnimator.ofFloat(opponent_score_la, "scaleY", 1f);
                    opponent_score_la_scale_x.setDuration(700);
                    opponent_score_la_scale_y.setDuration(700);
                    final AnimatorSet animator_op_set = new AnimatorSet();
                    animator_op_set.play(opponent_score_la_scale_x).with(opponent_score_la_scale_y);
                    opponent_score_la_scale_x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ((View) opponent_score_la.getParent()).invalidate();
                        }
                    });
                    animator_op_set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            after_screen.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator_op_set.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animation2.start();

            // after_screen is shown while the scores count and hidden by the listener above.
            after_screen.setVisibility(View.VISIBLE);
            answer_la.setVisibility(View.VISIBLE);
            edit_la.setVisibility(View.GONE);

            // The next button appears for non-server games and on the last question of server
            // games. Otherwise the bottom panel is hidden and leaving the screen comes from
            // broadcast 13 or 14.
            if (!mCurrentGame.is_server) {
                variants.setVisibility(View.GONE);
                next_la.setVisibility(View.VISIBLE);
            } else {
                if (Utils.isLastQuesion(mCurrentGame)) {
                    variants.setVisibility(View.GONE);
                    next_la.setVisibility(View.VISIBLE);
                } else {
                    variants.setVisibility(View.GONE);
                    buttom_panel.setVisibility(View.GONE);
                }

            }
            point.setText(Utils.getPoint(mCurrentGame));
            point_la.setVisibility(View.VISIBLE);

            progress.setVisibility(View.GONE);
            my_score.setText(String.valueOf(question.user_rating));
            opponent_score.setText(String.valueOf(question.author_rating));


            text_answer.setText(question.question.comment);
            // The right or wrong sound plays only when the player is not playing a URL stream.
            if (!Player.getInstance().isPlayingUrl()) {
                Player.getInstance(getApplicationContext()).playSong(question.is_win ? Player.Song.RIGHT : Player.Song.WRONG);
            }

            String answer = "";
            if (question != null && question.question != null && question.question.answers != null) {
                for (Question.Answer ans : question.question.answers) {
                    // The last answer marked main wins. If none is marked, the first answer is
                    // used. An empty list leaves the answer empty.
                    if (ans.main) {
                        answer = ans.answer;
                    }
                }
                if (answer.isEmpty() && !question.question.answers.isEmpty()) {
                    answer = question.question.answers.get(0).answer;
                }
            }
            // Used only when the answers gave no text: the last true hint, or the first hint if
            // none is true.
            if (TextUtils.isEmpty(answer)) {
                if (question != null && question.question != null && question.question.hints != null) {
                    for (Hints hint : question.question.hints) {
                        if (hint.is_true) {
                            answer = hint.hint;
                        }
                    }
                    if (answer.isEmpty()) {
                        answer = question.question.hints.get(0).hint;
                    }
                }
            }

            // Square brackets are stripped from the shown answer, for example "[a]b" becomes "ab".
            answer = answer.replace("[", "").replace("]", "");

            // On a win, the correct answer goes in the main field. Outside time-control, an
            // answer_time above 60 adds the time-up and no-points labels.
            if (question.is_win) {
                answer_text.setText(answer);
                answer_status_la.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_la_true_answer));
                answer_status.setText(R.string.true_answer);
                answer_status.setMinEms(5);
                answer_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_true_answer));
                title_answer.setVisibility(View.GONE);
                label_answer.setVisibility(View.GONE);
                if ((mCurrentGame.tourney_obj != null && mCurrentGame.tourney_obj.is_time_control)) {

                } else {
                    if (question.answer_time > 60) {
                        label_answer.setText(R.string.time_up);
                        label_answer.setVisibility(View.VISIBLE);
                        title_answer.setVisibility(View.VISIBLE);
                        title_answer.setText(R.string.no_points);
                    }
                }
            } else {
                // On a loss, the player's own answer is shown and the correct one goes in the
                // title. An empty answer shows the no-answer text with a minimum width of 10 ems,
                // and any other answer shows the wrong-answer text with 7.
                answer_text.setText(question.answer);
                title_answer.setVisibility(View.VISIBLE);
                title_answer.setText(answer);
                answer_status.setMinEms(question.answer.trim().isEmpty() ? 10 : 7);
                answer_status.setText(question.answer.trim().isEmpty() ? R.string.no_answer : R.string.wrong_answer);

                answer_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wrong_answer));
                answer_status_la.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_la_wrong_answer));
                label_answer.setVisibility(View.VISIBLE);

            }
            // Pro themes show the status badge. Other themes hide the status and labels and show
            // the coloured hint list with the chosen hint instead.
            if (mCurrentGame.theme.is_pro) {
                answer_status_la.setVisibility(View.VISIBLE);
                answer_status.setVisibility(View.VISIBLE);
                hideContainer("1382");
            } else {
                answer_status_la.setVisibility(View.GONE);
                answer_status.setVisibility(View.GONE);
                label_answer.setVisibility(View.GONE);
                title_answer.setVisibility(View.GONE);
                initQuestionsAnswer(question.question.hints, question.hint);
                hideContainer("1390");
            }
            scrollToAnswer();
            playAnswerMusic();
            // The first ad matching the placement is taken when the tourney is public, non-sync
            // and has no sponsor ad. The ad screen opens only if the round number minus 1 equals
            // round_num and the game allows ads. Example: round 4 matches round_num 3.
            CHGKAdv adv = null;
            boolean is_sonic = false;
            if (Settings.getInstance().getAdv()!=null) {
                for (CHGKAdv advs : Settings.getInstance().getAdv()) {
                    if ("pub_tourney_round_finish".equals(advs.placement) && mCurrentGame.tourney_obj!=null && mCurrentGame.tourney_obj.is_public
                            && mCurrentGame.tourney_obj.sponsor_adv==null && !mCurrentGame.tourney_obj.is_sync) {
                        if (Utils.getRound(mCurrentGame.game_questions)-1 == advs.round_num){
                            is_sonic = true;
                        }
                        adv = advs;
                        break;
                    }
                }
            }
            if(is_sonic && mCurrentGame.show_adv) {
                ActivityADV_.intent(this).extra("sonic", true).extra("inGame", true).extra("adv", adv).start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts the answer countdown. Progress is set to elapsed milliseconds and compared with the
     * bar's maximum to decide timeout, the last-seconds warning and auto-submission.
     */
    void progressTick() {
        start_time = System.currentTimeMillis();
        end_time = start_time + 60000;
        timer = new CountDownTimer(end_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // At full progress, unless already answered (mIsFinish 1), the countdown stops.
                // Only mIsFinish 0 outside time-control then submits an empty answer, with hint 0
                // or -1 for pro. Setting mIsFinish to 1 stops it repeating.
                if (progress.getProgress() == progress.getMax() && mIsFinish != 1) {
                    timer.cancel();
                    if (mIsFinish == 0 && mCurrentGame != null) {
                        if (!is_time_control){
                            prepareData("", mCurrentGame.theme.is_pro ? -1 : 0);
                        }
                    }
                    mIsFinish = 1;
                } else {

                    // Fewer than 12000 units left switches once to the blinking drawable and plays
                    // the last-seconds song once, unless a URL stream is playing.
                    if (progress.getMax() - progress.getProgress() < 12000 && progress.getProgress() != progress.getMax()) {
                        if (!is_blinc) {
                            is_blinc = true;
                            progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_blinc));
                            ((AnimationDrawable) progress.getProgressDrawable()).start();
                        }
                        if (!Player.getInstance().isPlayingUrl()) {
                            if (Player.getInstance(getApplicationContext()).getCurrentSong() != Player.Song.LAST_SECONDS) {
                                Player.getInstance(getApplicationContext()).playSong(Player.Song.LAST_SECONDS);
                            }
                        }
                    }
                    // Because the countdown length is end_time, end_time minus millisUntilFinished
                    // is elapsed time. Example: after 5 s millisUntilFinished is end_time - 5000,
                    // so progress becomes 5000.
                    progress.setProgress((int) (end_time - millisUntilFinished));

                    int time = (int) ((end_time - System.currentTimeMillis()) / 1000);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        // The timer object is still created in time-control mode so that later cancel calls find
        // it, but it is never started.
        if (!is_time_control)
            timer.start();
    }

    /**
     * 0 means still answering, 1 means answered or timed out, 2 means waiting on the server
     * dialog. Only 0 lets the countdown submit.
     */
    private int mIsFinish = 0;
    private boolean is_blinc = false;
    /**
     * Makes onResume register the receiver only once, whatever the number of resumes. onDestroy
     * unregisters it.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver is local only. It is registered once, on the first resume, and errors
            // are ignored.
            if (!receiverRegistered) {
                ContextCompat.registerReceiver(this, mStartTourney, new IntentFilter("START_TOURNEY"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverRegistered = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Shows the waiting dialog that failed to appear while the activity's state was saved. Any
        // current dialog is dismissed first.
        if (need_show_dialog){
            if (dialogWaiting_ != null) {
                dialogWaiting_.dismiss();
            }
            dialogWaiting_ = new DialogWaiting_();
            dialogWaiting_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_tourney);
            dialogWaiting_.setCancelable(false);
            try {
                dialogWaiting_.show(getSupportFragmentManager(), "");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            need_show_dialog = false;
        }
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.cancelAll();
        // Settings' in-game flag is false while this screen is in front and true while it is
        // paused. onDestroy sets it false again.
        settings.setISINGAME(false);
        // A full bar on return means time ran out while away, so the view scrolls to the answer
        // and may play the answer sound.
        if (progress.getProgress() == progress.getMax()) {
            scrollToAnswer();
            playAnswer();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        settings.setISINGAME(true);
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.cancelAll();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so its inflation interceptors apply to every view
        // inflated in this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    void scrollToAnswer() {
        scroll.smoothScrollTo(0, answer_la.getTop());
    }

    void playAnswerMusic() {
        playAnswer();
    }

    /**
     * Plays one of two answer songs at random, but only when the tourney has an audio stream URL
     * and the player is not playing a URL.
     */
    void playAnswer() {
        if (SocketListener.getInstance().mTourney != null && !TextUtils.isEmpty(SocketListener.getInstance().mTourney.audio_stream_url) && !Player.getInstance().isPlayingUrl()) {
            Player.getInstance(getApplicationContext()).playSong(new Random().nextInt(2) == 0 ? Player.Song.ANSWER_1 : Player.Song.ANSWER_2);
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shares a bitmap rendered from shareContainer.
     */
    void change() {
        Utils.shareVD(ActivityGameQuestion.this, Utils.loadBitmapFromView(shareContainer));
    }

    /**
     * Only the positive button deletes the game. Other buttons just close the dialog.
     */
    void onExitClick() {
        Utils.showAlertOkCancel(this, R.string.exit_game_dialog_title, R.string.exit_game_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteGame(String.valueOf(mCurrentGame.id), settings.getAutoInfo());
                        break;
                }
            }
        });
    }

    /**
     * Sends the delete, fetches the game again and clears it, all ignoring results, then leaves
     * through onDeleteGame. id is always a decimal string from String.valueOf, so parseInt reads
     * it back.
     */
    void deleteGame(String id, String auto_info) {
        RequestManager.getInstance().deleteGame(id, auto_info);
        RequestManager.getInstance().getGame(auto_info, Integer.parseInt(id));
        RequestManager.getInstance().clearGame();
        onDeleteGame();
    }


    /**
     * Stops the countdown, clears notifications and disconnects the socket before opening the main
     * screen.
     */
    void onDeleteGame() {
        if (timer != null) {
            timer.cancel();
        }
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mgr.cancelAll();
        SocketListener.getInstance().disconnect();
        ActivityMain_.intent(ActivityGameQuestion.this).start();
        finish();
    }

    /**
     * Loads the picture from a fixed media host prefix plus image.file. A tap opens DialogImage_
     * with the same full URL in its "url" argument.
     */
    void addImageQuestion(final Question.Image image) {
        ImageView imageView = (ImageView) LayoutInflater.from(ActivityGameQuestion.this).inflate(R.layout.item_image, null, false);
        Picasso.with(getApplicationContext()).load("https://media.trivia.example" + image.file).placeholder(R.color.primary).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogImage_ dialogImage_ = new DialogImage_();
                dialogImage_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://media.trivia.example" + image.file);
                dialogImage_.setArguments(bundle);
                dialogImage_.show(getSupportFragmentManager(), "");
            }
        });
        image_container.addView(imageView);
    }

    /**
     * Same as addImageQuestion but for answer pictures, and it logs an event for each picture
     * added.
     */
    void addImageQuestionAnswer(final Question.Image image) {
        Utils.logEvent("showQuestionAnswerImage");
        ImageView imageView = (ImageView) LayoutInflater.from(ActivityGameQuestion.this).inflate(R.layout.item_image, null, false);
        Picasso.with(getApplicationContext()).load("https://media.trivia.example" + image.file).placeholder(R.color.primary).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogImage_ dialogImage_ = new DialogImage_();
                dialogImage_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://media.trivia.example" + image.file);
                dialogImage_.setArguments(bundle);
                dialogImage_.show(getSupportFragmentManager(), "");
            }
        });
        image_container_answer.addView(imageView);
    }


    @Override
    public void finish() {
        // Cancels UI-thread tasks queued under the id "animationSet" before the activity closes,
        // then asks for a garbage collection.
        UiThreadExecutor.cancelAll("animationSet");
        super.finish();
        System.gc();
    }

    /**
     * Handles the int extra "START_TOURNEY". Only NullPointerException is caught, and any other
     * exception propagates.
     */
    BroadcastReceiver mStartTourney = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (RequestManager.getInstance().getCurrentGame() != null) {
                    mCurrentGame = RequestManager.getInstance().getCurrentGame();
                }
                // An intent without the extra also reads as -1 and shows the reconnect progress.
                if (intent.getIntExtra("START_TOURNEY", -1) == -1) {
                    Utils.showProgressReconnect(ActivityGameQuestion.this);
                }
                // -2 hides reconnect progress and dialogs, and resends a pending answer unless in
                // time-control mode.
                if (intent.getIntExtra("START_TOURNEY", -1) == -2) {
                    Utils.hideProgressReconnect();
                    Utils.dismissDialogs();
                    if (isPress && !is_time_control) {
                        Utils.showProgress(ActivityGameQuestion.this);
                        sendAnswer();
                    }
                }
                // 12 forces an answer from the current text in time-control mode if none was sent,
                // marking it time-up so the result shows at once. Otherwise it drops the waiting
                // dialog and shows the result.
                if (intent.getIntExtra("START_TOURNEY", -1) == 12) {
                    if (is_time_control && !is_answered){
                        checkingAnswer=true;
                        dont_show_dialog = true;
                        Utils.showProgress(ActivityGameQuestion.this);
                        prepareData(edit.getText().toString().trim(), mCurrentGame.theme.is_pro ? -1 : 0, true);
                    }else {
                        need_show_dialog = false;
                        if (dialogWaiting_ != null) {
                            try {
                                dialogWaiting_.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        animationSet();
                        settings.setCurrentQuestionId(0);
                    }
                }
                if (intent.getIntExtra("START_TOURNEY", -1) == 13) {
                    Log.d("PUSH_TYPE", "nextRound "+nextRound + " checkingAnswer" + checkingAnswer + " animated" + animated);
                    // 13 leaves at once when no check is pending. During a check it leaves only if
                    // the result was already animated, otherwise it only sets nextRound.
                    if (!checkingAnswer) {
                        settings.setCurrentQuestionId(0);
                        if (timer != null)
                            timer.cancel();
                        if (Utils.isLastQuesion(mCurrentGame)) {

                            ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
                            exit();
                        } else {
                            ActivityGameSplash_.intent(ActivityGameQuestion.this).start();
                            finish();
                        }
                    } else {
                        nextRound = true;
                        Log.d("PUSH_TYPE", "nextRound "+nextRound + " checkingAnswer" + checkingAnswer + " animated" + animated);
                        if (animated) {
                            settings.setCurrentQuestionId(0);
                            if (timer != null)
                                timer.cancel();
                            if (Utils.isLastQuesion(mCurrentGame)) {

                                ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
                                exit();
                            } else {
                                ActivityGameSplash_.intent(ActivityGameQuestion.this).start();
                                finish();
                            }
                        }
                    }
                }
                if (intent.getIntExtra("START_TOURNEY", -1) == 14) {
                    mCurrentGame = RequestManager.getInstance().getCurrentGame();
                    if (mCurrentGame != null) {

                        // On a reconnect, a round different from the number shown reopens the
                        // splash for this game. round must hold a plain integer here, or parseInt
                        // throws NumberFormatException.
                        if (intent.getBooleanExtra("connection", false) && mCurrentGame.tourney_obj.game_round != Integer.parseInt(round.getText().toString())) {
                            ActivityGameSplash_.intent(ActivityGameQuestion.this).extra("game", String.valueOf(mCurrentGame.id)).start();
                            finish();
                        } else {
                            // game_status 1 leaves for results or splash. 4 and 10 dismiss the
                            // waiting dialog, reload and show the result. Any other status only
                            // reloads the question.
                            if (mCurrentGame.tourney_obj.game_status == 1) {
                                settings.setCurrentQuestionId(0);
                                if (timer != null)
                                    timer.cancel();
                                if (Utils.isLastQuesion(mCurrentGame)) {

                                    ActivityGameResults_.intent(ActivityGameQuestion.this).extra("game", mCurrentGame).start();
                                    exit();
                                } else {
                                    ActivityGameSplash_.intent(ActivityGameQuestion.this).start();
                                    finish();
                                }
                            } else if (mCurrentGame.tourney_obj.game_status == 4) {
                                if (dialogWaiting_ != null) {
                                    try {
                                        dialogWaiting_.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                onReloadGame(mCurrentGame);
                                animationSet();
                                settings.setCurrentQuestionId(0);
                            } else if (mCurrentGame.tourney_obj.game_status == 10) {
                                if (dialogWaiting_ != null) {
                                    try {
                                        dialogWaiting_.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                onReloadGame(mCurrentGame);
                                animationSet();
                                settings.setCurrentQuestionId(0);
                            } else {
                                onReloadGame(mCurrentGame);
                            }
                        }
                    }
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does nothing until the exit control becomes visible, which happens in animationSet.
        // After that it asks before deleting the game.
        if (exit.getVisibility() == View.VISIBLE)
            onExitClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, and that exception is
            // printed and ignored.
            unregisterReceiver(mStartTourney);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Settings.getInstance(MainApplication_.getInstance()).setISINGAME(false);
    }
}
