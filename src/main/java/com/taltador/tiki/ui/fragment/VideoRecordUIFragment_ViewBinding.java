/*
 * ButterKnife binding for VideoRecordUIFragment. The constructor fills the fragment's five view
 * fields from the inflated layout, and unbind clears them. findRequiredViewAsType throws when an
 * id is absent or the view has another type, naming the field in its message. The binding holds
 * its target only until unbind, so unbind can run once.
 */
package com.taltador.tiki.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltador.tiki.R;
import com.taltador.tiki.view.RecordButton;

public class VideoRecordUIFragment_ViewBinding implements Unbinder {
  private VideoRecordUIFragment target;

  @UiThread
  public VideoRecordUIFragment_ViewBinding(VideoRecordUIFragment target, View source) {
    this.target = target;

    // The record button is the custom RecordButton view; the other four are AppCompatImageView
    // buttons.
    target.mRecordBtn = Utils.findRequiredViewAsType(source, R.id.record_btn, "field 'mRecordBtn'", RecordButton.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.back_arrow_btn, "field 'mBackBtn'", AppCompatImageView.class);
    target.mSwitchCameraBtn = Utils.findRequiredViewAsType(source, R.id.switch_camera_btn, "field 'mSwitchCameraBtn'", AppCompatImageView.class);
    target.mMaskBtn = Utils.findRequiredViewAsType(source, R.id.mask_btn, "field 'mMaskBtn'", AppCompatImageView.class);
    target.mBeautifyBtn = Utils.findRequiredViewAsType(source, R.id.beautify_btn, "field 'mBeautifyBtn'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecordUIFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views of a layout that is going away.
    target.mRecordBtn = null;
    target.mBackBtn = null;
    target.mSwitchCameraBtn = null;
    target.mMaskBtn = null;
    target.mBeautifyBtn = null;
  }
}
