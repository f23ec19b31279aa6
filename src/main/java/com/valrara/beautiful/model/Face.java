/*
 * Holds one emoji's drawable resource id, text token and drawable name, filled only through
 * setters.
 */
package com.valrara.beautiful.model;

/**
 * 一个表情：图片资源、文字（如[微笑]）和图片名
 */
public class Face {
    private int resId;
    private String text;
    private String drawableName;

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDrawableName(String drawableName) {
        this.drawableName = drawableName;
    }
}
