/*
 * Cursor-backed RecyclerView adapter listing applications. Each row inflates a layout with a name
 * view and a time view. Binding copies the row's product_name and formats its created_at long as a
 * year-month-day date behind a fixed label. onCreateViewHolder and onBindViewHolder forward to
 * createItemHolder and bindItem.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

import java.text.SimpleDateFormat;

public class ApplyListAdapter extends BaseListAdapter {

    public ApplyListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public class ApplyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.apply_name_tv);
            timeView = (TextView)itemView.findViewById(R.id.apply_time_tv);
        }
    }

    public ApplyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apply_list_layout, parent, false);
        ApplyViewHolder holder = new ApplyViewHolder(v);
        return holder;
    }

    /**
     * The cursor must have product_name and created_at columns, since getColumnIndex returns -1
     * for a missing one. A new SimpleDateFormat is built on each bind, and it uses the device's
     * default time zone and locale.
     */
    public void bindItem(ApplyViewHolder holder, Cursor cursor) {
        String productName = cursor.getString(cursor.getColumnIndex("product_name"));
        long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        // format(Object) accepts the Long as epoch milliseconds.
        String dateStr = format.format(createdAt);


        holder.nameView.setText(productName);
        holder.timeView.setText("申请时间: " + dateStr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor c) {
        bindItem((ApplyViewHolder)holder, c);
    }
}
