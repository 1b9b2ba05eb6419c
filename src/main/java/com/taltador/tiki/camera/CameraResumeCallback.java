/*
 * Video call engine resume callback whose only action is a debug log line when the engine reports
 * the camera resumed.
 */
package com.taltador.tiki.camera;

import com.taltador.tiki.log.Logger;

import im.facechat.sdk.protocol.VideoCallEngine;

public class CameraResumeCallback implements VideoCallEngine.ResumeCallback {
    private static final Logger LOG = Logger.getInstance(CameraResumeCallback.class.getSimpleName());

    @Override
    public void onResumed() {
        LOG.d("camera resumed");
    }
}
