/*
 * Holds one points-detail group for a user with its time and packed description string, through
 * plain getters and setters; this class stores the string without splitting it.
 */
package com.valrara.beautiful.model;

/**
 * 美分明细中的一组记录：同一时间的几条记录拼成“描述##分值”，多条之间用 !! 分隔
 */
public class PointRecord {
    private String userId;
    private String description;
    private String createdAt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
