/*
 * Frame listener used when Faceunity is off: it keeps the RecordButtonListener that created it and
 * answers every captured frame with a Completable that completes without reading the frame data.
 */
package com.taltador.tiki.ui.fragment;

import com.taltador.tiki.record.VideoRecorder;

import io.reactivex.Completable;

class CameraFrameCallback implements VideoRecorder.CaptureFrameListener {
    final RecordButtonListener recordButtonListener;

    CameraFrameCallback(RecordButtonListener recordButtonListener) {
        this.recordButtonListener = recordButtonListener;
    }

    @Override
    public Completable onCaptureFrameAvailable(final byte[] imageData, final int width, final int height, int orientation, boolean isFrontCamera, int token) {
        // captured frames are ignored
        return Completable.fromAction(() -> {
        });
    }
}
