/*
 * Pairs a drawable resource id with its caption.
 */
package com.valrara.beautiful.model;

/**
 * 测试项目示意图：图片资源和说明文字
 */
public class TagItem {
    public int imageId;
    public String label;
}
