/*
 * Shows a single story category as a flat list that loads page by page. It reuses the parent's
 * view setup and reads the category type and name from the launch URI. It skips the cache and
 * reloads from cursor 0 on every resume. InfiniteScrollHelper calls onLoadMore, which fetches the
 * next page using the cursor from the last response; this continues until an empty page or an
 * error marks the end. A click opens the player over the flattened list, limited to 20 pages from
 * the clicked story.
 */
package com.taltador.tiki.story;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.taltador.tiki.R;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.helper.InfiniteScrollHelper;
import com.taltador.tiki.model.story.FriendStory;
import com.taltador.tiki.model.story.dto.StoryCategory;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.drakeet.floo.Floo;
import me.drakeet.multitype.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StoryListMoreActivity extends StoryListActivity implements InfiniteScrollHelper.LoadMoreListener {

    /**
     * Type and name travel as query parameters, and parseArguments reads them back.
     */
    static public void start(@NonNull Context context, int type, @NonNull String name) {
        Floo.navigation(context, "tiki://tikiapp.im/story/list/more")
            .appendQueryParameter("type", String.valueOf(type))
            .appendQueryParameter("name", name)
            .start();
    }

    /**
     * Cursor 0 requests the first page. After that, each response's getT value replaces it.
     */
    private long nextCursor = 0;
    private int categoryType;
    private String categoryName;

    /**
     * Set by an empty page or a failed load, which makes onLoadMore stop requesting more.
     */
    private boolean reachedEnd;

    /**
     * Counts requests still in flight, and isLoading reports true while any are pending.
     */
    private AtomicInteger loadingCount = new AtomicInteger(0);
    private InfiniteScrollHelper scrollLoader;
    private Items items;

    /**
     * Holds the details in display order and is rebuilt after each page. Player indices refer to
     * this list.
     */
    protected List<UserStoryDetail> flattenedStories;

    @Override protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        parseArguments();

        // Category type 1 gets the fixed my-story title; every other type shows its name in the
        // more-stories format.
        switch (categoryType) {
            case 1:
                setTitle(R.string.my_story);
                break;
            default:
                setTitle(getString(R.string.format_more_stories_action_text, categoryName));
        }

        scrollLoader = new InfiniteScrollHelper(this);
        // Attached after super.initViews, so the RecyclerView is already bound and has its
        // adapter.
        scrollLoader.attach(recyclerView);
    }

    private void parseArguments() {
        try {
            String type = getIntent().getData().getQueryParameter("type");
            categoryType = Integer.parseInt(type);

            categoryName = getIntent().getData().getQueryParameter("name");
        } catch (Throwable e) {
            Crashlytics.logException(e);
            e.printStackTrace();

            finish();
        }
    }

    /**
     * Left empty, so this screen never renders cached stories.
     */
    @Override protected void loadCachedStories() {
    }

    @Override protected void loadStories() {
        // Every resume restarts from the first page.
        loadCategory(true);
    }

    private void loadCategory(boolean first) {
        if (first) {
            nextCursor = 0L;
        }

        incrementLoading();

        AppComponent.getInstance().getStoryManager()
            .getCategoryStory(categoryType, nextCursor)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(this::updateCursor)
            .map(StoryCategory::getList)
            .subscribe(detailList -> onCategoryLoaded(first, detailList), this::onLoadError);

    }

    void updateCursor(StoryCategory category) throws Exception {
        nextCursor = category.getT();
    }

    void onCategoryLoaded(boolean first, List<UserStoryDetail> detailList) throws Exception {
        if (first) {
            // A first page replaces the items so that a reload does not duplicate them. Later
            // pages append, so two pages of 10 give 20 rows.
            items = new Items();
        }

        List<FriendStory> newItems = FriendStoryMapper.wrap(detailList);

        items.addAll(newItems);

        // Rebuilt from the whole item list, keeping only FriendStory rows.
        holdFlattenUserStoryDetailList(flattenDetails(items));

        getAdapter().setItems(items);
        getAdapter().notifyDataSetChanged();

        // An empty page marks the end, so the next onLoadMore does nothing.
        reachedEnd = detailList.size() == 0;

        decrementLoading();
    }

    void onLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();

        // A failed page also ends paging, and the in-flight count is still decremented.
        reachedEnd = true;

        decrementLoading();
    }

    @NonNull private List<UserStoryDetail> flattenDetails(@NonNull Items items) {
        List<UserStoryDetail> result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof FriendStory) {
                result.add(((FriendStory) item).detail);
            }
        }

        return result;
    }

    @Override public boolean isLoading() {
        return loadingCount.get() > 0;
    }

    protected void incrementLoading() {
        loadingCount.getAndIncrement();
    }

    protected void decrementLoading() {
        loadingCount.decrementAndGet();
    }

    @Override public void onLoadMore() {
        if (reachedEnd) {
            Log.d("StoryListMore", "onLoadMore: end");
            return;
        }
        Log.d("StoryListMore", "onLoadMore: " + nextCursor);

        loadCategory(false);
    }

    public void holdFlattenUserStoryDetailList(@NonNull List<UserStoryDetail> stories) {
        flattenedStories = stories;
    }

    @Override public void onFriendItemClicked(@NonNull View v,
        @NonNull FriendStory userStoryDetailWrapper) {
        openPlayer(userStoryDetailWrapper);
    }

    private void openPlayer(@NonNull FriendStory userStoryDetailWrapper) {
        int targetPosition = flattenedStories.indexOf(userStoryDetailWrapper.detail);

        int fullSize = flattenedStories.size();

        if (targetPosition == -1) {
            return;
        }

        // For example, 12 stories with a click on index 5 pass all 12 and open at 5. With 50
        // stories, a click on 10 passes indices 10 to 29, and a click on 40 passes 40 to 49.
        if (fullSize < 20) {
            StoryPageHolder.setPages(flattenedStories);
            // Open page with targetPosition in original list.
            StoryPlayerActivity.start(this, targetPosition, false);
        } else {
            // With 20 or more pages in full list, player pages only keep at most 20 pages
            // starting at the target, so the target page is always the first one.
            int end;
            // Both branches give the same end when targetPosition + 20 equals fullSize.
            if (targetPosition + 20 < fullSize) {
                end = targetPosition + 20;
            } else {
                end = fullSize;
            }
            StoryPageHolder.setPages(flattenedStories.subList(targetPosition, end));
            StoryPlayerActivity.start(this, 0, false);
        }
    }
}
