/*
 * Robolectric tests of the "more stories" category screen. Each test signs in through TestServer,
 * starts the activity, and builds it from the intent the shadow application recorded. It then
 * polls the server until the adapter has items and loading has ended, and drives scrolling and
 * taps. scrollToEnd exercises paging by scrolling to the last item until a round adds nothing. tap
 * checks that a click starts the player and leaves the chosen stories in StoryPageHolder for the
 * assertions. Sign-in, AppConstants.currentUid and StoryPageHolder are static, so they carry
 * across calls.
 */
package com.taltador.tiki.story;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taltador.tiki.R;
import com.taltador.tiki.TestServer;
import com.taltador.tiki.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryListMoreTest {
    /**
     * The shadow of this application records each started activity's intent. open, openCategory
     * and tap each take the next one, so an intent left unread would confuse the following check.
     */
    Application app = RuntimeEnvironment.getApplication();

    StoryListMoreActivity open(Intent intent) {
        // Fails unless the manifest routes the intent to this activity. If nothing resolves, the
        // chained call throws instead of building the wrong screen.
        assertEquals(StoryListMoreActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start and resume, so the first page request is already under way
        // when this returns.
        return Robolectric.buildActivity(StoryListMoreActivity.class, intent).setup().get();
    }

    StoryListMoreActivity openCategory(int type, String name) throws Exception {
        // Signing in first sets the uid that requests carry. start only queues the intent, which
        // the shadow application then hands back.
        TestServer.signIn();
        StoryListMoreActivity.start(app, type, name);
        StoryListMoreActivity activity = open(shadowOf(app).getNextStartedActivity());
        // Waits for a filled list and for loading to end, so no scroll starts while the first page
        // is still in flight.
        TestServer.waitFor(() -> activity.getAdapter().getItemCount() > 0 && !activity.isLoading());
        return activity;
    }

    /** Scrolls to the end until a page comes back empty */
    static void scrollToEnd(StoryListMoreActivity activity) throws Exception {
        // Ends when a round leaves the count unchanged. For example, counts 10, 20, 26, 26 take
        // four rounds, the last adding nothing. An empty adapter skips the loop at once.
        for (int shown = 0; shown != activity.getAdapter().getItemCount(); ) {
            shown = activity.getAdapter().getItemCount();
            activity.recyclerView.scrollToPosition(shown - 1);
            // Running the main looper delivers the posted layout and scroll callbacks that request
            // the next page, before the wait checks loading.
            shadowOf(getMainLooper()).idle();
            TestServer.waitFor(() -> !activity.isLoading());
        }
    }

    void tap(StoryListMoreActivity activity, int position) throws Exception {
        activity.recyclerView.scrollToPosition(position);
        // Layout after a scroll is deferred, and findViewHolderForAdapterPosition gives null until
        // the row is bound.
        TestServer.waitFor(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(StoryPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void scrollingLoadsNextPages() throws Exception {
        StoryListMoreActivity activity = openCategory(4, "Everybody");
        assertEquals("More Everybody", ((TextView) activity.findViewById(R.id.encounter_title)).getText().toString());
        int first = activity.getAdapter().getItemCount();
        // The first load must fall short of the full 26, or scrolling would have nothing left to
        // page in.
        assertTrue(first < 26);
        scrollToEnd(activity);
        assertEquals(26, activity.getAdapter().getItemCount());
    }

    @Test public void tapOpensAtMostTwentyPagesFromTheTappedOne() throws Exception {
        StoryListMoreActivity activity = openCategory(4, "Everybody");
        scrollToEnd(activity);
        tap(activity, 3);
        // From position 3 of 26 stories, 23 remain, capped at 20. The first page is the tapped
        // story.
        assertEquals(20, StoryPageHolder.getPages().size());
        assertEquals(activity.flattenedStories.get(3), StoryPageHolder.getPages().get(0));
        tap(activity, 10);
        // From position 10 only 16 remain, under the cap, so all of them are passed.
        assertEquals(16, StoryPageHolder.getPages().size());

        StoryListMoreActivity friends = openCategory(2, "Friends");
        tap(friends, 1);
        // For the short Friends list, tapping position 1 hands over the whole flattened list,
        // position 0 included.
        assertEquals(friends.flattenedStories, StoryPageHolder.getPages());
    }

    @Test public void badTypeFinishes() {
        // A type that is not a number makes the activity finish during setup.
        assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("tiki://tikiapp.im/story/list/more?type=x&name=y"))).isFinishing());
    }

    // a failed page (an unknown user) leaves the list not loading: after a reload, scrolling loads all pages
    @Test public void failedPageDoesNotStopLoading() throws Exception {
        String uid = TestServer.signIn().firstUid();
        AppConstants.currentUid = "nobody";
        StoryListMoreActivity.start(app, 4, "Everybody");
        // The controller is kept so the same activity can be paused and resumed once the real uid
        // is back.
        ActivityController<StoryListMoreActivity> c = Robolectric.buildActivity(StoryListMoreActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestServer.waitFor(() -> !c.get().isLoading());
        // The uid is restored before the reload, so the requests made on resume succeed.
        AppConstants.currentUid = uid;
        c.pause().resume();
        TestServer.waitFor(() -> !c.get().isLoading() && c.get().getAdapter().getItemCount() > 0);
        scrollToEnd(c.get());
        assertEquals(26, c.get().getAdapter().getItemCount());
    }
}
