/*
 * Shows themes in an expandable list with two tabs, one fetched with pro false and one with pro
 * true, plus a search box that filters what has been loaded. initFragment sets up the adapter,
 * highlights the starting tab and fetches the first page, and each tab click swaps the highlight
 * and refetches from offset 0. getThemes passes the server response straight into onGetThemes.
 * onGetThemes restarts the list on page 0, sorts each batch by account level and appends it, and
 * installs a scroll listener that asks for further batches of 20.
 */
package ru.quarorel.chgkonline.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.adapter.AdapterThemes;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;
import ru.quarorel.chgkonline.widget.OnExpandableLayoutScrollListener;

public class FragmentThemes extends Fragment {

    /**
     * Everything loaded for the current tab; search filters this list, and a new first page
     * replaces it.
     */
    ArrayList<ThemesResponse.ItemTheme> themes = new ArrayList<>();
    AdapterThemes adapter;
    ExpandableLayoutListView expandableLayout;
    View new_themes;
    View popular;
    EditText edit;

    /**
     * After initFragment and after each tab switch this holds the pro flag of the tab on screen:
     * true while popular is highlighted, false while new_themes is.
     */
    boolean isNewTab = true;
    boolean pro;

    void initFragment() {
        Utils.logEvent("openSreenThemes");
        ((ActivityMain_) getActivity()).setTitle(R.string.action_bar_themes);
        adapter = new AdapterThemes(getActivity());
        expandableLayout.setAdapter(adapter);
        Utils.showProgress(getActivity());
        // Preset to the opposite of pro because initFirstTabs flips it: pro false gives true,
        // flipped to false with new_themes highlighted; pro true gives false, flipped to true with
        // popular highlighted.
        isNewTab = !pro;
        initFirstTabs();
        getThemes(0, pro);
        popular.setOnClickListener(onPopularClick);
        new_themes.setOnClickListener(onNewThemesClick);
    }

    void onSearch() {
        if (edit.toString().trim().isEmpty()) {
            adapter = new AdapterThemes(getActivity());
            expandableLayout.setAdapter(adapter);
            adapter.clear();
            adapter.addAll(themes);
        } else {
            // Matches are copied into a fresh adapter, and themes itself is left untouched by
            // searching.
            adapter = new AdapterThemes(getActivity());
            expandableLayout.setAdapter(adapter);
            adapter.clear();
            adapter.addAll(getSortedThemes(edit.getText().toString()));
        }

    }

    View.OnClickListener onNewThemesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while popular is highlighted; initFirstTabs then flips isNewTab to false
            // and highlights new_themes before the pro false fetch.
            if (!isNewTab) {
                return;
            }
            initFirstTabs();
            Utils.showProgress(getActivity());
            getThemes(0, false);
        }
    };

    View.OnClickListener onPopularClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirror of the handler above: acts only while new_themes is highlighted and leaves
            // isNewTab true.
            if (isNewTab) {
                return;
            }
            initFirstTabs();
            Utils.showProgress(getActivity());
            getThemes(0, true);
        }
    };

    void initFirstTabs() {
        if (isNewTab) {
            isNewTab = false;
            new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        } else {
            isNewTab = true;
            new_themes.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            popular.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        }
    }

    void getThemes(int page, boolean pro) {
        // The response is handed directly to onGetThemes together with the same page value, which
        // decides whether the list restarts.
        onGetThemes(RequestManager.getInstance().getMyThemes(String.valueOf(page), pro), page);
    }

    void onGetThemes(ThemesResponse resp, final int page) {
        Utils.hideProgress();
        // Page 0 means a fresh load: the list, adapter and scroll listener are all replaced, so a
        // null response here leaves an empty list.
        if (page == 0) {
            themes = new ArrayList<>();
            adapter = new AdapterThemes(getActivity());
            expandableLayout.setAdapter(adapter);
            adapter.clear();
            expandableLayout.setOnScrollListener(new OnExpandableLayoutScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Only asks for more when the loaded count is a whole number of batches of 20;
                    // for example, 40 items at listener page 3 requests offset (3 - 1) * 20 = 40,
                    // while a count like 37 means the last batch was short, so loading stops.
                    if (totalItemsCount % 20 == 0) {
                        Utils.showProgress(getActivity());
                        getThemes((page - 1) * 20, isNewTab);
                        return true;
                    }
                    return false;
                }
            });

        }

        if (resp == null) {
            Utils.showNetworkError(getActivity());
        } else {
            // Sorts by account level, highest first, within this batch only; batches already shown
            // are not resorted. A level that is missing or fails to parse counts as 0; levels 5
            // and 3 compare as 5 - 3 = 2, putting level 5 first.
            Collections.sort(resp.objects, new Comparator<ThemesResponse.ItemTheme>() {
                @Override
                public int compare(ThemesResponse.ItemTheme lhs, ThemesResponse.ItemTheme rhs) {
                    int level1 = 0;
                    int level2 = 0;
                    try {
                        level1 = Integer.parseInt(rhs.account.level.name);
                    } catch (Exception e) {
                    }
                    try {
                        level2 = Integer.parseInt(lhs.account.level.name);
                    } catch (Exception e) {
                    }
                    return level1 - level2;
                }
            });
            themes.addAll(resp.objects);
            adapter.addAll(resp.objects);
        }
    }

    /**
     * Case-insensitive substring match over the loaded themes that keeps their order; an empty or
     * blank query matches every theme.
     */
    ArrayList<ThemesResponse.ItemTheme> getSortedThemes(String searchQuery) {
        searchQuery = searchQuery.toLowerCase().trim();
        ArrayList<ThemesResponse.ItemTheme> sortedThemes = new ArrayList<>();
        if (themes != null) {
            for (ThemesResponse.ItemTheme itemTheme:themes) {
                if (itemTheme.name.toLowerCase().contains(searchQuery.toLowerCase())) {
                    sortedThemes.add(itemTheme);
                }
            }
        }
        return sortedThemes;
    }
};
