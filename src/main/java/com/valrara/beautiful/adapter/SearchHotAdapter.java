/*
 * RecyclerView adapter that shows a list of hot search keywords, one text view per row. The list
 * passed in goes to ListRecyclerAdapter, and binding reads the keyword at the row's position.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.ListRecyclerAdapter;
import com.valrara.beautiful.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class SearchHotAdapter extends ListRecyclerAdapter {

    public SearchHotAdapter(Context context, CopyOnWriteArrayList items) {
        super(context, items);
    }

    public SearchHotViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_hot_item_layout, parent, false);
        SearchHotViewHolder holder = new SearchHotViewHolder(v);
        return holder;
    }

    public void bindItem(SearchHotViewHolder holder, int position) {
        // An out-of-range position or a null holder leaves the row unchanged; for example, with
        // three items, position 3 or -1 returns at once.
        if(position > items.size() - 1 || position < 0){return;}
        if(holder == null){return;}
        // Every item must be a String, or this cast throws ClassCastException.
        String keyword = (String)items.get(position);
        holder.textView.setText(keyword);
    }

    public class SearchHotViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SearchHotViewHolder(View itemView) {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.search_item_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItem((SearchHotViewHolder)holder, position);
    }
}
