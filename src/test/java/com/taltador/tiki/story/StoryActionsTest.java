package com.taltador.tiki.story;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import com.taltador.tiki.R;
import com.taltador.tiki.TestServer;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import java.io.File;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static com.taltador.tiki.TestServer.click;
import static com.taltador.tiki.TestServer.waitFor;
import static com.taltador.tiki.story.StoryPlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the setup, helpers and static server of StoryPlayerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryActionsTest {
    @Before public void setUp() throws Exception { init(); }
    /**
     * Destroys this test's players so they cannot lay out against the next test's static pages.
     */
    @After public void tearDown() { closeAll(); }

    static View root(Activity a) { return a.getWindow().getDecorView(); }
    static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    /**
     * Presses the positive button of the latest dialog, then runs the looper so its handlers run.
     */
    static void ok() { dialog().getButton(BUTTON_POSITIVE).performClick(); shadowOf(getMainLooper()).idle(); }

    // "I want to meet her" on Ann's story marks her on the server, the pressed button undoes it; hidden for a met user
    @Test public void meetAndUndo() throws Exception {
        Activity a = open(false, "u2", "u4");
        View p = page(a, 0);
        assertEquals("I want to meet her", text(p, R.id.meet_action));
        // The second page, u4, hides the meet action.
        assertNotEquals(VISIBLE, vis(page(a, 1), R.id.meet_action));
        click(p, R.id.meet_action);
        // The request is asynchronous, so the test waits for both the server state and the pressed
        // button.
        waitFor(() -> server.wanted("u1", "u2") && vis(p, R.id.meet_action_pressed) == VISIBLE);
        click(p, R.id.meet_action_pressed);
        waitFor(() -> !server.wanted("u1", "u2"));
    }

    // overflow, report, a reason: the complaint reaches the server
    @Test public void reportReachesServer() throws Exception {
        click(root(open(false, "u2")), R.id.overflow);
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        // Position 1 picks the second reason in complain_reasons.
        dialog().getListView().performItemClick(null, 1, 1);
        // The complaint as the server records it: reported uid, story id, 4, then the reason text
        // at index 1.
        String c = "u2 " + server.storyIds("u2").get(0) + " 4 " + getApplication().getResources().getStringArray(R.array.complain_reasons)[1];
        waitFor(() -> server.complaints().contains(c));
    }

    // delete of my published story removes it on the server, of a local one from Realm; both close the player
    @Test public void deletePublishedAndLocal() throws Exception {
        // Publishes a one-byte video through the app's own manager so u1 has a story, which the
        // server lists first.
        String sid = AppComponent.getInstance().getStoryManager().publishStory(System.currentTimeMillis(),
            RequestBody.create(MediaType.parse("video/mp4"), new byte[1])).blockingFirst().getSid();
        assertEquals(sid, server.storyIds("u1").get(0));
        Activity a = open(false, "u1");
        click(root(a), R.id.delete);
        ok();
        // The published delete goes through the server, so the test waits for the player to
        // finish.
        waitFor(a::isFinishing);
        assertFalse(server.storyIds("u1").contains(sid));
        // A one-byte local story. open(true, ...) mixes local stories into the page.
        local("d1", 1);
        a = open(true, "u1");
        click(root(a), R.id.delete);
        ok();
        // The local delete needs no request, so it is checked without waiting.
        assertTrue(a.isFinishing());
        assertNull(LocalStoryDao.queryLocalStory("d1"));
    }

    // save of a URL story downloads it into Downloads under the name the toast shows; a local file is copied to Movies
    @Test public void saveUrlAndLocal() throws Exception {
        click(root(open(false, "u1")), R.id.save_to_local);
        DownloadManager dm = getApplication().getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Uri dest = shadowOf(shadowOf(dm).getRequest(0)).getDestination();
        String t = ShadowToast.getTextOfLatestToast();
        // The toast ends with the path starting at " /". Everything after the space must be the
        // end of the download destination.
        assertTrue(dest.getPath().endsWith(t.substring(t.indexOf(" /") + 1)));
        // The download URL is the base URL, "video/", then the story id.
        assertEquals(Uri.parse(AppConstants.apiBaseUrl + "video/" + server.storyIds("u1").get(0)), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        local("v1", 10);
        click(root(open(true, "u1")), R.id.save_to_local);
        // The copy in Movies has the 10 bytes written by local.
        assertEquals(10, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "v1.mp4").length());
    }

    // retry publishes my failed local story (publishing, then published); an empty video is refused and stays failed
    @Test public void retryUpload() throws Exception {
        List<String> before = server.storyIds("u1");
        // Upload state 1 is shown as "Publishing failed"; after a successful retry the state is 2.
        TikiLocalStory ok = local("r1", 10);
        View p = root(open(true, "u1"));
        p.findViewById(R.id.click_to_retry_upload).performClick();
        assertEquals("Publishing…", text(p, R.id.publishing_state));
        waitFor(() -> vis(p, R.id.publishing_state) == GONE);
        assertEquals(2, ok.getUploadState());
        List<String> added = server.storyIds("u1");
        // The difference from before is the one newly published id, deleted at the end so u1's
        // stories are unchanged for later tests.
        added.removeAll(before);
        assertEquals(1, added.size());
        // A zero-byte video is refused: its state stays 1 and the server's count does not grow.
        TikiLocalStory bad = local("r2", 0);
        View q = root(open(true, "u1"));
        q.findViewById(R.id.click_to_retry_upload).performClick();
        waitFor(() -> text(q, R.id.publishing_state).equals("Publishing failed"));
        assertEquals(1, bad.getUploadState());
        assertEquals(before.size() + 1, server.storyIds("u1").size());
        AppComponent.getInstance().getStoryManager().delStory(added.get(0)).blockingFirst();
    }

    // the server refuses (an unknown user): meet and delete crash nothing, and delete keeps the player with a toast
    @Test public void failedMeetAndDelete() throws Exception {
        // Requests run synchronously, so any failure happens inside the click and lands in
        // crashes.
        List<Throwable> crashes = TestServer.syncRequests();
        Activity ann = open(false, "u2"), mine = open(false, "u1");
        // Switched after opening, so the pages load as u1 but the actions are sent as an unknown
        // user.
        AppConstants.currentUid = "nobody";
        click(root(ann), R.id.meet_action);
        click(root(mine), R.id.delete);
        ok();
        assertFalse(mine.isFinishing());
        assertEquals(getApplication().getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        // "[]" is the empty list: nothing reached the global error handler.
        assertEquals("[]", crashes.toString());
    }
}
