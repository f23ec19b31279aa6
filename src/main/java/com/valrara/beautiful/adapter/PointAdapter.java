/*
 * Renders point history: each PointRecord becomes one card showing its date. On every bind, the
 * description string is split into a varying number of inflated line views, which are added to the
 * card's LinearLayout.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.beautiful.R;
import com.valrara.beautiful.model.PointRecord;

import java.util.List;

/**
 * 美分明细：每组一个日期，下面逐行列出“描述##分值”（多条以 !! 分隔）拆出的描述和分值
 */
public class PointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<PointRecord> records;

    public PointAdapter(Context context, List<PointRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return records == null ? 0 : records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_point_record_layout, parent, false);
        return new PointViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointViewHolder pointHolder = (PointViewHolder) holder;
        PointRecord record = records.get(position);
        pointHolder.date.setText(record.getCreatedAt());
        // Holders are recycled, so lines from a previous record must be cleared before this
        // record's lines are added; otherwise they would pile up.
        pointHolder.lines.removeAllViews();
        String description = record.getDescription();
        // An empty or null description leaves the card showing only the date.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        // Example: "Sign in##+5!!Share##+10" gives two lines, Sign in with +5 and Share with +10.
        for (String line : description.split("!!")) {
            // A segment without ## puts its whole text in the description and leaves the point
            // empty; any parts after the second are dropped.
            String[] parts = line.split("##");
            // Inflated with the container as parent but with attachToRoot false, so layout params
            // come from the LinearLayout; the view is added explicitly below.
            View lineView = LayoutInflater.from(context).inflate(R.layout.item_point_record_line, pointHolder.lines, false);
            ((TextView) lineView.findViewById(R.id.tv_description)).setText(parts[0]);
            ((TextView) lineView.findViewById(R.id.tv_point)).setText(parts.length > 1 ? parts[1] : "");
            pointHolder.lines.addView(lineView);
        }
    }

    /**
     * Holds the date view and the container that receives the per-line views.
     */
    static class PointViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        LinearLayout lines;

        PointViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            lines = (LinearLayout) itemView.findViewById(R.id.ll_records);
        }
    }
}
