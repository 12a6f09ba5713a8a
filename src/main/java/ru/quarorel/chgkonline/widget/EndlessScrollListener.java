/*
 * Drives paging from AbsListView scroll callbacks alone. Each onScroll resets after a shrink,
 * treats growth as a finished load and counts a page, then asks for more once the shown rows reach
 * within five of the end.
 */
package ru.quarorel.chgkonline.widget;

import android.widget.AbsListView;

/**
 * Endless paging for a plain ListView: when the end of the list comes within a few rows,
 * onLoadMore(page, totalItemsCount) is called with page = pages loaded so far (20 items give page
 * 1), and returns true if a load started; nothing more is asked until the item count grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrink sets the page back to 0 and the baseline to the new count; only an empty list
        // re-arms waiting for items.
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
            // If onLoadMore returns false, loading stays false, and the next scroll callback asks
            // again with the same page.
            loading = onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
