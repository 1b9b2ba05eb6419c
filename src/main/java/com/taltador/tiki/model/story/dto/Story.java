/*
 * Data object for one story, filled from server JSON or built from a local row by LocalStoryDao;
 * views has a getter and no setter.
 */
package com.taltador.tiki.model.story.dto;

import java.util.concurrent.TimeUnit;

public class Story {
    private String sid;
    private String url;
    private String cover;
    private long ctime;
    private long views;
    private int uploadState;

    /**
     * ctime is compared as epoch milliseconds: a ctime 25 hours before now gives true, while
     * exactly 24 hours gives false because the test is strictly greater.
     */
    public boolean isTimeout() {
        return System.currentTimeMillis() - ctime > TimeUnit.HOURS.toMillis(24);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getViews() {
        return views;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
