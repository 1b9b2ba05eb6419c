/*
 * Immutable wrapper around a single UserStoryDetail, carrying no section type, unlike FriendStory.
 */
package com.taltador.tiki.model.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.model.story.dto.UserStoryDetail;

public class MyStory {

  @NonNull public final UserStoryDetail detail;

  public MyStory(@NonNull UserStoryDetail detail) {
    this.detail = detail;
  }
}
