/*
 * Handles the result of a camera switch requested from the recording screen. Success toggles the
 * fragment's cameraFaceFront flag, and failure shows a toast on the UI thread while the fragment
 * is still added.
 */
package com.taltador.tiki.ui.fragment;

import com.taltador.tiki.R;
import com.taltador.tiki.util.ToastManager;

import im.facechat.sdk.rtc.CameraCapturer;

class CameraSwitchListener implements CameraCapturer.CameraSwitchHandler {
    final VideoRecordUIFragment fragment;

    CameraSwitchListener(VideoRecordUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        fragment.cameraFaceFront = !fragment.cameraFaceFront;
    }

    @Override
    public void onCameraSwitchError(String error) {
        if (fragment.isAdded()) {
            fragment.getHostActivity().runOnUiThread(() ->
                    ToastManager.getInstance().show(R.string.switch_camera_error));
        }
    }
}
