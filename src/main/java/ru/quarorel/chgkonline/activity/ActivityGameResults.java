/*
 * Fills the results screen from one serialized game. initUI uses the "history" flag to pick the
 * finished or the stored form, copies its Game, theme and tourney into fields, and drives every
 * block from them. The question rows, answer counts, experience lines and level animation come
 * from result. The rating pager and the favourite-theme rows come from the theme and a themes
 * request. Actions on a theme start other screens; playing first passes a games-left check that
 * clears the saved game.
 */
package ru.quarorel.chgkonline.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.DialogAchievement_;
import ru.quarorel.chgkonline.fragment.DialogShare;
import ru.quarorel.chgkonline.fragment.DialogShare_;
import ru.quarorel.chgkonline.fragment.FragmentReiting_;
import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.model.GameQuestion;
import ru.quarorel.chgkonline.model.GameQuestionHistory;
import ru.quarorel.chgkonline.model.Question;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponse;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;

/**
 * Result of a game. Either the game just finished ("game", a GameResponse, from
 * ActivityGameQuestion) or a stored one ("game_history", a GameResponseHistory, with "history" =
 * true, from the tourney table or the history list). Shows the score, the experience earned and
 * the level bar, the answered questions (each opens its history screen), the tourney block, a
 * rating pager for the theme, the player's favourite themes and the next actions.
 */
public class ActivityGameResults extends FragmentActivity {

    /**
     * This many favourite themes show before "see all"; onSeeAllClick lifts the limit to the whole
     * list.
     */
    static final int FAVORITE_ROWS = 3;

    LinearLayout headerView, questions_la, sport_la;
    View tourney_table, point_la, share_la, raiting_la;
    Button see_all_first, new_game;
    TextView point, label_status_game, themes_level, exp_for_game, exp_for_count, exp_for_victory,
            exp_for_first_game, exp_all, first_count, second_count, third_count, favorite_themes,
            label_first_game, all_exp, raiting_title;
    ProgressBar progress;
    CirclePageIndicator titles;
    ViewPager pager;

    Settings settings;
    /**
     * Holds the game's totals; its rating fields feed the experience lines and the level bar.
     */
    Game result;
    /**
     * May be null. When it is, the rating pager hides and the question screens get is_pro false.
     */
    ThemesResponse.ItemTheme theme;
    /**
     * Null until known; onGetTourney can fill it later, and the table button shows only once it is
     * set.
     */
    Tourney tourney;
    /**
     * Replaced by the themes response; it starts empty, so initThemes works before any response
     * arrives.
     */
    ArrayList<ThemesResponse.ItemTheme> favoriteThemes = new ArrayList<>();
    /**
     * Answered questions of the game: right, wrong, and left without an answer.
     */
    int[] answerCounts = new int[3];

