/* Stand-in for the facechat camera SDK (a device, not served): the camera switch callback. */
package im.facechat.sdk.rtc;

public interface CameraCapturer {
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }
}
