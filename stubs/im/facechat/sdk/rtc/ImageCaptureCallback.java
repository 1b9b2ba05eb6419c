/* Stand-in for the facechat camera SDK (a device, not served): receives a captured frame. */
package im.facechat.sdk.rtc;

import android.graphics.Bitmap;

public interface ImageCaptureCallback {
    enum CaptureType { CAPTURE_TYPE_LOCAL_PROCESSED }

    void onCapturedImage(CaptureType captureType, Bitmap bitmap);
}
