/*
 * Drives a hold-to-record camera screen whose finished clip is remuxed and then handed to either a
 * result activity or a story publishing fragment. A long press calls start(), RecordButtonListener
 * starts the recorder with recordStatusCallback attached, and lifting the finger after a long
 * press posts a RecordStopEvent that this fragment turns into stop(). The stop callback times the
 * clip, waits one second, rewrites the mp4 on a background scheduler and routes the result on the
 * main thread. Fields such as videoPath, cameraFaceFront and the registered listeners are
 * package-private and are read and written directly by the helper classes in this package.
 */
package com.taltador.tiki.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.taltador.tiki.R;
import com.taltador.tiki.config.VideoConfig;
import com.taltador.tiki.event.video.RecordStopEvent;
import com.taltador.tiki.faceunity.FaceunityManager;
import com.taltador.tiki.helper.DialogHelper;
import com.taltador.tiki.log.Logger;
import com.taltador.tiki.model.app.OperInfo;
import com.taltador.tiki.record.CameraVideoRecorder;
import com.taltador.tiki.record.VideoRecorder;
import com.taltador.tiki.ui.activity.VideoRecordResultActivity;
import com.taltador.tiki.ui.dialog.LoadingDialog;
import com.taltador.tiki.ui.fragment.base.BaseFragment;
import com.taltador.tiki.util.FileUtils;
import com.taltador.tiki.util.PrefUtil;
import com.taltador.tiki.util.ToastManager;
import com.taltador.tiki.view.RecordButton;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.jakewharton.rxbinding2.view.RxView;

