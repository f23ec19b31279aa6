/*
 * Shows a single full-screen image in a one-page ViewPager, with a counter text formatted from
 * R.string.viewpager_indicator. The image is either a remote url or a local drawable resource id.
 * The static start methods pack these as extras. onCreate reads them and builds an
 * ImagePagerAdapter whose only page is an ImageView filled by loadImage through Glide. It also
 * restores the page index that onSaveInstanceState stored.
 */
package com.valrara.beautiful.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;

public class ImageActivity extends BaseActivity {

    private String imageUrl;
    /**
     * Read from the "integer" extra only when the url is empty. For example, a non-empty url with
     * id 5 leaves this field at 0, so the url is loaded.
     */
    private int imageResId;
    ViewPager pager;
    TextView indicator;
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            imageUrl = getIntent().getStringExtra("url");
            if (TextUtils.isEmpty(imageUrl)) {
                imageResId = getIntent().getIntExtra("integer", 0);
                // With neither a non-empty url nor a non-zero id there is nothing to show, so
                // onCreate stops before the pager is built.
                if (imageResId == 0)
                    return;
            }
        } catch (Exception e) {
        }

        position = getIntent().getIntExtra("image_index", 0);
        pager = (ViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        pager.setAdapter(adapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // The adapter always reports one page, so the counter is formatted with 1 and 1.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);
        pager.setOnPageChangeListener(new ImagePageIndicatorListener(this));
        // A saved position overrides the "image_index" extra when the activity is recreated.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("state_position");
        }
        pager.setCurrentItem(position);
    }

    @Override
    public boolean isImmersiveStatusBar() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_image_layout;
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * A non-zero resId takes priority over the url. Only the url path shows the loading
     * placeholder while Glide fetches the image.
     */
    private void loadImage(String url, int resId, ImageView view) {
        if (resId != 0) {
            Glide.with(ImageActivity.this).load(resId).into(view);
        } else {
            Glide.with(ImageActivity.this).load(url)
                    .placeholder(R.drawable.default_loading)
                    .into(view);
        }
    }

    class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        final ImageActivity activity = ImageActivity.this;

        private ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key. Identity comparison is
            // therefore enough here, and destroyItem can cast the key back to a View.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            loadImage(imageUrl, imageResId, imageView);
            imageView.setOnClickListener(new ImageBackClickListener(this));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pager stays null when onCreate returned early for lack of an image, and in that case
        // nothing is saved.
        if (pager != null)
            outState.putInt("state_position", pager.getCurrentItem());
    }

    /**
     * 打开一张本地图片资源（url为空时显示imageResId）；最后一个参数调用方都传false，这里不用
     */
    public static void start(Context context, String url, int imageResId, boolean unused) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("integer", imageResId);
        context.startActivity(intent);
    }
}
