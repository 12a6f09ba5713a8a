/*
 * Shows a title, a text and an ok label taken from fields set by the caller. When the IronSource
 * rewarded-video placement "OneGame" is capped, it switches to other resource texts and starts a
 * timer. The timer shows Utils.getTimeToRestore output and, once getTimeToRestoreLong returns -1,
 * sets game_left to 1 in the stored account and closes. Each of the three buttons reports its own
 * DialogInterface button code to the listener before dismissing, and onPause cancels the timer and
 * dismisses.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ironsource.mediationsdk.IronSource;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.server.model.response.AccountResponse;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogNoGames extends DialogFragment
{
    String title;
    String descr;
    String button;

    TextView title_text;
    TextView text;
    TextView title_time;
    TextView text2;

    CountDownTimer timer;

    Button ok;
    Button second;

    /**
     * Receives the ok, close and second clicks; it may stay null, in which case the buttons only
     * dismiss.
     */
    DialogInterface.OnClickListener mListener;

    public void setListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }

    void initDialog()
    {
        title_text.setText(title);
        // An empty or null title hides the title view; an empty or null button label falls back to
        // the platform OK string.
        if (TextUtils.isEmpty(title))
            title_text.setVisibility(View.GONE);
        text.setText(descr);
        if (TextUtils.isEmpty(button))
            ok.setText(android.R.string.ok);
        else
            ok.setText(button);

        // When the placement is capped, the texts just set on ok and text are replaced with
        // resource strings, and title_time and text2 are shown.
        if (IronSource.isRewardedVideoPlacementCapped("OneGame")) {
            title_time.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            ok.setText(R.string.no_games_button2);
            second.setText(R.string.no_games_button_see_ad2);
            text2.setText(R.string.no_games_no_ad_2);
            text.setText(R.string.no_games_no_ad);
            // Ticks every 500 ms; each tick re-reads Utils.getTimeToRestoreLong, so the shown time
            // follows that value rather than the timer's own countdown, and onFinish does nothing.
            timer = new CountDownTimer(Utils.getTimeToRestoreLong() + System.currentTimeMillis(), 500) {
                @Override
                public void onTick(long l) {
                    if (title_text != null) {
                        title_time.setText(Utils.getTimeToRestore(Utils.getTimeToRestoreLong()));
                        // When the value is -1, the timer stops, game_left is set to 1 on the
                        // account from Settings and saved, an empty time text hides title_time,
                        // and the dialog is dismissed.
                        if (Utils.getTimeToRestoreLong() == -1) {
                            timer.cancel();
                            AccountResponse newAccount = Settings.getInstance().getAccount();
                            newAccount.game_left = 1;
                            newAccount.saveAccountInfo(getActivity());
                            title_time.setText(Utils.getTimeToRestore(Utils.getTimeToRestoreLong()));
                            title_time.setVisibility(TextUtils.isEmpty(title_time.getText().toString()) ? View.GONE : View.VISIBLE);
                            dismiss();
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps its ticks from running after the dialog goes away; the
        // dialog is also dismissed on every pause.
        if (timer != null)
            timer.cancel();
        dismiss();
    }

    void ok()
    {
        // The listener gets a stub DialogInterface whose cancel and dismiss do nothing; the real
        // dismissal happens after the callback returns.
        if (mListener != null)
            mListener.onClick(new DialogInterface()
            {
                @Override
                public void cancel()
                {

                }

                @Override
                public void dismiss()
                {

                }
            }, DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    void close()
    {
        if (mListener != null)
            mListener.onClick(new DialogInterface()
            {
                @Override
                public void cancel()
                {

                }

                @Override
                public void dismiss()
                {

                }
            }, DialogInterface.BUTTON_NEGATIVE);
        getDialog().dismiss();
    }

    void second()
    {
        if (mListener != null)
            mListener.onClick(new DialogInterface()
            {
                @Override
                public void cancel()
                {

                }

                @Override
                public void dismiss()
                {

                }
            }, DialogInterface.BUTTON_NEUTRAL);
        getDialog().dismiss();
    }
}
