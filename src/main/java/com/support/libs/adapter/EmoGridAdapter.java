/*
 * Grid adapter that shows each Emo's drawable in a single ImageView; createView stores the holder
 * on the row view's tag and bindView reads it back.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.support.libs.R;
import com.support.libs.model.Emo;

import java.util.List;

/**
 * 表情网格适配器
 */
public class EmoGridAdapter extends SimpleListAdapter<Emo> {

    public EmoGridAdapter(Context context, List<Emo> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected View createView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(layoutId, null);
        holder.image = (ImageView) view.findViewById(R.id.emo_face);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        Emo emo = items.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // The delete face is drawn from its resource without a tag, an Emo with an empty character
        // gets no image, and any other Emo is set as the ImageView's tag along with its drawable.
        if (emo.resId == R.drawable.face_del) {
            holder.image.setImageResource(emo.resId);
        } else {
            if (TextUtils.isEmpty(emo.character)) {
                holder.image.setImageDrawable(null);
            } else {
                holder.image.setTag(emo);
                holder.image.setImageResource(emo.resId);
            }
        }
    }

    class ViewHolder {
        public ImageView image;
    }
}
