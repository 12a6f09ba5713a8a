/*
 * Toggles rows on an item click before the ordinary click listener runs, and remembers the clicked
 * position for the scroll listener, which reads it through getClickedPosition. Rows are matched by
 * child index, so only the rows on screen are changed.
 */
package ru.quarorel.chgkonline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView of ExpandableLayoutItem rows: clicking a row opens its item and closes the others.
 * Its scroll listener must be an OnExpandableLayoutScrollListener, which keeps the clicked row
 * open across view reuse.
 */
public class ExpandableLayoutListView extends ListView {

    private int clickedPosition = -1;

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        clickedPosition = position;
        // Turns the adapter position into a child index: with first visible position 10, a click
        // on position 12 is child 2.
        int clickedIndex = position - getFirstVisiblePosition();
        for (int index = 0; index < getChildCount(); index++) {
            ExpandableLayoutItem item = findItem(getChildAt(index));
            if (item == null) {
                continue;
            }
            if (index != clickedIndex) {
                // On a row that is already closed, hide leaves the layout as it is but still marks
                // the row as closed by the user.
                item.hide();
            } else if (item.isOpened()) {
                item.hide();
            } else {
                item.show();
            }
        }
        // super still runs, so an OnItemClickListener gets the click after the rows have changed.
        return super.performItemClick(view, position, id);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // null passes so the listener can be cleared.
        if (l != null && !(l instanceof OnExpandableLayoutScrollListener)) {
            throw new IllegalArgumentException("The scroll listener must be an OnExpandableLayoutScrollListener");
        }
        super.setOnScrollListener(l);
    }

    /**
     * The position last clicked, or -1.
     */
    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * The ExpandableLayoutItem of a row: the row itself or the first one inside it.
     */
    static ExpandableLayoutItem findItem(View row) {
        // Searches depth-first in child order. A row without an item returns null, and callers
        // skip it.
        if (row instanceof ExpandableLayoutItem) {
            return (ExpandableLayoutItem) row;
        }
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                ExpandableLayoutItem item = findItem(group.getChildAt(i));
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
}
