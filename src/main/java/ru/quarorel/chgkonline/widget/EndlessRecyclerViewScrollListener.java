/*
 * On each onScrolled, reads the last visible position and the item count from the layout manager,
 * which must be the one attached to the scrolled list. It resets after a shrink, treats growth as
 * the end of a pending load, then asks for the next page when near the end.
 */
package ru.quarorel.chgkonline.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless paging for a RecyclerView with a LinearLayoutManager: when the last visible item comes
 * within a few items of the end, the page is counted up and onLoadMore(page, totalItemsCount) is
 * called (20 items give page 1). Nothing more is asked until the item count grows.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first non-empty count only records the baseline and asks for nothing.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // A shrink restarts page counting from 0; only an empty list also goes back to waiting for
        // the first items.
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
        }
        // Example: with 20 items and last visible 16, 16 + 5 > 20 asks for page 1; last visible 15
        // gives 20, which is not enough yet.
        if (!loading && totalItemCount > 0 && lastVisible + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }
}
