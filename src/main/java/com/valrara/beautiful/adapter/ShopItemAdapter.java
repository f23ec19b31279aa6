/*
 * Lists shop items from a cursor and lets the user exchange coins for one. bindItem fills a row
 * and marks the exchange button activated only when stock remains and the current user has enough
 * coins. It also tags the button with the coin price and the item id. The holder's click handler
 * reads those tags, checks the coins again and opens the address form for that item.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.utils.ToastUtils;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.AddressActivity;

public class ShopItemAdapter extends BaseListAdapter {

	public ShopItemAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((ShopViewHolder) holder, cursor);
	}

	public ShopViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_adpter_layout, parent, false);
		return new ShopViewHolder(view);
	}

	/**
	 * Reads columns by name on each bind, so the cursor must hold all six item columns.
	 */
	public void bindItem(ShopViewHolder holder, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("item_name"));
		String id = cursor.getString(cursor.getColumnIndex("item_id"));
		String pic = cursor.getString(cursor.getColumnIndex("item_pic"));
		int mPoint = cursor.getInt(cursor.getColumnIndex("item_point"));
		int mSurplus = cursor.getInt(cursor.getColumnIndex("item_surplus"));
		int number = cursor.getInt(cursor.getColumnIndex("item_number"));

		holder.nameText.setText(name);
		holder.numberText.setText("已有" + number + "人兑换");
		Glide.with(mContext).load(pic).placeholder(R.drawable.default_loading).into(holder.itemImage);

		// The price goes in the default tag as an Integer and the id goes under item_id; onClick
		// casts them back to these types.
		holder.exchangeButton.setTag(mPoint);
		holder.exchangeButton.setTag(R.id.item_id, id);
		holder.priceText.setText("兑换金币：" + mPoint);
		// Activated only when stock is above zero and coins reach the price. For example, a price
		// of 500 with 300 coins, or a stock of 0, gives an inactive button.
		if (mSurplus <= 0) {
			holder.exchangeButton.setActivated(false);
		} else {
			if (UserManager.getCurrentUser().coins >= mPoint) {
				holder.exchangeButton.setActivated(true);
			} else {
				holder.exchangeButton.setActivated(false);
			}

		}
	}

	public class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView nameText, priceText, numberText;
		private ImageView itemImage;
		private Button exchangeButton;

		public ShopViewHolder(View v) {
			super(v);
			nameText = (TextView) v.findViewById(R.id.tv_name);
			priceText = (TextView) v.findViewById(R.id.tv_price);
			numberText = (TextView) v.findViewById(R.id.tv_number);
			itemImage = (ImageView) v.findViewById(R.id.item_img);
			exchangeButton = (Button) v.findViewById(R.id.btn_next);
			exchangeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				// Reads the user's coin count at click time, not the count used when the row was
				// bound; coins equal to the price are enough.
				int needPoint = (Integer) v.getTag();
				int coins = UserManager.getCurrentUser().coins;
				if (needPoint > coins) {
					ToastUtils.showText(mContext, "您的金币数不够，赶紧去上传视频吧");
				} else {
					String id = (String) v.getTag(R.id.item_id);
					// AddressActivity receives a title, the item id and is_video set to true.
					Intent mIntent = new Intent();
					mIntent.putExtra("name", "收货地址填写");
					mIntent.putExtra("id", id);
					mIntent.putExtra("is_video", true);
					mIntent.setClass(mContext, AddressActivity.class);
					mContext.startActivity(mIntent);
				}
				break;
			default:
				break;
			}
		}

	}
}
