/*
 * Response of getCategoryStory: a list of user story details plus the long value t.
 */
package com.taltador.tiki.model.story.dto;

import java.util.List;

public class StoryCategory {
    private List<UserStoryDetail> list;
    private long t;

    public List<UserStoryDetail> getList() {
        return list;
    }

    public long getT() {
        return t;
    }
}
