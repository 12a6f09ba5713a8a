/*
 * Shows the standings of one tourney, identified by the "id" extra, and lets the user filter them
 * by world, country, city or friends. The view fields must be bound before initViews runs.
 * initViews wires the list, pull-to-refresh and the end-time label, then loads the results and any
 * achievements for this tourney. prepareRequest turns the checked radio button into a query
 * suffix. getGames then fetches the results and appends the user's own row when it is missing, and
 * onGetResponce sorts the rows by rating into the adapter. Tapping your own row opens that game's
 * results; tapping another player opens their profile.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterTourneyGames;
import ru.quarorel.chgkonline.fragment.DialogAchievement_;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.Game;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GameResponseHistory;
import ru.quarorel.chgkonline.server.model.response.TourneyPlace;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class ActivityTourneyHistory
        extends FragmentActivity {

    ListView list;

    TextView text_two;
    TextView upper_text;
    RadioButton radio_button_world;
    RadioButton radio_button_country;
    RadioButton radio_button_city;
    RadioButton radio_button_friends;
    /**
     * The initializer runs while radio_button_world is still null, so last starts as null. It
     * later holds the most recent non-city button, which is restored when a city choice is
     * rejected.
     */
    RadioButton last = radio_button_world;
    AdapterTourneyGames adapterTourneyGames;
    SwipeRefreshLayout refresh;
    ArrayList<String> games;
    String creator;

    void initViews() {
        getActionBar().setSubtitle(
                getIntent().getStringExtra("text")
        );
        adapterTourneyGames = new AdapterTourneyGames(this);
        list.setAdapter(adapterTourneyGames);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GameResponseHistory gameResponseHistory = adapterTourneyGames.getItem(i);
                // The stored user id is parsed to an int and compared with the row's account id; a
                // non-numeric stored id throws NumberFormatException here.
                if (Integer.parseInt(Settings.getInstance(getApplicationContext()).getUserId()) == gameResponseHistory.account_obj.id) {
                    Utils.showProgress(ActivityTourneyHistory.this);
                    getGame(gameResponseHistory.resource_uri, Settings.getInstance(getApplicationContext()).getAutoInfo());
                } else {
                    // On API 16 and above the profile opens with an animation bundle and the
                    // avatar path unchanged. Older versions get no animation, and the avatar path
                    // is prefixed with a fixed host.
                    if (Build.VERSION.SDK_INT >= 16) {
                        ActivityProfile_.intent(ActivityTourneyHistory.this).extra("id", gameResponseHistory.account_obj.id).extra("url",
                                (gameResponseHistory.account_obj.avatar)).extra("profile", gameResponseHistory.account_obj).withOptions(Utils.getAnimationBundle(ActivityTourneyHistory.this)).start();
                    } else {
                        ActivityProfile_.intent(ActivityTourneyHistory.this).extra("id", gameResponseHistory.account_obj.id).extra("url",
                                "https://app.chgk.online" + (gameResponseHistory.account_obj.avatar)).extra("profile", gameResponseHistory.account_obj).start();
                    }
                }
            }
        });
        refresh.setColorScheme(R.color.blue, R.color.green, R.color.primary_dark, R.color.red);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once and the app's progress indicator is shown
                // instead, then the results reload with the current filter.
                refresh.setRefreshing(false);
                Utils.showProgress(ActivityTourneyHistory.this);
                prepareRequest();
            }
        });

        DateTime dateTime = new DateTime(getIntent().getStringExtra("time"));
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

        // When the tourney time lies after the stored server time, the label uses the "ending"
        // text; otherwise it uses the "stopped" text. In both cases the printed time is shifted by
        // Settings' server time value.
        if (dateTime.getMillis() > Settings.getInstance(this).getDateTimeServer().getMillis()) {
            text_two.setText(getString(R.string.chellenge_ending) + " " + dtf.print(dateTime.plus(Settings.getInstance(getApplicationContext()).getServerTime())));
        } else {
            text_two.setText(getString(R.string.chellenge_stop) + " " + dtf.print(dateTime.plus(Settings.getInstance(getApplicationContext()).getServerTime())));
        }
        upper_text.setText(creator);
        Utils.showProgress(this);
        prepareRequest();
        getAchivements();
    }

    void getAchivements() {
        // Runs synchronously on the calling thread and passes the result straight to
        // onGetAchivements.
        onGetAchivements(RequestManager.getInstance().getAchievement(Integer.parseInt(Settings.getInstance().getUserId()), Settings.getInstance().getAutoInfo()));
    }

    /**
     * Keeps only achievements whose tourney id equals the "id" extra, where a missing extra gives
     * -1. If at least one matches, the matches are wrapped in a new Game and shown in a dialog. A
     * null list, an empty list or no match shows nothing.
     */
    void onGetAchivements(ArrayList<Achievement> achievements) {
        boolean contains = false;
        if ((achievements != null) && (!achievements.isEmpty())) {
            ArrayList<Achievement> games_achievent = new ArrayList<>();
            for (Achievement achievement : achievements) {
                if (achievement.tourney != null) {
                    if (achievement.tourney.id == getIntent().getIntExtra("id",-1)) {
                        contains = true;
                        games_achievent.add(achievement);
                    }
                }
            }
            if (contains) {
                Game new_game = new Game();
                new_game.achievements = games_achievent;
                DialogAchievement_ dialogFragment = new DialogAchievement_();
                dialogFragment.setStyle(DialogAchievement_.STYLE_NO_TITLE, R.style.dialog_style);
                Bundle bundle = new Bundle();
                bundle.putSerializable("point", new_game);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "");
            }
        }
    }

    void onButtomClick(View view){
        // A city filter needs a saved city code. Without one, an alert is shown, the city button
        // is unchecked and the last other button is rechecked, so the list keeps its filter.
        // Choosing the city does not update last.
        if (view.getId() == R.id.radio_button_city){
            if (Settings.getInstance(getApplicationContext()).getCityCode().isEmpty()) {
                Utils.showAlert(this, R.string.no_city_raiting_title, R.string.no_city_raiting);
                ((RadioButton) view).setChecked(false);
                if (last != null) last.setChecked(true);
            } else {
                prepareRequest();
            }
        }else{
            prepareRequest();
            last = (RadioButton) view;
        }
    }

    void prepareRequest() {
        Utils.showProgress(this);
        // Mapping of filter codes: 0 (world) and -1 (none checked) leave the suffix empty, 1 gives
        // "&country=<id>", 2 gives "&city=<id>" and 3 gives "&friends=1".
        int code = getCurrentSortedBy();
        String sort = "";
        switch (code) {
            case 1:
                sort = "&country=" + getCurrentiD();
                break;
            case 2:
                sort = "&city=" + getCurrentiD();
                break;
            case 3:
                sort = "&friends=1";
                break;
        }
        // A missing "id" extra sends "-1" as the tourney id.
        getGames(String.valueOf(getIntent().getIntExtra("id",-1)), Settings.getInstance(this).getAutoInfo(), sort);
    }

    /**
     * Later checks override earlier ones, so if several buttons are checked, the last in the order
     * world, country, city, friends wins; if none is checked, the result is -1.
     */
    public int getCurrentSortedBy() {
        int attribute_type = -1;
        if (radio_button_world.isChecked()) attribute_type = 0;
        if (radio_button_country.isChecked())
            attribute_type = 1;
        if (radio_button_city.isChecked()) attribute_type = 2;
        if (radio_button_friends.isChecked()) attribute_type = 3;
        return attribute_type;
    }

    /**
     * World yields 0, and any other case starts at 1. Country yields the stored country id, or -1
     * if it is empty. City yields segment 4 of the stored code split on '/', so "x/y/z/w/42" gives
     * 42; fewer segments or a non-numeric segment throws. Friends yields 1.
     */
    public int getCurrentiD() {
        int attribute_type = radio_button_world.isChecked() ? 0 : 1;
        if (radio_button_country.isChecked()) {
            if (Settings.getInstance(getApplicationContext()).getCountryId().isEmpty()) {
                attribute_type = -1;
            } else {
                attribute_type = Integer.parseInt(Settings.getInstance(getApplicationContext()).getCountryId());
            }
        }
        if (radio_button_city.isChecked()) {
            if (Settings.getInstance(getApplicationContext()).getCityCode().isEmpty() || TextUtils.isEmpty(Settings.getInstance(getApplicationContext()).getCityCode())) {
                attribute_type = -1;
            } else {
                attribute_type = Integer.parseInt(Settings.getInstance(getApplicationContext()).getCityCode().split("/")[4]);
            }
        }
        if (radio_button_friends.isChecked()) {
            attribute_type = 1;
        }
        return attribute_type;
    }

    void getGames(final String id, final String auth, final String sort) {
        // Starts empty so that a failure in the first request leaves an empty list, which
        // onGetResponce treats as an error.
        ArrayList<GameResponseHistory> arrays = new ArrayList<>();
        try {
            arrays = RequestManager.getInstance().getTourneyResoults(id, auth, sort).objects;
            boolean contain = false;
            for (GameResponseHistory result : arrays) {
                if (Settings.getInstance(this).getUserId().equals(String.valueOf(result.account_obj.id))) {
                    contain = true;
                }
            }
            if (!contain) {
                // The filter suffix becomes a query string, so "&city=42" turns into "?city=42"
                // and an empty world suffix stays empty. The server returns the user's place, and
                // the first row of the page at that index is appended.
                TourneyPlace tourneyPlace = RequestManager.getInstance().getTourneyPlace(id, sort.replace("&", "?"));
                GameResponseHistory gameResponseHistory = RequestManager.getInstance().getTourneyResoults(id, auth, tourneyPlace.list_index, sort).objects.get(0);
                arrays.add(gameResponseHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onGetResponce(arrays);
    }

    void getGame(String resource_uri, String auth) {
        onGetGame(RequestManager.getInstance().getGameHistory(resource_uri, auth));
    }

    /**
     * Hides the progress indicator even when the history is null; in that case no screen is
     * opened.
     */
    void onGetGame(GameResponseHistory gameResponseHistory) {
        Utils.hideProgress();
        if (gameResponseHistory != null) {
            gameResponseHistory.initGame();
            ActivityGameResults_.intent(this).extra("game_history", gameResponseHistory).extra("history", true).start();
        }
    }

    void onGetResponce(ArrayList<GameResponseHistory> responses) {
        Utils.hideProgress();
        refresh.setRefreshing(false);
        // An empty list is treated as a network error. Retry reruns the whole initViews, which
        // sets the listeners again and refetches achievements.
        if (responses.isEmpty()) {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initViews();
                }
            });
        } else {
            try {
                Collections.sort(responses, new Comparator<GameResponseHistory>() {
                    @Override
                    public int compare(GameResponseHistory lhs, GameResponseHistory rhs) {
                        try {
                            // Sorting is descending by trating: for ratings 5 and 9, rhs - lhs
                            // puts 9 first.
                            int current = rhs.trating - lhs.trating;
                            return current;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing before addAll replaces the rows, so a refresh does not duplicate them.
            adapterTourneyGames.clear();
            adapterTourneyGames.addAll(responses);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts as back, and the item is still passed on to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
