/*
 * Turns a list of label strings into small text views through the SimpleListAdapter base, in a
 * compact or normal style chosen once at construction. createView inflates the layout, styles the
 * label and stores a holder as the view's tag. bindView reads that tag back, sets the text and
 * attaches a LabelItemClickListener that forwards the label to the listener given to
 * setOnLabelClickListener.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.support.libs.adapter.SimpleListAdapter;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.R;

import java.util.List;

public class LabelAdapter extends SimpleListAdapter<String> {

    private boolean compact = false;
    /**
     * Package-private so LabelItemClickListener can read it. It is read at click time, so setting
     * it after binding still takes effect, and while it is null clicks do nothing.
     */
    OnLabelClickListener listener;

    public LabelAdapter(Context context, List<String> items, boolean compact) {
        super(context, items, R.layout.public_label_item_layout);
        this.compact = compact;
    }

    @Override
    protected View createView(int position) {
        View view = inflater.inflate(layoutId, null);
        LabelViewHolder holder = new LabelViewHolder();
        holder.labelText = (TextView) view.findViewById(R.id.label_text);
        if(compact){
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 9dp when compact and 12dp
            // otherwise; padding is given as left, top, right, bottom.
            holder.labelText.setTextSize(1,9);
            holder.labelText.setPadding(
                    CommonUtils.dpToPx(2.0f, context.getResources()),
                    CommonUtils.dpToPx(2.0f, context.getResources()),
                    CommonUtils.dpToPx(3.0f, context.getResources()),
                    CommonUtils.dpToPx(2.0f, context.getResources()));
        }else{
            holder.labelText.setTextSize(1,12);
            holder.labelText.setPadding(
                    CommonUtils.dpToPx(3.0f, context.getResources()),
                    CommonUtils.dpToPx(4.0f, context.getResources()),
                    CommonUtils.dpToPx(3.0f, context.getResources()),
                    CommonUtils.dpToPx(5.0f, context.getResources()));
        }
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        LabelViewHolder holder = (LabelViewHolder) view.getTag();

        // A view with no holder in its tag is left unchanged.
        if (null != holder) {
            String label = items.get(position);
            holder.labelText.setText(label);
            holder.labelText.setOnClickListener(new LabelItemClickListener(this, label));
        }

    }

    private final class LabelViewHolder {
        public TextView labelText;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(String label);
    }

}
