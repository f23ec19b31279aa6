/*
 * RecyclerView form of the label list, backed by a List of strings instead of a Cursor. Each
 * holder styles its TextView in its constructor from the adapter's compact flag and context.
 * bindItem sets the text and a RecyclerLabelItemClickListener, which forwards the clicked label to
 * the listener given to setOnLabelClickListener.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.R;

import java.util.List;

public class LabelRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so getItemCount reads the size of the caller's list each time it is
     * called.
     */
    private List<String> labels;
    private Context context;
    private boolean compact;
    /**
     * Package-private so RecyclerLabelItemClickListener can read it at click time; while it is
     * null, clicks do nothing.
     */
    OnLabelItemClickListener listener;


    public LabelRecyclerAdapter(Context context, List<String> labels,boolean compact) {
        this.labels = labels;
        this.context = context;
        this.compact = compact;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecyclerLabelViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public RecyclerLabelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_label_item_layout, parent, false);
        RecyclerLabelViewHolder viewHolder = new RecyclerLabelViewHolder(v);
        return viewHolder;
    }

    public void bindItem(RecyclerLabelViewHolder holder,int position) {
        // Binds only when position lies in 0..size-1 and the holder is non-null. With 3 labels, a
        // position of 3 or -1 leaves the holder untouched, so it keeps whatever it showed before.
        if(position<=labels.size()-1 && position>=0  && holder!=null){
            String label = labels.get(position);
            holder.labelText.setText(label);
            holder.labelText.setOnClickListener(new RecyclerLabelItemClickListener(this, label));
        }
    }


    /**
     * Inner class so that its constructor can read compact and context; the styling is applied
     * once per inflated view, not on every bind. Text size unit 1 is dip: 9 when compact, 12
     * otherwise.
     */
    public class RecyclerLabelViewHolder extends RecyclerView.ViewHolder {

        TextView labelText;
        public RecyclerLabelViewHolder(View view) {
            super(view);
            labelText = (TextView) view.findViewById(R.id.label_text);
            if(compact){
                labelText.setTextSize(1,9);
                labelText.setPadding(
                        CommonUtils.dpToPx(2.0f, context.getResources()),
                        CommonUtils.dpToPx(2.0f, context.getResources()),
                        CommonUtils.dpToPx(3.0f, context.getResources()),
                        CommonUtils.dpToPx(2.0f, context.getResources()));
            }else{
                labelText.setTextSize(1,12);
                labelText.setPadding(
                        CommonUtils.dpToPx(3.0f, context.getResources()),
                        CommonUtils.dpToPx(4.0f, context.getResources()),
                        CommonUtils.dpToPx(3.0f, context.getResources()),
                        CommonUtils.dpToPx(5.0f, context.getResources()));
            }
        }
    }

    public void setOnLabelClickListener(OnLabelItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnLabelItemClickListener {
        void onLabelClick(String label);
    }

}