    void initUI() {
        settings = Settings.getInstance(getApplicationContext());
        String score;
        String tourneyUri;
        // The flag selects which extra holds the game; a missing flag means a game just played.
        boolean history = getIntent().getBooleanExtra("history", false);
        if (history) {
            GameResponseHistory game = (GameResponseHistory) getIntent().getSerializableExtra("game_history");
            if (game.game == null) game.initGame();
            result = game.game;
            theme = game.theme;
            tourney = game.tourney_obj;
            tourneyUri = game.tourney;
            // Stored games keep the two scores separately, while finished ones get theirs from
            // Utils.getPoint. Both must take the form "a:b" for the split below.
            score = game.user_score + ":" + game.author_score;
            initQuestionsHistory(game.game_questions);
        } else {
            GameResponse game = (GameResponse) getIntent().getSerializableExtra("game");
            // The Game of the last answer carries the ratings and achievements; without one the
            // totals of the response are used.
            if (game.game == null) game.initGame();
            result = game.game;
            theme = result.theme != null ? result.theme : game.theme;
            tourney = game.tourney_obj;
            tourneyUri = game.tourney;
            score = Utils.getPoint(game);
            initQuestions(game.game_questions);
        }

        point.setText(score);
        // For example, "5:3" splits into 5 and 3, so the label reads victory; "3:3" is not
        // greater, so it reads as a loss.
        String[] points = score.split(":");
        label_status_game.setText(Integer.parseInt(points[0]) > Integer.parseInt(points[1]) ? R.string.game_victory : R.string.game_lose);

        // Each line shows one part of the experience earned, with a plus sign; the victory line
        // adds the win and series-win parts.
        exp_for_game.setText(plus(result.game_rating));
        exp_for_count.setText(plus(result.result_rating));
        exp_for_victory.setText(plus(result.win_rating + result.series_win_rating));
        exp_for_first_game.setText(plus(result.first_game_rating));
        // The first-game bonus and its label show only when that bonus is positive.
        label_first_game.setVisibility(result.first_game_rating > 0 ? View.VISIBLE : View.GONE);
        exp_for_first_game.setVisibility(result.first_game_rating > 0 ? View.VISIBLE : View.GONE);
        // For example, 10 + 5 + 20 + 0 + 0 gives "+35". The total is the sum of the lines above,
        // not a value read from the response.
        exp_all.setText(plus(result.game_rating + result.result_rating + result.win_rating + result.series_win_rating + result.first_game_rating));
        // all_exp shows the player's rating after the game.
        all_exp.setText(Utils.format(result.rating));

        // answerCounts was filled by initQuestions or initQuestionsHistory above, so those must
        // run before this.
        first_count.setText(String.valueOf(answerCounts[0]));
        second_count.setText(String.valueOf(answerCounts[1]));
        third_count.setText(String.valueOf(answerCounts[2]));
        // The tourney block belongs to tourney games; its table opens once the tourney is known.
        sport_la.setVisibility(tourney != null || !TextUtils.isEmpty(tourneyUri) ? View.VISIBLE : View.GONE);
        tourney_table.setVisibility(tourney != null ? View.VISIBLE : View.GONE);
        // Only the address is known, so the tourney is fetched and onGetTourney can then reveal
        // the table.
        if (tourney == null && !TextUtils.isEmpty(tourneyUri)) {
            getTourney(tourneyUri, settings.getAutoInfo());
        }

        initRaiting();
        // Both stay hidden until onGetData brings themes; initThemes shows them again as needed.
        favorite_themes.setVisibility(View.GONE);
        see_all_first.setVisibility(View.GONE);
        getData(settings.getAutoInfo());
        initProgress();

        // Achievements pop up only for a game just played, never when reviewing a stored one.
        if (!history && result.achievements != null && !result.achievements.isEmpty()) {
            DialogAchievement_ dialog = new DialogAchievement_();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            Bundle bundle = new Bundle();
            // The dialog receives the whole Game under the key "point".
            bundle.putSerializable("point", result);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    String plus(int value) {
        return "+" + Utils.format(value);
    }

    void initQuestions(ArrayList<GameQuestion> questions) {
        if (questions == null) return;
        for (final GameQuestion question : questions) {
            // Unanswered questions get no row and no count, so the round numbers count answered
            // questions only.
            if (!question.is_answered) continue;
            countAnswer(question.is_win, question.answer);
            // The round number is the answered count so far, so the first answered question is
            // round 1 even if earlier ones were skipped.
            final String round = getString(R.string.round_label) + " " + (answerCounts[0] + answerCounts[1] + answerCounts[2]);
            addQuestionRow(round, question.question, question.user_score + ":" + question.author_score, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The question and its round label go as extras; is_pro is false when the
                    // theme is unknown.
                    ActivityGameQuestionHistory_.intent(ActivityGameResults.this).extra("question", question).extra("round", round)
                            .is_pro(theme != null && theme.is_pro).start();
                }
            });
        }
    }

