package com.taltador.tiki.ui.fragment;

import com.taltador.tiki.record.VideoRecorder;

import io.reactivex.Completable;

class FaceuFrameCallback implements VideoRecorder.CaptureFrameListener {
    final RecordButtonListener outer;

    FaceuFrameCallback(RecordButtonListener outer) {
        this.outer = outer;
    }

    @Override
    public Completable onCaptureFrameAvailable(final byte[] imageData, final int width, final int height, int orientation, boolean isFrontCamera, int token) {
        // captured frames are ignored
        return Completable.fromAction(() -> {
        });
    }
}
