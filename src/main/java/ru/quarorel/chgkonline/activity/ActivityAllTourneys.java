/*
 * Lists tourney invitations for the current user in a paged expandable list and handles accepting
 * or rejecting them. Network calls run in @Background methods and hand their results to @UiThread
 * methods, which update the adapter or show dialogs. Accepting leads to onAcceptTourney, then
 * gamesCheck to reload the account. From there it goes to a sponsor image and video, or to
 * timeCheck, which launches the ad or game splash activity and finishes this one. Rejecting, or a
 * refused accept, reloads the list from the start. The addBorder and removeBorder helpers toggle
 * the expanded-item background.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.adapter.AdapterTourneyCreate;
import ru.quarorel.chgkonline.fragment.DialogImageAdv_;
import ru.quarorel.chgkonline.model.CHGKAdv;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;
import ru.quarorel.chgkonline.widget.ExpandableLayout;
import ru.quarorel.chgkonline.widget.ExpandableLayoutItem;
import ru.quarorel.chgkonline.widget.ExpandableLayoutListView;
import ru.quarorel.chgkonline.widget.OnExpandableLayoutScrollListener;

@EActivity(R.layout.activity_tourneys)
@OptionsMenu({R.menu.menu_tourneys})
public class ActivityAllTourneys extends FragmentActivity {

    // Replaced by a fresh instance on every load whose page argument is 0, so anything holding the
    // old adapter goes stale.
    AdapterTourneyCreate adapter;

    @ViewById(R.id.expandable_layout)
    ExpandableLayoutListView expandableLayout;
    // Kept so showSponsorImage can skip opening a second sponsor dialog while one is visible.
    DialogImageAdv_ dialogImageAdv_;

    @ViewById(R.id.vEmptyListView)
    View empty;

    @AfterViews
    void initActivity() {
        adapter = new AdapterTourneyCreate(this);

        // The empty view shows while the adapter has no items, including while the first request
        // is in flight.
        expandableLayout.setEmptyView(empty);
        expandableLayout.setAdapter(adapter);
        Utils.showProgress(this);
        // The user id is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException. The "is_promo" extra defaults to false and is re-read on every
        // reload.
        reloadTourneys(0, Integer.parseInt(Settings.getInstance(getApplicationContext()).getUserId()), getIntent().getBooleanExtra("is_promo",  false));
    }


    @Background
    void reloadTourneys(int page, int user_id, boolean is_promo) {
        GetTourneyInvasionsResponse response = RequestManager.getInstance().getTourneyInvations(page, user_id, is_promo);
        onLoadTourneys(response, page);
    }

    @UiThread
    void onLoadTourneys(GetTourneyInvasionsResponse response, int page) {
        Utils.hideProgress();
        // A page value of 0 means a fresh load: a new empty adapter and a new scroll listener
        // replace the old ones. Any other value appends to the current adapter.
        if (page == 0) {
            adapter = new AdapterTourneyCreate(this);
            expandableLayout.setAdapter(adapter);
            adapter.clear();
            expandableLayout.setOnScrollListener(new OnExpandableLayoutScrollListener() {

                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // only a full page of 20 means more items may follow
                    if (totalItemsCount % 20 == 0) {
                        Utils.showProgress(ActivityAllTourneys.this);
                        // The value sent is an item offset of (page - 1) * 20, e.g. listener page
                        // 3 becomes 40. onLoadTourneys treats an offset of 0 as a fresh load.
                        reloadTourneys((page - 1) * 20, Integer.parseInt(Settings.getInstance(getApplicationContext()).getUserId()), getIntent().getBooleanExtra("is_promo",  false));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        // On a failed fresh load the list stays empty, because the new adapter was already
        // installed above.
        if (response != null) {
            adapter.addAll(response.objects);
        } else {
            Utils.showNetworkError(this);
        }
    }

    // The request runs on a background thread.
    @Background
    public void acceptTourney(String id, Tourney tourney, String autoinfo) {
        // The id and tourney are passed along so onAcceptTourney can continue with gamesCheck or
        // retry the same accept.
        BaseResponse response = RequestManager.getInstance().acceptTourney(id, autoinfo);

        onAcceptTourney(response, id, tourney);
    }

    @Background
    public void rejectTourney(String id, String autoinfo) {
        BaseResponse response = RequestManager.getInstance().rejectTourney(id, autoinfo);

        // The reject result is checked only for null in onRejectTourney; its success flag is not
        // read.
        onRejectTourney(response);
    }

    @Background
    void gamesCheck(final Tourney tourney) {
        // Fetches the account so onGamesCheck can decide from games left and VIP status.
        AccountResponse response = RequestManager.getInstance().getAccount(Settings.getInstance().getUserId(), Settings.getInstance().getAutoInfo());
        onGamesCheck(response, tourney);

    }

    @UiThread
    void onGamesCheck(AccountResponse response, final Tourney tourney) {
        Utils.hideProgress();
        if (response != null) {
            // Account info is saved before any branching, so both the sponsor and timeCheck paths
            // see the fresh values.
            response.saveAccountInfo(this);

            boolean hasVideo = false;
            Sponsor sponsor = null;
            // If several sponsors are active, the last one in the list is used; hasVideo is true
            // if any one is active.
            if (tourney != null && tourney.sponsor_obj != null) {
                for (Sponsor spon : tourney.sponsor_obj) {
                    if (spon.is_active) {
                        sponsor = spon;
                        hasVideo = true;
                    }
                }
            }

            // With an active sponsor, timeCheck is skipped. The image dialog always opens, and the
            // ad activity also starts with request code 5 only if no dialog was shown before and
            // the sponsor has a non-empty video.
            if (hasVideo) {
                if (!Settings.isDialogShow) {
                    if (!TextUtils.isEmpty(sponsor.video)) {
                        showSponsorImage(tourney);

                        ActivityADV_.intent(this).extra("localAdv", true).extra("sponsor", sponsor).startForResult(5);
                    } else {
                        showSponsorImage(tourney);

                    }
                } else {
                    showSponsorImage(tourney);

                }
            } else {
                timeCheck(response, tourney);
            }

        } else {
            // Retrying repeats the whole account fetch for the same tourney.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    gamesCheck(tourney);
                }
            });
        }
    }

    public void showSponsorImage(Tourney tourney) {

        // The flag is set before the early returns, so even a skipped dialog counts as shown;
        // timeCheck then skips its ad because it requires the flag to be false.
        Settings.isDialogShow = true;

        // Prevents stacking a second sponsor dialog while the previous one is still visible.
        if (dialogImageAdv_ != null && dialogImageAdv_.isVisible()) {
            return;
        }

        Sponsor sponsor = null;
        if (tourney != null && tourney.sponsor_obj != null) {
            for (Sponsor spon : tourney.sponsor_obj) {
                if (spon.is_active) {
                    sponsor = spon;
                }

            }

        }
        // No active sponsor means no dialog, though the flag above stays set.
        if (sponsor == null) {
            return;
        }

        dialogImageAdv_ = new DialogImageAdv_();
        dialogImageAdv_.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();

        bundle.putSerializable("sponsor", sponsor);
        // Arguments for the dialog: the chosen sponsor, the tourney and need_start set to true.
        bundle.putBoolean("need_start",true);

        bundle.putSerializable("tourney", tourney);

        dialogImageAdv_.setArguments(bundle);
        dialogImageAdv_.show(getSupportFragmentManager(), "");

    }



    public void timeCheck(AccountResponse response, final Tourney tourney) {
        // Gate for a user out of games: game_left <= 0 and not VIP on a public, non-promo tourney.
        // For example, game_left 0, is_vip false, is_public true and is_promo false enters here.
        // VIPs, users with games left, and private or promo tourneys go straight to the start path
        // below.
        if ((response.game_left <= 0 && !response.is_vip) && tourney.is_public && !tourney.is_promo) {
            // A return of -1 from getTimeToRestoreLong lets the start go ahead; any other value
            // shows the no-games dialog instead.
            if (Utils.getTimeToRestoreLong() == -1) {
                // Both the stored and the in-memory game state are cleared before a new game is
                // launched.
                Settings.getInstance(this).clearGame();
                RequestManager.getInstance().clearGame();

                if (tourney != null) {
                    boolean showADV = false;
                    // An ad is shown only with a stored ad list, a public tourney, no dialog shown
                    // yet and show_adv set. The first entry with placement "pub_tourney_start"
                    // wins; the loop then breaks so only one ad activity starts.
                    if (Settings.getInstance().getAdv() != null && tourney.is_public && !Settings.isDialogShow && tourney.show_adv) {
                        for (CHGKAdv adData : Settings.getInstance().getAdv()) {
                            if ("pub_tourney_start".equals(adData.placement)) {
                                showADV = true;
                                ActivityADV_.intent(this).extra("sonic", true).extra("tourneyStart", true).extra("tourney", tourney).start();
                                break;
                            }
                        }
                    }
                    // Without an ad, the game splash starts with the tourney id and this list
                    // closes.
                    if (!showADV) {
                        ActivityGameSplash_.intent(this).extra("tourney", tourney.id).start();
                        finish();
                    }
                }
            } else {
                Utils.noGamesDialog(this);
            }
        } else {

            // Users who are not blocked get the same cleanup and ad-or-splash choice, without the
            // restore-time check.
            Settings.getInstance(this).clearGame();
            RequestManager.getInstance().clearGame();
            if (tourney != null) {

                boolean showADV = false;
                if (Settings.getInstance().getAdv() != null && tourney.is_public && !Settings.isDialogShow && tourney.show_adv) {
                    for (CHGKAdv adData : Settings.getInstance().getAdv()) {
                        if ("pub_tourney_start".equals(adData.placement)) {
                            showADV = true;
                            ActivityADV_.intent(this).extra("sonic", true).extra("tourneyStart", true).extra("tourney", tourney).start();
                            finish();
                            break;
                        }
                    }
                }
                if (!showADV) {
                    ActivityGameSplash_.intent(this).extra("tourney", tourney.id).start();
                    finish();
                }

            }

        }
    }

    @UiThread
    void onAcceptTourney(BaseResponse response, final String id, final Tourney tourney) {
        if (response != null) {
            if (response.success) {
                gamesCheck(tourney);
            } else {
                // Unknown error codes fall back to the "tourney exists" message.
                int err = R.string.error_tourney_exist;
                switch (response.error_code) {
                    case 2:
                        err = R.string.error_tourney_exist;
                        break;
                    case 3:
                        err = R.string.error_tourney_end;
                        break;
                    // Code 5 shows the not-VIP dialog and returns without rejecting the
                    // invitation, so it stays in the list.
                    case 5:
                        Utils.hideProgress();
                        Utils.notVipDialog(this);
                        return;
                }
                // For every other failure code the invitation is rejected and onRejectTourney
                // reloads the list; the toast shows meanwhile.
                rejectTourney(id, Settings.getInstance().getAutoInfo());
                Toast.makeText(this, err, Toast.LENGTH_LONG).show();
            }
        } else {
            Utils.hideProgress();
            Utils.showNetworkError(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    // Only the positive button retries, re-sending the accept with the current
                    // auto info.
                    if (button == DialogInterface.BUTTON_POSITIVE) {

                        acceptTourney(id, tourney, Settings.getInstance(getApplicationContext()).getAutoInfo());

                    }
                }
            });
        }

    }

    @UiThread
    void onRejectTourney(BaseResponse response) {
        // Any non-null reject response reloads from the start regardless of success;
        // onLoadTourneys then hides the progress.
        if (response != null) {

            reloadTourneys(0, Integer.parseInt(Settings.getInstance(getApplicationContext()).getUserId()), getIntent().getBooleanExtra("is_promo",  false));
        } else {
            Utils.hideProgress();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home acts as back, but the method still returns the superclass result, not true.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public void addBorder(ExpandableLayoutItem expand, View view) {

        // This only ever sets the expanded background, when the content is visible; clearing it is
        // left to removeBorder.
        if (expand.getContentLayout().getVisibility() == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.expanded_bg);
        }
    }

    public void addBorder(ExpandableLayout expand, View view) {
        addBorder(expand, view, null);
    }

    public void addBorder(ExpandableLayout expand, View view, ViewGroup parent) {


        if (parent != null) {

            // Turning off the parent's layout transition keeps the background change from being
            // animated with the expand.
            parent.setLayoutTransition(null);
        }
        addBorderDelay(expand, view, parent);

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
        removeBorder(view, null);
    }

    public void removeBorder(View view, ViewGroup parent) {


        // The parent argument is ignored; the background is reset to transparent in every case.
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

}
