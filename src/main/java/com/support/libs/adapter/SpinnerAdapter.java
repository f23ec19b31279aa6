/*
 * RecyclerView adapter for spinner options that shows each item's toString in android.R.id.text1
 * and gives the row at selectedPosition a #f6f6f6 background. It is built with a null context and
 * list, so getItemCount stays 0 until items is assigned.
 */
package com.support.libs.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.R;

/**
 * 下拉Spinner选项适配器
 */
public class SpinnerAdapter<T> extends ListRecyclerAdapter<T, RecyclerView.ViewHolder> {


    private int selectedPosition;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());;
        final View view = inflater.inflate(R.layout.fragment_spinner_item_layout, parent, false);
        return new ViewHolder(view);
    }

    protected SpinnerAdapter() {
        super(null, null);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify, so the highlight moves on the next bind.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position <= items.size() - 1 && position >= 0  && holder != null) {

           ((ViewHolder)holder).textView.setBackgroundColor(selectedPosition == position ? Color.parseColor("#f6f6f6") : 0);
            String value = items.get(position).toString();
            // Text over 10 bytes in the default charset is cut to its first 4 characters plus
            // "..." unless it starts with a character from '一' to just below '龥'. For example,
            // "Settings menu" becomes "Sett...", while a label that starts with a CJK character is
            // kept whole.
            if (!TextUtils.isEmpty(value) && value.getBytes().length > 10)
            {
                char c = value.charAt(0); if('一' <= c && c < '龥')

                {
                }
                else
                {
                    value = value.substring(0, 4) + "...";
                }
            }
            ((ViewHolder)holder).textView.setText(value);

        }
    }




    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        public ViewHolder(View convertView) {
            super(convertView);
            textView = (TextView) convertView.findViewById(android.R.id.text1);
        }
    }
}
