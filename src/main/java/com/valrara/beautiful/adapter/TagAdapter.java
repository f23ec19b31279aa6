/*
 * Fills a grid of TagItem entries: each cell's image comes from a resource id, and the caption
 * view is hidden when the item has no label.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.beautiful.R;
import com.valrara.beautiful.model.TagItem;

import java.util.List;

/**
 * 测试项目示意图网格：每格一张图片，有说明文字时显示在图片下方
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<TagItem> items;

    public TagAdapter(Context context, List<TagItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tag_layout, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TagViewHolder tagHolder = (TagViewHolder) holder;
        TagItem item = items.get(position);
        tagHolder.image.setImageResource(item.imageId);
        tagHolder.label.setText(item.label);
        // Visibility is set on every bind in both directions, because a recycled cell may have
        // been hidden for an earlier item; an empty or null label gives GONE, so the cell
        // collapses to just the image.
        tagHolder.label.setVisibility(TextUtils.isEmpty(item.label) ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps the image and caption views found once per inflated cell.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;

        TagViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_tag);
            label = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }
}
