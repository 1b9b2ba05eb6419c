/*
 * Immutable holder for a preview URL. Equality and hash code use only that URL, and instances of
 * different classes never compare equal.
 */
package com.taltador.tiki.model.story;

import android.support.annotation.NonNull;

public class StoryPreview {

  @NonNull public final String url;

  public StoryPreview(@NonNull String url) {
    this.url = url;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StoryPreview that = (StoryPreview) o;
    return url.equals(that.url);
  }

  @Override public int hashCode() {
      return url.hashCode();
  }
}
