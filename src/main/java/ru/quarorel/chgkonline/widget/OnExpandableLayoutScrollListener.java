/*
 * Each onScroll does two separate jobs. While a scroll is in progress on an
 * ExpandableLayoutListView, it matches each visible row against the clicked position. On every
 * call it also runs the same paging counters as the plain list listener, except that the page it
 * passes on is one ahead.
 */
package ru.quarorel.chgkonline.widget;

import android.widget.AbsListView;

/**
 * Scroll listener for ExpandableLayoutListView. While the list scrolls, rows whose views were
 * reused for another position are closed and the clicked row is opened again when it comes back.
 * It also pages: when the end of the list comes within a few rows, onLoadMore(page,
 * totalItemsCount) is called with page = pages loaded so far + 1 (20 items load page 2), and
 * returns true if a load started; nothing more is asked until the item count grows.
 */
public abstract class OnExpandableLayoutScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    /**
     * Set by onScrollStateChanged. onScroll calls that come while idle leave the rows alone.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE && view instanceof ExpandableLayoutListView) {
            // When the clicked row is off screen this index is negative or past the last child, so
            // every open row is closed.
            int clickedIndex = ((ExpandableLayoutListView) view).getClickedPosition() - firstVisibleItem;
            for (int index = 0; index < view.getChildCount(); index++) {
                ExpandableLayoutItem item = ExpandableLayoutListView.findItem(view.getChildAt(index));
                if (item == null) {
                    continue;
                }
                if (item.isOpened() && index != clickedIndex) {
                    item.hideNow();
                } else if (!item.getCloseByUser() && !item.isOpened() && index == clickedIndex) {
                    item.showNow();
                }
            }
        }

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            // Example: 20 items with first visible 8 and 7 visible gives 8 + 7 + 5 = 20, so
            // onLoadMore(2, 20) runs. A false result leaves loading off, and the next call asks
            // again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }
}
