/*
 * Lets the user pick friends and start a tourney with them, then opens the game splash screen for
 * the new tourney. Friends are loaded on a background thread and shown in the adapter, and typing
 * in the search field filters that cached list locally. The menu's tourney action checks the
 * account's remaining games first, and only if a game is allowed does it send the create request.
 * Each network step runs as an AndroidAnnotations @Background method whose result goes to an
 * @UiThread callback, which hides the progress dialog and offers a retry on a null response.
 * initViews must run before anything that reads settings or adapter.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.UiThread;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterCreateTourney;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.request.CreateTourney;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GetFriendsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.server.model.response.TourneyCreateResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;

public class ActivityCreateTourney extends FragmentActivity {

    CustomRecyclerView list;
    EditText edit;
    AdapterCreateTourney adapter;

    /**
     * Full unfiltered friend list from the last successful load; search filters it and an empty
     * search restores it.
     */
    ArrayList<Account> myFriends = new ArrayList<>();
    Settings settings;
    ThemesResponse.ItemTheme theme_obj;

    void initViews(){
        Utils.logEvent("openScreenCreateTourney");
        Utils.logEvent("openScreenTourneyInvite");
        settings = Settings.getInstance(getApplicationContext());
        adapter = new AdapterCreateTourney(this, new ArrayList<Account>());
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        Utils.showProgress(this);
        // The progress dialog shown here stays up until onFriendsLoadComplete hides it.
        loadFriends(settings.getAutoInfo());
    }

    @Background
    void loadFriends(String auth_info){
        GetFriendsResponse response = RequestManager.getInstance().getFriends(auth_info);
        onFriendsLoadComplete(response);
    }

    void createTourney(){
        CreateTourney create = new CreateTourney();
        // Falls back to -1 when the launching intent carries no "theme" extra.
        create.theme = getIntent().getIntExtra("theme", -1);
        create.users = adapter.getSelectedAccounts();
        Utils.showProgress(this);
        // Progress is shown again because retry paths reach here after hideProgress.
        createTourneyBack(create, settings.getAutoInfo());
    }

    @Background
    void createTourneyBack(CreateTourney create, String auth_info){
        TourneyCreateResponse response = RequestManager.getInstance().createTourney(create, auth_info);
        onCreateTourney(response);
    }

    @Background
    void gamesCheck(String id, String auth_info, int count, int tournament_id){
        AccountResponse response = RequestManager.getInstance().getAccount(id, auth_info);
        onGamesCheck(response, count, tournament_id);
    }

    public void checkGame(int tournament_id, int count){
        gamesCheck(settings.getUserId(), settings.getAutoInfo(), tournament_id, count);
    }

    public void checkGame(int count){
        gamesCheck(settings.getUserId(), settings.getAutoInfo(), count, -1);
    }

    @UiThread
    void onGamesCheck(AccountResponse response, int count, int tournament_id){
        if (response != null) {
            Settings.getInstance().setAccount(response);
            // A game is allowed when games are left, the account is VIP, or the restore-time
            // helper returns -1; only then does the progress dialog stay up while createTourney
            // runs.
            if (response.game_left > 0 || response.is_vip || (Utils.getTimeToRestoreLong() == -1)) {
                createTourney();
            } else {
                Utils.hideProgress();
                Utils.noGamesDialog(this, null);
            }
        } else {
            Utils.hideProgress();
            // This retry calls gamesCheck directly, so it does not show the progress dialog again.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                gamesCheck(settings.getUserId(), settings.getAutoInfo(), count, tournament_id);
                }
            });
        }
    }

    @UiThread
    void onCreateTourney(TourneyCreateResponse response){
        Utils.hideProgress();
        if (response != null){
            // Local and request-manager game state is cleared on any non-null response, before the
            // id is checked.
            Settings.getInstance(ActivityCreateTourney.this).clearGame();
            RequestManager.getInstance().clearGame();
            // An id of -1 leaves the user on this screen with the progress dialog already hidden
            // and no message.
            if (response.id != -1){
                if (theme_obj.is_pro){
                    Utils.onCreateMasterGame();
                }else{
                    Utils.onCreateCaptainGame();
                }
                // The splash screen receives the new tourney id as "tourney", and finish() removes
                // this screen from the back stack.
                ActivityGameSplash_.intent(ActivityCreateTourney.this).extra("tourney", response.id).start();
                finish();
            }
        }else{
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityCreateTourney.this);
                    createTourney();
                }
            });
        }
    }

    @UiThread
    void onFriendsLoadComplete(GetFriendsResponse response){
        Utils.hideProgress();
        if (response != null){
            myFriends = response.objects;
            adapter.update(myFriends);
            // Checked after update so the count reflects the list just loaded.
            if (adapter.getItemCount() == 0){
                Utils.showAlert(this, R.string.empty_tourney_friends_title, R.string.empty_tourney_friends, R.string.empty_tourney_friends_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the main activity with EXTRA_FRAGMENT set
                        // to 2; any button closes this screen.
                        if (which == DialogInterface.BUTTON_POSITIVE){
                            ActivityMain_.intent(ActivityCreateTourney.this).extra("EXTRA_FRAGMENT", 2).start();
                        }
                        finish();
                    }
                });
            }
        }else{
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityCreateTourney.this);
                    loadFriends(settings.getAutoInfo());
                }
            });
        }
    }

    @UiThread
    void onFriendsLoadCompleteSearch(GetFriendsResponse response){
        Utils.hideProgress();
        if (response != null){
            adapter.update(response.objects);
        }else{
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(ActivityCreateTourney.this);
                    // The retry reloads the full friend list.
                    loadFriends(settings.getAutoInfo());
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers back navigation but still passes the item to super, whose return value is
        // used.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_questions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.tourney).setVisible(true);
        // The item uses a custom action view, so taps go to this listener rather than
        // onOptionsItemSelected; the listener is set again each time the menu is prepared.
        menu.findItem(R.id.tourney).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creation needs at least one selected friend; an empty selection only shows an
                // explanatory alert.
                if (adapter.getSelectedAccounts().isEmpty()){
                    Utils.showAlert(ActivityCreateTourney.this, R.string.dialog_tourney_creation_title, R.string.dialog_tourney_creation_text);
                }else{
                    Utils.showProgress(ActivityCreateTourney.this);
                    // Passing -1 as the tournament id selects the single-argument check path.
                    checkGame(-1);
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }




    void onTextChange(){
        // The text is trimmed, so input made only of spaces counts as empty and shows the full
        // list.
        String search = edit.getText().toString().trim();
        if (!search.isEmpty()){
            ArrayList<Account> list = getSearch(search);
            adapter.updateSearch(list);
        }else{
            adapter.update(myFriends);
        }
    }

    public ArrayList<Account> getSearch(String search){
        ArrayList<Account> result = new ArrayList<>();
        for(Account acc : myFriends){
            // Case-insensitive substring match on username, so searching "ANN" keeps "Joanna"; the
            // order of myFriends is kept.
            if (acc.username.toLowerCase().contains(search.toLowerCase())) result.add(acc);
        }
        return result;
    }
}
