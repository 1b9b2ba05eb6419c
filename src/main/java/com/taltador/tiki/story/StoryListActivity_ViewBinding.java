/*
 * Connects StoryListActivity's RecyclerView and title view to its fields using ButterKnife. The
 * one-argument constructor searches the window's decor view, and the other constructor searches a
 * given root. Each required lookup fails if the ID is missing or the view has the wrong type.
 */
package com.taltador.tiki.story;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.taltador.tiki.R;

public class StoryListActivity_ViewBinding implements Unbinder {
  private StoryListActivity target;

  @UiThread
  public StoryListActivity_ViewBinding(StoryListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoryListActivity_ViewBinding(StoryListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.encounter_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryListActivity target = this.target;
    // unbind may run only once, because it clears target and the next call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.titleView = null;
  }
}
