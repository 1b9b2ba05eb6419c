/*
 * Hosts a full-screen camera preview for recording story videos or taking a profile photo, with
 * the controls supplied by VideoRecordUIFragment. On creation it reads the launch arguments into
 * fields, prepares per-session video and cover cache directories, then puts the engine's renderer
 * view under the fragment and passes those same arguments on to it. The engine camera is resumed
 * and paused with the activity lifecycle when camera permission is granted. EventBus capture
 * events detach and reattach the preview on devices without texture view support. When the record
 * listener reports a finished recording, it is re-muxed in the background and handed to
 * VideoRecordResultActivity; a captured photo goes to PersonalIconEditActivity.
 */
package com.taltador.tiki.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.taltador.tiki.R;
import com.taltador.tiki.camera.CameraResumeCallback;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.event.CameraEvent;
import com.taltador.tiki.faceunity.AvatarSettings;
import com.taltador.tiki.faceunity.FaceunityManager;
import com.taltador.tiki.log.Logger;
import com.taltador.tiki.model.app.OperInfo;
import com.taltador.tiki.record.VideoRecorder;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;
import com.taltador.tiki.ui.dialog.LoadingDialog;
import com.taltador.tiki.ui.fragment.VideoRecordUIFragment;
import com.taltador.tiki.util.BitmapUtils;
import com.taltador.tiki.util.FileUtils;
import com.taltador.tiki.util.PrefUtil;
import com.taltador.tiki.view.video.IjkVideoView;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.gyf.barlibrary.ImmersionBar;

import im.facechat.sdk.protocol.VideoCallEngine;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.MediaCodecVideoEncoder;

public class VideoRecordActivity2 extends BaseStoryActivity {
    private static final Logger log = Logger.getInstance(VideoRecordActivity2.class.getSimpleName());

    /**
     * Opens the recorder in story mode for the given session id; the photo and record flags are
     * not set, so the defaults in initSessionDirs apply (recording enabled, photo disabled).
     */
    public static void launchActivityForStory(@NonNull BaseStoryActivity baseActivity, @NonNull String uid) {
        Bundle params = new Bundle();
        params.putBoolean("PARAM_KEY_VIDEO_IS_STORY", true);
        params.putString("PARAM_KEY_SESSION_ID", uid);
        baseActivity.launchActivity(VideoRecordActivity2.class, params);
    }

    /**
     * 个人形象编辑，录视频不可用
     */
    public static void launchActivityForPersonalAvatar(@NonNull BaseStoryActivity baseActivity) {
        // Recording is turned off and photo capture on, under the fixed personal-avatar session
        // id.
        Bundle params = new Bundle();
        params.putBoolean("PARAM_KEY_VIDEO_ENABLE_RECORD_VIDEO", false);
        params.putBoolean("PARAM_KEY_VIDEO_ENABLE_TAKE_PHOHO", true);
        params.putString("PARAM_KEY_SESSION_ID", AppConstants.SESSION_ID_FOR_PERSONAL_AVATAR);
        baseActivity.launchActivity(VideoRecordActivity2.class, params);
    }

