/*
 * Immutable list item holding a display name and an integer type for a more-stories action.
 */
package com.taltador.tiki.model.story;

import android.support.annotation.NonNull;

public class MoreStoriesAction {

  @NonNull public final String name;
  public final int type;

  public MoreStoriesAction(@NonNull String name, int type) {
    this.name = name;
    this.type = type;
  }
}
