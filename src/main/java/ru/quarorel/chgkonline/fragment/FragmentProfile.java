/*
 * Shows the user's profile screen. It has a header with name, avatar, background and locality, up
 * to five leading themes as expandable rows with actions, a level legend, radial charts for level,
 * wins, losses, average rating, answer time and question share, and a pager of achievements.
 * initFragment builds the row and legend lists once. Each onResume resets legends and the level
 * chart, then getData fetches on a background thread and hands results to onGetData on the UI
 * thread. onGetData sorts themes, then runs initCharts before initLegends, because initLegends
 * reads the sum field that initCharts computes. A receiver, registered only between onResume and
 * onPause, collapses every row except the one whose position it is sent.
 */
package ru.quarorel.chgkonline.fragment;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityCreateTourney_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestionCapitan_;
import ru.quarorel.chgkonline.activity.ActivityMakeQuestion_;
import ru.quarorel.chgkonline.activity.ActivityRaiting_;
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

@EFragment
public class FragmentProfile extends Fragment {

    @ViewById
    ImageView profile_image, bg;

    @ViewById
    Button see_all_first, my_friends;

    @ViewById
    TextView name, meddle_exp_text, themes_level, country, victory_percent, falls_percent, middle_time;

    @ViewById
    TextView five_legend, four_legend, third_legend, second_legend, first_legend;

    @ViewById
    TextView five_level, four_level, third_level, second_level, first_level;

    @ViewById
    LinearLayout first_legend_view, second_legend_view, third_legend_view, four_legend_view, five_legend_view, no_data_legend_view;

    @ViewById
    LinearLayout headerView, exp_questions_la, middle_exp_la, victory_la, all_count, falls_la, middle_time_la;

    @ViewById
    TextView exp_questions, favorite_themes;

    @ViewById
    ViewPager pager;

    @ViewById
    CirclePageIndicator titles;

    @ViewById
    View pager_cont;

    int[] colors;

    /**
     * Ids of the ExpandableLayout inside each theme row, index-aligned with firstMainViews, so
     * index i of one always pairs with index i of the other.
     */
    int[] firstExpandedIds = {
            R.id.expandableLayout1,
            R.id.expandableLayout2,
            R.id.expandableLayout3,
            R.id.expandableLayout4,
            R.id.expandableLayout5,
    };

    /**
     * The five theme row views in theme1..theme5 order; closeAllTabs and initFirstThemes index it
     * from 0 to 4, so it must hold five entries, filled in initFragment.
     */
    ArrayList<View> firstMainViews = new ArrayList<View>();
    /**
     * The five legend slots in rank order; initLegends indexes them by theme position in the
     * sorted list.
     */
    ArrayList<LegendGroup> legends = new ArrayList<LegendGroup>();
    /**
     * Filtered, level-sorted themes from the latest successful fetch; empty until then, which
     * makes initFirstThemes hide every row.
     */
    ArrayList<ItemTheme> myThemes = new ArrayList<ThemesResponse.ItemTheme>();
    /**
     * Pages of the achievement pager; MyPagerAdapter reads this list directly rather than keeping
     * its own copy.
     */
    ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    View theme1, theme2, theme3, theme4, theme5;
    Settings settings;

    String[] menu_array;

    MyPagerAdapter mPagerAdapter;

    /**
     * Set by initCharts: sum_all adds the levels of all rated themes, sum only those from the
     * fifth theme on; initLegends reads sum.
     */
    int sum, sum_all;

    @Click(R.id.see_all_first)
    void onSeeAllClick() {
        ((ActivityMain_) getActivity()).showContentWithoutDelay(FragmentThemes_.builder().build());
    }

