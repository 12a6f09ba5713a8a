/*
 * Shows a sponsor image sized to the screen and decides what the host activity does once the user
 * closes it. initImage sizes the image and loads it, and tapping the image opens the sponsor's
 * link. Closing runs the follow-up chosen by need_start and need_start_theme, then dismisses. The
 * call made depends on the host activity's type, so the same dialog can come before a tourney
 * start or a theme game.
 */
package ru.quarorel.chgkonline.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.activity.ActivityADV;
import ru.quarorel.chgkonline.activity.ActivityADV_;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys;
import ru.quarorel.chgkonline.activity.ActivityAllTourneys_;
import ru.quarorel.chgkonline.activity.ActivityMain;
import ru.quarorel.chgkonline.activity.ActivityMain_;
import ru.quarorel.chgkonline.model.Sponsor;
import ru.quarorel.chgkonline.model.Tourney;
import ru.quarorel.chgkonline.server.model.response.GetTourneyInvasionsResponse;
import ru.quarorel.chgkonline.server.model.response.ThemesResponse;
import ru.quarorel.chgkonline.utils.Settings;

public class DialogImageAdv extends DialogFragment {

    ImageView image;

    Sponsor sponsor;

    GetTourneyInvasionsResponse.ItemTourneyInvite item;
    Tourney tourney;

    ThemesResponse.ItemTheme item_theme;

    boolean need_start;
    boolean need_start_theme;

    /**
     * Both flags are checked independently: with both true, both follow-ups run; with neither,
     * close() only dismisses. A host of any other activity type gets no call.
     */
    void close() {

        if (need_start) {
            // The instanceof test checks the base class but the cast is to ActivityMain_, so the
            // host must be that subclass; the same holds for the other branches.
            if (getActivity() instanceof ActivityMain)
                ((ActivityMain_) getActivity()).startTourney(item);
            else if (getActivity() instanceof ActivityAllTourneys)
                ((ActivityAllTourneys_) getActivity()).timeCheck(Settings.getInstance().getAccount(), tourney);
        }

        if (need_start_theme) {
            if (getActivity() instanceof ActivityMain)
                ((ActivityMain_) getActivity()).timeCheck(Settings.getInstance().getAccount(), item_theme, null, null);
            else if (getActivity() instanceof ActivityADV)
                ((ActivityADV_) getActivity()).startGame();
        }

        dismiss();
    }

    void onImageClick() {

        // Any failure to open the link, such as a missing url or no app to handle it, is printed
        // and ignored.
        try {
            String url = sponsor.url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a start is pending the dialog stays up, so the follow-up in close() still runs
        // when the user closes it.
        if (!need_start && !need_start_theme)
            dismiss();
    }

    void initImage() {
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Leaves a margin in pixels; for example, a 1080x1920 screen gives a 1030x1820 image.
        layoutParams.width = width - 50;
        layoutParams.height = height - 100;
        image.setLayoutParams(layoutParams);

        // sponsor.image is appended to a fixed base address, so it is expected to be a path, and
        // sponsor must be set.
        Picasso.with(getActivity()).load("https://app.quizgame.example" + sponsor.image).into(image);

        // Swallow the back key so the dialog can only be closed explicitly
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for both the down and up events of the back key, consuming them;
                // every other key gets default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }
}
