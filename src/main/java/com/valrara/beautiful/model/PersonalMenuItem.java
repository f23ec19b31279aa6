/*
 * Describes one personal-center menu row; first, last and showDivider mark where a row sits in its
 * group, and the context-only constructor builds rows with no icon or name.
 */
package com.valrara.beautiful.model;

import android.content.Context;

/**
 * 个人中心的一行菜单：图标、名称、新消息红点，以及分组用的首行、末行、分割线标记；
 * isEmptyItem 为 true 时是菜单组之间的空白行
 */
public class PersonalMenuItem {
    public int iconResId;
    public String name;
    public boolean hasNew;
    public boolean first;
    public boolean last;
    public boolean showDivider;
    public boolean isEmptyItem;

    public PersonalMenuItem(Context context, int iconResId, String name) {
        this.iconResId = iconResId;
        this.name = name;
    }

    /**
     * Leaves iconResId 0, name null and every flag false; isEmptyItem has no setter, so the caller
     * sets the field directly.
     */
    public PersonalMenuItem(Context context) {
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
