package com.support.libs.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 图片文件夹：以路径区分
 */
public class Folder {

    /**
     * 文件夹名
     */
    public String name;

    /**
     * 文件夹路径
     */
    public String path;

    /**
     * 封面图片
     */
    public Image cover;

    /**
     * 文件夹中的图片
     */
    public List<Image> images;

    /**
     * 路径相同即为同一个文件夹
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Folder)) return false;
        return TextUtils.equals(path, ((Folder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
