/*
 * Adapts a Cursor of point-shop items to a RecyclerView grid. onCreateViewHolder inflates a cell,
 * and the ViewHolder resizes the image to the dimensions read in the constructor. bindViewHolder
 * copies one row's columns into the cell and decides whether the exchange button is usable. For
 * items with stock left, the button carries an ExchangeTag with the item's id, name, picture and
 * point cost. On click, the holder reads that tag back; if the user has an id and enough points,
 * the hosting PointShopActivity starts GoodsExchangeActivity for a result with request code 123.
 */
package com.valrara.beautiful.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.utils.CommonUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.GoodsExchangeActivity;
import com.valrara.beautiful.activity.PointShopActivity;
import com.valrara.beautiful.account.UserManager;

public class PointShopAdapter extends BaseListAdapter {
    /**
     * Must be a PointShopActivity by the time a button is clicked, because the click handler casts
     * it to start the exchange screen.
     */
    public Context context;
    private double pointRatio = 1;

    public PointShopAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources res = this.context.getResources();
        // Width and height come from the same dimension, so the image is square. They are set
        // here, before any ViewHolder is created, because the holder's constructor reads them.
        imageWidth = res.getDimensionPixelOffset(R.dimen.point_shop_image);
        imageHeight = res.getDimensionPixelOffset(R.dimen.point_shop_image);
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.point_shop_gridview_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindViewHolder((ViewHolder) holder, cursor);
    }

    public void bindViewHolder(ViewHolder holder, Cursor cursor) {
        if (cursor != null) {
            int position = cursor.getPosition();
            // The dividers follow a two-column layout. Position 0 shows neither line, 1 shows only
            // the left line, 2 shows only the top line, and 3 and beyond show both, except that
            // even positions never show a left line.
            holder.line_left.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            holder.line_top.setVisibility(position > 1 ? View.VISIBLE : View.GONE);


            // Each of these columns must exist in the cursor, since their indexes are not checked.
            String itemName = cursor.getString(cursor.getColumnIndex("item_name"));
            String itemPoint = cursor.getString(cursor.getColumnIndex("item_point"));
            String itemSurplus = cursor.getString(cursor.getColumnIndex("item_surplus"));
            String itemId = cursor.getString(cursor.getColumnIndex("item_id"));

            holder.tv_name.setText(itemName);

            holder.tv_price.setText(itemPoint);


            String itemPic = cursor.getString(cursor.getColumnIndex("item_pic"));

            // Resetting to the default image before the asynchronous load keeps a recycled holder
            // from showing the previous item's picture.
            holder.iv_pic.setImageResource(R.drawable.default_error);// 置空图片

            // An empty value or the literal text "null" skips loading, so the default image stays.
            if (!TextUtils.isEmpty(itemPic) && !itemPic.equals("null")) {
                Glide.with(context).load(itemPic).placeholder(R.drawable.default_error).into(holder.iv_pic);
            }
            String exchangeStr;
            // Only the exact text "0" counts as sold out. A null or any other surplus value is
            // treated as available.
            if (!TextUtils.equals("0", itemSurplus)) {
                exchangeStr = context.getResources().getString(R.string.shop_exchange);
                holder.shopExchangeButton.setSelected(true);
                holder.shopExchangeButton.setEnabled(true);
                ExchangeTag tag = new ExchangeTag();
                tag.setGoodsId(itemId);
                tag.setName(itemName);
                tag.setPicUrl(itemPic);
                // Integer.valueOf expects item_point to be a plain integer string.
                tag.setPoint(Integer.valueOf(itemPoint));
                holder.shopExchangeButton.setTag(R.id.tv_tag, tag);
            } else {
                //已兑完
                exchangeStr = context.getResources().getString(R.string.shop_exchange_end2);
                holder.shopExchangeButton.setSelected(false);
                holder.shopExchangeButton.setEnabled(false);
                // Clearing the tag keeps a recycled holder from carrying an earlier item's tag, so
                // a click on a sold-out item does nothing.
                holder.shopExchangeButton.setTag(R.id.tv_tag, null);
            }

            // When the user lacks points, only the selected look is removed and the button stays
            // enabled. For example, with 100 points and an item costing 150, the button can be
            // tapped, but the click handler's own point check stops it.
            if (UserManager.getPoints(context) < CommonUtils.parseInt(itemPoint)) {//判断积分是否足够兑换
                holder.shopExchangeButton.setSelected(false);
            }

            holder.shopExchangeButton.setText(exchangeStr);
        }
    }

    /**
     * Declared as an inner class so it can read the adapter's image size and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        @Bind(R.id.iv_pic)
        ImageView iv_pic;
        @Bind(R.id.tv_name)
        TextView tv_name;
        @Bind(R.id.tv_price)
        TextView tv_price;
        @Bind(R.id.tv_tag)
        Button shopExchangeButton;
        @Bind(R.id.line_left)
        View line_left;
        @Bind(R.id.line_top)
        View line_top;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The image is sized once, when the holder is created, not on every bind.
            ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            iv_pic.setLayoutParams(params);
            shopExchangeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_tag://兑换商品
                    // Without a user id, the click is ignored.
                    if (!TextUtils.isEmpty(UserManager.getUserId())) {
                        ExchangeTag tag = (ExchangeTag) view.getTag(R.id.tv_tag);
                        int point = UserManager.getPoints(context);
                        // The tag is null for sold-out items, and its point cost is compared
                        // against a fresh points read, so both conditions are checked again at
                        // click time.
                        if (tag != null && tag.point <= point) {
                            Intent exIntent = new Intent(context, GoodsExchangeActivity.class);
                            exIntent.putExtra("goodsId", tag.goodsId);
                            ((PointShopActivity) context).startActivityForResult(exIntent, 123);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Holds the item data attached to the exchange button under the key R.id.tv_tag. The click
     * handler only reads point and goodsId.
     */
    public class ExchangeTag {
        int point;
        String picUrl;
        String name;
        String goodsId;

        public void setPoint(int point) {
            this.point = point;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }
}
