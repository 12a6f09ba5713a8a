/*
 * Shows a finished game question after the fact. It reads a GameQuestion and a round label from
 * the launching intent and fills in both players' avatars, names, ratings and the score. It then
 * marks the player's answer as right, wrong or missing. initViews runs once the views are bound
 * and drives the rest: with is_pro it shows the canonical answer text, otherwise
 * initQuestionsAnswer renders the hint variants. Question images are split by kind into a question
 * container and an answer container, and each image opens a full-screen dialog when tapped.
 */
package ru.quarorel.chgkonline.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogImage_;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.Hints;
import ru.quarorel.chgkonline.model.Question;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EActivity(R.layout.activity_game_question_history)
public class ActivityGameQuestionHistory extends FragmentActivity {

    /**
     * Singleton from Settings.getInstance; supplies the local player's avatar and user name.
     */
    Settings settings;
    /**
     * Deserialized from the "question" extra in initViews and read by every later step there, so
     * that extra must be present.
     */
    GameQuestion question;
    /**
     * Filled from the intent extra of the same name; chooses between the canonical-answer display
     * and the hint-variant list.
     */
    @Extra
    boolean is_pro;
    @ViewById
    ImageView my_avatar, opponent_avatar;
    @ViewById
    TextView my_name, opponent_name, round, my_score, opponent_score, text_question, answer_text, answer_status, label_answer, title_answer, text_answer, point;
    @ViewById
    LinearLayout answer_la, variants_answer, image_container, image_container_answer;
    @ViewById
    ScrollView scroll;
    @ViewById
    View point_la, answer_status_la, main_view;

