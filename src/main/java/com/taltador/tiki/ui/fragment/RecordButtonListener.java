/*
 * Bridges record-button state changes to the fragment and the two recorders. Every callback first
 * lets the fragment update its controls from the button status. Start and stop go to VideoRecorder
 * when Faceunity is enabled and to CameraVideoRecorder otherwise, while pause and resume reach
 * only the fragment's own listener.
 */
package com.taltador.tiki.ui.fragment;

import com.taltador.tiki.config.VideoConfig;
import com.taltador.tiki.record.CameraVideoRecorder;
import com.taltador.tiki.record.VideoRecorder;
import com.taltador.tiki.util.FileUtils;
import com.taltador.tiki.view.RecordButton;

import java.io.File;

class RecordButtonListener implements RecordButton.RecordListener {
    final VideoRecordUIFragment fragment;

    RecordButtonListener(VideoRecordUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {
        fragment.onRecordStatusChanged(fragment.mRecordBtn.getStatus());
        long t = System.currentTimeMillis();
        // One timestamp names both files in the same cache folder, e.g. S_V_<t>.mp4 and
        // S_C_<t>.jpg, so they pair up.
        fragment.videoPath = FileUtils.newCacheFile("Video").getAbsolutePath() + File.separator + "S_V_" + t + ".mp4";
        fragment.captureImagePath = FileUtils.newCacheFile("Video").getAbsolutePath() + File.separator + "S_C_" + t + ".jpg";
        VideoRecordUIFragment.LOGGER.d("Record story:v:" + fragment.videoPath + " c:" + fragment.captureImagePath + " is:" + fragment.videoIsStory);
        // The status callback is attached to the VideoRecorder singleton in both modes, and before
        // startRecord, so the start and stop callbacks reach the fragment's timing and conversion
        // code.
        VideoRecorder.getInstance().setRecordStatusListener(fragment.recordStatusCallback);
        if (VideoConfig.isEnableFaceunity()) {
            VideoRecorder.getInstance().startRecord(fragment.videoPath, new FaceuFrameCallback(this), 5000L, 100L);
        } else {
            CameraVideoRecorder.getInstance().startRecord(fragment.videoPath, new CameraFrameCallback(this), 5000L, 100L);
        }
    }

    @Override
    public void onStopped() {
        fragment.onRecordStatusChanged(fragment.mRecordBtn.getStatus());
        if (VideoConfig.isEnableFaceunity()) {
            // The recorder choice mirrors onStarted, so as long as the Faceunity setting is
            // unchanged, the recorder that started the clip also stops it.
            VideoRecorder.getInstance().stopRecord(true);
        } else {
            CameraVideoRecorder.getInstance().stopRecord(true);
        }
    }

    @Override
    public void onPaused() {
        fragment.onRecordStatusChanged(fragment.mRecordBtn.getStatus());
        // Pause and resume touch no recorder here.
        if (fragment.recordListener != null) {
            fragment.recordListener.onPaused();
        }
    }

    @Override
    public void onResumed() {
        fragment.onRecordStatusChanged(fragment.mRecordBtn.getStatus());
        if (fragment.recordListener != null) {
            fragment.recordListener.onResumed();
        }
    }


}
