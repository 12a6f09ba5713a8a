/*
 * Adds a header touch listener that takes over closing while the row is open. It also adds a
 * closeByUser flag, set on every show and hide but left alone by showNow and hideNow, so a close
 * caused by scrolling keeps the row marked as not closed by the user.
 */
package ru.quarorel.chgkonline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The list-row form of ExpandableLayout, opened by ExpandableLayoutListView when its row is
 * clicked. Once open, a row holding buttons no longer gets item clicks, so a tap on the header
 * closes it here instead. getCloseByUser tells the scroll listener whether a row that scrolled away
 * was closed by the user or only because its view was reused.
 */
public class ExpandableLayoutItem extends ExpandableLayout {

    private boolean closeByUser = true;

    public ExpandableLayoutItem(Context context) {
        this(context, null);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHeaderLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN while open claims the gesture so the ACTION_UP
                // arrives here. While closed, every touch passes on to the list's item click.
                if (isOpened() && event.getAction() == MotionEvent.ACTION_UP) {
                    hide();
                    return true;
                }
                return isOpened() && event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    @Override
    public void show() {
        closeByUser = false;
        super.show();
    }

    @Override
    public void hide() {
        closeByUser = true;
        super.hide();
    }

    public boolean getCloseByUser() {
        return closeByUser;
    }
}
