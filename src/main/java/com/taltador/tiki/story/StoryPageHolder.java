/*
 * Static store that StoryPlayerActivity reads when it builds its pager. setPages replaces the
 * contents of one list object, so references returned earlier by getPages see the change; release
 * empties the list but keeps the time point.
 */
package com.taltador.tiki.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.model.story.dto.UserStoryDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages the player shows, and the time point of the last story list.
 */
public class StoryPageHolder {
    private static final List<UserStoryDetail> pages = new ArrayList<>();
    private static long timePoint;

    public static void setPages(@NonNull List<UserStoryDetail> list) {
        pages.clear();
        pages.addAll(list);
    }

    @NonNull
    public static List<UserStoryDetail> getPages() {
        return pages;
    }

    public static void saveTimePoint(long timePoint) {
        StoryPageHolder.timePoint = timePoint;
    }

    public static long getTimePoint() {
        return timePoint;
    }

    public static void release() {
        pages.clear();
    }
}
