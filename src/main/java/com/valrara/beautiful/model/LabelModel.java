package com.valrara.beautiful.model;

/**
 * 标签：服务器 label/list_label 返回的一项（id 和名称）
 */
public class LabelModel {

    /**
     * 标签ID
     */
    public int id;

    /**
     * 标签名称
     */
    public String name;
}
