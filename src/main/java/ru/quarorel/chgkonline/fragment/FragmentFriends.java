/*
 * Shows a friends screen that merges the server's incoming invites, current friends and awaiting
 * list with friends fetched from VK and Facebook, and switches to a paged user search while the
 * search text is non-empty. On resume or pull-to-refresh the social list is cleared and rebuilt by
 * a chain: getVKFriends adds VK entries, then getFBFriends adds Facebook entries, then loadFriends
 * fetches the three server lists and passes them to onFriendsLoadComplete. Row actions from the
 * adapter call a RequestManager method and then reload through loadFriends or loadFriendsSearch,
 * with an action code that picks a confirmation alert. getFriendsWithTitles and
 * getSearchWithTitles build the adapter rows from the shared lists, and mCurrentBt decides which
 * sections appear. The loading methods depend on settings, adapter and the Facebook dialog, which
 * initFragment sets up.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivityProfile_;
import ru.quarorel.chgkonline.adapter.AdapterFriends;
import ru.quarorel.chgkonline.model.Account;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GetFriendsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.vk.VKFriendsRequest;
import ru.quarorel.chgkonline.widget.CustomRecyclerView;
import ru.quarorel.chgkonline.widget.EndlessRecyclerViewScrollListener;

public class FragmentFriends extends Fragment {

    /**
     * Tab tags are stored on the four tab buttons and kept in mCurrentBt; getFriendsWithTitles
     * compares against them to choose which sections to show.
     */
    private static final String MY = "MY";

    private static final String INVITES = "INVITES";

    private static final String ALL = "ALL";

    /**
     * Action codes carried through a reload to actionDialog; refreshes pass -1 instead, which
     * matches no case, so no alert is shown.
     */
    private static final int INVITE = 0;

    private static final int REJECT = 1;

    private static final int ACCEPT = 2;

    private static final int DELETE = 3;

    private static final String SOCIAL = "SOCIAL";

    /**
     * Assigned in initFragment; holds the VK and Facebook login flags and supplies the auth key
     * (getAutoInfo) that is passed to every server call.
     */
    Settings settings;

    CustomRecyclerView list;

    AdapterFriends adapter;

    LinearLayout main;

    Button my;

    Button social;

    View tabs;

    Button invites;

    Button all;

    EditText edit;

    /**
     * Current search text; when it is empty or whitespace the screen is in list mode, otherwise
     * refreshes and row actions go through the search path.
     */
    private String mSearchID = "";

    /**
     * Starts empty, which matches no tab, so getFriendsWithTitles returns nothing until
     * initSwitcher sets a tag.
     */
    String mCurrentBt = "";

    SwipeRefreshLayout swipeRefreshLayout;

    TextView empty;

    /**
     * The entry at index 3 becomes the screen title in initFragment.
     */
    String[] menu_array;

    /**
     * The three server lists are replaced wholesale on every successful load, while friendsSocial
     * is only appended to and is cleared before each refresh.
     */
    ArrayList<Account> myFriends = new ArrayList<>();

    ArrayList<Account> friendsInvites = new ArrayList<>();

    ArrayList<Account> friendsSocial = new ArrayList<>();

    ArrayList<Account> friendsAwaiting = new ArrayList<>();

    /**
     * Section labels; each is written only onto the first row of its section.
     */
    String invites_friends;

    String friends_label;

    String social_friends;

    String friends_find;

    /**
     * When non-null at resume, this account is passed to sendVKMessage.
     */
    Account accountToSend = null;

    @Override
    public void onResume() {
        super.onResume();
        // The progress shown here is hidden by whichever completion method the load chain ends in.
        Utils.showProgress(getActivity());
        // Login flags are refreshed from live SDK state before getVKFriends and getFBFriends read
        // them.
        settings.setVK(VK.isLoggedIn());
        settings.setFACEBOOK(isLoggedIn());
        // VK and Facebook fetches append to this list, so without clearing it every resume would
        // duplicate the social rows.
        friendsSocial.clear();
        if(mSearchID.trim().isEmpty()) {
            getVKFriends();
        }else{
            loadFriendsSearch(settings.getAutoInfo(), -1);
        }
        // Starts VK login when the stored VK flag is on but the SDK has no session; the login
        // result is handled by the VKAuthCallback in onActivityResult.
        if(Settings.getInstance().getVK() && !VK.isLoggedIn()){
            ArrayList<VKScope> scope = new ArrayList<>();
            scope.add(VKScope.EMAIL);
            scope.add(VKScope.WALL);
            scope.add(VKScope.EMAIL);
            scope.add(VKScope.FRIENDS);
            scope.add(VKScope.PHOTOS);
            scope.add(VKScope.MESSAGES);
            VK.login(getActivity(),scope);
        }
        if(accountToSend != null){
            sendVKMessage(accountToSend);
        }
    }

    /**
     * A Facebook session counts only when a current token exists and has not expired.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Runs a blocking Graph request for invitable friends only when the Facebook flag is set and
     * turns each "data" entry into a social Account keyed by id_soc, with an avatar URL built from
     * that id. Failures are caught at three levels: a bad entry is skipped, a bad response drops
     * all Facebook entries, and a failed request drops everything, yet loadFriends still runs
     * afterwards with action -1 so the chain always finishes.
     */
    void getFBFriends(){
        if(settings.getFACEBOOK()) {
            try {
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/invitable_friends",
                        null,
                        HttpMethod.GET
                );
                GraphResponse response = request.executeAndWait();
                Log.d("FACEBOOK", response.getRawResponse());
                try {
                    JSONObject responseJSONObject = new JSONObject(response.getRawResponse());
                    JSONArray jsonArray = responseJSONObject.getJSONArray("data");
                    for (int ix = 0; ix < jsonArray.length(); ix++) {
                        try {
                            JSONObject profileJs = jsonArray.getJSONObject(ix);
                            Account profile = new Account();
                            profile.isSocial = true;
                            profile.id_soc = profileJs.getString("id");
                            profile.username = profileJs.getString("name");
                            profile.avatar = "https://graph.facebook.com/" + profileJs.getString("id") + "/picture?type=large";
                            profile.provider = "facebook";
                            friendsSocial.add(profile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadFriends(settings.getAutoInfo(),-1);
    }

    /**
     * Fetches VK friends only when the VK flag is set and makes each item a social Account with a
     * numeric id, full name and photo_200_orig avatar. Success, failure and a disabled flag all
     * continue to getFBFriends, so the chain always reaches loadFriends.
     */
    void getVKFriends(){
        if(settings.getVK()) {
            VK.execute(new VKFriendsRequest(), new VKApiCallback<JSONObject>() {
                @Override
                public void success(JSONObject result) {
                    try {
                        // A missing "response" or "items" throws once and skips every VK entry,
                        // but the callback still goes on to getFBFriends.
                        for (int ix = 0; ix < result.getJSONObject("response").getJSONArray("items").length(); ix++) {
                            try {
                                JSONObject profileJs = result.getJSONObject("response").getJSONArray("items").getJSONObject(ix);
                                Account profile = new Account();
                                profile.isSocial = true;
                                profile.id = profileJs.getInt("id");
                                profile.username = profileJs.getString("first_name")+" "+profileJs.getString("last_name");
                                profile.avatar = profileJs.getString("photo_200_orig");
                                profile.provider = "vk-oauth2";
                                friendsSocial.add(profile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getFBFriends();
                }

                @Override
                public void fail(VKApiExecutionException error) {
                    getFBFriends();
                }
            });
        }else{
            getFBFriends();
        }
    }

    void initFragment(){

        Utils.logEvent("openScreenFriends");

        swipeRefreshLayout.setColorScheme(R.color.blue,R.color.green,R.color.primary_dark   ,R.color.red);
        ((ActivityMain_)getActivity()).setTitle(menu_array[3]);
        // The game request dialog is bound to this fragment through callbackManager, which
        // onActivityResult feeds when VK does not consume a result.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess(GameRequestDialog.Result result) { }

                    public void onCancel() { }

                    public void onError(FacebookException error) { }

                });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once and the app's own progress indicator shows the
                // reload instead.
                swipeRefreshLayout.setRefreshing(false);
                Utils.showProgress(getActivity());
                friendsSocial.clear();
                if(mSearchID.trim().isEmpty()) {
                    getVKFriends();
                }else{
                    loadFriendsSearch(settings.getAutoInfo(), -1);
                }
            }
        });

        list.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(manager);

        // Assigned here, so onResume and all the loaders need initFragment to have run first.
        settings = Settings.getInstance(getActivity());

        // The adapter starts empty and later gets its rows through update (replace) or updateAdd
        // (append).
        adapter = new AdapterFriends(getActivity(), new ArrayList<Account>(), new AdapterFriends.OnItemViewClickListener() {
            @Override
            public void onAccept(long id) {
                Utils.showProgress(getActivity());
                acceptFriend(id, settings.getAutoInfo());
            }

            @Override
            public void onDelete(final long id) {
                Utils.showAlert(getActivity(), R.string.delete_friend_dialog_title, R.string.delete_friend_dialog_description, R.string.delete_friend_dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Utils.showProgress(getActivity());
                            deleteFriend(id, settings.getAutoInfo());
                        }
                    }
                });
            }

            @Override
            public void onReject(long id) {
                Utils.showProgress(getActivity());
                rejectFriend(id, settings.getAutoInfo());
            }

            @Override
            public void onInvite(Account acc) {
                // Social rows send a platform message and register the invite with the server
                // under the row's provider, with no reload or alert; server rows invite by id and
                // reload with the INVITE code.
                if(acc.isSocial){
                    if("vk-oauth2".equals(acc.provider)){
                        sendVKMessage(acc);
                    }else if("facebook".equals(acc.provider)){
                        sendFBMessage(acc);
                    }
                    // Facebook entries keep their id in id_soc only.
                    inviteFriendSocial("facebook".equals(acc.provider) ? acc.id_soc : String.valueOf(acc.id), settings.getAutoInfo(), acc.provider);
                }else {
                    Utils.showProgress(getActivity());
                    inviteFriend(acc.id, settings.getAutoInfo());
                }
            }

            @Override
            public void onUserClick(CircleImageView view, Account account) {
                // Social rows have no profile screen, so clicks on them are ignored.
                if (!account.isSocial) {
                    // On API 16 and up the profile opens with an animation bundle from Utils;
                    // older versions start it without options.
                    if (Build.VERSION.SDK_INT >= 16) {
                        ActivityProfile_.intent(FragmentFriends.this.getActivity())
                                .extra("id", account.id).extra("url", account.avatar)
                                .extra("placeholder", account.plaseholder)
                                .extra("profile", account)
                                .withOptions(Utils.getAnimationBundle(FragmentFriends.this.getActivity())).start();
                    } else {
                        ActivityProfile_.intent(FragmentFriends.this.getActivity())
                                .extra("id", account.id).extra("url", account.avatar)
                                .extra("placeholder", account.plaseholder)
                                .extra("profile", account).start();
                    }
                }
            }
        });

        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The tabs are hidden only in search mode, so paging applies only to search
                // results.
                if(tabs.getVisibility() != View.VISIBLE) {
                    // Paging continues only while the item count is a multiple of 20, meaning the
                    // last page was full. For example, if the listener reports page 2 with 40
                    // items, the offset is 2 * 20 = 40; with 35 items no request is made.
                    if(totalItemsCount % 20 == 0) {
                        Utils.showProgress(getActivity());
                        searchUsers(mSearchID, settings.getAutoInfo(), page * 20);
                    }
                }
            }
        });

        list.setAdapter(adapter);

        // The tags let onClick send each button's tab name to initSwitcher.
        all.setTag(ALL);
        invites.setTag(INVITES);
        my.setTag(MY);
        social.setTag(SOCIAL);

        Utils.setupViewChangingAnimations(main);

        // The screen opens on the ALL tab, which also sets mCurrentBt.
        initSwitcher(ALL);
    }

    CallbackManager callbackManager;
    GameRequestDialog requestDialog;

    /**
     * The request content sets only a message, so the recipients are chosen inside the dialog.
     */
    void sendFBMessage(Account profile){
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play this level with me")
            .build();
        requestDialog.show(content);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // On login in list mode the token is stored and VK friends are fetched again; in search
        // mode the server lists are reloaded and the search is rerun.
        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                if(mSearchID.trim().isEmpty()) {
                    Settings.getInstance().setVkToken(token.getAccessToken());
                    getVKFriends();
                }else{
                    loadFriendsSearch(settings.getAutoInfo(), -1);
                }
            }

            @Override
            public void onLoginFailed(int i) {

            }
        };
        // VK gets the result first; if it returns false, throws, or data is null, the result goes
        // to the Facebook callbackManager, which serves the game request dialog.
        boolean result = false;
        try {
            if(data != null)
                result = VK.onActivityResult(requestCode, resultCode, data, callback);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!result)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void sendVKMessage(Account profile){
    }

    /**
     * Makes three blocking server calls (invites, friends, awaiting) and passes an empty response
     * in the third slot, so the null check in onFriendsLoadComplete tests only real responses in
     * the other three.
     */
    void loadFriends(final String auto, final int action){
        GetFriendsResponse r1 = RequestManager.getInstance().getFriendsInvites(auto);
        GetFriendsResponse r2 = RequestManager.getInstance().getFriends(auto);
        GetFriendsResponse r4 = RequestManager.getInstance().getFriendsAwaiting(auto);
        onFriendsLoadComplete(r1, r2, new GetFriendsResponse(), r4, action);
    }

    /**
     * Same fetches as loadFriends, but completion reruns the current search instead of rebuilding
     * the tab list.
     */
    void loadFriendsSearch(final String auto, final int action){
        GetFriendsResponse r1 = RequestManager.getInstance().getFriendsInvites(auto);
        GetFriendsResponse r2 = RequestManager.getInstance().getFriends(auto);
        GetFriendsResponse r4 = RequestManager.getInstance().getFriendsAwaiting(auto);
        onFriendsLoadCompleteSearch(r1, r2, new GetFriendsResponse(), r4, action);
    }

    /**
     * A first-page search result replaces the whole list.
     */
    void searchUsers(final String search, final String auto){
        GetFriendsResponse r1 = RequestManager.getInstance().getSearch(search, auto);
        onFriendsLoadComplete(r1);
    }

    /**
     * An offset page is appended to the rows already shown.
     */
    void searchUsers(final String search, final String auto, final int offset){
        GetFriendsResponse r1 = RequestManager.getInstance().getSearch(search, auto, offset);
        onFriendsLoadCompleteUpdate(r1);
    }

    /**
     * A null response means the request failed; the retry dialog reruns the first-page search for
     * mSearchID.
     */
    void onFriendsLoadComplete(GetFriendsResponse r){
        Utils.hideProgress();
        if(r!=null) {
            adapter.update(getSearchWithTitles(r.objects));
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            empty.setText(R.string.empty_friends_text);
        }else{
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    searchUsers(mSearchID, settings.getAutoInfo());
                }
            });
        }
    }

    /**
     * Retry here reruns the search from the first page, which replaces the list rather than
     * appending to it.
     */
    void onFriendsLoadCompleteUpdate(GetFriendsResponse r){
        Utils.hideProgress();
        if(r!=null) {
            adapter.updateAdd(getSearchWithTitles(r.objects));
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            empty.setText(R.string.empty_friends_text);
        }else{
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    searchUsers(mSearchID, settings.getAutoInfo());
                }
            });
        }
    }

    /**
     * The server call is made first, so the reload that follows reflects the deletion; the action
     * code makes the reload show the delete alert once it succeeds.
     */
    void deleteFriend(final long id, final String key){
        RequestManager.getInstance().friendDelete(String.valueOf(id), key);
        if(mSearchID.trim().isEmpty()) {
            loadFriends(key, DELETE);
        }else{
            loadFriendsSearch(key, DELETE);
        }
    }

    /**
     * Same pattern as deleteFriend: server call, then reload in the current mode with the REJECT
     * code.
     */
    void rejectFriend(final long id, final String key){
        RequestManager.getInstance().friendReject(String.valueOf(id), key);
        if(mSearchID.trim().isEmpty()) {
            loadFriends(key, REJECT);
        }else{
            loadFriendsSearch(key, REJECT);
        }
    }

    /**
     * Same pattern: server call, then reload with the ACCEPT code.
     */
    void acceptFriend(final long id, final String key){
        RequestManager.getInstance().friendAccept(String.valueOf(id), key);
        if(mSearchID.trim().isEmpty()) {
            loadFriends(key, ACCEPT);
        }else{
            loadFriendsSearch(key, ACCEPT);
        }
    }

    /**
     * Same pattern: server call, then reload with the INVITE code.
     */
    void inviteFriend(final long id, final String key){
        RequestManager.getInstance().friendInvite(String.valueOf(id), key);
        if(mSearchID.trim().isEmpty()) {
            loadFriends(key, INVITE);
        }else{
            loadFriendsSearch(key, INVITE);
        }
    }

    /**
     * Only notifies the server; no reload or alert follows.
     */
    void inviteFriendSocial(final String uid, final String key, final String provider){
        RequestManager.getInstance().friendInviteSocial(uid, key, provider);
    }

    /**
     * On success the server lists are replaced, the action alert is shown, and the rows for the
     * current tab are rebuilt. If any response is null the retry calls loadFriends with the same
     * action, so the alert still appears after recovery.
     */
    void onFriendsLoadComplete(GetFriendsResponse r1, GetFriendsResponse r2, GetFriendsResponse r3, GetFriendsResponse r4, final int action){
        Utils.hideProgress();
        if(r1!=null && r2!=null && r3!=null && r4!=null) {
            friendsInvites = r1.objects;
            myFriends = r2.objects;
            friendsAwaiting = r4.objects;
            actionDialog(action);
            adapter.update(getFriendsWithTitles());
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }else{
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    loadFriends(settings.getAutoInfo(), action);
                }
            });
        }
    }

    /**
     * Maps an action code to an alert. For example, REJECT gives rejected_friend under the
     * information title; -1 or any other value leaves message at -1, so nothing is shown.
     */
    void actionDialog(int action){
        int message = -1;
        int title = -1;
        switch (action){
            case INVITE:
                message = R.string.invited_friend;
                title = R.string.invite_friend_title;
                break;
            case REJECT:
                message = R.string.rejected_friend;
                title = R.string.information;
                break;
            case ACCEPT:
                message = R.string.accept_friend;
                title = R.string.information;
                break;
            case DELETE:
                message = R.string.delete_friend;
                title = R.string.information;
                break;
        }
        if(message != -1)
            Utils.showAlert(getActivity(), title, message);
    }

    /**
     * Instead of updating the adapter directly it reruns the search, and since searchUsers
     * completes synchronously the empty-state check below already sees the new search rows. The
     * text set here overrides the one set by onFriendsLoadComplete.
     */
    void onFriendsLoadCompleteSearch(GetFriendsResponse r1, GetFriendsResponse r2, GetFriendsResponse r3, GetFriendsResponse r4, final int action){
        Utils.hideProgress();
        if(r1!=null && r2!=null && r3!=null && r4!=null) {
            friendsInvites = r1.objects;
            myFriends = r2.objects;
            friendsAwaiting = r4.objects;
            actionDialog(action);
            searchUsers(mSearchID, settings.getAutoInfo());
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            empty.setText(R.string.empty_list_friends);
        }else{
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    loadFriendsSearch(settings.getAutoInfo(), action);
                }
            });
        }
    }

    /**
     * The clicked tab button's tag selects the tab.
     */
    void onClick(View v){
        empty.setText(R.string.empty_list);
        initSwitcher((String)v.getTag());
    }

    /**
     * request and mSearchID come from the same text, so this call passes the check in
     * onSearchDelay; a call carrying older text than the latest edit does nothing.
     */
    void onTextChange(){
        String request = edit.getText().toString();
        mSearchID = edit.getText().toString();
        onSearchDelay(request);
    }

    void onSearchDelay(final String request){
        if(!request.equals(mSearchID))
            return;

        // Non-empty text enters search mode and hides the tabs, which also turns on paging; empty
        // text brings back the tabs and the current tab's list without reloading.
        if(!edit.getText().toString().trim().isEmpty()){
            empty.setText(R.string.empty_list);
            tabs.setVisibility(View.GONE);
            Utils.showProgress(getActivity());
            searchUsers(request, settings.getAutoInfo());
        }else{
            tabs.setVisibility(View.VISIBLE);
            adapter.update(getFriendsWithTitles());
            empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            empty.setText(R.string.empty_list);
        }
    }

    /**
     * Every tab background is reset and then only the selected one is highlighted; an unknown tag
     * highlights none and produces an empty list.
     */
    void initSwitcher(String tag){

        all.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        invites.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        my.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));
        social.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square));

        switch (tag){
            case ALL:
                all.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
                break;
            case INVITES:
                invites.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
                break;
            case MY:
                my.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
                break;
            case SOCIAL:
                social.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_square_select));
                break;
        }

        mCurrentBt = tag;
        adapter.update(getFriendsWithTitles());
        empty.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds rows in the order invites, friends, social, with ALL including all three sections.
     * Rows are changed in place: type 1 for invites, 0 for friends and 3 for social, and only the
     * first row of each section gets a title. For example, ALL with 2 invites, 1 friend and no
     * social rows gives 3 rows, with titles on rows 0 and 2.
     */
    ArrayList<Account> getFriendsWithTitles(){
        ArrayList<Account> temp = new ArrayList<>();
        if(mCurrentBt.equals(INVITES) || mCurrentBt.equals(ALL) ) {
            for (int ix = 0; ix < friendsInvites.size(); ix++) {
                if (ix == 0)
                    friendsInvites.get(ix).title = invites_friends;
                friendsInvites.get(ix).type = 1;
                friendsInvites.get(ix).isAwaiting = isAwaiting(friendsInvites.get(ix));
                temp.add(friendsInvites.get(ix));
            }
        }
        if(mCurrentBt.equals(MY) || mCurrentBt.equals(ALL)) {
            for (int ix = 0; ix < myFriends.size(); ix++) {
                if (ix == 0)
                    myFriends.get(ix).title = friends_label;
                myFriends.get(ix).type = 0;
                temp.add(myFriends.get(ix));
            }
        }
        if(mCurrentBt.equals(SOCIAL) || mCurrentBt.equals(ALL)) {
            for (int ix = 0; ix < friendsSocial.size(); ix++) {
                if (ix == 0)
                    friendsSocial.get(ix).title = social_friends;
                friendsSocial.get(ix).type = 3;
                friendsSocial.get(ix).isFriend = isFriend(friendsSocial.get(ix));
                friendsSocial.get(ix).isAwaiting = isAwaiting(friendsSocial.get(ix));
                temp.add(friendsSocial.get(ix));
            }
        }
        return temp;
    }

    /**
     * Matches on the numeric id only, scanning all of myFriends.
     */
    boolean isFriend(Account a){
        boolean isFriend = false;
        for(Account ac : myFriends){
            if(ac.id == a.id){
                isFriend = true;
            }
        }
        return isFriend;
    }

    /**
     * Matches on the numeric id only, against the awaiting list from the last load.
     */
    boolean isAwaiting(Account a){
        boolean awaiting = false;
        for(Account ac : friendsAwaiting){
            if(ac.id == a.id){
                awaiting = true;
            }
        }
        return awaiting;
    }

    /**
     * Search rows share type 3 with the social rows and take their friend and awaiting flags from
     * the current server lists, which loadFriendsSearch reloads before rerunning a search.
     */
    ArrayList<Account> getSearchWithTitles(ArrayList<Account> array){
        ArrayList<Account> temp = new ArrayList<>();
        for (int ix = 0; ix < array.size(); ix++) {
            if (ix == 0)
                array.get(ix).title = friends_find;
            array.get(ix).type = 3;
            array.get(ix).isFriend = isFriend(array.get(ix));
            array.get(ix).isAwaiting = isAwaiting(array.get(ix));
            temp.add(array.get(ix));
        }
        return temp;
    }

}
