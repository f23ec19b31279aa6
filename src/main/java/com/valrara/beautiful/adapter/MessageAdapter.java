/*
 * Lists messages from a Cursor, each row showing its content text and a dot that marks unread
 * state. Creation and binding are forwarded to inflateViewHolder and bindItem, which reads the
 * content, system_type and is_new columns of the current row. The constructor stores the Activity
 * in the public context field.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.valrara.beautiful.R;

public class MessageAdapter extends BaseListAdapter{
     
    public Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindItem((MessageViewHolder)holder, cursor);
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_item_layout, parent, false);
        MessageViewHolder viewHolder = new MessageViewHolder(v);
        return viewHolder;
    }

    public MessageAdapter(Activity ctx, Cursor cursor) {
        super(ctx, cursor);
        this.context = ctx;
    }

    public void bindItem(MessageViewHolder holder,Cursor cursor) {
        if (cursor != null) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            int type = cursor.getInt(cursor.getColumnIndex("system_type"));
            int is_new = cursor.getInt(cursor.getColumnIndex("is_new"));
            holder.name.setText(content);
            // Rows with system_type 6 never show the dot and may wrap to 10 lines. All others are
            // cut to one line and show the dot only when is_new is exactly 1, so 0 or 2 both hide
            // it. Both branches set maxLines and visibility because holders are reused.
            if(type==6){
                holder.newDot.setVisibility(View.GONE);
                holder.name.setMaxLines(10);
            }else{
                holder.name.setMaxLines(1);
                holder.newDot.setVisibility(is_new==1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Binds content to name; newDot is a TextView whose visibility alone is changed here.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
         TextView name;
         TextView newDot;
        public MessageViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.setting_left_name);
            newDot = (TextView) itemView.findViewById(R.id.system_dot_new);
        }
    }

}
