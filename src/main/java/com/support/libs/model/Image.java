package com.support.libs.model;

import android.text.TextUtils;

/**
 * 图片实体：以路径区分
 */
public class Image {

    /**
     * 图片文件路径
     */
    public String path;

    /**
     * 文件名
     */
    public String name;

    /**
     * 添加时间
     */
    public long time;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * 路径相同即为同一张图片
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Image)) return false;
        return TextUtils.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
