/* Stand-in for the facechat camera SDK (a device, not served): the virtual camera's preview, running state and facing. */
package im.facechat.sdk.protocol;

import android.content.Context;
import android.view.SurfaceView;

public class VideoCallEngine {
    private static final VideoCallEngine INSTANCE = new VideoCallEngine();
    volatile boolean front = true;
    volatile boolean previewing;
    private SurfaceView localView;

    public interface ResumeCallback {
        void onResumed();
    }

    public static SurfaceView createRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static VideoCallEngine getInstance() {
        return INSTANCE;
    }

    public void setLocalVideoView(SurfaceView view) {
        localView = view;
    }

    public void onResume(ResumeCallback callback) {
        previewing = localView != null;
        callback.onResumed();
    }

    public void onPause() {
        previewing = false;
    }

    public boolean isFrontCamera() {
        return front;
    }
}