import im.facechat.sdk.protocol.RtcClient;
import im.facechat.sdk.rtc.ImageCaptureCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRecordUIFragment extends BaseFragment {
    /**
     * Package-private so RecordButtonListener can log through it.
     */
    static final Logger LOGGER = Logger.getInstance(VideoRecordUIFragment.class.getSimpleName());

    /**
     * Output path of the current clip: it gets a timestamped name when recording starts, then is
     * replaced by the remuxed file's path in convertVideo and onVideoReady.
     */
    String videoPath;
    /**
     * Built with the same timestamp as videoPath, e.g. S_C_<t>.jpg next to S_V_<t>.mp4; the shown
     * code only logs it.
     */
    String captureImagePath;
    private String sessionId;

    @BindView(R.id.record_btn)
    RecordButton mRecordBtn;
    @BindView(R.id.back_arrow_btn)
    AppCompatImageView mBackBtn;
    @BindView(R.id.switch_camera_btn)
    AppCompatImageView mSwitchCameraBtn;
    @BindView(R.id.mask_btn)
    AppCompatImageView mMaskBtn;

    @BindView(R.id.beautify_btn)
    AppCompatImageView mBeautifyBtn;

    private Runnable exitListener;
    private boolean closeRecordPage = false;
    /**
     * Starts true; CameraSwitchListener flips it on each successful switch, and onDestroy switches
     * the camera back when it ends false.
     */
    boolean cameraFaceFront = true;
    /**
     * Set by the gesture detector once a press lasts long enough, and cleared when that finger
     * lifts, so one RecordStopEvent is posted per long press.
     */
    private boolean longPressed = false;
    private boolean captureToAntiPorn = false;
    private boolean fromGroup = false;
    boolean videoIsStory = false;
    /**
     * Both come from SystemClock.elapsedRealtime in recordStatusCallback, so their difference is a
     * duration in milliseconds that wall-clock changes do not affect.
     */
    private long recordStartTime, recordStopTime; //record start and stop time
    /**
     * Single outside listener, replaced by registerRecordListener. It hears start and stop from
     * recordStatusCallback, and pause and resume from RecordButtonListener.
     */
    RecordButton.RecordListener recordListener;
    private TakePhotoListener takePhotoListener;

    /**
     * Receives the bitmap from a tap on the record button when taking photos is enabled.
     */
    public interface TakePhotoListener {
        void onPhotoTook(Bitmap bitmap);
    }

    /**
     * Installed on the VideoRecorder singleton by RecordButtonListener.onStarted and removed in
     * onDestroy. It records timing and turns a finished recording into the next screen.
     */
    VideoRecorder.RecordStatusListener recordStatusCallback = new VideoRecorder.RecordStatusListener() {
        @Override
        public void onStarted() {
            recordStartTime = SystemClock.elapsedRealtime();
            if (recordListener != null) {
                recordListener.onStarted();
            }
        }

        @Override
        public void onStopped(String videoPath, List<String> captureFramePathList) {
            recordStopTime = SystemClock.elapsedRealtime();
            // runOnUiThread lets the dialog be shown whichever thread the recorder calls back on.
            getHostActivity().runOnUiThread(() -> showLoading());
            // Observable.timer emits once after one second on RxJava's computation scheduler, so
            // convertVideo runs there and only onVideoReady moves back to the main thread. The
            // subscription is not composed with the fragment lifecycle, so onVideoReady checks
            // isAdded before touching views.
            Observable.timer(1000L, TimeUnit.MILLISECONDS).flatMap(interval -> convertVideo(videoPath, interval))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(convertedPath -> onVideoReady(captureFramePathList, convertedPath));
            // recordListener hears of the stop right away, before the conversion finishes.
            if (recordListener != null) {
                recordListener.onStopped();
            }
        }

        @Override
        public void onError() {

        }

        void showLoading() {
            LoadingDialog.startLoading(getHostActivity());
        }

        // Copies the audio and video tracks of the recording into a new mp4 file; keeps the original path on failure
        ObservableSource<String> convertVideo(String videoPath, Long interval) throws Exception {
            try {
                // The field is set to the input path first, so any exception below leaves it
                // pointing at the unconverted recording, and that path is what gets returned.
                VideoRecordUIFragment.this.videoPath = videoPath;
                Movie inVideo = MovieCreator.build(VideoRecordUIFragment.this.videoPath);
                List<Track> tracks = inVideo.getTracks();
                List<Track> audios = new ArrayList<>();
                List<Track> videos = new ArrayList<>();
                // Tracks are sorted by the standard mp4 handler types, soun for audio and vide for
                // video, only when the movie has exactly two tracks; otherwise both lists stay
                // empty.
                if (tracks != null && tracks.size() == 2) {
                    for (Track track : tracks) {
                        if ("soun".equals(track.getHandler())) {
                            audios.add(track);
                        }
                        if ("vide".equals(track.getHandler())) {
                            videos.add(track);
                        }
                    }
                }
                Movie outVideo = new Movie();
                // Each AppendTrack joins its tracks end to end. With one audio track and one video
                // track it just wraps each one, and an empty list adds no track.
                if (!audios.isEmpty()) {
                    outVideo.addTrack(new AppendTrack(audios.toArray(new Track[audios.size()])));
                }
                if (!videos.isEmpty()) {
                    outVideo.addTrack(new AppendTrack(videos.toArray(new Track[videos.size()])));
                }

                Container container = new DefaultMp4Builder().build(outVideo);

                File cacheDir = FileUtils.newCacheFile("Video");

                // The name carries the current millisecond clock, e.g. O_<t>.mp4, in the same
                // cache directory as the recording.
                File outputFile = new File(cacheDir, "O_" + System.currentTimeMillis() + ".mp4");
                // try-with-resources closes the channel even when writing throws.
                try (FileChannel fos = new RandomAccessFile(outputFile.getAbsoluteFile(), "rw").getChannel()) {
                    container.writeContainer(fos);
                }
                // Reached only after the write finishes without an exception, so the field moves
                // to the new file only once that file is written.
                VideoRecordUIFragment.this.videoPath = outputFile.getAbsolutePath();
            } catch (Exception ignore) {
            }
            // Every exception is caught above, so this stream emits exactly one path and never
            // signals an error.
            return Observable.just(VideoRecordUIFragment.this.videoPath);
        }

        // Runs on the main thread and does nothing once the fragment is no longer added.
        void onVideoReady(List<String> captureFramePathList, String convertedPath) throws Exception {
            if (isAdded()) {
                VideoRecordUIFragment.this.videoPath = convertedPath;
                LoadingDialog.stopLoading();
                // A normal clip goes to VideoRecordResultActivity with its paths, length, lens and
                // group flag. A story clip is first checked for a non-empty video and first frame,
                // then handed to StoryPublishFragment.
                if (!videoIsStory) {
                    mRecordBtn.reset();
                    updateControlsVisibility(true);
                    Bundle arguments = new Bundle();
                    arguments.putString("PARAM_KEY_SESSION_ID", sessionId);
                    arguments.putString("PARAM_KEY_VIDEO_PATH", VideoRecordUIFragment.this.videoPath);
                    arguments.putStringArray("PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST", captureFramePathList.toArray(new String[captureFramePathList.size()]));
                    // Clip length in milliseconds. For example, a start at 10000 and a stop at
                    // 14500 elapsed milliseconds gives 4500; it measures callback timing, not the
                    // file itself.
                    arguments.putLong("PARAM_KEY_VIDEO_LENGTH", recordStopTime - recordStartTime);
                    arguments.putBoolean("PARAM_KEY_VIDEO_CAMERA_FACE_FRONT", cameraFaceFront);
                    arguments.putBoolean("PARAM_KEY_FROM_GROUP", fromGroup);
                    launchActivity(VideoRecordResultActivity.class, arguments);
                } else {
                    // A missing or empty video, no frame paths, or an empty first frame each fail
                    // the story: a toast is shown and this fragment is removed instead of
                    // publishing.
                    if (!FileUtils.existsAndNonZeroSize(VideoRecordUIFragment.this.videoPath)
                            || captureFramePathList == null || captureFramePathList.size() == 0
                            || !FileUtils.existsAndNonZeroSize(captureFramePathList.get(0))) {
                        ToastManager.getInstance().show(R.string.record_failed);
                        getHostActivity().removeFragment();
                        return;
                    }
                    mRecordBtn.reset();
                    updateControlsVisibility(true);
                    StoryPublishFragment fragment = new StoryPublishFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("PARAM_KEY_VIDEO_PATH", VideoRecordUIFragment.this.videoPath);
                    arguments.putLong("PARAM_KEY_VIDEO_LENGTH", recordStopTime - recordStartTime);
                    arguments.putStringArray("PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST", captureFramePathList.toArray(new String[captureFramePathList.size()]));
                    // Forwards the same close flag this fragment was opened with.
                    arguments.putBoolean("PARAM_KEY_CLOSE_RECORD", closeRecordPage);
                    fragment.setArguments(arguments);
                    getHostActivity().addFragment(fragment);
                }
            }
        }
    };


    /**
     * Defaults when no arguments are given: tap-to-photo off, hold-to-record on.
     */
    private boolean enableTakePhoto = false;
    private boolean enableRecordVideo = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_record;
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // Arguments are read first because the button setup and the story check below depend on
        // the flags they set.
        readArguments();
        initRecordButton();
        bindClickEvents();
        updateBeautifyVisibility(true);
        updateMaskVisibility(true);
        getHostActivity().setStatusBarMargin(mSwitchCameraBtn);
        getHostActivity().setStatusBarMargin(mBackBtn);
        // Paired with exitStory in onDestroy under the same condition; neither flag changes after
        // readArguments.
        if (videoIsStory && !closeRecordPage) {
            FaceunityManager.getInstance().enterStory();
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            closeRecordPage = getArguments().getBoolean("PARAM_KEY_CLOSE_RECORD", false);
            captureToAntiPorn = getArguments().getBoolean("PARAM_KEY_CAPTURE_TO_ANTI_PORN", false);
            sessionId = getArguments().getString("PARAM_KEY_SESSION_ID");
            fromGroup = getArguments().getBoolean("PARAM_KEY_FROM_GROUP");
            videoIsStory = getArguments().getBoolean("PARAM_KEY_VIDEO_IS_STORY", false);
            enableTakePhoto = getArguments().getBoolean("PARAM_KEY_VIDEO_ENABLE_TAKE_PHOHO", false);
            enableRecordVideo = getArguments().getBoolean("PARAM_KEY_VIDEO_ENABLE_RECORD_VIDEO", true);
        }
    }

    private void initRecordButton() {
        // RecordButtonListener reacts to the button's state changes, while the two helpers below
        // add tap and hold handling only when their flags allow it.
        mRecordBtn.registerRecordListener(new RecordButtonListener(this));
        initPhotoButton();
        initVideoTouch();
    }

    private void initPhotoButton() {
        if (this.enableTakePhoto) {
            mRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the locally processed camera image at the configured size; the
                    // bitmap arrives in the callback, not as a return value.
                    RtcClient.getInstance().captureImage(ImageCaptureCallback.CaptureType.CAPTURE_TYPE_LOCAL_PROCESSED, VideoConfig.getCaptureSize(), new ImageCaptureCallback() {
                        @Override
                        public void onCapturedImage(ImageCaptureCallback.CaptureType captureType, Bitmap bitmap) {
                            if (takePhotoListener != null) {
                                takePhotoListener.onPhotoTook(bitmap);
                            }
                            LOGGER.d("capturedImage:[" + bitmap.getWidth() + "," + bitmap.getHeight() + "]");
                        }
                    });
                }
            });
        }
    }


    private void initVideoTouch() {
        if (this.enableRecordVideo) {
            mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only an idle button (status 0) starts recording and marks the long click
                    // handled; in any other status, false is returned.
                    if (mRecordBtn.getStatus() == 0) { //IDLE
                        start();
                        return true;
                    }
                    return false;
                }
            });
            final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    LOGGER.d("onDown: " + e);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    LOGGER.d("onLongPress: " + e);
                    // Marks the current press as a long press, so the release handler below knows
                    // to stop recording.
                    longPressed = true;
                }
            });
            mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    // CANCEL counts as a release too, so a gesture taken over by a parent view
                    // still ends a long-press recording.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        LOGGER.d("onTouch: ACTION_UP: " + longPressed);
                        if (longPressed) {
                            longPressed = false;
                            // Stopping goes through EventBus instead of calling stop() directly;
                            // onRecordStopEvent picks it up on a background thread.
                            EventBus.getDefault().post(new RecordStopEvent());
                        }
                    }
                    // Every event is also fed to the detector so it can time the next long press.
                    gestureDetector.onTouchEvent(event);
                    // Passing the event to the view's own onTouchEvent keeps its click and
                    // long-click listeners working, since the framework skips that handler
                    // whenever a touch listener returns true.
                    return v.onTouchEvent(event);
                }
            });
        }
    }


    private void bindClickEvents() {
        // Each button keeps only the first click in any 500 ms window. For example, taps at 0, 200
        // and 600 ms act at 0 and 600. Each stream is composed with bindToLifecycle from the base
        // fragment.
        RxView.clicks(mBackBtn).throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onBackClicked);
        RxView.clicks(mSwitchCameraBtn).throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSwitchCameraClicked);
        RxView.clicks(mMaskBtn).throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onFaceuClicked);
        RxView.clicks(mBeautifyBtn).throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onBeautifyClicked);
    }

    void onBackClicked(Object event) throws Exception {
        getHostActivity().removeFragment();
    }

    void onSwitchCameraClicked(Object event) throws Exception {
        // The handler updates cameraFaceFront on success or shows a toast on failure.
        RtcClient.getInstance().switchCamera(new CameraSwitchListener(this));
    }

    void onFaceuClicked(Object event) throws Exception {
        // Controls are hidden while the dialog is open and restored by the callback passed in;
        // onBeautifyClicked follows the same pattern.
        updateControlsVisibility(false);
        String scene = "2";
        DialogHelper.INSTANCE.showFaceuDialog(getHostActivity(),
                (DialogInterface dialog) -> updateControlsVisibility(true),
                scene);
    }

    void onBeautifyClicked(Object event) throws Exception {
        updateControlsVisibility(false);
        DialogHelper.INSTANCE.showBeautifyDialog(getHostActivity(), (dialog) -> updateControlsVisibility(true));
    }

    private void updateMaskVisibility(boolean visible) {
        if (visible) {
            // A missing cached OperInfo or dfunc leaves the mask button visible; only
            // isAvatar3dOff returning true hides it.
            OperInfo operInfo = PrefUtil.getOperInfoCache();
            if (operInfo == null || operInfo.getDfunc() == null) {
                mMaskBtn.setVisibility(View.VISIBLE);
            } else {
                if (operInfo.getDfunc().isAvatar3dOff()) {
                    mMaskBtn.setVisibility(View.GONE);
                } else {
                    mMaskBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mMaskBtn.setVisibility(View.GONE);
        }
    }

    private void updateBeautifyVisibility(boolean visible) {
        if (visible) {
            // Same rule as the mask button, keyed on isBeautyOff.
            OperInfo operInfo = PrefUtil.getOperInfoCache();
            if (operInfo == null || operInfo.getDfunc() == null) {
                mBeautifyBtn.setVisibility(View.VISIBLE);
            } else {
                if (operInfo.getDfunc().isBeautyOff()) {
                    mBeautifyBtn.setVisibility(View.GONE);
                } else {
                    mBeautifyBtn.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mBeautifyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Mask and beautify are delegated rather than set directly, so showing the controls still
     * respects the cached OperInfo flags.
     */
    private void updateControlsVisibility(boolean visible) {
        if (visible) {
            mSwitchCameraBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mRecordBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchCameraBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mRecordBtn.setVisibility(View.GONE);
        }
        updateMaskVisibility(visible);
        updateBeautifyVisibility(visible);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime until onDestroy, so a RecordStopEvent can
        // arrive while no view exists; onRecordStopEvent checks isAdded.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The registered exit callback, if any, runs before the recorder and camera are reset.
        if (exitListener != null) {
            exitListener.run();
        }
        // The recorder is a singleton, so clearing the listener stops it from calling back into
        // this destroyed fragment.
        VideoRecorder.getInstance().setRecordStatusListener(null);
        if (videoIsStory && !closeRecordPage) {
            FaceunityManager.getInstance().exitStory();
        }
        // A back-facing lens at exit is switched again with no result handler, returning the
        // shared RtcClient camera toward the front.
        if (!cameraFaceFront) {
            RtcClient.getInstance().switchCamera(null);
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only status 1 is handled: it hides every control except the record button. Other statuses
     * change nothing, and the controls come back through updateControlsVisibility(true).
     */
    void onRecordStatusChanged(int status) {
        switch (status) {
            case 1:
                mSwitchCameraBtn.setVisibility(View.GONE);
                mBackBtn.setVisibility(View.GONE);
                updateMaskVisibility(false);
                updateBeautifyVisibility(false);
                break;
        }
    }

    /**
     * Status 1 counts as already recording; any other status, including 2, calls start on the
     * button.
     */
    public void start() {
        if (mRecordBtn.getStatus() == 1) {
            LOGGER.e("VideoRecord already started");
        } else {
            mRecordBtn.start();
        }
    }

    /**
     * Only status 0 is rejected, so both recording (1) and paused (2) buttons can be stopped.
     */
    public void stop() {
        if (mRecordBtn.getStatus() == 0) {
            LOGGER.e("VideoRecord already stoppped");
        } else {
            mRecordBtn.stop();
        }
    }

    /**
     * Rejected when idle (0) or already paused (2).
     */
    public void pause() {
        int status = mRecordBtn.getStatus();
        if (status == 0 || status == 2) {
            LOGGER.e("VideoRecord already stopped or paused:" + status);
        } else {
            mRecordBtn.pause();
        }
    }

    /**
     * Only a paused button (status 2) can be resumed.
     */
    public void resume() {
        int status = mRecordBtn.getStatus();
        if (status != 2) {
            LOGGER.e("VideoRecord cannot resume:" + status);
        } else {
            mRecordBtn.resume();
        }
    }

    public void registerRecordListener(RecordButton.RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Single slot: a later call replaces the earlier Runnable, and onDestroy runs whichever one is
     * set.
     */
    public void registerOnExitListener(Runnable onExit) {
        this.exitListener = onExit;
    }

    /**
     * ASYNC mode delivers on an EventBus background thread. stop() is called only when
     * VideoRecorder reports status 1 or 2, so a release after recording has already ended does
     * nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onRecordStopEvent(RecordStopEvent evt) {
        if (isAdded()) {
            int status = VideoRecorder.getInstance().getStatus();
            if (status == 1 || status == 2) {
                stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Leaving the screen mid-recording stops the recorder with false, not the true used by the
        // button's stop, then resets the button and shows the controls again.
        if (isAdded()) {
            int status = VideoRecorder.getInstance().getStatus();
            if (status == 1 || status == 2) {
                if (VideoConfig.isEnableFaceunity()) {
                    VideoRecorder.getInstance().stopRecord(false);
                } else {
                    CameraVideoRecorder.getInstance().stopRecord(false);
                }
                mRecordBtn.reset();
                updateControlsVisibility(true);
            }
        }
        super.onPause();
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        this.takePhotoListener = listener;
    }

}
