/*
 * Server user data; only mark has a setter, which StoryRepository.washUserMarks uses to fall back
 * to the uid when mark is empty.
 */
package com.taltador.tiki.model.story.dto;

public class User {
    private String uid;
    private String avatar;
    private String mark;
    private int relation;
    private int gender;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getRelation() {
        return relation;
    }

    public int getGender() {
        return gender;
    }
}
