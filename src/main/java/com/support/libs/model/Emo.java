package com.support.libs.model;

/**
 * 表情：图片资源与对应的文字
 */
public class Emo {

    /**
     * 表情图片资源ID
     */
    public int resId;

    /**
     * 表情文字，如 [微笑]；补位的空表情为null
     */
    public String character;
}
