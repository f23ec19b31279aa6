/*
 * Shows a list of image URL strings in a RecyclerView as square tiles, three to a row's width,
 * where an entry equal to "0" becomes an add-image tile. onCreateViewHolder builds and sizes each
 * holder through inflateHolder, and onBindViewHolder casts the holder and passes it to bindItem.
 * bindItem picks the tile kind and attaches a click listener built from this adapter and the
 * position. The list is stored as given, not copied, so the caller and the adapter share it.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrara.beautiful.R;

import java.util.List;

public class PublicForumImageAdapter extends RecyclerView.Adapter {

    private List<String> items;
    private Context context;
    /**
     * Package-private, so other classes in this package can reach it; it stays null until
     * setOnImageActionListener is called.
     */
    OnImageActionListener listener;

    public PublicForumImageAdapter(Context context,List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);

            // 显示的图片尺寸
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

            // Reads the outer adapter's context, which is why the holder is an inner, non-static
            // class.
            Resources resources = context.getResources();
            int screenWidth = resources.getDisplayMetrics().widthPixels;

            int leftMargin = resources.getDimensionPixelOffset(R.dimen.water_horizontal_margin);
            int leftMarginNew = resources.getDimensionPixelOffset(R.dimen.water_horizontal_margin_new);

            // Square tile side from screen width minus four outer and two new margins, split in
            // three with integer division: 1080 px wide with margins 10 and 15 gives (1080 - 40 -
            // 30) / 3 = 336.
            layoutParams.width = layoutParams.height = (screenWidth - leftMargin * 4 - leftMarginNew * 2) / 3;
            imageView.setLayoutParams(layoutParams);

        }

        ImageView imageView;
        ImageView deleteView;
    }

    public ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_forum_item_layout, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    public void bindItem(ImageViewHolder holder, int position) {
        // Out-of-range positions and a null holder are ignored; with an empty list, size - 1 is
        // -1, so every position returns here.
        if (position > items.size() - 1 || position < 0 || holder == null)
            return;

        // The "0" entry is the add-image tile; TextUtils.equals also accepts a null entry without
        // throwing.
        if (TextUtils.equals(items.get(position), "0")) {
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.icon_add_image);
            holder.imageView.setOnClickListener(new FalseClickListener(this, position));
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);

            holder.imageView.setOnClickListener(null);

            String url = items.get(position);
            // Empty URLs and the literal string "null" are not loaded.
            if (!TextUtils.isEmpty(url)&&!url.equals("null")) {
                Glide.with(context).load(url).dontAnimate().into(holder.imageView);
            }
            holder.imageView.setOnClickListener(new TrueClickListener(this, position));
        }
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
    this.listener = listener;
}

    public interface OnImageActionListener {
        void onImageAction(int position, boolean isAdd);
    }
}
