/*
 * Shows the user's history as two switchable lists: an expandable list of plain games and a list
 * of tourneys, sharing the emptyTourney label. initFragment creates the adapters and selects a
 * tab, then onGetData fetches the first games page and the tourney history on a background thread.
 * The two-argument UI handler replaces both adapters' contents. Scrolling near the end of either
 * list requests further pages by offset through onGetDataGame or onGetDataTourney, and their UI
 * handlers add to the adapters without clearing. isGames decides which list is visible, and
 * initSwitcher flips it and restyles the two buttons.
 */
package ru.quarorel.chgkonline.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityTourneyHistory_;
import ru.quarorel.chgkonline.adapter.AdapterHistoryGames;
import ru.quarorel.chgkonline.adapter.AdapterHistoryTourney;
import ru.quarorel.chgkonline.model.GameQuestionList;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GetGamesResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyHistoryResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.EndlessScrollListener;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;
import ru.quarorel.chgkonline.widget.OnExpandableLayoutScrollListener;

@EFragment(R.layout.fragment_history)
public class FragmentHistory extends Fragment {

    @ViewById(R.id.games)
    Button games;
    @ViewById(R.id.tourney)
    Button tourney;
    @ViewById(R.id.list)
    ExpandableLayoutListView expandableLayout;
    @ViewById(R.id.list_tourney)
    ListView list;
    @ViewById(R.id.empty)
    TextView empty;
    @ViewById(R.id.empty_tourney)
    TextView emptyTourney;

    /**
     * Starts false, but initFragment calls initSwitcher, which flips it. The games tab is
     * therefore the one selected first.
     */
    boolean isGames = false;

    /**
     * Games adapter. The two-argument handler clears and refills it, while the paging handler only
     * adds to it.
     */
    AdapterHistoryGames adapter;
    AdapterHistoryTourney adapterTourney;

    /** Whether the last games page from the server was full before filtering. */
    volatile boolean moreGames = true;

