/*
 * Connects StoryUserPageFragment's views, by ID, to its fields, and attaches debounced click
 * handlers that call the fragment's methods. It also loads three time-format strings from
 * resources. Each clickable view is kept in a field here so unbind can detach its listener. unbind
 * clears the fragment's view fields and listeners, and it may run only once.
 */
package com.taltador.tiki.story;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltador.tiki.R;
import com.taltador.tiki.view.StoriesProgressView;
import com.taltador.tiki.view.video.IjkVideoView;
import com.facebook.drawee.view.SimpleDraweeView;

public class StoryUserPageFragment_ViewBinding implements Unbinder {
  private StoryUserPageFragment target;

  private View overflowView;
  private View saveToLocalView;
  private View deleteView;
  private View retryUploadView;
  private View refreshView;
  private View meetActionView;
  private View meetActionPressedView;
  private View closeView;

  /**
   * Every view is looked up under the given root view. A required lookup fails when the ID is
   * missing or the view has the wrong type.
   */
  @UiThread
  public StoryUserPageFragment_ViewBinding(final StoryUserPageFragment target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", SimpleDraweeView.class);
    target.storiesProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'storiesProgressView'", StoriesProgressView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // The view is looked up once and then cast, so the same object goes into the fragment field
    // and into overflowView for removing its listener later.
    View view = Utils.findRequiredView(source, R.id.overflow, "field 'overflow' and method 'onOverflowClicked'");
    target.overflow = Utils.castView(view, R.id.overflow, "field 'overflow'", AppCompatImageView.class);
    overflowView = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks before calling the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_to_local, "field 'saveToLocal' and method 'onSaveToLocal'");
    target.saveToLocal = Utils.castView(view, R.id.save_to_local, "field 'saveToLocal'", AppCompatImageView.class);
    saveToLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveToLocal();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onDelete'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", AppCompatImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
    target.publishingState = Utils.findRequiredViewAsType(source, R.id.publishing_state, "field 'publishingState'", TextView.class);
    // The retry-upload hint and the refresh icon below both call onRetryUpload.
    view = Utils.findRequiredView(source, R.id.click_to_retry_upload, "field 'publishingHint' and method 'onRetryUpload'");
    target.publishingHint = Utils.castView(view, R.id.click_to_retry_upload, "field 'publishingHint'", TextView.class);
    retryUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryUpload();
      }
    });
    target.publishingTextLayout = Utils.findRequiredViewAsType(source, R.id.publishing_text_layout, "field 'publishingTextLayout'", LinearLayout.class);
    target.bottomProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'bottomProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'onRetryUpload'");
    target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", AppCompatImageView.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryUpload();
      }
    });
    target.viewCountIcon = Utils.findRequiredViewAsType(source, R.id.view_count_icon, "field 'viewCountIcon'", AppCompatImageView.class);
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'viewCount'", TextView.class);
    // Both meet-action views call onMeetActionClicked with the view that was clicked.
    view = Utils.findRequiredView(source, R.id.meet_action, "field 'meetAction' and method 'onMeetActionClicked'");
    target.meetAction = Utils.castView(view, R.id.meet_action, "field 'meetAction'", TextView.class);
    meetActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeetActionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.meet_action_pressed, "field 'meetActionPressed' and method 'onMeetActionClicked'");
    target.meetActionPressed = Utils.castView(view, R.id.meet_action_pressed, "field 'meetActionPressed'", ImageView.class);
    meetActionPressedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeetActionClicked(p0);
      }
    });
    target.mStoryVideoView = Utils.findRequiredViewAsType(source, R.id.story_video, "field 'mStoryVideoView'", IjkVideoView.class);
    // The close view has no fragment field. It is kept only here, so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });

    // The strings are read from the root view's context resources.
    Context context = source.getContext();
    Resources res = context.getResources();
    // unbind leaves these strings set and clears only views.
    target.justNow = res.getString(R.string.just_now);
    target.formatMinutesAgo = res.getString(R.string.format_minutes_ago);
    target.formatHoursAgo = res.getString(R.string.format_hours_ago);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryUserPageFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null and must not be used until it is bound
    // again.
    target.cover = null;
    target.storiesProgressView = null;
    target.avatar = null;
    target.nickname = null;
    target.time = null;
    target.overflow = null;
    target.saveToLocal = null;
    target.delete = null;
    target.publishingState = null;
    target.publishingHint = null;
    target.publishingTextLayout = null;
    target.bottomProgressBar = null;
    target.refresh = null;
    target.viewCountIcon = null;
    target.viewCount = null;
    target.meetAction = null;
    target.meetActionPressed = null;
    target.mStoryVideoView = null;

    // Every clickable view loses its listener, including close, which has no fragment field.
    overflowView.setOnClickListener(null);
    overflowView = null;
    saveToLocalView.setOnClickListener(null);
    saveToLocalView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    retryUploadView.setOnClickListener(null);
    retryUploadView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    meetActionView.setOnClickListener(null);
    meetActionView = null;
    meetActionPressedView.setOnClickListener(null);
    meetActionPressedView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
