/*
 * Opens the banner whose index matches the tapped image switcher's current position, looking it up
 * in the owning manager's list of banners loaded from the content provider.
 */
package com.valrara.beautiful.widget;

import android.view.View;

import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.beautiful.model.BannerItem;

class BannerClickListener implements View.OnClickListener {
	
	final BannerManager owner;
	
	BannerClickListener(BannerManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The view is cast to MyImageSwitcher because BannerManager.showBanners attaches this
			// listener to one. A position outside the list is ignored, for example 3 when three
			// banners are loaded.
			int position = ((MyImageSwitcher) v).getPosition();
			if (position < 0 || position >= owner.banners.size())
				return;
			BannerItem banner = owner.banners.get(position);
			BannerItem.openBanner(owner.context, banner);
		} catch (NullPointerException e) {
		}
	}
}