    /**
     * Engine-created surface for the local camera; it is added to and removed from the container
     * by setupCameraPreview and the capture event handlers, and handed to the engine on each
     * resume.
     */
    SurfaceView rendererView;

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_video_record;
    }

    @BindView(R.id.camera_preview_container)
    FrameLayout mCameraPreviewContrainer;

    @Override
    protected void initViews(Bundle saveInstanceState) {
        // Must run first, because it copies the launch arguments into the fields that
        // setupCameraPreview forwards to the fragment.
        initSessionDirs();
        setupCameraPreview();
        // Immersive bar setup is applied only on devices that report a navigation bar.
        if (ImmersionBar.hasNavigationBar(this)) {
            ImmersionBar.with(this).transparentNavigationBar().transparentStatusBar().fullScreen(false).init();
        }
        // Paired with the unregister in onDestroy; the capture event handlers below receive events
        // only while registered.
        EventBus.getDefault().register(this);
    }

    private void setupCameraPreview() {
        // 创建并设置本地视频
        rendererView = VideoCallEngine.createRendererView(this);
        // Places this surface above other SurfaceViews in the same window.
        rendererView.setZOrderMediaOverlay(true);
        OperInfo operInfo = PrefUtil.getOperInfoCache();
        // Feature switches come from the cached OperInfo; each flag can only be turned on here,
        // and stays false when there is no cache or no dfunc.
        if (operInfo != null && operInfo.getDfunc() != null) {
            if (operInfo.getDfunc().isAvatar3dOff())
                avatar3dOff = true;
            if (operInfo.getDfunc().isBeautyOff())
                beautyOff = true;
        }
        // Index 0 keeps the preview beneath any other children of the container.
        mCameraPreviewContrainer.addView(rendererView, 0);
        // The layout params exist only after addView, and the cast works because the parent is a
        // FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rendererView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        rendererView.setLayoutParams(lp);

        VideoRecordUIFragment videoFragment = new VideoRecordUIFragment();

        // Same keys and values that initSessionDirs read from the launch arguments, so the
        // fragment runs in the activity's mode.
        Bundle args = new Bundle();
        args.putString("PARAM_KEY_SESSION_ID", sessionId);
        args.putBoolean("PARAM_KEY_FROM_GROUP", fromGroup);
        args.putBoolean("PARAM_KEY_VIDEO_IS_STORY", isStory);
        args.putBoolean("PARAM_KEY_VIDEO_ENABLE_TAKE_PHOHO", enableTakePhoto);
        args.putBoolean("PARAM_KEY_VIDEO_ENABLE_RECORD_VIDEO", enableRecordVideo);
        videoFragment.setArguments(args);
        // Photos taken in the fragment are saved and then opened for editing.
        videoFragment.setTakePhotoListener(bmp -> savePhotoAndEdit(bmp));
        addFragment(videoFragment, 0, 0, 0, 0);
    }

    private void savePhotoAndEdit(Bitmap bmp) {
        // The millisecond suffix gives each photo its own name in the app cache directory, as
        // cache_<millis>.jpg.
        String path = getCacheDir().getAbsolutePath() + File.separator + "cache_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saved2Local(bmp, path);
        PersonalIconEditActivity.launch(this, path);
    }

    boolean toEdit = false;

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }


    /**
     * Session id from the launch arguments; it also names the per-session subdirectory of the
     * video and cover caches.
     */
    private String sessionId;
    private String videoDirPath;
    private String coverDirPath;
    /**
     * True only below KitKat on devices without hardware H.264 encoding; it is passed on to the
     * result page.
     */
    private boolean isMpeg4 = false;
    /**
     * startTime and endTime are in milliseconds; launchResultPage sends their difference as whole
     * seconds.
     */
    private long startTime;
    private long endTime;
    private boolean fromGroup = false;
    private boolean avatar3dOff = false;
    private boolean beautyOff = false;
    private boolean isStory = false;

    private void initSessionDirs() {
        // Without arguments every field keeps its declared default.
        if (getArguments() != null) {
            sessionId = getArguments().getString("PARAM_KEY_SESSION_ID");
            fromGroup = getArguments().getBoolean("PARAM_KEY_FROM_GROUP");
            isStory = getArguments().getBoolean("PARAM_KEY_VIDEO_IS_STORY", false);
            enableTakePhoto = getArguments().getBoolean("PARAM_KEY_VIDEO_ENABLE_TAKE_PHOHO", false);
            // When the keys are absent, recording defaults to enabled and photo capture to
            // disabled.
            enableRecordVideo = getArguments().getBoolean("PARAM_KEY_VIDEO_ENABLE_RECORD_VIDEO", true);
        }
        // An empty session id ends the activity, but finish() only schedules the close, so the
        // steps below still run in this call.
        if (TextUtils.isEmpty(sessionId)) {
            finish();
        }
        isMpeg4 = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && !MediaCodecVideoEncoder.isH264HwSupported();
        // Without a session id the files go straight into the shared Video and VideoCover cache
        // folders; otherwise each session gets its own subfolder, such as Video/<sessionId>/.
        if (TextUtils.isEmpty(sessionId)) {
            videoDirPath = FileUtils.newCacheFile("Video") + File.separator;
            coverDirPath = FileUtils.newCacheFile("VideoCover") + File.separator;
        } else {
            videoDirPath = FileUtils.newCacheFile("Video") + File.separator + sessionId + File.separator;
            coverDirPath = FileUtils.newCacheFile("VideoCover") + File.separator + sessionId + File.separator;
        }
        File videoDir = new File(videoDirPath);
        // mkdir creates only the last path component, so the cache folder above it has to exist
        // already.
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        File coverDir = new File(coverDirPath);
        if (!coverDir.exists()) {
            coverDir.mkdir();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The renderer is handed to the engine on every resume, before the camera is resumed.
        VideoCallEngine.getInstance().setLocalVideoView(rendererView);
        // Camera resume and pause are both skipped without camera permission, which keeps the two
        // calls paired.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            VideoCallEngine.getInstance().onResume(new CameraResumeCallback());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loading indicator is dismissed and the render-done listener is cleared when leaving
        // the screen.
        LoadingDialog.stopLoading();
        FaceunityManager.getInstance().setOnRenderDoneListener(null);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            VideoCallEngine.getInstance().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ImmersionBar.with(this).destroy();
        // Resets the shared temporary avatar-panel hide flag so it does not carry over to other
        // screens.
        AvatarSettings.instance.setHideAvatarPanelTemporarily(false);
        super.onDestroy();
    }

    /**
     * Recorder status callback; only onStopped does any work.
     */
    private VideoRecorder.RecordStatusListener recordListener = new VideoRecorder.RecordStatusListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped(String videoPath, List<String> captureFramePathList) {
            // Proceeds only when the video file and the first captured frame both exist and are
            // non-empty; otherwise it just dismisses the loading indicator.
            if (FileUtils.existsAndNonZeroSize(videoPath) && captureFramePathList != null && captureFramePathList.size() > 0 && FileUtils.existsAndNonZeroSize(captureFramePathList.get(0))) {
                // Waits 2000 ms, then remuxes on the io scheduler; bindToLifecycle drops the work
                // if the activity's lifecycle ends first.
                Observable.timer(2000, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(Schedulers.io()).subscribe(remuxDelay -> remuxAndNotify(videoPath, captureFramePathList, remuxDelay));
            } else {
                LoadingDialog.stopLoading();
            }
            // Cleared on every stop, whether or not the result is used.
            pendingVideoPath = "";
        }

        // 将录制结果的音视频轨道重新封装为新的 mp4，失败时使用原文件
        void remuxAndNotify(String videoPath, List<String> captureFramePathList, Long remuxDelay) throws Exception {
            try {
                Movie video = MovieCreator.build(videoPath);
                List<Track> tracks = video.getTracks();
                List<Track> audioTracks = new ArrayList<>();
                List<Track> videoTracks = new ArrayList<>();
                // Tracks are sorted only when there are exactly two; any other count leaves both
                // lists empty, so no track is added below.
                if (tracks != null && tracks.size() == 2) {
                    for (Track track : tracks) {
                        // The MP4 handler types soun and vide mark audio and video tracks.
                        if ("soun".equals(track.getHandler())) {
                            audioTracks.add(track);
                        }
                        if ("vide".equals(track.getHandler())) {
                            videoTracks.add(track);
                        }
                    }
                }
                // Audio is added before video, so the new file's track order is fixed whatever the
                // source order was.
                Movie dualVideo = new Movie();
                if (!audioTracks.isEmpty()) {
                    dualVideo.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (!videoTracks.isEmpty()) {
                    dualVideo.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }
                DefaultMp4Builder builder = new DefaultMp4Builder();
                Container container = builder.build(dualVideo);
                File dirFile = FileUtils.newCacheFile("Video");
                // Output goes to the shared Video cache folder, not the session subfolder, with an
                // O_ prefix and a millisecond timestamp.
                File outputFile = new File(dirFile, "O_" + System.currentTimeMillis() + ".mp4");
                // try-with-resources closes the channel once the container is written.
                try (FileChannel fos = new RandomAccessFile(outputFile.getAbsoluteFile(), "rw").getChannel()) {
                    container.writeContainer(fos);
                }
                LoadingDialog.stopLoading();
                // Runs on the io thread chosen in onStopped.
                launchResultPage(outputFile.getAbsolutePath(), captureFramePathList);
            } catch (Exception e) {
                LoadingDialog.stopLoading();
                launchResultPage(videoPath, captureFramePathList);
            }

        }

        @Override
        public void onError() {
        }
    };

    /**
     * Bundles everything the result activity needs; captureFramePathList must be non-null, which
     * onStopped checks before scheduling this.
     */
    private void launchResultPage(String videoPath, List<String> captureFramePathList) {
        Bundle args = new Bundle();
        args.putString("PARAM_KEY_SESSION_ID", sessionId);
        args.putString("PARAM_KEY_VIDEO_PATH", videoPath);
        args.putStringArray("PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST", captureFramePathList.toArray(new String[captureFramePathList.size()]));
        // The conversion truncates, so 5900 ms becomes 5 seconds.
        args.putLong("PARAM_KEY_VIDEO_LENGTH", TimeUnit.MILLISECONDS.toSeconds(endTime - startTime));
        args.putBoolean("PARAM_KEY_VIDEO_IS_MPEG4", isMpeg4);
        // Camera facing is read from the engine at launch time.
        args.putBoolean("PARAM_KEY_VIDEO_CAMERA_FACE_FRONT", VideoCallEngine.getInstance().isFrontCamera());
        args.putBoolean("PARAM_KEY_FROM_GROUP", fromGroup);
        launchActivity(VideoRecordResultActivity.class, args);
    }

    /**
     * Set to an empty string after each stop.
     */
    private String pendingVideoPath;

    private boolean enableTakePhoto = false;
    private boolean enableRecordVideo = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startCaptureEvent(CameraEvent.StartCaptureEvent event) {
        // Only devices flagged as lacking TextureView support detach the preview; on other devices
        // these events do nothing here.
        if (IjkVideoView.isNotSupportTextureView()) {
            /**
             * 预览
             */
            mCameraPreviewContrainer.addView(rendererView, 0);
            // Re-adds the surface at the bottom of the container and resumes the camera.
            VideoCallEngine.getInstance().onResume(new CameraResumeCallback());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopCaptureEvent(CameraEvent.StopCaptureEvent event) {
        if (IjkVideoView.isNotSupportTextureView()) {
            // The camera is paused before its surface is removed from the container.
            VideoCallEngine.getInstance().onPause();
            mCameraPreviewContrainer.removeView(rendererView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; results go only to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
