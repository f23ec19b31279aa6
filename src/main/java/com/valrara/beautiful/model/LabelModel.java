package com.valrara.beautiful.model;

/**
 * 标签：编号和名称
 */
public class LabelModel {
    public int id;
    public String name;

    public LabelModel() {
    }
}