    /**
     * Runs once the annotated views are bound, before onResume starts the fetch, so settings and
     * the row and legend lists are ready for it.
     */
    @AfterViews
    void initFragment() {
        Utils.logEvent("openScreenProfile");
        settings = Settings.getInstance(getActivity());
        name.setText(settings.getUserName());
        int bg_pos = settings.getBgProfile();
        // A stored background of 0 means none was chosen; the default drawable is saved and read
        // back so the stored value and the shown image agree.
        if (bg_pos == 0) {
            settings.setBgProfile(R.drawable.bg_profile_1);
            bg_pos = settings.getBgProfile();
        }
        // onlyScaleDown shrinks larger images to fit 500x300 but never enlarges smaller ones;
        // centerCrop then fills the view.
        Picasso.with(getActivity()).load(bg_pos).resize(500, 300).onlyScaleDown().centerCrop().into(bg);
        Picasso.with(getActivity()).load(settings.getAvatar()).placeholder(Utils.getRandomAvatar()).resize(300, 300).onlyScaleDown().centerInside().into(profile_image);
        country.setText(Utils.getUserLocality(settings.getCountryName(), settings.getCityName()));
        // Rows are looked up inside headerView; their order must match firstExpandedIds, since
        // both lists are read by the same index.
        theme1 = (View) headerView.findViewById(R.id.theme1);
        theme2 = (View) headerView.findViewById(R.id.theme2);
        theme3 = (View) headerView.findViewById(R.id.theme3);
        theme4 = (View) headerView.findViewById(R.id.theme4);
        theme5 = (View) headerView.findViewById(R.id.theme5);
        firstMainViews.clear();
        firstMainViews.add(theme1);
        firstMainViews.add(theme2);
        firstMainViews.add(theme3);
        firstMainViews.add(theme4);
        firstMainViews.add(theme5);
        legends.clear();
        legends.add(new LegendGroup(first_legend_view, first_level, first_legend));
        legends.add(new LegendGroup(second_legend_view, second_level, second_legend));
        legends.add(new LegendGroup(third_legend_view, third_level, third_legend));
        legends.add(new LegendGroup(four_legend_view, four_level, four_legend));
        legends.add(new LegendGroup(five_legend_view, five_level, five_legend));
        // When myThemes is still empty, as before the first fetch, this hides all rows, the
        // favorites header and the See all button.
        initFirstThemes();
        LayoutTransition lt = headerView.getLayoutTransition();
        // enableTransitionType exists only from API 16, so older devices keep the default layout
        // transitions.
        if (Build.VERSION.SDK_INT >= 16)
            lt.enableTransitionType(LayoutTransition.CHANGING);
        ((ActivityMain_) getActivity()).setTitle(menu_array[5]);
        // The friend count is the cached value in Settings; onGetData writes it again after the
        // fetch.
        my_friends.setText(getString(R.string.friends) + " " + Settings.getInstance(getActivity()).getFriendsCount());
    }

    @Click(R.id.my_friends)
    void onMyFriendsClick() {
        ((ActivityMain_) getActivity()).showContentWithoutDelay(FragmentFriends_.builder().build());
    }

    @Click(R.id.my_themes)
    void onMyThemesClick() {
        ((ActivityMain_) getActivity()).showContentWithoutDelay(FragmentMyQuestions_.builder().build());
    }

