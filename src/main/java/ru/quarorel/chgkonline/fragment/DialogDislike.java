/*
 * Shows the dislike reasons from a GetDislikeReason and lets the user pick at most one, then
 * reports the choice. initDialog fills the container from extra.objects. Each row click flips that
 * reason's selected flag, clears the other flags and rebuilds every row so the styling matches the
 * new state. ok() takes the selected reason: if it needs a comment, it is passed to
 * Utils.dislikeDialogFeedback; otherwise its id goes straight to the host ActivityGameQuestion_
 * and the dialog closes. The container and extra must be set before initDialog is called.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;

import ru.quarorel.chgkonline.R;
import ru.quarorel.chgkonline.activity.ActivityGameQuestion_;
import ru.quarorel.chgkonline.server.model.response.GetDislikeReason;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogDislike extends DialogFragment {

    TextView title_text;
    TextView text;
    Button ok;
    View close;

    LinearLayout container;

    GetDislikeReason extra;

    DialogInterface.OnClickListener mListener;
    /**
     * Optional; every notify step below is skipped when it is null.
     */
    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    void initDialog() {
        initDislikes(extra.objects);
    }

    /**
     * Clears the container first, so a repeat call replaces the rows instead of adding to them.
     * One row is inflated per reason, in list order, and an empty list leaves the container empty.
     */
    void initDislikes(final ArrayList<GetDislikeReason.DislikeReason> dislikeReasons) {
        LayoutInflater li = LayoutInflater.from(getActivity());

        container.removeAllViews();

        for (final GetDislikeReason.DislikeReason dislikeReason : dislikeReasons) {
            View v = li.inflate(R.layout.item_dislike, null, false);
            TextView name = (TextView) v.findViewById(R.id.text1);
            ImageView image = (ImageView) v.findViewById(R.id.image);

            name.setText(dislikeReason.name);
            // A selected row gets red bold text and a visible marker. INVISIBLE keeps the marker's
            // space, so the text of unselected rows lines up with the selected one.
            if (dislikeReason.selected) {
                name.setTextColor(getResources().getColor(R.color.red));
                name.setTypeface(TypefaceUtils.load(getResources().getAssets(), getString(R.string.font_bold)));
                image.setVisibility(View.VISIBLE);
            } else {
                name.setTextColor(getResources().getColor(android.R.color.white));
                name.setTypeface(TypefaceUtils.load(getResources().getAssets(), getString(R.string.font_light)));
                image.setVisibility(View.INVISIBLE);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is a toggle, so tapping the selected row again leaves nothing selected.
                    // For example, with A selected, tapping B turns B on and clears A; tapping B
                    // again leaves none selected.
                    dislikeReason.selected = !dislikeReason.selected;
                    // Only one reason can be selected at a time
                    for (GetDislikeReason.DislikeReason v : dislikeReasons) {
                        // Matching is by id, so another entry with the tapped reason's id would
                        // keep its flag.
                        if (v.id != dislikeReason.id)
                            v.selected = false;
                    }
                    // Rebuilds every row from extra.objects so the styles follow the changed
                    // flags.
                    initDislikes(extra.objects);
                }
            });

            container.addView(v);
        }
    }

    void ok() {
        // Takes the first selected reason. If none is selected, the method does nothing and the
        // dialog stays open.
        GetDislikeReason.DislikeReason dislike = null;
        for (GetDislikeReason.DislikeReason v : extra.objects) {
            if (v.selected) {
                dislike = v;
                break;
            }
        }

        if (dislike != null) {

            if (dislike.isNeedComment) {
                // This dialog stays open on this path, and nothing is sent to the activity or the
                // listener here.
                Utils.dislikeDialogFeedback(getActivity(), this, dislike);
            } else {
                ((ActivityGameQuestion_) getActivity()).dislikeClick(dislike.id);

                // The listener gets a placeholder DialogInterface whose cancel and dismiss do
                // nothing. The dialog is actually closed by the getDialog().dismiss() call after
                // it.
                if (mListener != null)
                    mListener.onClick(new DialogInterface() {
                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void dismiss() {

                        }
                    }, android.content.DialogInterface.BUTTON_POSITIVE);

                getDialog().dismiss();
            }
        }
    }

    /**
     * Reports BUTTON_NEGATIVE and then dismisses; cancel() below does exactly the same.
     */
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
