/*
 * Groups one user with that user's stories and a wanted flag; stories and wanted are mutable, so
 * callers can replace the list or flip the flag in place. The constructor leaves wanted false.
 */
package com.taltador.tiki.model.story.dto;

import java.util.List;

public class UserStoryDetail {
    private User user;
    private List<Story> stories;
    private boolean wanted;

    public UserStoryDetail(User user, List<Story> stories) {
        this.user = user;
        this.stories = stories;
    }

    public User getUser() {
        return user;
    }

    public List<Story> getStories() {
        return stories;
    }

    public void setStories(List<Story> stories) {
        this.stories = stories;
    }

    public boolean isWanted() {
        return wanted;
    }

    public void setWanted(boolean wanted) {
        this.wanted = wanted;
    }
}
