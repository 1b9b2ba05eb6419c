/*
 * Singleton that forwards start and stop calls unchanged to VideoRecorder.getInstance() and keeps
 * no state of its own; stopRecord passes notify through as given.
 */
package com.taltador.tiki.record;

/** Records the raw camera frames, through VideoRecorder's instance */
public class CameraVideoRecorder {
    private static final CameraVideoRecorder INSTANCE = new CameraVideoRecorder();

    public static CameraVideoRecorder getInstance() {
        return INSTANCE;
    }

    public void startRecord(String path, VideoRecorder.CaptureFrameListener listener, long firstCaptureTime, long secondCaptureTime) {
        VideoRecorder.getInstance().startRecord(path, listener, firstCaptureTime, secondCaptureTime);
    }

    public void stopRecord(boolean notify) {
        VideoRecorder.getInstance().stopRecord(notify);
    }
}
