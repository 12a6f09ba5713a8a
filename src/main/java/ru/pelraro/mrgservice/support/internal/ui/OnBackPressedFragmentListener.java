package ru.pelraro.mrgservice.support.internal.ui;

/**
 * Returning false lets BaseFragment pass the back press on to the activity.
 */
public interface OnBackPressedFragmentListener {

    /**
     * @return true if the back press was handled
     */
    boolean onBackPressed();
}
