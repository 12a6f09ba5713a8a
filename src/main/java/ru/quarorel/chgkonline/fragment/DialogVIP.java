/*
 * Dialog fragment that shows a VIP offer with the user's avatar inside a ripple animation and
 * reports the user's choice to an optional listener. DialogVIP_ fills its view fields, wires
 * clicks to ok, close and cancel, and calls initDialog only after the views are bound. initDialog
 * also stores the current time in Settings as the moment the dialog was last shown. ok opens the
 * main activity with fragment extra 3 and reports BUTTON_POSITIVE, close and cancel hide the
 * keyboard and report BUTTON_NEGATIVE, and all three then dismiss the dialog.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.joda.time.DateTime;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.utils.Settings;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogVIP extends DialogFragment {

    View for_4;
    RippleBackground content;
    CircleImageView image_avatar;
    TextView title;
    TextView description;

    /**
     * Optional; each button method tests it for null, then passes a DialogInterface whose cancel
     * and dismiss do nothing, so the listener has only the which argument to go on.
     */
    DialogInterface.OnClickListener mListener;

    public void setListener(DialogInterface.OnClickListener listener){
        mListener = listener;
    }

    void initDialog() {

        Bundle bundle = getArguments();

        if (bundle != null) {
            // The "title" and "description" arguments replace the layout's text only when they are
            // non-empty.
            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                title.setText(getArguments().getString("title"));
            }
            if (!TextUtils.isEmpty(getArguments().getString("description"))) {
                description.setText(getArguments().getString("description"));
            }
        }

        // Stored as epoch milliseconds from Joda-Time's current instant.
        Settings.getInstance().setVIPDialogTime(DateTime.now().getMillis());

        // From API 19 up, for_4 is removed from the layout (GONE); below that it is hidden but
        // still takes its space (INVISIBLE).
        if (Build.VERSION.SDK_INT >= 19) {
            for_4.setVisibility(View.GONE);

        } else {
            for_4.setVisibility(View.INVISIBLE);

        }

        image_avatar.setBorderColor(getContext().getResources().getColor(android.R.color.white));

        String url = Settings.getInstance().getAvatar();

        // A non-empty stored avatar URL is loaded with a random placeholder, and an empty one
        // loads the bundled ava1 resource; both are only scaled down, never up, to fit within 300
        // by 300.
        if (!url.isEmpty()){
            Picasso.with(getContext()).load(url).placeholder(Utils.getRandomAvatar())
                    .resize(300, 300).onlyScaleDown().centerInside().into(image_avatar);
        } else {
            Picasso.with(getContext()).load(R.raw.ava1).resize(300, 300)
                    .onlyScaleDown().centerInside().into(image_avatar);
        }

        content.startRippleAnimation();

    }

    void ok() {
        ActivityMain_.intent(getActivity()).extra("EXTRA_FRAGMENT", 3).start();

        if (mListener != null) {
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_POSITIVE);
        }

        // The listener is called before the dialog is dismissed.
        getDialog().dismiss();
    }

    void close(){
        Utils.hideKeyboard(getActivity());

        if (mListener != null){
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);
        }

        getDialog().dismiss();
    }

    /**
     * Behaves the same as close; both report BUTTON_NEGATIVE, so the listener cannot tell them
     * apart.
     */
    void cancel(){
        Utils.hideKeyboard(getActivity());

        if (mListener != null){
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);
        }

        getDialog().dismiss();
    }

}