    @AfterViews
    void initViews() {
        Utils.setupViewChangingAnimations(main_view);
        settings = Settings.getInstance(getApplicationContext());

        // The cast throws ClassCastException if the "question" extra holds any other Serializable
        // type.
        question = (GameQuestion) getIntent().getSerializableExtra("question");

        // Picasso shows a random placeholder avatar until the image loads, then scales it into a
        // 150x150 box without cropping.
        Picasso.with(getApplicationContext())
                .load(settings.getAvatar())
                .placeholder(Utils.getRandomAvatar())
                .resize(150, 150)
                .centerInside()
                .into(my_avatar);

        // The opponent comes from account when it is set and from author otherwise; the two use
        // different fields for the display name (username versus name).
        if (question.account != null) {
            Picasso.with(getApplicationContext())
                    .load(question.account.avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(150, 150)
                    .centerInside()
                    .into(opponent_avatar);

            opponent_name.setText(question.account.username);

        } else {
            Picasso.with(getApplicationContext())
                    .load(question.author.avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(150, 150)
                    .centerInside()
                    .into(opponent_avatar);

            opponent_name.setText(question.author.name);
        }
        my_name.setText(settings.getUserName());
        // getStringExtra gives null when "round" is absent, and TextView then shows empty text.
        round.setText(this.getIntent().getStringExtra("round"));

        answer_la.setVisibility(View.VISIBLE);
        // Score is shown as "user:author", e.g. user_score 3 and author_score 1 give "3:1".
        point.setText(question.user_score + ":" + question.author_score);
        point_la.setVisibility(View.VISIBLE);
        my_score.setText(String.valueOf(question.user_rating));
        opponent_score.setText(String.valueOf(question.author_rating));

        // On a win the player's answer needs no correction, so the "correct answer" label and
        // title are hidden.
        if (question.is_win) {
            answer_text.setText(question.answer);
            answer_status_la.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_la_true_answer));
            answer_status.setText(R.string.true_answer);
            answer_status.setMinEms(5);
            answer_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_true_answer));
            label_answer.setVisibility(View.GONE);
            title_answer.setVisibility(View.GONE);
        } else {
            answer_text.setText(question.answer);
            title_answer.setVisibility(View.VISIBLE);
            // A blank answer counts as no answer: "   " trims to empty, giving 10 ems and the
            // no-answer text; any other text gives 7 ems and the wrong-answer text.
            answer_status.setMinEms(question.answer.trim().isEmpty() ? 10 : 7);
            answer_status.setText(question.answer.trim().isEmpty() ? R.string.no_answer : R.string.wrong_answer);
            answer_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wrong_answer));
            answer_status_la.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_la_wrong_answer));
            label_answer.setVisibility(View.VISIBLE);
        }

        // Without question details the screen stops here with scores and answer status filled;
        // question text, variants, images and comment keep their layout defaults.
        if (question.question == null)
            return;

        if (is_pro) {
            String a = "";
            // No break, so if several answers are flagged main the last one wins.
            for (Question.Answer x : question.question.answers) {
                if (x.main)
                    a = x.answer;
            }
            // Falls back to the first answer when no answer is flagged main or the main answer is
            // an empty string.
            a = a.isEmpty() ? question.question.answers.get(0).answer : a;

            // Removes every square bracket wherever it appears, e.g. "[Paris]" and "Pa[r]is" both
            // become "Paris".
            a = a.replace("[", "");
            a = a.replace("]", "");

            title_answer.setText(a);
            // On a win the player's own text is replaced by the canonical answer; on a loss the
            // canonical answer only goes to title_answer, next to the player's answer.
            if (question.is_win) {
                answer_text.setText(a);
            }

            answer_status_la.setVisibility(View.VISIBLE);
            answer_status.setVisibility(View.VISIBLE);

        } else {
            // In the non-pro mode the status block and answer labels are hidden and the variant
            // list takes their place.
            answer_status_la.setVisibility(View.GONE);
            answer_status.setVisibility(View.GONE);
            label_answer.setVisibility(View.GONE);
            title_answer.setVisibility(View.GONE);

            initQuestionsAnswer(question.question.hints, question.hint);
        }

        // TextUtils.isEmpty treats null and "" alike, so the moderated text is used only when it
        // has content.
        if (!TextUtils.isEmpty(question.question.moderated_question))
            text_question.setText(question.question.moderated_question);
        else
            text_question.setText(question.question.question);

        if (question.question.images != null && !question.question.images.isEmpty()) {

            // Both containers are cleared first so that views already in them are not kept next to
            // the new images.
            image_container.removeAllViews();
            image_container_answer.removeAllViews();

            for (final Question.Image x : question.question.images) {
                // kind 0 goes under the question and kind 1 under the answer; images of any other
                // kind are not shown.
                if (x.kind == 0)
                    addImageQuestion(x);
                if (x.kind == 1)
                    addImageQuestionAnswer(x);
            }
        }

        text_answer.setText(question.question.comment);

    }

    /**
     * Adds one row per variant to variants_answer. hint is the player's chosen variant or null.
     * With null, correct variants are green with white text and the rest white with black text.
     * Otherwise the chosen one is green if correct, else red, and every correct one is then forced
     * green. Example: A correct, player chose B: A green, B red, C keeps the layout's default
     * look.
     */
    void initQuestionsAnswer(ArrayList<Hints> hints, Hints hint) {

        for (Hints x : hints) {
            // Inflating with a null parent means the row root's layout_ attributes are not
            // applied; addView later gives it the container's default params.
            @SuppressLint("WrongViewCast") View view_question_answer = LayoutInflater.from(this).inflate(R.layout.item_question_variant, null, false);

            TextView text = (TextView) view_question_answer.findViewById(R.id.text);
            // A null hint leaves the layout's default text in the row.
            if (x.hint != null)
                text.setText(x.hint.trim());

            LinearLayout bg = (LinearLayout) view_question_answer.findViewById(R.id.main_bg);

            if (hint == null) {

                text.setTextColor(getResources().getColor(x.is_true ? android.R.color.white : android.R.color.black));
                bg.setBackgroundResource(x.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_white_round_in_question);

            } else {

                if (x.id == hint.id) {

                    text.setTextColor(getResources().getColor(android.R.color.white));
                    bg.setBackgroundResource(x.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_red_round_question);

                }

                // Runs after the chosen-variant check, so a correct variant ends up green whether
                // or not it was chosen.
                if (x.is_true) {
                    text.setTextColor(getResources().getColor(android.R.color.white));
                    bg.setBackgroundResource(R.drawable.bg_green_round_question);
                }
            }

            variants_answer.addView(view_question_answer);

        }

    }

    /**
     * Adds a tappable question image; the URL is a fixed host prefix plus x.file, so file must
     * begin with the path separator.
     */
    void addImageQuestion(final Question.Image x) {

        @SuppressLint("WrongViewCast") ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_image, null, false);

        Picasso.with(getApplicationContext())
                .load("https://media.trivia-server.example" + x.file)
                .placeholder(R.color.primary)
                .into(image);

        // The tap builds a fresh DialogImage_ each time and passes the same URL under the "url"
        // argument key.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogImage_ dialog = new DialogImage_();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://media.trivia-server.example" + x.file);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "");
            }
        });

        image_container.addView(image);
    }

    /**
     * Same as addImageQuestion but appends to the answer-image container.
     */
    void addImageQuestionAnswer(final Question.Image x) {

        @SuppressLint("WrongViewCast") ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_image, null, false);

        Picasso.with(getApplicationContext())
                .load("https://media.trivia-server.example" + x.file)
                .placeholder(R.color.primary)
                .into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogImage_ dialog = new DialogImage_();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://media.trivia-server.example" + x.file);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "");
            }
        });

        image_container_answer.addView(image);
    }

    @Click(R.id.back)
    void onBackClick() {
        finish();
    }

    /**
     * Wrapping the base context lets ViewPump's inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

}
