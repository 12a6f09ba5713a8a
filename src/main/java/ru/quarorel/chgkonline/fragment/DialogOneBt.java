/*
 * Shows a title, a text, an ok button and a close view, or no buttons at all, and reports clicks
 * to an optional listener before dismissing. initDialog applies the field values to the bound
 * views, and ok and close each pass their own button code to the listener.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class DialogOneBt extends DialogFragment
{
    String title;
    String descr;
    String button;
    boolean no_buttons;

    TextView title_text;
    TextView text;
    Button ok;
    View close;

    DialogInterface.OnClickListener mListener;

    public void setListener(DialogInterface.OnClickListener listener)
    {
        mListener = listener;
    }

    void initDialog()
    {
        title_text.setText(title);
        // An empty title hides its view; an empty or null button label falls back to the platform
        // OK string.
        if (TextUtils.isEmpty(title))
            title_text.setVisibility(View.GONE);
        text.setText(descr);
        if (TextUtils.isEmpty(button))
            ok.setText(android.R.string.ok);
        else
            ok.setText(button);

        // no_buttons hides both ok and close.
        if (no_buttons)
        {
            ok.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        }
    }

    void ok()
    {
        // The listener receives a DialogInterface stub whose cancel and dismiss do nothing, and
        // then the fragment dismisses its own dialog.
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
        // When the fragment has no dialog, getDialog() returns null and the resulting
        // NullPointerException is swallowed, so the method ends quietly after notifying the
        // listener.
        try
        {
            getDialog().dismiss();
        }
        catch (NullPointerException e) {}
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
        try
        {
            getDialog().dismiss();
        }
        catch (NullPointerException e) {}
    }
}
