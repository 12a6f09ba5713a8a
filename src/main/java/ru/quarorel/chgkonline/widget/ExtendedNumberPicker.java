/*
 * Subclasses NumberPicker without adding behaviour; each constructor only passes its arguments on
 * to the matching superclass constructor.
 */
package ru.quarorel.chgkonline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The NumberPicker the layouts name; callers use only the NumberPicker API.
 */
public class ExtendedNumberPicker extends NumberPicker {

    public ExtendedNumberPicker(Context context) {
        super(context);
    }

    /**
     * Inflating this view from a layout XML calls this two-argument form, so removing it would
     * make inflation fail.
     */
    public ExtendedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
