/*
 * Adds nothing to RecyclerView: each of the three constructors only hands its arguments to the
 * matching superclass constructor, so the view behaves exactly as a RecyclerView.
 */
package ru.quarorel.chgkonline.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView the layouts name; callers use only the RecyclerView API.
 */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
