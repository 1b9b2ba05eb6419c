/*
 * Shows the user's own stories, followed by friend, meet and people categories, in one multi-type
 * RecyclerView. When the views are set up, it registers a binder for each item type, opens Realm
 * so local changes refresh the top row, and renders cached stories read on an IO thread. Each
 * resume fetches the list from the network. That fetch sets storiesLoaded, so a late cache result
 * is dropped; it also keeps the category lists and then renders and caches the list. A story click
 * hands the matching category list to StoryPageHolder and starts the player at the clicked index,
 * and onDestroy releases the holder and closes Realm.
 */
package com.taltador.tiki.story;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.taltador.tiki.R;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.model.story.FriendStory;
import com.taltador.tiki.model.story.MoreStoriesAction;
import com.taltador.tiki.model.story.MyStory;
import com.taltador.tiki.model.story.StoryCategory;
import com.taltador.tiki.model.story.WantedCountInfo;
import com.taltador.tiki.model.story.dto.Story;
import com.taltador.tiki.model.story.dto.StoryList;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;
import com.taltador.tiki.ui.binder.FriendStoryViewBinder;
import com.taltador.tiki.ui.binder.MoreStoriesActionBinder;
import com.taltador.tiki.ui.binder.MyStoryViewBinder;
import com.taltador.tiki.ui.binder.StoryCategoryViewBinder;
import com.taltador.tiki.ui.binder.WantedCountInfoViewBinder;
import com.taltador.tiki.util.ListUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import me.drakeet.floo.Floo;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;
import me.tino.tools.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List activity
 * <p>
 * It shows the stories grouped by category.
 * </p>
 */
