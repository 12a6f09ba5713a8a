/*
 * Fragment base that sends the system back press to onBackPressed first, so a subclass can consume
 * it by returning true.
 */
package ru.pelraro.mrgservice.support.internal.ui;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements OnBackPressedFragmentListener {

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the fragment declines, the callback disables itself before passing the
                // press back to the activity. Otherwise the activity would call this same enabled
                // callback again and loop. The press then reaches the next handler or the default
                // behaviour.
                if (!onBackPressed()) {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        };

        // The fragment is the lifecycle owner, so the dispatcher removes the callback when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(BaseFragment.this, callback);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