    /**
     * Builds one achievement page per entry and a fresh adapter on the child fragment manager,
     * then styles the page indicator.
     */
    void initPager(ArrayList<Achievement> achievements) {
        mFragments.clear();
        if (mFragments.isEmpty()) {
            for (Achievement achieve : achievements) {
                // Each page receives its achievement as the "achievement" argument.
                mFragments.add(FragmentAchievement_.builder().arg("achievement", achieve).build());
            }
            mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
            pager.setAdapter(mPagerAdapter);
            // Keeps up to five pages on each side of the current page alive, so swiping back and
            // forth does not rebuild them.
            pager.setOffscreenPageLimit(5);
            titles.setViewPager(pager);
            // The indicator radius is given as 3 dp and converted to pixels for the screen
            // density; at density 3 it becomes 9 px.
            titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
            titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            titles.setPageColor(getResources().getColor(R.color.primary_light));
            titles.setFillColor(getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Legends and the level chart are reset before the fetch, so values from an earlier visit
        // are not shown while it runs; the progress shown next is hidden in onGetData.
        initLegends(null);
        emptyMainChart();
        Utils.showProgress(getActivity());
        getData(settings.getUserId(), settings.getAutoInfo());
        try {
            // Registered here and unregistered in onPause, so PANEL_CLOSE broadcasts act only
            // while this screen is resumed.
            getActivity().registerReceiver(closeAllReceiver, new IntentFilter("PANEL_CLOSE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread; the requests run one after another and block until each
     * returns, and null responses are passed on unchanged.
     */
    @Background
    void getData(String id, String autoInfo) {
        ThemesResponse rThemes = RequestManager.getInstance().getAllMyThemes();
        AccountResponse rAcc = RequestManager.getInstance().getAccount(id, autoInfo);
        // The return value of this request is not used here.
        RequestManager.getInstance().getFriends(autoInfo);
        ArrayList<ThemesResponse.ItemTheme> idsreq = new ArrayList<ThemesResponse.ItemTheme>();
        // Keeps only themes with status 1 and swaps the filtered list into the response, so
        // sorting, charts, rows and legends all see the same subset.
        if (rThemes != null) {
            for (ThemesResponse.ItemTheme item : rThemes.objects) {
                if (item.status == 1) {
                    idsreq.add(item);
                }
            }
            rThemes.objects = idsreq;
        }
        // id must be a decimal integer string for this parse.
        ArrayList<Achievement> achievements = RequestManager.getInstance().getAchievement(Integer.parseInt(id), autoInfo);
        onGetData(rThemes, rAcc, achievements);
    }

    /**
     * Posted to the UI thread. The header fields are set again from Settings, so values changed
     * since initFragment are shown.
     */
    @UiThread
    void onGetData(ThemesResponse rThemes, AccountResponse rAcc, ArrayList<Achievement> achievements) {
        Utils.hideProgress();
        settings = Settings.getInstance(getActivity());
        name.setText(settings.getUserName());
        int bg_pos = settings.getBgProfile();
        if (bg_pos == 0) {
            settings.setBgProfile(R.drawable.bg_profile_1);
            bg_pos = settings.getBgProfile();
        }
        Picasso.with(getActivity()).load(bg_pos).resize(500, 300).onlyScaleDown().centerCrop().into(bg);
        Picasso.with(getActivity()).load(settings.getAvatar()).placeholder(Utils.getRandomAvatar()).resize(300, 300).onlyScaleDown().centerInside().into(profile_image);
        country.setText(Utils.getUserLocality(settings.getCountryName(), settings.getCityName()));
        my_friends.setText(getString(R.string.friends) + " " + Settings.getInstance(getActivity()).getFriendsCount());
        if (rThemes != null && rAcc != null) {
            // Sorts by numeric level, highest first: rhs minus lhs. Names that fail to parse, or a
            // missing account or level, count as 0. For levels "3", "7" and "x" the order becomes
            // 7, 3, x.
            Collections.sort(rThemes.objects, new Comparator<ThemesResponse.ItemTheme>() {
                @Override
                public int compare(ThemesResponse.ItemTheme lhs, ThemesResponse.ItemTheme rhs) {
                    int left = 0;
                    int right = 0;
                    try {
                        left = Integer.parseInt(rhs.account.level.name);
                    } catch (Exception e) {

                    }
                    try {
                        right = Integer.parseInt(lhs.account.level.name);
                    } catch (Exception e) {

                    }
                    return left - right;
                }
            });
            // Charts must come before initLegends, because initCharts sets sum, which decides the
            // legend's fifth slot.
            initCharts(rThemes, rAcc);
            myThemes = rThemes.objects;
            initFirstThemes();
            initLegends(rThemes);
            // The achievement pager is shown only when at least one achievement arrived.
            if (achievements != null && !achievements.isEmpty()) {
                pager_cont.setVisibility(View.VISIBLE);
                initPager(achievements);
            } else
                pager_cont.setVisibility(View.GONE);
        } else {
            // Reached when either the theme list or the account request returned null.
            Utils.showNetworkError(getActivity());
        }

    }

    /**
     * Clears all five slots, then fills one per theme up to five, or shows the no-data view for a
     * null or empty response. With more than five themes and sum above 0, the fifth slot's own
     * view is hidden and the remainder total is shown through initLegendLast. For example, 7
     * themes with sum 4 fill slots 0 to 3 with themes and pass "4" for the fifth. With more than
     * five themes but sum 0, the fifth theme is shown normally.
     */
    void initLegends(ThemesResponse response) {
        for (LegendGroup group : legends) {
            group.initLegend(null);
        }
        no_data_legend_view.setVisibility(View.GONE);
        int max = 0;
        if (response == null || response.objects == null || response.objects.isEmpty()) {
            no_data_legend_view.setVisibility(View.VISIBLE);
        } else {
            max = response.objects.size() > 5 ? 5 : response.objects.size();
            for (int j = 0; j < max; j++) {
                if (response.objects.size() > 5 && sum > 0 && j == 4) {
                    LegendGroup group = legends.get(j);
                    group.getMainView().setVisibility(View.GONE);
                    group.initLegendLast(no_data_legend_view, String.valueOf(sum));
                } else {
                    LegendGroup group = legends.get(j);
                    group.initLegend(response.objects.get(j));
                }
            }
        }

    }

    /**
     * Collapses and un-borders every row except curPos; a position of -1 matches no row, so all
     * five close.
     */
    void closeAllTabs(int curPos) {
        for (int i = 0; i < 5; i++) {
            View theme = firstMainViews.get(i);
            final ExpandableLayout layout = (ExpandableLayout) theme.findViewById(firstExpandedIds[i]);
            if (curPos != i) {
                ((ActivityMain_) getActivity()).removeBorder(theme);
                layout.hide();
            }
        }
    }

    /**
     * Reads the "position" extra, defaulting to -1, which collapses every row.
     */
    BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeAllTabs(intent.getIntExtra("position", -1));
        }
    };

    @Override
    public void onPause() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            getActivity().unregisterReceiver(closeAllReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    void initFirstThemes() {
        // All rows and the favorites header start hidden; the header reappears only once at least
        // one row is filled.
        for (View theme : firstMainViews) {
            theme.setVisibility(View.GONE);
            favorite_themes.setVisibility(View.GONE);
        }
        final ArrayList<ItemTheme> best3 = new ArrayList<>(myThemes);
        see_all_first.setVisibility(best3.isEmpty() ? View.GONE : View.VISIBLE);
        // Fills at most five rows, the first ones of the sorted list; 3 themes fill rows 0 to 2
        // and leave rows 3 and 4 hidden.
        int max = 5;
        if (best3.size() < 5)
            max = best3.size();
        for (int i = 0; i < max; i++) {
            final ItemTheme item = best3.get(i);
            final View rowView = firstMainViews.get(i);
            final ExpandableLayout expandableLayoutItem = (ExpandableLayout) rowView.findViewById(firstExpandedIds[i]);
            final TextView titleView = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.text);
            final TextView descrView = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.descr);
            final View mainLayout = expandableLayoutItem.getHeaderLayout().findViewById(R.id.main_la);
            final TextView captainView = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.captain);
            final ImageView imageView = (ImageView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.image);
            final Button rankingButton = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.ranking);
            final Button makeQuestionButton = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_question);
            final Button playButton = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.play);
            final Button makeTourneyButton = (Button) expandableLayoutItem.getContentLayout().findViewById(R.id.make_tourney);
            final TextView levelText = (TextView) expandableLayoutItem.getHeaderLayout().findViewById(R.id.themes_level);
            final ProgressBar progress = (ProgressBar) expandableLayoutItem.getHeaderLayout().findViewById(R.id.progress);
            final LinearLayout level_la = (LinearLayout) expandableLayoutItem.getHeaderLayout().findViewById(R.id.level_la);
            final View newLabel = (View) expandableLayoutItem.getHeaderLayout().findViewById(R.id.new_label);
            // The row index is stored as the layout's tag.
            expandableLayoutItem.setTag(i);
            // A theme with no account has not been played: the new label follows Utils.isNew, and
            // for new themes the level area stays INVISIBLE to keep its space rather than GONE.
            if (item.account == null) {
                newLabel.setVisibility(Utils.isNew(item) ? View.VISIBLE : View.GONE);
                level_la.setVisibility(Utils.isNew(item) ? View.INVISIBLE : View.GONE);
            } else {
                newLabel.setVisibility(View.GONE);
                // The level area is shown only with a positive rating; the progress bar is scaled
                // to the level's max_rating.
                level_la.setVisibility(item.account.rating > 0 ? View.VISIBLE : View.INVISIBLE);
                progress.setMax(item.account.level.max_rating);
                progress.setProgress(item.account.rating);
                levelText.setText(item.account.level.name);
            }

            // Toggles by checking the content's visibility at click time, then moves the highlight
            // border to this row through the host activity.
            expandableLayoutItem.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandableLayoutItem.getContentLayout().getVisibility() == View.VISIBLE)
                        expandableLayoutItem.hide();
                    else
                        expandableLayoutItem.show();
                    ((ActivityMain_) getActivity()).removeBorder(rowView, headerView);
                    ((ActivityMain_) getActivity()).addBorder(expandableLayoutItem, rowView, headerView);
                }
            });
            // The flag lives on the item object, so this background reset runs once per item;
            // items from a new fetch run it again.
            if (!item.refresh) {
                item.refresh = true;
                rowView.setBackgroundResource(R.drawable.expanded_bg);
                rowView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // Pro themes get the master label, white title and dark background; the rest get the
            // captain label and light background.
            if (item.is_pro) {
                captainView.setText(R.string.magistr);
                captainView.setTextColor(getResources().getColor(R.color.new_master_text));
                titleView.setTextColor(getResources().getColor(android.R.color.white));
                descrView.setTextColor(getResources().getColor(R.color.new_master_text));
                mainLayout.setBackgroundResource(R.drawable.bg_expanded_black);
            } else {
                captainView.setText(R.string.captain);
                captainView.setTextColor(getResources().getColor(R.color.new_master_text));
                titleView.setTextColor(getResources().getColor(R.color.new_captain_text));
                descrView.setTextColor(getResources().getColor(R.color.new_master_text));
                mainLayout.setBackgroundResource(R.drawable.bg_expanded_white);
            }

            rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), ActivityRaiting_.class);
                    // The whole theme object is passed as the "category" extra.
                    intent.putExtra("category", item);
                    startActivity(intent);
                }
            });
            makeQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anonymous users get the registration dialog; others open the master or
                    // captain question editor, chosen by is_pro.
                    if (Settings.getInstance(getActivity()).getIsAnonymous()) {
                        Utils.noRegistrationDialog(getActivity());
                    } else {
                        if (item.is_pro) {
                            Intent intent = new Intent(getActivity(), ActivityMakeQuestion_.class);
                            intent.putExtra("category", item);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ActivityMakeQuestionCapitan_.class);
                            intent.putExtra("category", item);
                            startActivity(intent);
                        }

                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored game state is cleared in both Settings and RequestManager before the
                    // host activity checks a game for this theme.
                    Settings.getInstance(getActivity()).clearGame();
                    RequestManager.getInstance().clearGame();
                    ((ActivityMain_) getActivity()).checkGame(item);
                }
            });

            makeTourneyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tourney creation also requires a registered user; both the theme id and the
                    // full object are passed.
                    if (Settings.getInstance(getActivity()).getIsAnonymous()) {
                        Utils.noRegistrationDialog(getActivity());
                    } else {
                        ActivityCreateTourney_.intent(getActivity()).extra("theme", item.id).extra("theme_obj", item).start();
                    }
                }
            });

            titleView.setText(item.name);
            descrView.setText(item.description);
            // The colour is stored as hex without '#': "1E88E5" becomes "#1E88E5". Values
            // parseColor rejects throw and fall back to black, as an empty value does.
            if (item.color != null && !item.color.isEmpty()) {
                try{
                    imageView.setBackgroundColor(Color.parseColor("#" + item.color));
                }catch (Exception e){
                    imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
                }
            } else {
                imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
            }
            // VIP themes show a lock instead of their icon, with the VIP variant when the current
            // account is itself VIP.
            if (item.is_vip) {
                imageView.setImageResource(
                        Settings.getInstance().getAccount().is_vip ? R.drawable.ic_lock_vip : R.drawable.ic_lock
                );
            } else {
                // item.icon is a path appended to the backend base address.
                Picasso.with(getActivity()).load("https://app.quiz-backend.example" + item.icon).into(imageView);
            }
            rowView.setVisibility(View.VISIBLE);
            favorite_themes.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Builds the level chart from rated themes, then draws the five stat charts from the account
     * data.
     */
    void initCharts(ThemesResponse response, AccountResponse ext) {
        //exps chart
        if (response.objects != null && !response.objects.isEmpty()) {
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            int size = response.objects.size() <= colors.length ? response.objects.size() : colors.length;
            size = response.objects.size();
            // Both totals restart on each call, so a refetch does not add to the previous values.
            sum = 0;
            sum_all = 0;
            for (int i = 0; i < size; i++) {
                ItemTheme item = response.objects.get(i);
                RadialModel category = new RadialModel();
                // Only themes with an account, a level and a positive rating count. Here the level
                // name is parsed without a guard, so it must be numeric.
                if (item.account != null && item.account.level != null && item.account.rating > 0) {
                    category.count = Integer.parseInt(item.account.level.name);
                    // Colour depends on the position in the whole sorted list, including skipped
                    // themes, and colors needs at least five entries. For rated levels
                    // 5,4,3,2,2,1, the first five take colors[0..4] and the sixth is white; sum is
                    // 2+1=3 and sum_all is 17.
                    if (i < 5)
                        category.color = colors[i];
                    else
                        category.color = getResources().getColor(android.R.color.white);
                    chartCategories.add(category);
                    if (i >= 4)
                        sum = sum + category.count;
                    sum_all = sum_all + category.count;
                }
            }
            themes_level.setText(String.valueOf(sum_all));
            all_count.removeAllViews();
            all_count.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
            // When no theme is rated, the chart is replaced by the single-segment empty chart.
            if (chartCategories.isEmpty())
                emptyMainChart();
        }
        //Victory chart
        initWinChart(ext);
        //Falls chart
        initLoseChart(ext);
        //average_exp chart
        initMidExpChart(ext);
        //time chart
        initTimeChart(ext);
        //exps-questions chart
        initQuestionExpChart(ext, response);
    }

    /**
     * Counts are parsed as doubles, so decimal strings are accepted. The first segment reduces to
     * the win count and the second to the losses.
     */
    void initWinChart(AccountResponse ext) {
        if (!TextUtils.isEmpty(ext.ext.games_count) && !TextUtils.isEmpty(ext.ext.games_win)) {
            double games_count = Double.parseDouble(ext.ext.games_count);
            double win_count = Double.parseDouble(ext.ext.games_win);
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = (int) (games_count - (games_count - win_count));
            category.color = getResources().getColor(R.color.cyan_profile);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = (int) (games_count - win_count);
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            // For 7 games and 3 wins this gives 42.857, truncated to "42%". With "0" games,
            // 0.0/0.0 is NaN, and casting NaN to int gives 0, so it shows "0%".
            victory_percent.setText(String.valueOf((int) ((win_count / games_count) * 100) + "%"));
            victory_la.removeAllViews();
            victory_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        } else {
            // Missing counts draw two equal white segments, so nothing is highlighted.
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            victory_percent.setText(String.valueOf(0) + "%");
            victory_la.removeAllViews();
            victory_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        }
    }

    /**
     * Uses integer parsing, so both fields must be whole numbers here, unlike the win chart. The
     * percent is 100 minus the truncated win percent. For example, 3 games with 1 win gives 33,
     * which displays as "67%". No games displays as "0%", as in the win chart.
     */
    void initLoseChart(AccountResponse ext) {
        if (!TextUtils.isEmpty(ext.ext.games_count) && !TextUtils.isEmpty(ext.ext.games_win)) {
            int games_count = Integer.parseInt(ext.ext.games_count);
            int win_count = Integer.parseInt(ext.ext.games_win);
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            // The red segment is the losses and the white one reduces to the wins; 10 games with 4
            // wins give 6 and 4 and show "60%".
            category.count = games_count - win_count;
            category.color = getResources().getColor(R.color.red_profile);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = games_count - (games_count - win_count);
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            // The zero-games check avoids dividing by zero.
            falls_percent.setText(String.valueOf((games_count == 0 ? 0 : 100 - ((int) ((double) ((double) win_count / (double) games_count) * 100))) + "%"));
            falls_la.removeAllViews();
            falls_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        } else {
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            falls_percent.setText(String.valueOf(0) + "%");
            falls_la.removeAllViews();
            falls_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        }
    }

    /**
     * The orange segment is the average rating and the white one is the gap up to the maximum. Max
     * 120 and average 45.7 give segments 45 and 74, with "45" shown.
     */
    void initMidExpChart(AccountResponse ext) {
        if (!TextUtils.isEmpty(ext.ext.game_rating_max) && !TextUtils.isEmpty(ext.ext.game_rating_avg)) {
            double game_rating_max = Double.parseDouble(ext.ext.game_rating_max);
            double game_rating_loc = Double.parseDouble(ext.ext.game_rating_avg);
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = (int) (game_rating_max - (game_rating_max - game_rating_loc));
            category.color = getResources().getColor(R.color.orange_profile);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = (int) (game_rating_max - game_rating_loc);
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            meddle_exp_text.setText(String.valueOf((int) game_rating_loc));
            middle_exp_la.removeAllViews();
            middle_exp_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        } else {
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            meddle_exp_text.setText(String.valueOf(0));
            middle_exp_la.removeAllViews();
            middle_exp_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        }
    }

    /**
     * A missing average answer time draws the empty white chart and shows 0.
     */
    void initTimeChart(AccountResponse ext) {
        if (TextUtils.isEmpty(ext.ext.answer_time_avg)) {
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = 100;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            middle_time.setText(String.valueOf(0));
            middle_time_la.removeAllViews();
            middle_time_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        } else {
            // The time chart uses a fixed scale of 60. The red segment is the average itself, and
            // the white segment is the full 60, not the remainder; an average of 12.5 gives
            // segments 12 and 60 and shows "12".
            double game_rating_max = 60;
            double game_rating_loc = Double.parseDouble(ext.ext.answer_time_avg);
            ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
            RadialModel category = new RadialModel();
            category.count = (int) (game_rating_max - (game_rating_max - game_rating_loc));
            category.color = getResources().getColor(R.color.red_profile);
            chartCategories.add(category);
            category = new RadialModel();
            category.count = (int) game_rating_max;
            category.color = getResources().getColor(android.R.color.white);
            chartCategories.add(category);
            middle_time.setText(String.valueOf((int) game_rating_loc));
            middle_time_la.removeAllViews();
            middle_time_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
        }
    }

    /**
     * Shows the user's own question rating as a percentage of the summed ratings of all themes
     * that have an account, including zero ratings.
     */
    void initQuestionExpChart(AccountResponse ext, ThemesResponse response) {
        ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
        ArrayList<ItemTheme> list = new ArrayList<ThemesResponse.ItemTheme>();
        if (response.objects != null && !response.objects.isEmpty()) {
            list = response.objects;
        }
        int all_exp = 0;
        for (ItemTheme item : list) {
            if (item == null || item.account == null)
                continue;
            all_exp += item.account.rating;
        }
        double new_exp = 0;
        if (ext.ext.self_questions_rating != null && all_exp != 0) {
            // Integer division truncates: a self rating of 30 over a total of 400 gives 3000/400 =
            // 7, shown as "7%". The value is not capped at 100, and self_questions_rating must be
            // an integer string.
            new_exp = (100 * (Integer.parseInt(ext.ext.self_questions_rating))) / (all_exp);
        }
        RadialModel category = new RadialModel();
        category.count = (int) new_exp;
        category.color = getResources().getColor(R.color.magenta_profile);
        chartCategories.add(category);
        category = new RadialModel();
        // The white segment is always 100, so the highlighted segment is read against a fixed
        // scale.
        category.count = 100;
        category.color = getResources().getColor(android.R.color.white);
        chartCategories.add(category);
        exp_questions.setText(String.valueOf((int) new_exp) + "%");
        exp_questions_la.removeAllViews();
        exp_questions_la.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));

    }

    /**
     * Draws one white segment and shows level 0; used before each fetch and when no theme is
     * rated.
     */
    void emptyMainChart() {
        ArrayList<RadialModel> chartCategories = new ArrayList<RadialModel>();
        RadialModel category = new RadialModel();
        category.count = 100;
        category.color = getResources().getColor(android.R.color.white);
        chartCategories.add(category);
        all_count.removeAllViews();
        themes_level.setText(String.valueOf(0));
        all_count.addView(Utils.getProfileMainStatView(getActivity(), chartCategories));
    }

    /**
     * Serves the achievement fragments straight from mFragments, so its count follows that list.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every page has changed, so notifyDataSetChanged
            // drops and re-adds all pages instead of keeping them.
            return POSITION_NONE;
        }
    }
}