    void initQuestionsHistory(ArrayList<GameQuestionHistory> questions) {
        if (questions == null) return;
        for (final GameQuestionHistory question : questions) {
            if (!question.is_answered) continue;
            countAnswer(question.is_win, question.answer);
            final String round = getString(R.string.round_label) + " " + (answerCounts[0] + answerCounts[1] + answerCounts[2]);
            addQuestionRow(round, question.question, question.user_score + ":" + question.author_score, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored games open ActivityGameQuestionHistoryGame_ with a
                    // GameQuestionHistory instead.
                    ActivityGameQuestionHistoryGame_.intent(ActivityGameResults.this).extra("question", question).extra("round", round)
                            .is_pro(theme != null && theme.is_pro).start();
                }
            });
        }
    }

    /**
     * For example, a win counts as right whatever the answer. A lost round counts as no answer
     * when its answer is null or trims to empty, such as "  ", and as wrong when it is "abc".
     */
    void countAnswer(boolean is_win, String answer) {
        if (is_win) answerCounts[0]++;
        else if (!TextUtils.isEmpty(answer) && !answer.trim().isEmpty()) answerCounts[1]++;
        else answerCounts[2]++;
    }

    void addQuestionRow(String round, Question question, String score, View.OnClickListener listener) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // addView then appends it at the end.
        View row = LayoutInflater.from(this).inflate(R.layout.item_game_result_question, questions_la, false);
        ((TextView) row.findViewById(R.id.round)).setText(round);
        // A row without a question keeps its layout text; the moderated wording is used whenever
        // it is present.
        if (question != null) {
            ((TextView) row.findViewById(R.id.text)).setText(TextUtils.isEmpty(question.moderated_question) ? question.question : question.moderated_question);
        }
        ((TextView) row.findViewById(R.id.point)).setText(score);
        row.setOnClickListener(listener);
        questions_la.addView(row);
    }

    /**
     * The level bar fills from the rating before the game to the rating after it. On a new level
     * it first fills the old level, and a second later the new one from its start.
     */
    void initProgress() {
        // Without a start level the current level is used; with neither, the bar is left as laid
        // out.
        ThemesResponse.Level from = result.start_level != null ? result.start_level : result.level;
        if (from == null) return;
        // For example, with start level "A" and level "B", the bar fills to A's max_rating, then
        // restarts at B's min_rating and fills to the rating.
        boolean levelUp = result.level != null && !TextUtils.equals(from.name, result.level.name);
        themes_level.setText(from.name);
        progress.setMax(from.max_rating);
        // On a level up the first run stops at the old level's top; otherwise it goes straight to
        // the new rating.
        animateProgress(result.start_rating, levelUp ? from.max_rating : result.rating);
        if (levelUp) initProgressNextLevel();
    }

    void initProgressNextLevel() {
        themes_level.setText(result.level.name);
        progress.setMax(result.level.max_rating);
        // Progress is a total rating, so the second run starts at the new level's min_rating, not
        // at zero.
        animateProgress(result.level.min_rating, result.rating);
    }

    void animateProgress(int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progress, "progress", from, to);
        // Each run lasts 800 ms and drives the bar through its progress setter.
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Pages of FragmentReiting_ for the theme: world, country, city, friends.
     */
    void initRaiting() {
        // With no theme there are no rating pages, so the whole block is hidden.
        if (theme == null) {
            raiting_la.setVisibility(View.GONE);
            return;
        }
        final int[] pageTitles = {R.string.results_rating_world, R.string.results_rating_country,
                R.string.results_rating_city, R.string.results_rating_friends};
        final ArrayList<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < pageTitles.length; i++) {
            // The page index is the rating kind passed to FragmentReiting_, in the order of
            // pageTitles: world, country, city, friends.
            pages.add(FragmentReiting_.builder().raiting(i).theme_id(theme.id).build());
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }
        });
        // Keeping all four pages alive stops them from being torn down and rebuilt while swiping.
        pager.setOffscreenPageLimit(pages.size());
        titles.setViewPager(pager);
        titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
        titles.setPageColor(getResources().getColor(R.color.primary_dark));
        titles.setFillColor(getResources().getColor(android.R.color.white));
        // The title follows the selected page; the first one is set by hand, since no page-change
        // event fires at the start.
        raiting_title.setText(pageTitles[0]);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                raiting_title.setText(pageTitles[position]);
            }
        });
    }

    void getTourney(String req, String auth) {
        // A null result, on failure, goes to onGetTourney, which ignores it.
        onGetTourney(RequestManager.getInstance().getTourney(req, auth));
    }

    void onGetTourney(Tourney tourney) {
        // A null tourney leaves the table hidden and the field unchanged.
        if (tourney != null) {
            this.tourney = tourney;
            tourney_table.setVisibility(View.VISIBLE);
        }
    }

    void tourney_table() {
        String creator;
        // The sponsor name wins. Otherwise the text is the creator label plus the account's
        // username, or the label alone when there is no account.
        if (!TextUtils.isEmpty(tourney.sponsor)) {
            creator = tourney.sponsor;
        } else {
            creator = getString(R.string.tourney_creator) + " " + (tourney.account != null ? tourney.account.username : "");
        }
        // The table screen gets the games, the id, a title (the tourney name, else the theme
        // name), the creator text and the closing time.
        ActivityTourneyHistory_.intent(this)
                .extra("games", tourney.games)
                .extra("id", tourney.id)
                .extra("text", TextUtils.isEmpty(tourney.name) ? theme.name : tourney.name)
                .extra("creator", creator)
                .extra("time", tourney.date_before)
                .start();
    }

    void getData(String auth) {
        onGetData(RequestManager.getInstance().getOnlyMyThemes(auth));
    }

    void onGetData(ThemesResponse themes) {
        if (themes != null && themes.objects != null) {
            favoriteThemes = themes.objects;
            // Only the first FAVORITE_ROWS themes show at first; see-all appears when there are
            // more.
            initThemes(FAVORITE_ROWS);
        }
    }

    void onSeeAllClick() {
        initThemes(favoriteThemes.size());
    }

    /**
     * Rebuilds the theme rows under the "favourite themes" title (the first child of headerView).
     */
    void initThemes(int count) {
        // Keeps child 0, the title, and drops every row added before, so a rebuild never
        // duplicates rows.
        headerView.removeViews(1, headerView.getChildCount() - 1);
        // For example, 7 themes with a count of 3 give 3 rows and a visible see-all. onSeeAllClick
        // then passes 7, so max is 7 and the button hides.
        int max = Math.min(count, favoriteThemes.size());
        for (int i = 0; i < max; i++) {
            addThemeRow(favoriteThemes.get(i));
        }
        favorite_themes.setVisibility(favoriteThemes.isEmpty() ? View.GONE : View.VISIBLE);
        see_all_first.setVisibility(favoriteThemes.size() > max ? View.VISIBLE : View.GONE);
    }

    void addThemeRow(final ThemesResponse.ItemTheme item) {
        final View rowView = LayoutInflater.from(this).inflate(R.layout.item_theme, headerView, false);
        final ExpandableLayoutItem expandable = (ExpandableLayoutItem) rowView.findViewById(R.id.expandableLayout);
        View header = expandable.getHeaderLayout();
        View content = expandable.getContentLayout();
        ((TextView) header.findViewById(R.id.text)).setText(item.name);
        ((TextView) header.findViewById(R.id.descr)).setText(item.description);
        ((TextView) header.findViewById(R.id.captain)).setText(item.is_pro ? R.string.magistr : R.string.captain);
        header.findViewById(R.id.new_label).setVisibility(View.GONE);
        // With an account, its level supplies the bar's maximum and the level name; without one,
        // the level part of the row hides.
        if (item.account != null) {
            ProgressBar level = (ProgressBar) header.findViewById(R.id.progress);
            level.setMax(item.account.level.max_rating);
            level.setProgress(item.account.rating);
            ((TextView) header.findViewById(R.id.themes_level)).setText(item.account.level.name);
        } else {
            header.findViewById(R.id.level_la).setVisibility(View.GONE);
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandable.getContentLayout().getVisibility() == View.VISIBLE) {
                    expandable.hide();
                } else {
                    expandable.show();
                }
                // The background is cleared first, then set to expanded_bg only if the content is
                // now open, so closed rows end transparent.
                removeBorder(rowView);
                addBorder(expandable, rowView);
            }
        });
        content.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playTheme(item);
            }
        });
        content.findViewById(R.id.ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRaiting(item);
            }
        });
        content.findViewById(R.id.make_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMakeQuestion(item);
            }
        });
        content.findViewById(R.id.make_tourney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreateTourney(item);
            }
        });
        headerView.addView(rowView);
    }

    void onNewGameClick() {
        playTheme(theme);
    }

    void make_tourney() {
        openCreateTourney(theme);
    }

    void make_question() {
        openMakeQuestion(theme);
    }

    void bt_all_raiting() {
        openRaiting(theme);
    }

    void playTheme(ThemesResponse.ItemTheme item) {
        Utils.showProgress(this);
        // A plain theme game passes no tourney to the check.
        gamesCheck(settings.getUserId(), settings.getAutoInfo(), item.id, null);
    }

    void openRaiting(ThemesResponse.ItemTheme item) {
        Intent intent = new Intent(this, ActivityRaiting_.class);
        intent.putExtra("category", item);
        startActivity(intent);
    }

    void openMakeQuestion(ThemesResponse.ItemTheme item) {
        if (settings.getIsAnonymous()) {
            Utils.noRegistrationDialog(this);
        } else {
            // Pro themes open ActivityMakeQuestion_; the others open ActivityMakeQuestionCapitan_.
            Intent intent = new Intent(this, item.is_pro ? ActivityMakeQuestion_.class : ActivityMakeQuestionCapitan_.class);
            intent.putExtra("category", item);
            startActivity(intent);
        }
    }

    void openCreateTourney(ThemesResponse.ItemTheme item) {
        if (settings.getIsAnonymous()) {
            Utils.noRegistrationDialog(this);
        } else {
            // Both the id, as "theme", and the whole item, as "theme_obj", are passed to the
            // tourney screen.
            ActivityCreateTourney_.intent(this).extra("theme", item.id).extra("theme_obj", item).start();
        }
    }

    void gamesCheck(String user_id, String auth, int game_id, Tourney tourney) {
        // The account result, null on failure, goes to onGamesCheck along with the theme and
        // tourney, so a retry can repeat the same call.
        onGamesCheck(RequestManager.getInstance().getAccount(user_id, auth), game_id, tourney);
    }

    /**
     * The same games-left gate as creating a tourney: games left, VIP, or a game restored.
     */
    void onGamesCheck(AccountResponse response, final int game_id, final Tourney tourney) {
        Utils.hideProgress();
        if (response != null) {
            response.saveAccountInfo(this);
            // For example, with 0 games left and no VIP, play still starts when
            // Utils.getTimeToRestoreLong() returns -1.
            if (response.game_left > 0 || response.is_vip || Utils.getTimeToRestoreLong() == -1) {
                // Both stores of the current game, Settings and RequestManager, are cleared before
                // the new game starts.
                Settings.getInstance(this).clearGame();
                RequestManager.getInstance().clearGame();
                ActivityGameSplash_.IntentBuilder_ builder = ActivityGameSplash_.intent(this).extra("theme", game_id);
                if (tourney != null) builder.extra("tourney", tourney.id);
                builder.start();
                // This screen closes, so Back from the new game does not return to these results.
                finish();
            } else {
                Utils.noGamesDialog(this);
            }
        } else {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityGameResults.this);
                    // The retry reads the user id and token again and keeps the same theme and
                    // tourney.
                    gamesCheck(settings.getUserId(), settings.getAutoInfo(), game_id, tourney);
                }
            });
        }
    }

    /**
     * The picture of the score block goes to DialogShare through Settings.mShareLa.
     */
    void share() {
        // The bitmap is set before the dialog is shown, so it is in place when the dialog looks
        // for it.
        Settings.mShareLa = Utils.loadBitmapFromView(share_la);
        // The score text, such as "5:3", goes as the "point" argument.
        DialogShare dialog = DialogShare_.builder().arg("point", point.getText().toString()).build();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getSupportFragmentManager(), "");
    }

    public void addBorder(ExpandableLayoutItem expand, View view) {
        // Only sets the open background; removeBorder must run first so that a closed row loses
        // it.
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void addBorderDelay(ExpandableLayout expand, View view, ViewGroup parent) {
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void addBorderDelay(ExpandableLayout expand, View view) {
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void removeBorder(View view) {
        // A transparent colour replaces whatever background drawable addBorder set.
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets ViewPump give this screen's text views the app's default font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
