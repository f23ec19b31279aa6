/*
 * Shows a one-time onboarding guide in which a horizontal list pages through three drawable
 * images. A row of dot indicators tracks the visible page, and the last page shows a start button
 * that opens LoginActivity. After inflation, setupPager builds the dots and then attaches the
 * adapter. The page-change listener moves currentPosition into lastPosition and calls updateDots,
 * and bindView reads currentPosition to choose which item gets its real image.
 */
package com.valrara.beautiful.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.support.libs.adapter.SimpleListAdapter;
import com.support.libs.fragment.BaseFragment;
import com.support.libs.widgets.HorizontalListView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.common2.SharedPrefs;

import java.util.Arrays;

public class GuideFragment extends BaseFragment {

    /**
     * Sets the page order and count; the number of dots and the last-page check both follow this
     * array's length.
     */
    private static final Integer[] guideImages = new Integer[] {
            R.drawable.guide_image1, R.drawable.guide_image2, R.drawable.guide_image3 };
    private HorizontalListView pager;
    private LinearLayout dotContainer;
    /**
     * Index of the page the list last reported; it starts at 0 so that it matches the first dot,
     * which is drawn selected.
     */
    int currentPosition = 0;
    int lastPosition;
    GuideAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-run flag is cleared as soon as the fragment is created, before any page is
        // seen or the start button is pressed.
        SharedPrefs.putBooleanValue(hostActivity, "pref_key_pref_first_run", false);
    }

    @Override
    protected void onViewInflated(LayoutInflater inflater, View view) {
        super.onViewInflated(inflater, view);
        dotContainer = (LinearLayout) view.findViewById(R.id.logo_dot);
        pager = (HorizontalListView) view.findViewById(R.id.logo_paper);
        // Both views must be found before setupPager runs, because it adds dots to dotContainer
        // and sets the adapter on pager.
        setupPager();
    }

    private void setupPager() {
        addDots();
        adapter = new GuideAdapter(hostActivity);
        pager.setAdapter(adapter);
        pager.setOnViewChangeListener(new HorizontalListView.OnViewChangeListener() {

            @Override
            public void onViewChanged(View view, int position, boolean isScrollRight) {
                // The old index is saved first so updateDots can reset that dot; moving from page
                // 0 to page 1 leaves lastPosition at 0 and currentPosition at 1.
                lastPosition = currentPosition;
                currentPosition = position;
                updateDots();
            }
        });
    }

    final class GuideAdapter extends SimpleListAdapter<Integer> {

        final GuideFragment fragment = GuideFragment.this;

        public GuideAdapter(Context context) {
            super(context, Arrays.asList(guideImages), R.layout.fragment_guide_item_layout);
        }

        @Override
        protected View createView(int position) {
            View view = inflater.inflate(layoutId, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.guide_image);
            holder.text = (TextView) view.findViewById(R.id.tv_start);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View itemView, int position) {
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder != null) {
                // Only the item at currentPosition loads its guide image through Glide, cached at
                // source, while every other item is filled with plain white.
                int resId = guideImages[currentPosition];
                if (position == currentPosition) {
                    Glide.with((Context) context)
                            .load(Integer.valueOf(resId))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new GlideDrawableImageViewTarget(holder.image, 1));
                } else {
                    Glide.with((Context) context).load(Integer.valueOf(android.R.color.white)).into(holder.image);
                }
                // The start button is only shown on the last page
                if (position == items.size() - 1) {
                    holder.text.setVisibility(View.VISIBLE);
                    // A new listener is set each time the last item is bound, and it starts the
                    // login screen from the host activity.
                    holder.text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(hostActivity, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.text.setVisibility(View.GONE);
                }
            }
        }

        private final class ViewHolder {
            public ImageView image;
            public TextView text;
        }
    }

    final void updateDots() {
        // Does nothing when the same position is reported twice; otherwise the previous dot gets
        // logo_select and the new one gets logo_selected.
        if (dotContainer != null && lastPosition != currentPosition) {
            // Exceptions from the casts or image updates are caught and dropped here.
            try {
                ((ImageView) dotContainer.getChildAt(lastPosition))
                        .setImageResource(R.drawable.logo_select);
                ((ImageView) dotContainer.getChildAt(currentPosition))
                        .setImageResource(R.drawable.logo_selected);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.fragment_guide_layout;
    }

    private void addDots() {
        if (guideImages.length > 0) {
            // The same dimension serves as the left and right margin and as the layout weight
            // passed to LayoutParams.
            final int iconPadding = getResources().getDimensionPixelOffset(R.dimen.icon_padding);
            for (int j = 0; j < guideImages.length; j++) {
                ImageView dot = new ImageView(getActivity());
                // Dot 0 starts as the selected one.
                dot.setImageResource(j == 0 ? R.drawable.logo_selected : R.drawable.logo_select);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        iconPadding);
                layoutParams.setMargins(iconPadding, 0, iconPadding, 0);
                dot.setLayoutParams(layoutParams);
                dotContainer.addView(dot);
            }
        }
    }
}
