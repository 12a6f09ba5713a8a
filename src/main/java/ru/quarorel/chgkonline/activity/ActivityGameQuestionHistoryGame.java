/*
 * Shows the same past-question screen as ActivityGameQuestionHistory, but reads a
 * GameQuestionHistory from the "question" extra. initViews fills players, round, question text and
 * images first, then scores, comment and answer status. is_pro then chooses between the canonical
 * answer and the hint-variant list built by initQuestionsAnswer. There is no early return here, so
 * question.question is read unconditionally. The opponent is taken from author before account, and
 * when both are null the opponent views keep their layout content.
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
import ru.quarorel.chgkonline.model.GameQuestionHistory;
import ru.quarorel.chgkonline.model.Hints;
import ru.quarorel.chgkonline.model.Question;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

@EActivity(R.layout.activity_game_question_history)
public class ActivityGameQuestionHistoryGame extends FragmentActivity {

    /**
     * Singleton settings; supplies the local player's avatar and name.
     */
    Settings settings;
    /**
     * Read from the "question" extra; initViews dereferences both it and its nested question
     * without checks.
     */
    GameQuestionHistory question;
    /**
     * Set from the "is_pro" extra before initViews runs; true shows the canonical answer, false
     * shows the variants.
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

        // Any Serializable of another type under "question" makes this cast throw
        // ClassCastException.
        question = (GameQuestionHistory) getIntent().getSerializableExtra("question");

        // Own avatar: random placeholder while loading, scaled into 150x150 without cropping.
        Picasso.with(getApplicationContext())
                .load(settings.getAvatar())
                .placeholder(Utils.getRandomAvatar())
                .resize(150, 150)
                .centerInside()
                .into(my_avatar);

        // author takes priority here; account is used only when author is null, and its name comes
        // from username rather than name.
        if (question.author != null) {
            Picasso.with(getApplicationContext())
                    .load(question.author.avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(150, 150)
                    .centerInside()
                    .into(opponent_avatar);

            opponent_name.setText(question.author.name);

        } else if (question.account != null) {
            Picasso.with(getApplicationContext())
                    .load(question.account.avatar)
                    .placeholder(Utils.getRandomAvatar())
                    .resize(150, 150)
                    .centerInside()
                    .into(opponent_avatar);

            opponent_name.setText(question.account.username);

        }
        my_name.setText(settings.getUserName());
        // A missing "round" extra yields null, which TextView displays as empty.
        round.setText(this.getIntent().getStringExtra("round"));

        // The moderated wording wins whenever it is non-null and non-empty.
        if (!TextUtils.isEmpty(question.question.moderated_question))
            text_question.setText(question.question.moderated_question);
        else
            text_question.setText(question.question.question);

        if (question.question.images != null && !question.question.images.isEmpty()) {

            // Cleared before filling so earlier children are not kept alongside the new images.
            image_container.removeAllViews();
            image_container_answer.removeAllViews();

            for (final Question.Image x : question.question.images) {
                // kind 0 images go above the question, kind 1 into the answer section; other kinds
                // are skipped.
                if (x.kind == 0)
                    addImageQuestion(x);
                if (x.kind == 1)
                    addImageQuestionAnswer(x);
            }
        }

        answer_la.setVisibility(View.VISIBLE);
        // Rendered as "user:author", e.g. 2 and 5 give "2:5".
        point.setText(question.user_score + ":" + question.author_score);
        point_la.setVisibility(View.VISIBLE);
        my_score.setText(String.valueOf(question.user_rating));
        opponent_score.setText(String.valueOf(question.author_rating));
        text_answer.setText(question.question.comment);

        // A win hides the correct-answer label and title, since the player's answer already
        // matches.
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
            // Whitespace-only answers trim to empty and show the no-answer text at 10 ems;
            // otherwise the wrong-answer text at 7 ems.
            answer_status.setMinEms(question.answer.trim().isEmpty() ? 10 : 7);
            answer_status.setText(question.answer.trim().isEmpty() ? R.string.no_answer : R.string.wrong_answer);
            answer_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_wrong_answer));
            answer_status_la.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_la_wrong_answer));
            label_answer.setVisibility(View.VISIBLE);
        }

        if (is_pro) {
            String a = "";
            // Without a break the last main-flagged answer is kept.
            for (Question.Answer x : question.question.answers) {
                if (x.main)
                    a = x.answer;
            }
            // When nothing is flagged main, or the main answer is "", the first answer is used.
            a = a.isEmpty() ? question.question.answers.get(0).answer : a;

            // All square brackets are stripped, e.g. "[Moscow]" becomes "Moscow".
            a = a.replace("[", "");
            a = a.replace("]", "");

            title_answer.setText(a);
            // A win overwrites the player's text with the canonical answer; a loss leaves it and
            // shows the canonical one in title_answer.
            if (question.is_win) {
                answer_text.setText(a);
            }

            answer_status_la.setVisibility(View.VISIBLE);
            answer_status.setVisibility(View.VISIBLE);

        } else {
            // Hides the status block and both answer labels so only the variant list describes the
            // answer.
            answer_status_la.setVisibility(View.GONE);
            answer_status.setVisibility(View.GONE);
            label_answer.setVisibility(View.GONE);
            title_answer.setVisibility(View.GONE);

            initQuestionsAnswer(question.question.hints, question.hint);
        }

    }

    /**
     * One inflated row per variant. With no chosen hint, correct rows are green with white text
     * and others white with black text. With a chosen hint, the chosen row is green or red by
     * correctness, then every correct row is forced green. Example: chosen C wrong, B correct: C
     * red, B green, others keep layout defaults.
     */
    void initQuestionsAnswer(ArrayList<Hints> hints, Hints hint) {

        for (Hints x : hints) {
            // Null parent: the row's own layout_ attributes are dropped and it takes
            // variants_answer's default params on addView.
            @SuppressLint("WrongViewCast") View view_question_answer = LayoutInflater.from(this).inflate(R.layout.item_question_variant, null, false);

            TextView text = view_question_answer.findViewById(R.id.text);
            // Rows with a null hint keep the layout's placeholder text.
            if (x.hint != null)
                text.setText(x.hint.trim());

            LinearLayout bg = view_question_answer.findViewById(R.id.main_bg);

            if (hint == null) {

                text.setTextColor(getResources().getColor(x.is_true ? android.R.color.white : android.R.color.black));
                bg.setBackgroundResource(x.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_white_round_in_question);

            } else {

                if (x.id == hint.id) {

                    text.setTextColor(getResources().getColor(android.R.color.white));
                    bg.setBackgroundResource(x.is_true ? R.drawable.bg_green_round_question : R.drawable.bg_red_round_question);

                }

                // Applied after the chosen check, so a chosen correct row stays green and an
                // unchosen correct row is also shown green.
                if (x.is_true) {
                    text.setTextColor(getResources().getColor(android.R.color.white));
                    bg.setBackgroundResource(R.drawable.bg_green_round_question);
                }
            }

            variants_answer.addView(view_question_answer);

        }

    }

    /**
     * Appends a question image whose URL is a fixed host prefix joined directly to x.file.
     */
    void addImageQuestion(final Question.Image x) {

        @SuppressLint("WrongViewCast") ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_image, null, false);

        Picasso.with(getApplicationContext())
                .load("https://media.trivia-server.example" + x.file)
                .placeholder(R.color.primary)
                .into(image);

        // Each tap opens a new DialogImage_ with the full URL in the "url" argument.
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
     * Same as addImageQuestion, but the image goes into image_container_answer.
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
     * ViewPump wraps the base context so its interceptors see every view this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

}