public class StoryListActivity extends BaseStoryActivity implements
    FriendStoryViewBinder.OnFriendItemClickListener {

    static final String TAG = StoryListActivity.class.getSimpleName();

    /**
     * Opens this screen through its Floo route URI instead of an explicit Intent.
     */
    static public void start(@NonNull Context context) {
        Floo.navigation(context, "tiki://tikiapp.im/story/list").start();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_story_list;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in enter animation with no exit animation for the previous screen; finish
        // sets the matching exit animation.
        overridePendingTransition(R.anim.push_right_in, 0);
        super.onCreate(savedInstanceState);
    }

    @BindView(android.R.id.list) RecyclerView recyclerView;
    @BindView(R.id.encounter_title) TextView titleView;

    private MultiTypeAdapter adapter;
    /**
     * A value of -1 means no saved position. onPause fills it in, and render uses it to scroll
     * back after the list is rebuilt on resume.
     */
    private int firstVisiblePosition = -1;

    /**
     * These come from the latest network load and are what click handling searches. They stay null
     * until that load arrives, so a click on a cache-rendered item only logs and returns.
     */
    protected List<UserStoryDetail> friendStories;
    protected List<UserStoryDetail> meetStories;
    protected List<UserStoryDetail> peopleStories;

    /**
     * Set once a network list arrives, so the cache pipeline can drop a cache result that would
     * replace fresher data.
     */
    private boolean storiesLoaded;
    private Realm realm;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance.
     */
    private final RealmChangeListener<Realm> realmChangeListener = this::onRealmChanged;

    @Override protected void initViews(Bundle savedInstanceState) {
        // Each model class that render puts into the items needs a binder registered here, or the
        // adapter cannot display it.
        adapter = new MultiTypeAdapter();
        adapter.register(StoryCategory.class, new StoryCategoryViewBinder());
        adapter.register(MyStory.class, new MyStoryViewBinder());
        adapter.register(FriendStory.class, new FriendStoryViewBinder(this));
        adapter.register(MoreStoriesAction.class, new MoreStoriesActionBinder());
        adapter.register(WantedCountInfo.class, new WantedCountInfoViewBinder());

        recyclerView.setAdapter(adapter);

        // The default Realm opened here is closed in onDestroy after the listener is removed.
        realm = Realm.getDefaultInstance();
        realm.addChangeListener(realmChangeListener);

        // The cache render starts here, before onResume runs the network load, so the screen has
        // content while the fetch is pending.
        loadCachedStories();

    }

    /**
     * Rebinds only position 0. That is the MyStory row unless render put a WantedCountInfo row
     * ahead of it.
     */
    void onRealmChanged(Realm realm) {
        // refresh the first item after local database changes
        adapter.notifyItemChanged(0);
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the list is refetched each
        // time.
        loadStories();
    }

    @Override protected void onPause() {
        super.onPause();

        // Records the top row so that the render after the next resume can scroll back to it.
        firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager())
            .findFirstVisibleItemPosition();
    }

    /**
     * Renders the cached stories until the stories from network are loaded.
     */
    protected void loadCachedStories() {
        // Reads and trims the cache on an IO thread, then switches to the main thread before
        // checking storiesLoaded, so the check sees a network load that finished in the meantime.
        StoryRepository.queryCache(this)
            .subscribeOn(Schedulers.io())
            .doOnNext(storyList -> {
                // The single self detail is put in a one-element modifiable list so the same
                // iterator-removal helper can process it.
                removeTimeoutStories(ListUtil.modifiableSingletonList(storyList.getSelf()));
                removeTimeoutStories(storyList.getFriends());
                removeTimeoutStories(storyList.getMeets());
                removeTimeoutStories(storyList.getPeople());
            })
            .observeOn(AndroidSchedulers.mainThread())
            .filter(this::isNotLoaded) // if network stories loaded, ignore cache
            .subscribe(this::renderWithoutCache,
                throwable -> LogUtils.d(TAG, throwable.getMessage()));
    }

    /**
     * Declared to throw Exception so it can be used as an RxJava Predicate method reference.
     */
    boolean isNotLoaded(StoryList storyList) throws Exception {
        return !storiesLoaded;
    }

    /**
     * A cached render neither rewrites the cache nor shows the wanted-count row.
     */
    void renderWithoutCache(StoryList storyList) throws Exception {
        render(storyList, false, false);
    }

    /**
     * Judges each detail only by its first story, so every detail must hold at least one story.
     * The list must also support Iterator.remove. For example, [A with a timed-out first story, B
     * with a fresh one] becomes [B].
     */
    @VisibleForTesting
    static void removeTimeoutStories(@NonNull List<UserStoryDetail> stories) {
        /* Drops every detail whose first story has timed out */
        Iterator<UserStoryDetail> itr = stories.iterator();
        while (itr.hasNext()) {
            Story story = itr.next().getStories().get(0);
            if (story.isTimeout()) {
                itr.remove();
            }
        }
    }

    /**
     * Loads stories from network, then renders and caches them.
     */
    protected void loadStories() {
        // bindToLifecycle disposes the request when the lifecycle ends. onStoriesLoaded runs on
        // the IO thread before the switch to the main thread for rendering.
        AppComponent.getInstance().getStoryManager()
            .getStoryList()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .doOnNext(this::onStoriesLoaded)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::renderAndCache,
                throwable -> LogUtils.d(TAG, throwable.getMessage()));
    }

    /**
     * Runs off the main thread. It cleans user marks in every category before storing the lists
     * that click handling looks up, then saves the time point and writes the list out.
     */
    void onStoriesLoaded(StoryList storyList) throws Exception {
        storiesLoaded = true;
        StoryRepository.washUserMarks(storyList.getFriends());
        StoryRepository.washUserMarks(storyList.getMeets());
        StoryRepository.washUserMarks(storyList.getPeople());
        friendStories = storyList.getFriends();
        meetStories = storyList.getMeets();
        peopleStories = storyList.getPeople();
        StoryPageHolder.saveTimePoint(storyList.getTimepoint());
        StoryCacheWriter.write(storyList);
    }

    void renderAndCache(StoryList storyList) throws Exception {
        render(storyList, true, true);
    }

    /**
     * Items are built in a fixed order: an optional wanted-count row, MyStory, then for each
     * non-empty category a header, its wrapped stories and an optional more action. For example, 2
     * friends with more, no meets and 1 person give [MyStory, friend header, F, F, more, everybody
     * header, P].
     */
    private void render(@NonNull StoryList storyList, boolean shouldCache,
        boolean shouldSetWantedCount) {
        Items items = new Items();

        if (shouldSetWantedCount) {
            WantedCountInfo wantedCountInfo = StoryRepository.checkoutWantedCountInfo(
                storyList.getWantedCount()
            );

            // The row is shown only when the count or the increment is positive.
            if (wantedCountInfo.count > 0 || wantedCountInfo.increment > 0) {
                items.add(wantedCountInfo);
            }
        }
        // The MyStory row is always added, even when no self stories exist.
        items.add(new MyStory(prependLocalStories(storyList.getSelf())));

        if (!storyList.getFriends().isEmpty()) {
            items.add(new StoryCategory(getString(R.string.friend)));
            items.addAll(FriendStoryMapper.wrapWithType(
                storyList.getFriends(), FriendStory.Type.FRIEND
            ));

            if (storyList.hasMoreFriend()) {
                // Each category's more action gets that category's label and its own fixed number.
                items.add(new MoreStoriesAction(getString(R.string.friend), 2));
            }
        }

        if (!storyList.getMeets().isEmpty()) {
            items.add(new StoryCategory(getString(R.string.talked)));
            items.addAll(FriendStoryMapper.wrapWithType(
                storyList.getMeets(), FriendStory.Type.MEET
            ));

            if (storyList.hasMoreMeet()) {
                items.add(new MoreStoriesAction(getString(R.string.talked), 3));
            }
        }

        if (!storyList.getPeople().isEmpty()) {
            items.add(new StoryCategory(getString(R.string.everybody)));
            items.addAll(FriendStoryMapper.wrapWithType(
                storyList.getPeople(), FriendStory.Type.PEOPLE
            ));

            if (storyList.hasMorePeople()) {
                items.add(new MoreStoriesAction(getString(R.string.everybody), 4));
            }
        }

        adapter.setItems(items);
        // A full refresh is needed because the whole item list was replaced.
        adapter.notifyDataSetChanged();

        // Skipped on the first render, while no position has been saved yet.
        if (firstVisiblePosition != -1) {
            recyclerView.scrollToPosition(firstVisiblePosition);
        }

        if (shouldCache) {
            // The cache write runs on an IO thread and stops if the lifecycle ends first.
            Observable.just(storyList)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(this::saveCache);
        }
    }

    void saveCache(StoryList storyList) throws Exception {
        StoryRepository.saveCache(this, storyList);
    }

    /**
     * Prepends the local stories that were not uploaded successfully to my stories, keeping at
     * most four stories in total.
     *
     * @param myStory story downloaded from remote server
     * @return the same detail with the combined stories
     */
    @NonNull
    synchronized private UserStoryDetail prependLocalStories(@NonNull UserStoryDetail myStory) {
        // Local unsent stories come first, then remote ones fill the remaining room, up to four in
        // total. For example, 3 local and 5 remote give 3 local plus 1 remote, while 6 local give
        // the first 4 local and no remote.
        List<Story> combinedStories = new ArrayList<>();

        for (Story localStory : LocalStoryDao.queryLocalNonSuccessfulStories()) {
            combinedStories.add(localStory);
            // The check comes after adding, so the loop stops at exactly four.
            if (combinedStories.size() == 4) {
                break;
            }
        }

        for (Story remoteStory : myStory.getStories()) {
            // The check comes before adding, because the local loop may already have filled all
            // four slots.
            if (combinedStories.size() >= 4) {
                break;
            }
            combinedStories.add(remoteStory);
        }

        // Changes the passed detail in place, so the caller's StoryList now holds the combined
        // stories.
        myStory.setStories(combinedStories);

        return myStory;
    }

    @Override protected int getTransitionMode() {
        return 0;
    }

    @Override public void finish() {
        super.finish();
        // The exit animation is set right after finishing so it matches the slide-in used on
        // entry.
        overridePendingTransition(0, R.anim.push_left_out);
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // The page holder is released, and the listener is removed before Realm is closed.
        StoryPageHolder.release();
        realm.removeChangeListener(realmChangeListener);
        realm.close();
    }

    protected MultiTypeAdapter getAdapter() {
        return adapter;
    }

    /**
     * Writes to the custom title view instead of the window title. Activity.setTitle(int) resolves
     * its string and ends here too, so titleView must already be bound.
     */
    @Override public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Opens wrapper.detail with wrapper's category
     */
    @Override public void onFriendItemClicked(@NonNull View v,
        @NonNull FriendStory userStoryDetailWrapper) {

        List<UserStoryDetail> targetList = null;
        // Chooses the category list that the clicked wrapper came from. INDEFINITE is logged and
        // ignored.
        switch (userStoryDetailWrapper.type) {
            case INDEFINITE:
                Log.e(TAG, "This UserStoryDetailWrapper.type should not be INDEFINITE");
                return;
            case FRIEND:
                targetList = friendStories;
                break;
            case MEET:
                targetList = meetStories;
                break;
            case PEOPLE:
                targetList = peopleStories;
                break;
            default:
                break;
        }

        // Null while the network lists have not loaded yet, or for a type the switch does not
        // handle.
        if (targetList == null) {
            Log.e(TAG, "targetList == null");
            return;
        }

        // Searches using UserStoryDetail equality. The result is -1 when the clicked detail is not
        // in the latest list, and then nothing opens.
        int targetPosition = targetList.indexOf(userStoryDetailWrapper.detail);
        if (targetPosition == -1) {
            return;
        }

        // Generate player pages
        StoryPageHolder.setPages(targetList);
        // The pages must be set before the player starts, because it opens them at targetPosition.
        StoryPlayerActivity.start(this, targetPosition, false);
    }
}
