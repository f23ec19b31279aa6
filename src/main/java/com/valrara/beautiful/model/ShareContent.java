/*
 * Collects share parameters; several setters write the same field, and each of title, text, url
 * and imageUrl is read back by exactly one getter whose name differs from the field.
 */
package com.valrara.beautiful.model;

/**
 * 分享内容：标题、文字、链接和图片，由ShareDialog.setShareContent转成分享参数
 */
public class ShareContent {
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private String siteName;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 分享文字
     */
    public void setText(String text) {
        // setText, setDescription and setContent all overwrite this one field, so the last call
        // wins.
        this.text = text;
    }

    /**
     * 同setText
     */
    public void setDescription(String description) {
        this.text = description;
    }

    /**
     * 同setText
     */
    public void setContent(String content) {
        this.text = content;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * 同setImageUrl
     */
    public void setImage(String image) {
        // setImage and setImageUrl share one field, so the later call wins.
        this.imageUrl = image;
    }

    /**
     * 标题
     */
    public String getName() {
        return title;
    }

    /**
     * 分享文字
     */
    public String getPhone() {
        return text;
    }

    /**
     * 链接
     */
    public String getAddress() {
        return url;
    }

    /**
     * 图片地址
     */
    public String getEmail() {
        return imageUrl;
    }
}
