/*
 * Stretches the dialog's window to the full screen in onStart. In initActivity it starts the
 * shimmer and, when the current game belongs to a master class, loads that tourney's picture into
 * the image.
 */
package ru.quarorel.chgkonline.fragment;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import ru.quarorel.chgkonline.server.RequestManager;
import ru.quarorel.chgkonline.server.model.response.GameResponse;

/**
 * Full-screen wait between the rounds of a live tourney game, shown and dismissed by
 * ActivityGameQuestion (which makes it non-cancelable). A master class shows its picture.
 */
public class DialogWaiting extends DialogFragment {

    ImageView image;
    ShimmerFrameLayout shimmer_view_container;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists only once the dialog has started, so the size is set here.
            // getDialog is null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    void initActivity() {
        shimmer_view_container.startShimmerAnimation();

        GameResponse game = RequestManager.getInstance().getCurrentGame();
        // If the game, its tourney or the master-class flag is absent, the image keeps what the
        // layout gives it.
        if (game != null && game.tourney_obj != null && game.tourney_obj.is_masterclass) {
            // Same host as DialogWaitingTourney uses for the master-class picture.
            Picasso.with(getActivity()).load("https://server.example" + game.tourney_obj.masterclass_image).into(image);
        }
    }
}
