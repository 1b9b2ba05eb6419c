/* Stand-in for the facechat camera SDK (a device, not served): frames of the virtual camera, plain bitmaps of the size asked; front/back switching. */
package im.facechat.sdk.protocol;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Size;

import im.facechat.sdk.rtc.CameraCapturer;
import im.facechat.sdk.rtc.ImageCaptureCallback;

public class RtcClient {
    private static final RtcClient INSTANCE = new RtcClient();

    public static RtcClient getInstance() {
        return INSTANCE;
    }

    /** Delivers the current frame while the camera is previewing */
    public void captureImage(ImageCaptureCallback.CaptureType type, Size size, ImageCaptureCallback callback) {
        VideoCallEngine camera = VideoCallEngine.getInstance();
        if (camera.previewing) {
            Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(camera.front ? Color.BLUE : Color.GREEN);
            callback.onCapturedImage(type, frame);
        }
    }

    /** Flips front and back; a device with fewer than two cameras has none to switch to */
    public void switchCamera(CameraCapturer.CameraSwitchHandler handler) {
        VideoCallEngine camera = VideoCallEngine.getInstance();
        if (Camera.getNumberOfCameras() < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to");
            }
            return;
        }
        camera.front = !camera.front;
        if (handler != null) {
            handler.onCameraSwitchDone(camera.front);
        }
    }
}
