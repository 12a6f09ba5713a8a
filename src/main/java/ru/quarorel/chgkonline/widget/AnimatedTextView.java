/*
 * Wraps a TextView so a property animator can read and write its text through setText and getText,
 * both passing straight to the wrapped view.
 */
package ru.quarorel.chgkonline.widget;

import android.widget.TextView;

/**
 * Gives a TextView a String property "Text", so an ObjectAnimator can step its text through a
 * list of values (ActivityGameQuestion counts the scores up this way).
 */
public class AnimatedTextView {

    private final TextView textView;

    public AnimatedTextView(TextView textView) {
        this.textView = textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Read by ObjectAnimator when it is given a single value and needs a start value.
     */
    public String getText() {
        // toString gives the plain String the property type needs.
        return textView.getText().toString();
    }
}