    @AfterViews
    void initFragment() {
        Utils.logEvent("openScreenHistory");
        ((ActivityMain_) getActivity()).setTitle(R.string.action_bar_history);
        // Starts empty and is filled by the UI handlers once responses arrive.
        adapter = new AdapterHistoryGames(getActivity(), new ArrayList<GameQuestionList>());
        expandableLayout.setAdapter(adapter);
        adapterTourney = new AdapterHistoryTourney(getActivity());
        list.setAdapter(adapterTourney);
        // Flips isGames to true and restyles the buttons before any data is loaded.
        initSwitcher();

        // The progress shown here is hidden by the UI handler that receives the result, including
        // when it shows a network error.
        Utils.showProgress(getActivity());
        onGetData(Settings.getInstance(getActivity()).getUserId(), Settings.getInstance(getActivity()).getAutoInfo());

        if (isGames) {
            expandableLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            expandableLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        // Opens the tourney history screen. The text extra falls back to the theme name when the
        // tourney name is empty.
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Tourney tourney = adapterTourney.getItem(pos);
                ActivityTourneyHistory_.intent(getActivity())
                        .extra("games", tourney.games)
                        .extra("id", tourney.id)
                        .extra("text", TextUtils.isEmpty(tourney.name) ? tourney.theme.name : tourney.name)
                        .extra("creator", adapterTourney.getAutorText(tourney))
                        .extra("time", tourney.date_before)
                        .start();
            }
        });

        // Hides the empty label once. The handlers below use emptyTourney as the empty state for
        // both tabs.
        empty.setVisibility(View.GONE);

        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Loads more only when the count is a multiple of 20. With 40 items and page 2 the
                // offset is 40. With 37 items the last page was short, so no request is made.
                if (totalItemsCount % 20 == 0) {
                    Utils.showProgress(getActivity());
                    onGetDataTourney(Settings.getInstance(getActivity()).getUserId(), Settings.getInstance(getActivity()).getAutoInfo(), page * 20);
                    return true;
                }
                return false;
            }
        });

        expandableLayout.setOnScrollListener(new OnExpandableLayoutScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // Uses moreGames instead of the item count, because filtering leaves pages with
                // fewer than 20 shown games. With page 2 the offset is (2 - 1) * 20 = 20.
                if (moreGames) {
                    Utils.showProgress(getActivity());
                    onGetDataGame(Settings.getInstance(getActivity()).getUserId(), Settings.getInstance(getActivity()).getAutoInfo(), (page - 1) * 20);
                    return true;
                }
                return false;
            }
        });
    }

    @Background
    void onGetData(String userId, String code) {
        GetGamesResponse gameResponse = RequestManager.getInstance().getGames(code, userId);
        if(gameResponse == null) {
            // When the games request fails, the tourney history is still fetched so the UI handler
            // receives a pair. That handler then shows only the network error.
            onGetData(gameResponse, RequestManager.getInstance().getTourneyHistory(userId, code));
            return;
        }

        // Example: 20 objects of which 5 are tourney games leaves 15 shown items, yet moreGames is
        // true.
        moreGames = gameResponse.objects.size() == 20;
        ArrayList<GameQuestionList> games = new ArrayList<>();
        for(GameQuestionList game: gameResponse.objects) {
            // Only plain games are kept: server, sport, sync and tourney games are filtered out.
            // Pages can thus contain fewer than 20 shown items, so paging relies on the unfiltered
            // page size.
            if(!game.is_server && !game.is_sport && !game.is_sync && TextUtils.isEmpty(game.tourney)) {
                games.add(game);
            }
        }
        // The response passed on carries only the kept games.
        gameResponse.objects = games;
        onGetData(gameResponse, RequestManager.getInstance().getTourneyHistory(userId, code));
    }

    @Background
    void onGetDataGame(String userId, String code, int offset) {
        GetGamesResponse gameResponse = RequestManager.getInstance().getGames(code, userId, offset);
        if(gameResponse == null) {
            // Null reaches the handler, which shows the network error. moreGames keeps its
            // previous value.
            onGetData(gameResponse);
            return;
        }

        moreGames = gameResponse.objects.size() == 20;
        ArrayList<GameQuestionList> games = new ArrayList<>();
        for(GameQuestionList game: gameResponse.objects) {
            if(!game.is_server && !game.is_sport && !game.is_sync && TextUtils.isEmpty(game.tourney)) {
                games.add(game);
            }
        }
        gameResponse.objects = games;
        onGetData(gameResponse);
    }

    @Background
    void onGetDataTourney(String userId, String code, int offset) {
        // Tourney pages are passed on without filtering.
        onGetData(RequestManager.getInstance().getTourneyHistory(userId, code, offset));
    }

    @UiThread
    void onGetData(GetGamesResponse gameResponse, GetTourneyHistoryResponse response) {
        Utils.hideProgress();
        // If either response is null, only the error is shown and both adapters keep their current
        // contents.
        if(gameResponse == null || response == null) {
            Utils.showNetworkError(getActivity());
        } else {
            // Clear and then fill, so this handler replaces the whole first load.
            adapter.clear();
            adapter.update(gameResponse.objects);
            adapterTourney.clear();
            adapterTourney.addAll(response.objects);

            if (isGames) {
                expandableLayout.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                // The empty label reflects the count of whichever list is visible.
                emptyTourney.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            } else {
                expandableLayout.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                emptyTourney.setVisibility(adapterTourney.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @UiThread
    void onGetData(GetGamesResponse response) {
        Utils.hideProgress();
        if (response == null) {
            Utils.showNetworkError(getActivity());
        } else {
            // Adds the page without clearing, and forces the games list visible regardless of
            // isGames.
            adapter.update(response.objects);
            expandableLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            emptyTourney.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @UiThread
    void onGetData(GetTourneyHistoryResponse response) {
        Utils.hideProgress();
        if (response == null) {
            Utils.showNetworkError(getActivity());
        } else {
            // Adds the tourney page to the existing items and forces the tourney list visible.
            adapterTourney.addAll(response.objects);
            expandableLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            emptyTourney.setVisibility(adapterTourney.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Click(R.id.games)
    void onGamesClick() {
        // Toggles only when the games tab is not already selected, so repeated taps do not flip it
        // back.
        if(!isGames) {
            initSwitcher();
        }
    }

    @Click(R.id.tourney)
    void onTourneyClick() {
        if(isGames) {
            initSwitcher();
        }
    }


    @SuppressWarnings("deprecation")
    void initSwitcher() {
        // Flips isGames. The selected background always goes on the button matching the new value.
        if(isGames) {
            isGames = false;
            // setBackgroundDrawable and getDrawable(int) are deprecated, which is what the
            // suppression covers.
            games.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
            tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
        } else {
            isGames = true;
            games.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
            tourney.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        }

        // Visibility and the empty label are recomputed from the current adapter counts, so
        // switching tabs needs no new request.
        if (isGames) {
            expandableLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            emptyTourney.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        } else {
            expandableLayout.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            emptyTourney.setVisibility(adapterTourney.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
