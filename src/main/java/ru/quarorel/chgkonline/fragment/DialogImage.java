/*
 * Sizes the picture view to the screen minus fixed margins and loads the "url" argument into it
 * with Picasso. initImage needs the view already bound and does nothing while it is null. A tap
 * only dismisses.
 */
package ru.quarorel.chgkonline.fragment;

import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/**
 * A question's or answer's picture, as large as the screen allows; a tap closes it. The caller
 * puts the picture's full address in the "url" argument.
 */
public class DialogImage extends DialogFragment {

    ImageView image;

    void initImage() {
        if (image == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Same margins as DialogImageAdv: 50 px across and 100 px down.
        layoutParams.width = size.x - 50;
        // Example: a 1080 by 1920 screen gives a 1030 by 1820 view.
        layoutParams.height = size.y - 100;
        image.setLayoutParams(layoutParams);

        Picasso.with(getActivity()).load(getArguments().getString("url")).into(image);
    }

    void onImageClick() {
        dismiss();
    }
}
