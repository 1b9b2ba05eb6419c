/*
 * Response of getStoryList, read only through getters: self, three user lists each with its own
 * has-more flag, a time point and a wanted count. StoryRepository also writes the whole object to
 * its JSON cache and reads it back, so the field names shape both the server format and the cache
 * file.
 */
package com.taltador.tiki.model.story.dto;

import java.util.List;

public class StoryList {
    private UserStoryDetail self;
    private List<UserStoryDetail> friends;
    private List<UserStoryDetail> meets;
    private List<UserStoryDetail> people;
    private boolean hasMoreFriend;
    private boolean hasMoreMeet;
    private boolean hasMorePeople;
    private long timepoint;
    private int wantedCount;

    public UserStoryDetail getSelf() {
        return self;
    }

    public List<UserStoryDetail> getFriends() {
        return friends;
    }

    public List<UserStoryDetail> getMeets() {
        return meets;
    }

    public List<UserStoryDetail> getPeople() {
        return people;
    }

    public boolean hasMoreFriend() {
        return hasMoreFriend;
    }

    public boolean hasMoreMeet() {
        return hasMoreMeet;
    }

    public boolean hasMorePeople() {
        return hasMorePeople;
    }

    public long getTimepoint() {
        return timepoint;
    }

    public int getWantedCount() {
        return wantedCount;
    }
}
