/*
 * Lists redeemed gifts from a Cursor, each item showing a name, a picture loaded by Glide and a
 * date. onCreateViewHolder and onBindViewHolder forward to inflateViewHolder and bindItem, which
 * reads the item_name, item_pic and time columns of the current row.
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

import java.text.SimpleDateFormat;

public class GiftAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindItem((GiftViewHolder)holder,cursor);
    }

    public GiftAdapter(Context context, Cursor c) {
        super(context, c);
    }
    public GiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_gift_adpter_layout, parent, false);
        GiftViewHolder viewHolder = new GiftViewHolder(v);
        return viewHolder;
    }

    /**
     * Expects a non-null cursor positioned on a row. DateFormat.format accepts the boxed long as
     * milliseconds since the epoch, so time must be in that unit. The date text is shown after a
     * fixed label.
     */
    public void bindItem(GiftViewHolder holder,Cursor cursor) {
        String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
        String item_pic = cursor.getString(cursor.getColumnIndex("item_pic"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date =sdf.format(time);
        holder.name.setText(itemName);
        // mContext comes from the base adapter; the default_loading drawable shows until the
        // picture arrives.
        Glide.with(mContext).load(item_pic).placeholder(R.drawable.default_loading).into(holder.image);
        holder.time.setText("兑换日期："+date);
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private TextView time;
        private ImageView image;
        public GiftViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            image = (ImageView) itemView.findViewById(R.id.item_img);

        }
    }

}
