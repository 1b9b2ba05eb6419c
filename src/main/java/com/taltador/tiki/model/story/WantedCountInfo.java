/*
 * Immutable pair of a count and its increment, as computed by
 * StoryRepository.checkoutWantedCountInfo.
 */
package com.taltador.tiki.model.story;

public class WantedCountInfo {

  public final int count;
  public final int increment;

  public WantedCountInfo(int count, int increment) {
    this.count = count;
    this.increment = increment;
  }
}
