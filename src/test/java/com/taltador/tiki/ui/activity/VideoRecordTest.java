/*
 * Robolectric tests of the recording screen VideoRecordActivity2 when started for a story, a chat
 * or an avatar, and of its camera controls. setUp signs in, grants the camera permission and
 * registers shadow encoders for H.264 video and AAC audio. It also gives every media file a fixed
 * length, so recording and playback run under the JVM. Each test sets up a host list activity,
 * launches the recorder from it, and builds the recorder from the intent the shadow application
 * captured. press and record drive the record button with raw touch events and fake looper time.
 * The assertions read the status of the VideoRecorder singleton, which is 1 while recording.
 */
package com.taltador.tiki.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taltador.tiki.R;
import com.taltador.tiki.TestServer;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.taltador.tiki.record.VideoRecorder;
import com.taltador.tiki.server.StoryServer;
import com.taltador.tiki.story.StoryListActivity;
import com.taltador.tiki.util.FileUtils;
import com.taltador.tiki.ui.fragment.StoryPublishFragment;
import com.taltador.tiki.view.RecordButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import im.facechat.sdk.protocol.VideoCallEngine;

import io.realm.Realm;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.taltador.tiki.TestServer.click;
import static com.taltador.tiki.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {
    Application app = RuntimeEnvironment.getApplication();
    StoryServer server;

    @Before public void setUp() throws Exception {
        server = TestServer.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a frame's output starts with H.264's start code, as a device encoder's does
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(480000, 480000, (i, o) -> {
            // Empty input buffers produce no output, so only real frames get the 4-byte prefix.
            if (i.hasRemaining()) o.put(new byte[]{0, 0, 0, 1}).put(i);
        }));
        // The audio encoder copies its input unchanged, so its output size equals the raw sound it
        // is given.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new CodecConfig(8192, 8192, (i, o) -> o.put(i)));
        // Every media file reports a 1000 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The recorder is launched from a running activity, so a list activity is set up to host it.
     */
    StoryListActivity host() {
        StoryListActivity.start(app);
        return Robolectric.buildActivity(StoryListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the intent queued by the most recent launch, so it must follow a launch call.
     */
    ActivityController<VideoRecordActivity2> open() {
        return Robolectric.buildActivity(VideoRecordActivity2.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    static RecordButton press(VideoRecordActivity2 a) {
        RecordButton b = (RecordButton) a.findViewById(R.id.record_btn);
        touch(b, MotionEvent.ACTION_DOWN);
        // One second of fake time holds the press long enough for a long press to start recording.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, VideoRecorder.getInstance().getStatus());
        return b;
    }

    static void touch(RecordButton b, int action) {
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /**
     * Waits until the first frame image "_0.jpg" appears in the cache's Video folder, then keeps
     * recording another second before release. This is the step that lets the recording pass the
     * too-short check exercised in pauseStopsAndTooShortFails.
     */
    static void record(VideoRecordActivity2 a) throws Exception {
        RecordButton b = press(a);
        File dir = new File(a.getCacheDir(), "Video");
        waitFor(() -> dir.list((d, n) -> n.endsWith("_0.jpg")).length > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(b, MotionEvent.ACTION_UP);
    }

    // story start: long press records, the publish screen gets the file, publishing saves it locally and reaches the server
    @Test public void storyRecordingIsPublished() throws Exception {
        int before = server.storyIds(server.firstUid()).size();
        VideoRecordActivity2.launchActivityForStory(host(), AppConstants.currentUid);
        VideoRecordActivity2 a = open().get();
        record(a);
        Fragment[] f = new Fragment[1];
        // Polls the container until the publish fragment replaces what was there. The array
        // carries the found fragment out of the lambda.
        waitFor(() -> (f[0] = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof StoryPublishFragment);
        String path = f[0].getArguments().getString("PARAM_KEY_VIDEO_PATH");
        assertTrue(FileUtils.existsAndNonZeroSize(path));
        // each turn of the recorder writes a frame and 1/15 s of sound, the first frame too
        assertEquals(0, new File(path).length() % (4 + 480 * 640 * 3 / 2 + 44100 * 2 / 15));
        f[0].getView().findViewById(R.id.publish_btn).performClick();
        // The screen finishes on the click, while the upload goes on afterwards. The wait polls
        // both the server's story count and a Realm row for this path with uploadState 2.
        assertTrue(a.isFinishing());
        waitFor(() -> server.storyIds(server.firstUid()).size() == before + 1
                && Realm.getDefaultInstance().where(TikiLocalStory.class).equalTo("videoPath", path).equalTo("uploadState", 2).findFirst() != null);
    }

    // chat start: the result screen gets the recorded file, its first frame and the length
    @Test public void chatRecordingOpensResult() throws Exception {
        Bundle p = new Bundle();
        p.putString("PARAM_KEY_SESSION_ID", "u2");
        // The session id in the bundle selects the chat start, whose result goes to a separate
        // screen.
        host().launchActivity(VideoRecordActivity2.class, p);
        record(open().get());
        // The result screen starts only after recording ends. peek leaves the intent in place for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoRecordResultActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(FileUtils.existsAndNonZeroSize(i.getStringExtra("PARAM_KEY_VIDEO_PATH")));
        assertEquals(1, i.getStringArrayExtra("PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST").length);
        assertTrue(i.getLongExtra("PARAM_KEY_VIDEO_LENGTH", 0) >= 1000);
        // Building the result activity from this intent checks that it starts with these extras.
        Robolectric.buildActivity(VideoRecordResultActivity.class, i).setup();
    }

    // pausing stops a running recording; a release before the first frame fails and closes the screen
    @Test public void pauseStopsAndTooShortFails() throws Exception {
        VideoRecordActivity2.launchActivityForStory(host(), AppConstants.currentUid);
        ActivityController<VideoRecordActivity2> c = open();
        RecordButton b = press(c.get());
        c.pause();
        assertEquals(0, VideoRecorder.getInstance().getStatus());
        // Pausing resets both the recorder and the button's own status.
        assertEquals(0, b.getStatus());
        c.resume();
        press(c.get());
        // Released straight after the press, with no wait for a first frame, so the recording
        // fails.
        touch(b, MotionEvent.ACTION_UP);
        waitFor(() -> c.get().isFinishing());
        assertEquals(app.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
    }

    // avatar start: a long press does not record, a tap saves the camera's photo and the edit screen shows it
    @Test public void avatarPhotoOpensEditor() {
        VideoRecordActivity2.launchActivityForPersonalAvatar(host());
        RecordButton b = (RecordButton) open().get().findViewById(R.id.record_btn);
        b.performLongClick();
        // In avatar mode a long press starts no recording.
        assertEquals(0, VideoRecorder.getInstance().getStatus());
        b.performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalIconEditActivity.class.getName(), i.getComponent().getClassName());
        // The saved photo is 480 wide and the editor shows it 640 high, the same 480 × 640 frame
        // the size check above uses.
        assertEquals(480, BitmapFactory.decodeFile(i.getStringExtra("PARAM_KEY_PHOTO_PATH")).getWidth());
        ImageView photo = (ImageView) Robolectric.buildActivity(PersonalIconEditActivity.class, i).setup().get().findViewById(R.id.photo);
        assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
    }

    // controls: the server flag hides beautify, a dialog hides the controls until it closes,
    // switching fails with one camera and flips with two, back closes, and leaving switches back to the front
    @Test public void cameraControls() {
        // commit writes synchronously, so the flag is stored before the activity reads it on
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("oper_info", "{\"dfunc\":{\"beautyOff\":true}}").commit();
        // Only camera 0 is registered, so switching must fail at first.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoRecordActivity2.launchActivityForStory(host(), AppConstants.currentUid);
        ActivityController<VideoRecordActivity2> c = open();
        VideoRecordActivity2 a = c.get();
        View root = a.getWindow().getDecorView(), mask = a.findViewById(R.id.mask_btn);
        assertEquals(View.GONE, a.findViewById(R.id.beautify_btn).getVisibility());
        click(root, R.id.mask_btn);
        assertEquals(View.GONE, mask.getVisibility());
        // While the mask dialog is open, both the mask and record buttons are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.record_btn).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Picking item 1 closes the dialog. After the looper runs, the controls return, while
        // beautify stays hidden by the flag.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.beautify_btn).getVisibility());
        click(root, R.id.switch_camera_btn);
        assertEquals(app.getString(R.string.switch_camera_error), ShadowToast.getTextOfLatestToast());
        assertTrue(VideoCallEngine.getInstance().isFrontCamera());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        click(root, R.id.switch_camera_btn);
        // With a second camera present, the switch flips the engine off the front camera.
        assertFalse(VideoCallEngine.getInstance().isFrontCamera());
        click(root, R.id.back_arrow_btn);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Destroying the screen switches the shared engine back to the front camera, a state later
        // tests start from.
        assertTrue(VideoCallEngine.getInstance().isFrontCamera());
    }
}
