/*
 * Binds each cursor row from BaseListAdapter to the mission item layout, showing two text columns
 * and nothing else.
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

/**
 * 会员任务“每日任务”页的列表：任务内容（存在item_pic列）和能得到的美分
 */
public class MissionAdapter extends BaseListAdapter {

    public MissionAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_layout, parent, false);
        return new MissionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        MissionViewHolder missionHolder = (MissionViewHolder) holder;
        // Columns are looked up by name on every bind, so the cursor must contain both item_pic
        // and point.
        missionHolder.name.setText(cursor.getString(cursor.getColumnIndex("item_pic")));
        // point is shown as the raw string, with no number formatting.
        missionHolder.point.setText(cursor.getString(cursor.getColumnIndex("point")));
    }

    /**
     * Keeps the two text views found once per inflated row.
     */
    static class MissionViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView point;

        MissionViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.mission_name);
            point = (TextView) itemView.findViewById(R.id.mission_point);
        }
    }
}
