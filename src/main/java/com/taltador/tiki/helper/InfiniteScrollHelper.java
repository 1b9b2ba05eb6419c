/*
 * attach registers the helper on a RecyclerView, and each scroll callback then compares the last
 * visible position with the item count. isLoading guards against repeated requests, since
 * onScrolled fires many times during one gesture.
 */
package com.taltador.tiki.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more items when the list nears its end and nothing is loading.
 */
public class InfiniteScrollHelper extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 2;

    public interface LoadMoreListener {
        boolean isLoading();

        void onLoadMore();
    }

    private final LoadMoreListener listener;

    public InfiniteScrollHelper(@NonNull LoadMoreListener listener) {
        this.listener = listener;
    }

    public void attach(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 10 items and THRESHOLD 2, loading starts once position 7 or later is visible; an
        // empty list never triggers. The layout manager must be a LinearLayoutManager or the cast
        // throws.
        if (!listener.isLoading() && layoutManager.getItemCount() > 0
            && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - THRESHOLD) {
            listener.onLoadMore();
        }
    }
}
