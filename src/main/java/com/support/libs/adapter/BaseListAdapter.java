package com.support.libs.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.support.libs.widgets.MyRecyclerView;

/**
 * 游标列表适配器：条目数为游标的行数，绑定时把游标移到对应行再交给 {@link #onBindViewHolder(RecyclerView.ViewHolder, Cursor)}；
 * 游标由Loader管理，更换时不关闭旧游标
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;

    /**
     * 子类按屏幕计算的条目宽高与图片宽高
     */
    protected int itemWidth;
    protected int itemHeight;
    protected int imageWidth;
    protected int imageHeight;

    private Cursor cursor;
    private MyRecyclerView recyclerView;

    public BaseListAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;
    }

    /**
     * 绑定一行数据，游标已移到该行
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isCursorValid() && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return isCursorValid() ? cursor.getCount() : 0;
    }

    /**
     * 更换游标并刷新列表，旧游标由它的Loader关闭
     */
    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    /**
     * 适配器所在的列表
     */
    public void setRecyclerView(MyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private boolean isCursorValid() {
        return cursor != null && !cursor.isClosed();
    }
}
