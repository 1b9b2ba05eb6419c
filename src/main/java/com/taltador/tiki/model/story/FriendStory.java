/*
 * Immutable pairing of a user's story detail with the list section it belongs to, given by Type.
 */
package com.taltador.tiki.model.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.model.story.dto.UserStoryDetail;

public class FriendStory {

  public enum Type {INDEFINITE, FRIEND, MEET, PEOPLE}

  @NonNull public final UserStoryDetail detail;
  @NonNull public final Type type;

  public FriendStory(@NonNull UserStoryDetail detail, @NonNull Type type) {
    this.detail = detail;
    this.type = type;
  }
}
