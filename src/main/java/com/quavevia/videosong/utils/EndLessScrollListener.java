/*
 * Watches a list driven by a LinearLayoutManager and, after each scroll, calls onLoadMore with a
 * running page number whenever the last adapter item is visible; subclasses do the loading.
 */
package com.quavevia.videosong.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled to its last item. The page counts the loads asked for.
 */
public abstract class EndLessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    /**
     * Starts at 0, so the first onLoadMore gets page 1; it is never reset.
     */
    private int page = 0;

    public EndLessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemsCount = layoutManager.getItemCount();
        // Checked on every scroll callback, so an empty list never fires; with 10 items, a last
        // visible position of 9 (≥ 9) fires.
        if (totalItemsCount > 0 && layoutManager.findLastVisibleItemPosition() >= totalItemsCount - 1) {
            page++;
            onLoadMore(page, totalItemsCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
