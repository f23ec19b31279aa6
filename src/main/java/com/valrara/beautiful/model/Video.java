/*
 * Immutable value built by VideoQuery from one media-store row; fields are set once in the
 * constructor and only read afterwards.
 */
package com.valrara.beautiful.model;

/**
 * 本机的一个视频文件：路径、大小（字节）和时长（毫秒）
 */
public class Video {
    private String path;
    private long size;
    private long duration;

    public Video(String path, long size, long duration) {
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
