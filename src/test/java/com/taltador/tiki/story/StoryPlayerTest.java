package com.taltador.tiki.story;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.taltador.tiki.R;
import com.taltador.tiki.TestServer;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.taltador.tiki.server.StoryServer;
import io.realm.Realm;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static com.taltador.tiki.TestServer.waitFor;
import static java.time.Duration.ofMillis;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayerTest {
    /**
     * Set by init and shared with StoryActionsTest.
     */
    static StoryServer server;

    @Before public void setUp() throws Exception { init(); }
    @After public void tearDown() { closeAll(); }

    static void init() throws Exception {
        server = TestServer.signIn();
        // Every video reports 1000 ms, so a story ends 1 s after it starts. The 1100 ms idles
        // below pass one story each.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Each user's stories are fetched blocking and stored statically, since the player reads them
     * from StoryPageHolder. The player opens at page 0; combineLocal adds local Realm stories.
     */
    static Activity open(boolean combineLocal, String... uids) {
        List<UserStoryDetail> pages = new ArrayList<>();
        for (String u : uids) pages.add(AppComponent.getInstance().getStoryManager().getUserStories(u).blockingFirst());
        StoryPageHolder.setPages(pages);
        StoryPlayerActivity.start(getApplication(), 0, combineLocal);
        ActivityController<StoryPlayerActivity> c = Robolectric.buildActivity(StoryPlayerActivity.class, shadowOf(getApplication()).getNextStartedActivity()).setup();
        // Recorded so closeAll destroys it after the test.
        opened.add(c);
        return c.get();
    }

    static final List<ActivityController<StoryPlayerActivity>> opened = new ArrayList<>();

    // the pages are static: a player of an earlier test must not lay out after the next one sets them
    static void closeAll() {
        for (ActivityController<StoryPlayerActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /**
     * Writes a file of that many bytes to the cache dir and stores a local story with state 1,
     * shown as failed, and an empty cover path.
     */
    static TikiLocalStory local(String id, int bytes) throws Exception {
        File f = new File(getApplication().getCacheDir(), id + ".mp4");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[bytes]); }
        TikiLocalStory s = new TikiLocalStory();
        s.setId(id); s.setVideoPath(f.getPath()); s.setCoverPath(""); s.setCtime(System.currentTimeMillis()); s.setUploadState(1);
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealm(s));
        return s;
    }

    /**
     * Page i is the view of the i-th fragment in the fragment manager.
     */
    static View page(Activity a, int i) { return ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(i).getView(); }
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }
    static int vis(View v, int id) { return v.findViewById(id).getVisibility(); }

    // Ann's then Eve's two stories play to their ends in order, a view counted for each, then the player closes
    @Test public void playsStoriesOfUsersInOrderThenCloses() throws Exception {
        // u2 and u6 hold two stories each, four in all.
        List<String> sids = new ArrayList<>(server.storyIds("u2"));
        sids.addAll(server.storyIds("u6"));
        long[] before = new long[4];
        for (int i = 0; i < 4; i++) before[i] = server.views(sids.get(i));
        Activity a = open(false, "u2", "u6");
        for (int i = 0; i < 4; i++) {
            int n = i;
            // A view is counted when a story starts, and none of the later stories is counted yet.
            waitFor(() -> server.views(sids.get(n)) == before[n] + 1);
            for (int j = n + 1; j < 4; j++) assertEquals(before[j], server.views(sids.get(j)));
            // Stories 0 and 1 are on page 0, stories 2 and 3 on page 1.
            assertEquals(i / 2, StoryPlayerActivity.getCurrentPosition());
            assertFalse(a.isFinishing());
            // 1100 ms passes the 1000 ms of the current story.
            shadowOf(getMainLooper()).idleFor(ofMillis(1100));
        }
        waitFor(a::isFinishing);
        for (int i = 0; i < 4; i++) assertEquals(before[i] + 1, server.views(sids.get(i)));
    }

    // minutes / hours / just now; my failed local story shows failed with retry, no overflow or meet
    // (Bob and Fay: a view of this test still on its way must not reach the stories whose views are counted above)
    @Test public void timeWordingAndOwnFailedState() throws Exception {
        Activity a = open(false, "u3", "u7");
        // In the seed, u3's story is between 10 and 59 minutes old and u7's is one or two hours
        // old.
        assertTrue(text(page(a, 0), R.id.time).matches("[1-5]\\d minutes ago"));
        assertTrue(text(page(a, 1), R.id.time).matches("[12] hours ago"));
        assertEquals(VISIBLE, vis(page(a, 0), R.id.overflow));
        local("f1", 1);
        View p = page(open(true, "u1"), 0);
        assertEquals("Just now", text(p, R.id.time));
        assertEquals("Publishing failed", text(p, R.id.publishing_state));
        assertEquals(VISIBLE, vis(p, R.id.click_to_retry_upload));
        assertEquals(GONE, vis(p, R.id.overflow));
        assertNotEquals(VISIBLE, vis(p, R.id.meet_action));
    }

    // a user without a live story (only an expired one): the page closes the player
    @Test public void userWithoutLiveStoryClosesPlayer() {
        // u34 has only an expired story.
        assertTrue(open(false, "u34").isFinishing());
    }

    // signed out while watching: a swipe plays the next page and opens the one after; their failed requests crash nothing
    @Test public void failedRequestsCrashNothing() {
        List<Throwable> crashes = TestServer.syncRequests();
        Activity a = open(false, "u3", "u5", "u7");
        AppConstants.currentUid = "nobody";
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("[]", crashes.toString());
    }

    // leaving before the user's stories arrive: their late reply starts no player on the closed page
    @Test public void lateReplyAfterLeavingPlaysNothing() throws Exception {
        List<UserStoryDetail> pages = Collections.singletonList(AppComponent.getInstance().getStoryManager().getUserStories("u4").blockingFirst());
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        // Holding the server's monitor keeps its replies back until the activity has been created
        // and destroyed.
        synchronized (server) { // the server holds its replies
            StoryPageHolder.setPages(pages);
            StoryPlayerActivity.start(getApplication(), 0, false);
            Robolectric.buildActivity(StoryPlayerActivity.class, shadowOf(getApplication()).getNextStartedActivity()).setup().pause().stop().destroy();
        }
        // About 500 ms (25 × 20 ms) for the late reply to arrive; it must create no MediaPlayer.
        for (int i = 0; i < 25; i++) { Thread.sleep(20); shadowOf(getMainLooper()).idle(); }
        assertEquals(0, players[0]);
    }
}
