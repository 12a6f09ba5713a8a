/*
 * Shows a text in the count view, opens the club login screen from join_club, and closes by hiding
 * the keyboard and dismissing.
 */
package ru.quarorel.chgkonline.fragment;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.quarorel.chgkonline.activity.ActivityLoginClub_;
import ru.quarorel.chgkonline.utils.Utils;

public class DialogMember extends DialogFragment
{
    String text;

    TextView count;

    View for_4;

    void initDialog()
    {

        // On API 19 and above GONE removes for_4 from the layout; below that, INVISIBLE hides it
        // but keeps its space.
        if (Build.VERSION.SDK_INT >= 19) //Android 4.4
            for_4.setVisibility(View.GONE);
        else
            for_4.setVisibility(View.INVISIBLE);

        count.setText(text);
    }

    void join_club()
    {
        ActivityLoginClub_.intent(getActivity()).start();
        close();
    }

    void close()
    {
        Utils.hideKeyboard(getActivity());
        getDialog().dismiss();
    }
}
