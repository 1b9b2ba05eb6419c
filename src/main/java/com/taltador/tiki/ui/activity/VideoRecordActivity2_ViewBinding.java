/*
 * Binds and clears the camera preview container field of VideoRecordActivity2; the one-argument
 * constructor looks the view up in the window's decor view, and unbind sets the field back to
 * null.
 */
package com.taltador.tiki.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltador.tiki.R;

public class VideoRecordActivity2_ViewBinding implements Unbinder {
  private VideoRecordActivity2 target;

  @UiThread
  public VideoRecordActivity2_ViewBinding(VideoRecordActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoRecordActivity2_ViewBinding(VideoRecordActivity2 target, View source) {
    this.target = target;

    target.mCameraPreviewContrainer = Utils.findRequiredViewAsType(source, R.id.camera_preview_container, "field 'mCameraPreviewContrainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecordActivity2 target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraPreviewContrainer = null;
  }
}
