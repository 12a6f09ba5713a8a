/*
 * Fills the title, price and deposit texts from the invite in item and the stored account. On OK
 * it compares the deposit with the price again and takes one of three paths: open the store, hand
 * the invite to the target FragmentMain, or show progress and ask ActivityAllTourneys_ to accept.
 * Every button ends by dismissing the dialog.
 */
package ru.quarorel.chgkonline.fragment;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys_;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

/**
 * Confirms joining a paid or master-class tourney: its price against the player's deposit. With
 * enough, "pay" joins as the caller would (FragmentMain.confirmClick when FragmentMain is the
 * target, else ActivityAllTourneys.acceptTourney); the server takes the price. With too little,
 * the button opens the store, where more is bought through billing.
 */
@EFragment(R.layout.dialog_paid)
public class DialogPaid extends DialogFragment {

    @FragmentArg
    GetTourneyInvasionsResponse.ItemTourneyInvite item;

    @ViewById
    TextView title, price, deposit;
    @ViewById
    Button ok;

    @AfterViews
    void initDialog() {
        // The tourney's own name, or the theme's name when that is null or empty.
        title.setText(TextUtils.isEmpty(item.tourney.name) ? item.tourney.theme.name : item.tourney.name);
        price.setText(getString(R.string.paid_price, String.valueOf(item.tourney.price)) + " "
                + Utils.getTicketNamePrice(item.tourney.price));
        int have = getDeposit();
        deposit.setText(getString(R.string.paid_you_have, String.valueOf(have)) + " " + Utils.getTicketNamePrice(have));
        // Example: a price of 5 with a deposit of 3 adds the not-enough line and relabels OK as
        // the purchase button; with 5 or more the texts stay as laid out.
        if (have < item.tourney.price) {
            deposit.append("\n" + getString(R.string.paid_not_enough));
            ok.setText(R.string.purchase_btn);
        }
    }

    /**
     * 0 when no account is stored, which is never enough for a positive price.
     */
    int getDeposit() {
        AccountResponse account = Settings.getInstance().getAccount();
        return account == null ? 0 : account.deposit;
    }

    @Click
    void ok() {
        // Read afresh rather than reusing the value shown, so a deposit that changed since the
        // dialog opened decides the path.
        if (getDeposit() < item.tourney.price) {
            ActivityMain_.intent(getActivity()).extra("EXTRA_FRAGMENT", 3).start();
        } else if (getTargetFragment() instanceof FragmentMain) {
            ((FragmentMain) getTargetFragment()).confirmClick(item);
        } else {
            // This branch casts the host to ActivityAllTourneys_, so without a FragmentMain target
            // the dialog must be shown from that screen.
            Utils.showProgress(getActivity());
            ((ActivityAllTourneys_) getActivity()).acceptTourney(String.valueOf(item.id), item.tourney,
                    Settings.getInstance().getAutoInfo());
        }
        dismiss();
    }

    @Click
    void cancel() {
        dismiss();
    }

    @Click
    void close() {
        dismiss();
    }
}
