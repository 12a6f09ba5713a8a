/*
 * Collects a free-text comment for one dislike reason and sends it, with the reason's id, to the
 * host ActivityGameQuestion_. ok() reports BUTTON_POSITIVE to the optional listener and closes
 * both the parent dialog given through setParent and this one. close() and cancel() report
 * BUTTON_NEGATIVE and close only this dialog.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.activity.ActivityGameQuestion_;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;

public class DialogDislikeFeedback extends DialogFragment {

    TextView title_text;
    TextView text;
    Button ok;
    View close;
    EditText feedback;

    GetDislikeReason.DislikeReason extra;

    DialogInterface.OnClickListener mListener;
    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    DialogFragment mParent;
    /**
     * Optional; when it is set, ok() dismisses that dialog as well, so a reason list and its
     * comment box close together.
     */
    public void setParent(DialogFragment parent) {
        mParent = parent;
    }

    /**
     * Needs extra to be set. The typed text is sent unchanged, as an empty string when the field
     * is blank.
     */
    void ok() {
        ((ActivityGameQuestion_) getActivity()).dislikeClick(extra.id, feedback.getText().toString());

        if (mListener != null)
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_POSITIVE);

        // The parent is dismissed before this dialog.
        if (mParent != null)
            mParent.getDialog().dismiss();
        getDialog().dismiss();
    }

    void close() {

        if (mListener != null)
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);

        getDialog().dismiss();
    }
    void cancel() {

        if (mListener != null)
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);

        getDialog().dismiss();
    }
}
