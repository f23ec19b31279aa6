/*
 * Binds rows of a Cursor-backed list to the activity-task item layout. onBindViewHolder receives
 * the cursor from BaseListAdapter, reads the current row's columns by name, and loads the task
 * image with Glide.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

/**
 * 会员任务“活动任务”页（type "0"）的列表：任务图片、名称（存在item_pic列）、说明和发布日期
 */
public class DailyTaskAdapter extends BaseListAdapter {

    public DailyTaskAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_task_layout, parent, false);
        return new TaskViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        // getColumnIndex returns -1 for an absent column, so the cursor must contain item_pic,
        // description, create_time and image.
        taskHolder.name.setText(cursor.getString(cursor.getColumnIndex("item_pic")));
        taskHolder.description.setText(cursor.getString(cursor.getColumnIndex("description")));
        // create_time is shown as stored, with no date formatting here.
        taskHolder.time.setText(cursor.getString(cursor.getColumnIndex("create_time")));
        // The placeholder shows until the image arrives, and loading into a reused holder's
        // ImageView replaces any earlier Glide request for that view.
        Glide.with(mContext).load(cursor.getString(cursor.getColumnIndex("image")))
                .placeholder(R.drawable.default_loading).into(taskHolder.image);
    }

    /**
     * Caches the four child views once per inflated row, so binding does not repeat findViewById
     * calls.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        TextView time;

        TaskViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.task_image);
            name = (TextView) itemView.findViewById(R.id.task_name);
            description = (TextView) itemView.findViewById(R.id.task_description);
            time = (TextView) itemView.findViewById(R.id.task_time);
        }
    }
}
