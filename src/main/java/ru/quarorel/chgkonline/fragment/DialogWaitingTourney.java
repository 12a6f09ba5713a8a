/*
 * Full-screen, non-cancelable dialog shown while the user waits for a tourney to start.
 * initActivity reads the tourney, account and id from the arguments, starts the shimmer
 * animations, and picks the regular or masterclass layout. It then either connects the socket at
 * once or fetches the tourney's groups first. onGet decides from that response whether to connect
 * with the existing group or team, or to send the user to ActivitySelectGroup_ or
 * ActivityGroupName_. close asks for confirmation; rejectTourney then sends the rejection, and
 * onRejectTourney either resets the target FragmentMain_ and stops playback or offers a retry.
 */
package ru.quarorel.chgkonline.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityGroupName_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.activity.ActivitySelectGroup_;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.SocketListener;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.BaseResponse;
import ru.quarorel.chgkonline.server.model.response.GetGroups;
import ru.quarorel.chgkonline.utils.Player;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogWaitingTourney extends DialogFragment {

    @Override
    public void onStart() {
        // The window size is set in onStart because the dialog's window exists by then; a fragment
        // without a dialog is skipped.
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    void close() {
        // Only the positive button rejects the tourney; any other choice leaves this dialog open.
        // The progress shown here is hidden in onRejectTourney.
        Utils.showAlertOkCancel(getActivity(), R.string.dialog_close_tourney_title, R.string.dialog_close_tourney_descr, R.string.dialog_close_tourney_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Utils.showProgress(getActivity());
                    rejectTourney(id, Settings.getInstance().getAutoInfo());
                }
            }
        });
    }

    View main, master_la;

    ShimmerFrameLayout shimmer_view_container, shimmer_view_container2;
    ImageView image;

    Tourney start_tourney;
    AccountResponse accountResponse;

    void initActivity() {
        // Drops any current socket session before the code below decides whether to connect for
        // this tourney.
        SocketListener.getInstance().disconnect();

        shimmer_view_container.startShimmerAnimation();
        shimmer_view_container2.startShimmerAnimation();

        ((ActivityMain_)getActivity()).registerInBackground();

        // Back presses cannot dismiss the dialog; the user leaves only through close or the flows
        // below.
        getDialog().setCancelable(false);

        // Expects the "tourney", "account" and "id" arguments; id is kept for rejectTourney and
        // its retry.
        start_tourney = (Tourney) getArguments().getSerializable("tourney");
        accountResponse = (AccountResponse) getArguments().getSerializable("account");
        id = getArguments().getString("id");

        if (start_tourney.is_masterclass){
            main.setVisibility(View.GONE);
            master_la.setVisibility(View.VISIBLE);

            Picasso.with(getActivity()).load("https://server.example" + start_tourney.masterclass_image).into(image);
    } else {
            main.setVisibility(View.VISIBLE);
            master_la.setVisibility(View.GONE);
        }

        // Connects at once when no team is required or Settings.groupAdd is set. Otherwise it
        // starts the tourney's audio stream if one is given and nothing is playing, then looks up
        // groups before connecting.
        if (!start_tourney.team_required || Settings.groupAdd) {
            SocketListener.getInstance().connect(start_tourney);
        } else {
            if (!TextUtils.isEmpty(start_tourney.audio_stream_url) && !Player.getInstance(getActivity()).isPlayingUrl()) {
                Player.getInstance(getActivity()).playSong(Player.Song.URL, start_tourney.audio_stream_url);
            }

            getGroups(start_tourney.group_id, Settings.getInstance(getActivity()).getAutoInfo());
        }
    }

    String id;

    /**
     * The response goes straight to onRejectTourney, where null is treated as failure.
     */
    void rejectTourney(String autoid, String auto_info) {
        onRejectTourney(RequestManager.getInstance().rejectTourney(autoid, auto_info));
    }

    void onRejectTourney(BaseResponse response) {
        Utils.hideProgress();
        if (response != null) {
            // On success, clears the shown-dialog flag, closes the socket, refreshes the target
            // fragment through onResume and initFragment, and stops audio; the target fragment
            // must be a FragmentMain_ for the cast.
            Settings.isDialogShow = false;

            SocketListener.getInstance().disconnect();

            FragmentMain_ fragmentMain_ = (FragmentMain_) getTargetFragment();

            fragmentMain_.onResume();

            fragmentMain_.initFragment();

            Player.getInstance().stop();

        } else {
            // Retry repeats the same request with the stored id and the current auth info.
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.showProgress(getActivity());
                    rejectTourney(id, Settings.getInstance().getAutoInfo());
                }
            });
        }
    }

    void getGroups(String groupid, String auth) {
        onGet(RequestManager.getInstance().getGroups(groupid, auth));
    }

    void onGet(GetGroups getGroups) {
        if (getGroups != null) {

            // isWithContains is set when some returned group's resource_uri is in the account's
            // tourney_groups, and isValueGroups when at least one group is returned. Both stay
            // false when tourney_groups is null. Example: groups g1 and g2, with g2's uri in
            // tourney_groups, set both flags, which leads to the alert that offers either the
            // existing group or a new one.
            boolean isWithContains = false, isValueGroups = false;

            if (accountResponse.tourney_groups != null) {
                for (GetGroups.GroupId groupId : getGroups.objects) {
                    if (accountResponse.tourney_groups.contains(groupId.resource_uri)) {
                        isWithContains = true;
                    }
                    isValueGroups = true;
                }
            }

            if (isWithContains) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(null);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(R.string.group_contains);
                alertDialog.setNegativeButton(R.string.group_use,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SocketListener.getInstance().connect(start_tourney);
                            }
                        });

                // Copied into a final local so the anonymous listener can read it.
                final boolean finalValueGroups = isValueGroups;
                alertDialog.setPositiveButton(R.string.group_new,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // If groups exist, the user chooses among them (id is passed
                                // along); otherwise the user goes straight to naming a new group.
                                if (finalValueGroups) {
                                    ActivitySelectGroup_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).extra("id", getArguments().getString("id")).start();
                                } else {
                                    ActivityGroupName_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).start();
                                }
                            }
                        });
                alertDialog.create().show();
            } else {
                if (isValueGroups) {
                    ActivitySelectGroup_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).extra("id", getArguments().getString("id")).start();
                } else {
                    ActivityGroupName_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).start();
                }
            }
        } else {
            // On a null response, a team tourney with a saved team_name offers reuse or a new
            // name, one without a team name goes straight to naming, and a non-team tourney just
            // connects.
            if (start_tourney.team_required) {
                if (!TextUtils.isEmpty(accountResponse.team_name)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(null);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(R.string.group_contains);
                    alertDialog.setNegativeButton(R.string.group_use,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    SocketListener.getInstance().connect(start_tourney);
                                }
                            });

                    alertDialog.setPositiveButton(R.string.group_new,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityGroupName_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).start();
                                }
                            });
                    alertDialog.create().show();

                } else {
                    ActivityGroupName_.intent(getActivity()).extra("tourney", start_tourney).extra("account", accountResponse).start();
                }

            } else {
                SocketListener.getInstance().connect(start_tourney);
            }
        }
    }
}
