/*
 * Shows another player's statistics in two passes: a first draw from the extras, then a full fill
 * once one background load returns. initActivity sets the title, name, locality and avatar from
 * the Account extra, empties the legends and the main chart, shows progress and calls getData.
 * getData fetches the account, the themes (filtered to status 1) and the achievements, and passes
 * all three to onGetData. onGetData sorts the themes by level and runs initCharts before
 * initLegends, because initCharts computes sum, which the fifth legend row shows. chart and
 * emptyMainChart draw the donuts through Utils.getProfileMainStatView.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.IntArrayRes;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.fragment.FragmentAchievement_;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.model.Achievement;
import ru.quarorel.chgkonline.model.LegendGroup;
import ru.quarorel.chgkonline.model.RadialModel;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse.ItemTheme;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayout;

/**
 * Another player's profile in the fragment_profile layout: what FragmentProfile shows for the own
 * account (charts, level legend, achievements pager, favourite themes) loaded for the account in
 * the "id" extra. "url" is the avatar, "profile" the Account the caller had, "placeholder" an
 * optional placeholder avatar. The own-profile buttons (friends, questions, all themes) stay
 * hidden; a theme row opens only that theme's rating.
 */
@EActivity(R.layout.fragment_profile)
public class ActivityProfile extends FragmentActivity {

    /**
     * Prefix for server-relative paths: avatars that start with a slash, and theme icons.
     */
    static final String HOST = "https://app.trivia.example";

    /**
     * Some callers put a long (Account.id), others a String (AccountResponse.id); the `_` reads
     * either as a String.
     */
    @Extra
    String id;
    /**
     * Avatar path or full URL; when it is empty or missing, the avatar load gets null and only the
     * placeholder shows.
     */
    @Extra
    String url;
    /**
     * Used for the first draw: title, name, locality and fallback placeholder. It must be present,
     * because initActivity reads it with no null check.
     */
    @Extra
    Account profile;
    /**
     * Drawable resource id; 0, which is also the value when the extra is absent, falls back to
     * profile.plaseholder.
     */
    @Extra
    int placeholder;

    /**
     * Colours for the arcs of the first five themes in the main chart; initCharts indexes 0 to 4,
     * so the array needs at least five entries.
     */
    @IntArrayRes
    int[] colors;

    @ViewById
    ImageView profile_image, bg;
    @ViewById
    Button my_friends, my_questions;
    @ViewById
    TextView name, meddle_exp_text, themes_level, country, victory_percent, falls_percent, middle_time;
    @ViewById
    TextView five_legend, four_legend, third_legend, second_legend, first_legend;
    @ViewById
    TextView five_level, four_level, third_level, second_level, first_level;
    @ViewById
    LinearLayout first_legend_view, second_legend_view, third_legend_view, four_legend_view, five_legend_view, no_data_legend_view;
    @ViewById(R.id.main_la)
    LinearLayout headerView;
    @ViewById
    LinearLayout exp_questions_la, middle_exp_la, victory_la, all_count, falls_la, middle_time_la;
    @ViewById
    TextView exp_questions, favorite_themes;
    @ViewById
    ViewPager pager;
    @ViewById
    CirclePageIndicator titles;
    @ViewById
    View pager_cont;

    /**
     * Row ids and expandable-layout ids for the five favourite themes, paired by index in
     * initThemes.
     */
    int[] themeIds = {R.id.theme1, R.id.theme2, R.id.theme3, R.id.theme4, R.id.theme5};
    int[] expandedIds = {R.id.expandableLayout1, R.id.expandableLayout2, R.id.expandableLayout3, R.id.expandableLayout4, R.id.expandableLayout5};

    /**
     * Legend rows in display order, added once in initActivity; initLegends addresses them by
     * index 0 to 4.
     */
    ArrayList<LegendGroup> legends = new ArrayList<>();
    /**
     * Pages for the achievements pager; initPager clears and refills this list.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * sum totals the rated levels of themes at index 4 and beyond, and sum_all the rated levels of
     * all themes. initCharts sets both and initLegends reads sum, so initCharts must run first.
     */
    int sum, sum_all;

