/*
 * Shows a theme's rating and reloads it whenever a scope or period button is tapped. Both click
 * handlers lead to prepareRequest, which reads the checked buttons, shows progress and passes the
 * theme id, scope, filter id, period and stored auth to getRaiting. getRaiting makes up to three
 * RequestManager calls off the UI thread: the top list, the player's place, and the player's entry
 * when the place is past ten. It hands all results to onGetRaiting on the UI thread, which fills
 * the adapter. lastScope is kept between clicks so a refused city choice can be rolled back.
 * initActivity must run after the views are bound, since it reads the radio buttons and ends with
 * the first request.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterRaiting;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.Raiting;
import ru.quarorel.chgkonline.server.model.response.GetRankingResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * Rating of the theme in the "category" extra. Scope: world, country, city or friends
 * (Raiting.WORLD..FRIENDS); period: this month, the month before, the one before that or all time
 * (AdapterRaiting type 0..3, sorted by Raiting.getOrderBy). Shows the top ten and, when the player
 * is placed lower, their own entry as row 10 with the place.
 */
@EActivity(R.layout.activity_raiting)
public class ActivityRaiting extends FragmentActivity {

    /**
     * Its name becomes the title, and its id, as a string, is the theme argument of every request.
     */
    @Extra
    ThemesResponse.ItemTheme category;

    @ViewById
    RecyclerView list;
    @ViewById
    TextView empty;
    @ViewById
    RadioButton radio_button_world, radio_button_country, radio_button_city, radio_button_friends;
    @ViewById
    RadioButton radio_month, radio_month1, radio_month2, radio_all;

    /**
     * Created once in initActivity with an empty list; each response replaces its rows through
     * update.
     */
    AdapterRaiting adapter;
    /**
     * The last scope button whose click was accepted. It starts as the world button and is checked
     * again when the city choice is refused, so the checked button and the requested scope stay
     * the same.
     */
    RadioButton lastScope;

    @AfterViews
    void initActivity() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(category.name);
        }
        // Labels come from now, one month back and two months back, matching periods 0, 1 and 2; a
        // time in March gives the March, February and January labels.
        DateTime now = new DateTime();
        radio_month.setText(Utils.getMonthName(now.getMillis()));
        radio_month1.setText(Utils.getMonthName(now.minusMonths(1).getMillis()));
        radio_month2.setText(Utils.getMonthName(now.minusMonths(2).getMillis()));
        lastScope = radio_button_world;
        adapter = new AdapterRaiting(this, new ArrayList<GetRankingResponse.Ranking>());
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The first load uses whichever buttons the layout starts with checked.
        prepareRequest();
    }

    @Click({R.id.radio_button_world, R.id.radio_button_country, R.id.radio_button_city, R.id.radio_button_friends})
    void onScopeClick(View view) {
        // Without a city in the profile the city rating cannot be asked for; the choice is undone.
        if (view.getId() == R.id.radio_button_city && TextUtils.isEmpty(Settings.getInstance(getApplicationContext()).getCityCode())) {
            Utils.showAlert(this, R.string.no_city_raiting_title, R.string.no_city_raiting);
            lastScope.setChecked(true);
            return;
        }
        lastScope = (RadioButton) view;
        prepareRequest();
    }

    @Click({R.id.radio_month, R.id.radio_month1, R.id.radio_month2, R.id.radio_all})
    void onPeriodClick() {
        prepareRequest();
    }

    /**
     * Scope and period are read from the checked state rather than from the tapped view, so both
     * click handlers can share this method. World and all time are the defaults when none of the
     * other buttons is checked.
     */
    void prepareRequest() {
        int scope = Raiting.WORLD;
        if (radio_button_country.isChecked()) scope = Raiting.COUNTRY;
        if (radio_button_city.isChecked()) scope = Raiting.CITY;
        if (radio_button_friends.isChecked()) scope = Raiting.FRIENDS;
        // Period 3 is all time; 0 to 2 count months back from now.
        int period = 3;
        if (radio_month.isChecked()) period = 0;
        if (radio_month1.isChecked()) period = 1;
        if (radio_month2.isChecked()) period = 2;
        // The progress indicator is hidden again at the start of onGetRaiting, on success and on
        // network error alike.
        Utils.showProgress(this);
        getRaiting(String.valueOf(category.id), scope, getCurrentiD(scope), period, Settings.getInstance(getApplicationContext()).getAutoInfo());
    }

    /**
     * The id the scope is filtered by, as in FragmentReiting: 0 for the world, the country id, the
     * city id (fifth part of the city code), 1 for friends; -1 when the profile has no such place.
     */
    int getCurrentiD(int scope) {
        Settings settings = Settings.getInstance(getApplicationContext());
        switch (scope) {
            case Raiting.COUNTRY:
                return settings.getCountryId().isEmpty() ? -1 : Integer.parseInt(settings.getCountryId());
            case Raiting.CITY:
                // The city code must have at least five slash-separated parts with a numeric fifth
                // part; a code of the form a/b/c/d/42 gives 42.
                return settings.getCityCode().isEmpty() ? -1 : Integer.parseInt(settings.getCityCode().split("/")[4]);
            case Raiting.FRIENDS:
                return 1;
        }
        return 0;
    }

    @Background
    void getRaiting(String theme, int scope, int id, int period, String auth) {
        // The period only selects the sort key, so one request kind serves all four periods.
        String order = Raiting.getOrderBy(period);
        GetRankingResponse response = RequestManager.getInstance().getRaiting(theme, scope, id, order, auth);
        int place = RequestManager.getInstance().getRaitingMy(theme, scope, id, order, auth);
        // The own entry is fetched only for places above ten, because places 1 to 10 are already
        // in the top list. Place 7 costs two calls; place 25 costs three.
        GetRankingResponse my = place > 10 ? RequestManager.getInstance().getRaitingMyObject(theme, scope, id, order, auth) : null;
        // Null results are passed on too, so the UI side always gets to hide progress.
        onGetRaiting(response, my, place, period);
    }

    @UiThread
    void onGetRaiting(GetRankingResponse response, GetRankingResponse my, int place, int period) {
        Utils.hideProgress();
        if (response == null) {
            Utils.showNetworkError(this);
            return;
        }
        // Takes at most ten rows: 4 objects give 4 rows and 30 give the first 10. The new
        // ArrayList copies the subList view, so the adapter does not hold a view into the response
        // list.
        ArrayList<GetRankingResponse.Ranking> top = new ArrayList<>(response.objects.subList(0, Math.min(10, response.objects.size())));
        adapter.update(top, period);
        // Row 10 is the player's own entry; the object comes without the host in the avatar, so the
        // stored full avatar url is used.
        if (top.size() == 10 && my != null && my.objects != null && !my.objects.isEmpty()) {
            ArrayList<GetRankingResponse.Ranking> own = new ArrayList<>();
            own.add(my.objects.get(0));
            own.get(0).account.avatar = Settings.getInstance(getApplicationContext()).getAvatar();
            adapter.addItems(own, period, place);
        }
        // The empty text depends on the top list alone, because the own row never appears without
        // ten top rows.
        empty.setVisibility(top.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump sends this activity's layout inflation through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
