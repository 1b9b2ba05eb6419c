/*
 * Robolectric tests of the main story list screen and of the StoryRepository helpers behind it.
 * rows turns the adapter's items into one string of short tokens, so a single assertEquals checks
 * both the order and the kind of every row. open starts the activity from its own intent and waits
 * until more than one row has arrived. The cache test rewrites the stored list before a fresh
 * activity reads it back, and Realm transactions seed local stories for the "my" row.
 */
package com.taltador.tiki.story;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taltador.tiki.TestServer;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.model.story.FriendStory;
import com.taltador.tiki.model.story.MoreStoriesAction;
import com.taltador.tiki.model.story.MyStory;
import com.taltador.tiki.model.story.StoryCategory;
import com.taltador.tiki.model.story.WantedCountInfo;
import com.taltador.tiki.model.story.dto.StoryList;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.taltador.tiki.server.StoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Each item becomes a token by its class: WantedCountInfo gives "W<count>+<increment>" and
     * MyStory gives "M<number of stories>". StoryCategory gives its title, FriendStory gives its
     * user's mark, and anything else is cast to MoreStoriesAction, giving "more <name>". An item
     * of another type throws ClassCastException.
     */
    static String rows(StoryListActivity activity) {
        StringBuilder rows = new StringBuilder();
        for (Object item : activity.getAdapter().getItems()) {
            rows.append(item instanceof WantedCountInfo ? "W" + ((WantedCountInfo) item).count + "+" + ((WantedCountInfo) item).increment
                : item instanceof MyStory ? "M" + ((MyStory) item).detail.getStories().size()
                : item instanceof StoryCategory ? ((StoryCategory) item).title
                : item instanceof FriendStory ? ((FriendStory) item).detail.getUser().getMark()
                : "more " + ((MoreStoriesAction) item).name).append(' ');
        }
        // trim drops the space appended after the last token.
        return rows.toString().trim();
    }

    StoryListActivity open() throws Exception {
        StoryListActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryListActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        StoryListActivity activity = Robolectric.buildActivity(StoryListActivity.class, intent).setup().get();
        // The wait is for more than one row, not merely a non-empty adapter.
        TestServer.waitFor(() -> activity.getAdapter().getItemCount() > 1);
        return activity;
    }

    @Test public void listShowsServerRowsAndTapOpensPlayer() throws Exception {
        StoryServer server = TestServer.signIn();
        StoryListActivity activity = open();
        // The "my" row keeps at most four stories, so its count is the smaller of 4 and u1's live
        // stories on the server.
        assertEquals("W2+2 M" + Math.min(4, server.storyIds("u1").size())
            + " Friends Ann Bob Cat Talked Dan Eve Fay Everybody Gus Hal Ivy Jo more Everybody", rows(activity));

        RecyclerView list = activity.recyclerView;
        // Rows are W(0), M(1), Friends(2), Ann(3), Bob(4), so this clicks Bob.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player's position extra indexes StoryPageHolder's pages, and that page must be
        // Bob's.
        assertEquals("Bob", StoryPageHolder.getPages().get(player.getIntExtra("position", -1)).getUser().getMark());
    }

    @Test public void cachedListIsReadBackWithoutTimedOutStories() throws Exception {
        StoryServer server = TestServer.signIn();
        open();
        // The pause gives the list's own cache write time to land first, so the edited copy saved
        // below is not overwritten by it.
        Thread.sleep(300); // the list's own cache write
        StoryList cached = StoryRepository.queryCache(app).blockingFirst();
        // Friend 1 is Bob. Dating his first story 25 hours back puts it past a day, and Bob is
        // absent from the expected rows below.
        cached.getFriends().get(1).getStories().get(0).setCtime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        StoryRepository.saveCache(app, cached);

        // The activity is built without an intent and only created. The rows it shows come from
        // the cache written above.
        StoryListActivity next = Robolectric.buildActivity(StoryListActivity.class).create().get();
        TestServer.waitFor(() -> next.getAdapter().getItemCount() > 0);
        assertEquals("M" + Math.min(4, server.storyIds("u1").size()) + " Friends Ann Cat Talked Dan Eve Fay Everybody Gus Hal Ivy Jo more Everybody", rows(next));
    }

    @Test public void myRowPutsLocalStoriesFirstAndKeepsFour() throws Exception {
        TestServer.signIn();
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (int i = 0; i < 5; i++) {
                TikiLocalStory story = new TikiLocalStory();
                story.setId("local" + i);
                story.setCtime(i);
                // Upload state is 1 for even i and 3 for odd i, so both states are present among
                // local0 to local4, with ctime 0 to 4.
                story.setUploadState(1 + i % 2 * 2);
                realm.copyToRealm(story);
            }
        });
        // Index 1 is the "my" row, right after the wanted-count row.
        MyStory my = (MyStory) open().getAdapter().getItems().get(1);
        assertEquals(4, my.detail.getStories().size());
        assertEquals("local4", my.detail.getStories().get(0).getSid());
        // Newest first by ctime: local4, local3, local2, local1 are kept, and local0, the oldest,
        // is dropped to keep four.
        assertEquals("local1", my.detail.getStories().get(3).getSid());
    }

    @Test public void wantedIncrementCountsAgainstLastSeen() {
        // Each call stores the count as last seen. First 2 gives +2; then 3 gives 3 − 2 = 1; 3
        // again gives 0; and a drop to 1 gives 0 rather than −2.
        assertEquals(2, StoryRepository.checkoutWantedCountInfo(2).increment);
        assertEquals(1, StoryRepository.checkoutWantedCountInfo(3).increment);
        assertEquals(0, StoryRepository.checkoutWantedCountInfo(3).increment);
        assertEquals(0, StoryRepository.checkoutWantedCountInfo(1).increment);
    }

    // the list request fails (an unknown user): nothing reaches the global error handler; a closed list hears no more of Realm
    @Test public void failedLoadCrashesNothingAndClosedListLeavesRealm() throws Exception {
        TestServer.signIn();
        List<Throwable> crashes = TestServer.syncRequests();
        AppConstants.currentUid = "nobody";
        StoryListActivity.start(app);
        ActivityController<StoryListActivity> c = Robolectric.buildActivity(StoryListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("[]", crashes.toString());
        // A one-element array lets the anonymous observer increment a count the test can read.
        int[] changes = {0};
        c.get().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int positionStart, int itemCount) { changes[0]++; }
        });
        c.pause().stop().destroy();
        // The list is destroyed first, then a transaction is committed. Any Realm listener the
        // closed list still held would fire, and idling the looper delivers such a notification
        // before the count is checked.
        Realm.getDefaultInstance().executeTransaction(realm -> { });
        shadowOf(getMainLooper()).idle();
        assertEquals(0, changes[0]);
    }
}