    @AfterViews
    void initActivity() {
        // The platform action bar can be null for some themes, so the title is set only when the
        // bar exists.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(profile.username);
        }
        // The own-profile actions do not apply when viewing another player.
        my_friends.setVisibility(View.GONE);
        my_questions.setVisibility(View.GONE);
        name.setText(profile.username);
        country.setText(Utils.getUserLocality(profile.country_obj, profile.city_obj));
        Picasso.with(this).load(R.drawable.bg_profile_1).resize(500, 300).onlyScaleDown().centerCrop().into(bg);
        // Events pass the avatar path without the host.
        String avatar = TextUtils.isEmpty(url) ? null : url.startsWith("/") ? HOST + url : url;
        // The placeholder extra wins when it is non-zero. onlyScaleDown shrinks a large avatar to
        // fit 300x300 but never enlarges a small one.
        Picasso.with(this).load(avatar).placeholder(placeholder != 0 ? placeholder : profile.plaseholder)
                .resize(300, 300).onlyScaleDown().centerInside().into(profile_image);
        legends.add(new LegendGroup(first_legend_view, first_level, first_legend));
        legends.add(new LegendGroup(second_legend_view, second_level, second_legend));
        legends.add(new LegendGroup(third_legend_view, third_level, third_legend));
        legends.add(new LegendGroup(four_legend_view, four_level, four_legend));
        legends.add(new LegendGroup(five_legend_view, five_level, five_legend));
        // Passing null resets all five rows and shows the no-data view until the themes arrive.
        initLegends(null);
        emptyMainChart();
        // onGetData hides this progress first thing, on success and on error alike.
        Utils.showProgress(this);
        // getData also parses id as an int for the themes and achievements requests, so the extra
        // must be numeric.
        getData(id, Settings.getInstance(getApplicationContext()).getAutoInfo());
    }

    /**
     * The account with its statistics, its active themes (status 1) with its levels, and its
     * achievements.
     */
    @Background
    void getData(String id, String auth) {
        // The three requests run one after another on the same background thread.
        AccountResponse account = RequestManager.getInstance().getAccount(id, auth);
        ThemesResponse themes = RequestManager.getInstance().getThemes(Integer.parseInt(id), auth);
        if (themes != null) {
            ArrayList<ItemTheme> active = new ArrayList<>();
            // Only themes with status 1 are kept, and the response's list is replaced by the
            // filtered one, so onGetData sees only those.
            for (ItemTheme item : themes.objects) {
                if (item.status == 1)
                    active.add(item);
            }
            themes.objects = active;
        }
        ArrayList<Achievement> achievements = RequestManager.getInstance().getAchievement(Integer.parseInt(id), auth);
        // A null from any request is passed on. onGetData shows a network error only for missing
        // themes or account; missing achievements just hide the pager.
        onGetData(themes, account, achievements);
    }

    @UiThread
    void onGetData(ThemesResponse themes, AccountResponse account, ArrayList<Achievement> achievements) {
        Utils.hideProgress();
        if (themes == null || account == null) {
            Utils.showNetworkError(this);
            return;
        }
        // The fetched name and locality replace the ones drawn from the profile extra.
        name.setText(account.username);
        country.setText(Utils.getUserLocality(account.country_name, account.city_name));
        // Highest level first; a theme without a numeric level counts as 0.
        Collections.sort(themes.objects, new Comparator<ItemTheme>() {
            @Override
            public int compare(ItemTheme lhs, ItemTheme rhs) {
                // Example: for levels 3 and 5, compare(3, 5) is 5 - 3 = 2, which is positive, so
                // the level-5 theme sorts ahead.
                return level(rhs) - level(lhs);
            }
        });
        // initThemes and initLegends both receive this sorted list, so the header rows and the
        // legend rows show themes in the same order.
        initCharts(themes, account);
        initThemes(themes.objects);
        initLegends(themes);
        if (achievements != null && !achievements.isEmpty()) {
            pager_cont.setVisibility(View.VISIBLE);
            initPager(achievements);
        } else {
            pager_cont.setVisibility(View.GONE);
        }
    }

    static int level(ItemTheme item) {
        try {
            // Any exception (a null account or level, or a name that is not a number) falls back
            // to 0; for example, name "7" gives 7 and name "A" gives 0.
            return Integer.parseInt(item.account.level.name);
        } catch (Exception e) {
            return 0;
        }
    }

    void initPager(ArrayList<Achievement> achievements) {
        // Cleared first so that a second load does not append pages to the old ones.
        mFragments.clear();
        for (Achievement achieve : achievements) {
            mFragments.add(FragmentAchievement_.builder().achievement(achieve).build());
        }
        // The adapter serves pages straight from mFragments by position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        });
        // Keeps up to five pages on each side alive, so swiping through a handful of achievements
        // does not rebuild them.
        pager.setOffscreenPageLimit(5);
        titles.setViewPager(pager);
        // A 3dp dot radius, converted to pixels for the screen's density.
        titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
        titles.setPageColor(getResources().getColor(R.color.primary_light));
        titles.setFillColor(getResources().getColor(android.R.color.white));
    }

    /**
     * As FragmentProfile.initLegends: up to five themes; with more than five the fifth row sums
     * the levels from the fifth theme on.
     */
    void initLegends(ThemesResponse response) {
        for (LegendGroup group : legends) {
            // Every row is reset first, so rows past the current theme count stay empty.
            group.initLegend(null);
        }
        // Hidden here, and shown again only when there are no themes.
        no_data_legend_view.setVisibility(View.GONE);
        if (response == null || response.objects == null || response.objects.isEmpty()) {
            no_data_legend_view.setVisibility(View.VISIBLE);
            return;
        }
        int max = Math.min(5, response.objects.size());
        for (int j = 0; j < max; j++) {
            LegendGroup group = legends.get(j);
            // Example: with seven themes whose rated levels from index 4 on are 2, 3 and 1, sum is
            // 6, so the fifth row's own view is hidden and initLegendLast gets "6". When sum is 0,
            // the fifth theme shows as an ordinary row.
            if (response.objects.size() > 5 && sum > 0 && j == 4) {
                group.getMainView().setVisibility(View.GONE);
                group.initLegendLast(no_data_legend_view, String.valueOf(sum));
            } else {
                group.initLegend(response.objects.get(j));
            }
        }
    }

    /**
     * The first five themes as the header rows of FragmentProfile; a row opens to the theme's
     * rating button only.
     */
    void initThemes(ArrayList<ItemTheme> themes) {
        // With no themes the section title is hidden; rows past the list's end are hidden one by
        // one below.
        favorite_themes.setVisibility(themes.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < 5; i++) {
            // Each row is looked up under headerView, the main_la layout.
            View rowView = headerView.findViewById(themeIds[i]);
            if (i >= themes.size()) {
                rowView.setVisibility(View.GONE);
                continue;
            }
            final ItemTheme item = themes.get(i);
            final ExpandableLayout layout = (ExpandableLayout) rowView.findViewById(expandedIds[i]);
            View header = layout.getHeaderLayout();
            View content = layout.getContentLayout();
            TextView titleView = (TextView) header.findViewById(R.id.text);
            TextView descrView = (TextView) header.findViewById(R.id.descr);
            TextView captainView = (TextView) header.findViewById(R.id.captain);
            ImageView imageView = (ImageView) header.findViewById(R.id.image);
            View level_la = header.findViewById(R.id.level_la);
            header.findViewById(R.id.new_label).setVisibility(View.GONE);
            // Without an account or level, the progress block keeps its space but is invisible.
            // Otherwise it shows only when the rating is above 0, yet the bar and level text are
            // filled either way; for example, rating 30 of max_rating 120 fills a quarter of the
            // bar.
            if (item.account == null || item.account.level == null) {
                level_la.setVisibility(View.INVISIBLE);
            } else {
                level_la.setVisibility(item.account.rating > 0 ? View.VISIBLE : View.INVISIBLE);
                ((ProgressBar) header.findViewById(R.id.progress)).setMax(item.account.level.max_rating);
                ((ProgressBar) header.findViewById(R.id.progress)).setProgress(item.account.rating);
                ((TextView) header.findViewById(R.id.themes_level)).setText(item.account.level.name);
            }
            // Pro themes get the magistr label, a white title and the black background; the others
            // get the captain label and the white background.
            captainView.setText(item.is_pro ? R.string.magistr : R.string.captain);
            captainView.setTextColor(getResources().getColor(R.color.new_master_text));
            titleView.setTextColor(getResources().getColor(item.is_pro ? android.R.color.white : R.color.new_captain_text));
            descrView.setTextColor(getResources().getColor(R.color.new_master_text));
            header.findViewById(R.id.main_la).setBackgroundResource(item.is_pro ? R.drawable.bg_expanded_black : R.drawable.bg_expanded_white);
            titleView.setText(item.name);
            descrView.setText(item.description);
            try {
                // item.color is expected as hex without the "#"; a value Color.parseColor rejects,
                // null included (which becomes "#null"), gives a black background.
                imageView.setBackgroundColor(Color.parseColor("#" + item.color));
            } catch (Exception e) {
                imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
            }
            if (item.is_vip) {
                // The lock's style follows the signed-in account from Settings, not the viewed
                // profile.
                imageView.setImageResource(Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip : R.drawable.ic_lock);
            } else {
                // icon is a server path appended to HOST.
                Picasso.with(this).load(HOST + item.icon).into(imageView);
            }
            // Only the rating button stays active in another player's row.
            content.findViewById(R.id.play).setVisibility(View.GONE);
            content.findViewById(R.id.make_question).setVisibility(View.GONE);
            content.findViewById(R.id.make_tourney).setVisibility(View.GONE);
            content.findViewById(R.id.ranking).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityProfile.this, ActivityRaiting_.class);
                    // The whole theme travels as the Serializable "category" extra.
                    intent.putExtra("category", item);
                    startActivity(intent);
                }
            });
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layout.isOpened())
                        layout.hide();
                    else
                        layout.show();
                }
            });
            // The row is made visible only after its contents are filled.
            rowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same six charts as FragmentProfile.initCharts, from the loaded themes and account.
     */
    void initCharts(ThemesResponse response, AccountResponse account) {
        AccountResponse.Ext ext = account.ext;
        int white = getResources().getColor(android.R.color.white);
        // An empty theme list leaves the main chart, the level total, sum and sum_all as they
        // were.
        if (response.objects != null && !response.objects.isEmpty()) {
            ArrayList<RadialModel> categories = new ArrayList<>();
            sum = 0;
            sum_all = 0;
            for (int i = 0; i < response.objects.size(); i++) {
                ItemTheme item = response.objects.get(i);
                // Only rated themes with a level count, and each colour comes from the theme's
                // position in the sorted list, so themes from the sixth on are white. Example:
                // rated levels 5, 4, 3, 2, 2, 1 give sum_all 17 and sum 2 + 1 = 3, from indexes 4
                // and 5.
                if (item.account != null && item.account.level != null && item.account.rating > 0) {
                    RadialModel category = new RadialModel();
                    category.count = level(item);
                    category.color = i < 5 ? colors[i] : white;
                    categories.add(category);
                    if (i >= 4)
                        sum = sum + category.count;
                    sum_all = sum_all + category.count;
                }
            }
            themes_level.setText(String.valueOf(sum_all));
            all_count.removeAllViews();
            all_count.addView(Utils.getProfileMainStatView(this, categories));
            // If no theme qualified, the single blank ring replaces the empty chart.
            if (categories.isEmpty())
                emptyMainChart();
        }
        // Games and wins arrive as strings. Example: 20 games and 15 wins give 75% and 25%, with
        // arcs of 15 and 5 on the victory chart and 5 and 15 on the falls chart.
        if (!TextUtils.isEmpty(ext.games_count) && !TextUtils.isEmpty(ext.games_win)) {
            double games = Double.parseDouble(ext.games_count);
            double wins = Double.parseDouble(ext.games_win);
            chart(victory_la, R.color.cyan_profile, (int) wins, (int) (games - wins));
            victory_percent.setText((int) ((wins / games) * 100) + "%");
            chart(falls_la, R.color.red_profile, (int) (games - wins), (int) wins);
            falls_percent.setText(100 - (int) ((wins / games) * 100) + "%");
        } else {
            // Two equal white arcs draw a blank ring when the statistics are missing.
            chart(victory_la, android.R.color.white, 100, 100);
            victory_percent.setText("0%");
            chart(falls_la, android.R.color.white, 100, 100);
            falls_percent.setText("0%");
        }
        if (!TextUtils.isEmpty(ext.game_rating_max) && !TextUtils.isEmpty(ext.game_rating_avg)) {
            double max = Double.parseDouble(ext.game_rating_max);
            double avg = Double.parseDouble(ext.game_rating_avg);
            // The average is drawn against the remaining gap to the maximum: max 900 and avg 600
            // draw arcs of 600 and 300 and show 600.
            chart(middle_exp_la, R.color.orange_profile, (int) avg, (int) (max - avg));
            meddle_exp_text.setText(String.valueOf((int) avg));
        } else {
            chart(middle_exp_la, android.R.color.white, 100, 100);
            meddle_exp_text.setText("0");
        }
        if (TextUtils.isEmpty(ext.answer_time_avg)) {
            chart(middle_time_la, android.R.color.white, 100, 100);
            middle_time.setText("0");
        } else {
            double avg = Double.parseDouble(ext.answer_time_avg);
            // The second arc is fixed at 60 whatever the average; the label shows the average
            // truncated to an int.
            chart(middle_time_la, R.color.red_profile, (int) avg, 60);
            middle_time.setText(String.valueOf((int) avg));
        }
        // Own questions' rating as a share of the ratings in all themes.
        int all_exp = 0;
        // Sums the rating of every listed theme, not only the rated ones counted in the main
        // chart.
        if (response.objects != null) {
            for (ItemTheme item : response.objects) {
                if (item != null && item.account != null)
                    all_exp += item.account.rating;
            }
        }
        int new_exp = 0;
        // Integer division: a self rating of 45 against a total of 300 gives 4500 / 300 = 15%. A
        // zero total skips the division and leaves 0%.
        if (ext.self_questions_rating != null && all_exp != 0)
            new_exp = (100 * Integer.parseInt(ext.self_questions_rating)) / all_exp;
        // The second arc is fixed at 100, so the ring shows new_exp against 100.
        chart(exp_questions_la, R.color.magenta_profile, new_exp, 100);
        exp_questions.setText(new_exp + "%");
    }

    /**
     * A donut of two arcs: first in the given colour, second white.
     */
    void chart(LinearLayout container, int colorRes, int first, int second) {
        ArrayList<RadialModel> categories = new ArrayList<>();
        RadialModel category = new RadialModel();
        category.count = first;
        // colorRes is a colour resource id, not a colour value; it is resolved here.
        category.color = getResources().getColor(colorRes);
        categories.add(category);
        category = new RadialModel();
        category.count = second;
        category.color = getResources().getColor(android.R.color.white);
        categories.add(category);
        container.removeAllViews();
        container.addView(Utils.getProfileMainStatView(this, categories));
    }

    void emptyMainChart() {
        ArrayList<RadialModel> categories = new ArrayList<>();
        RadialModel category = new RadialModel();
        // A single white arc of 100 draws a full blank ring, and the level total goes back to "0".
        category.count = 100;
        category.color = getResources().getColor(android.R.color.white);
        categories.add(category);
        all_count.removeAllViews();
        themes_level.setText("0");
        all_count.addView(Utils.getProfileMainStatView(this, categories));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the item is still passed on to the parent afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
