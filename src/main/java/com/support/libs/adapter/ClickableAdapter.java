package com.support.libs.adapter;

/**
 * 自己处理条目点击的适配器；被 {@link BaseRecyclerAdapter} 包装时由它传入点击监听器和头部数量
 */
public interface ClickableAdapter {

    /**
     * @param listener    条目点击监听器
     * @param headerCount 头部View的数量，回调的位置需要加上它，与 BaseRecyclerAdapter 的位置一致
     */
    void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener, int headerCount);
}
