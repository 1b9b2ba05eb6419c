/*
 * Immutable holder of a single non-null title.
 */
package com.taltador.tiki.model.story;

import android.support.annotation.NonNull;

public class StoryCategory {

  @NonNull public final String title;

  public StoryCategory(@NonNull String title) {
    this.title = title;
  }
}
