/*
 * Emoji picker panel shown inside the chat input. Four GridView pages of 27 emojis each, in seven
 * columns, are built up front and paged by a ViewPager with one indicator dot per page. The panel
 * height comes from the "height" argument and also sets the grids' row spacing. A tap on the
 * delete icon calls onDeleteClick, a tap on an emoji with a non-empty character calls
 * onEmoSelected, and other cells do nothing.
 */
package com.support.libs.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.support.libs.R;
import com.support.libs.adapter.EmoGridAdapter;
import com.support.libs.model.Emo;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.EmoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情页面Fragment
 */
public class EmoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ViewPager pager;
    private LinearLayout dotLayout;
    private ArrayList<ImageView> dotViews;
    private int panelHeight;
    private RelativeLayout container;
    /**
     * Set through setListener; taps are ignored while it is null.
     */
    OnEmoSelectListener listener;
    int currentPage = 0;

    public static EmoFragment newInstance(int panelHeight) {
        Bundle bundle = new Bundle(1);
        EmoFragment fragment = new EmoFragment();
        bundle.putInt("layoutResId", R.layout.fragment_chat_emo_layout);
        bundle.putInt("height", panelHeight);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listener != null) {
            Emo emo = (Emo) adapterView.getAdapter().getItem(position);
            // The delete icon is recognised by its drawable before the character is checked, so
            // its character does not matter.
            if (emo.resId == R.drawable.face_del) {
                listener.onDeleteClick();
            } else if (!TextUtils.isEmpty(emo.character)) {
                listener.onEmoSelected(emo);
            }
        }
    }

    public void setListener(OnEmoSelectListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onViewInflated(LayoutInflater inflater, View view) {
        // EmoUtils is initialised before initPages calls getPageEmos.
        EmoUtils.init(hostActivity);
        panelHeight = getArguments().getInt("height");

        this.container = (RelativeLayout) view.findViewById(R.id.ll_facechoose);

        // A height of 0, which is also the value when the argument is absent, makes the panel fill
        // its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, panelHeight == 0 ? ViewGroup.LayoutParams.FILL_PARENT : panelHeight);
        container.setLayoutParams(params);

        pager = (ViewPager) view.findViewById(R.id.emo_pager);
        dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);

        initPages();
    }

    private void initPages() {
        // padding scales 10 by AppPaths.widthScale. At 1.5 it is 15 px, giving 7 px grid padding
        // per side after integer halving, and 15 px dots with 15 px side margins. vSpace is a
        // twelfth of the panel height, so 600 gives 50.
        int padding = (int) (10 * AppPaths.widthScale);
        int vSpace = panelHeight / 12;

        final List<View> emoViews = new ArrayList<>();
        // The page count 4 is repeated in the dot loop, so both loops must change together. 27
        // emojis in 7 columns make 4 rows, the last with 6 cells.
        for (int i = 0; i < 4; i++) {
            final List<Emo> emoList = EmoUtils.getPageEmos(i, 27);
            final GridView emoPage = new GridView(hostActivity);
            emoPage.setAdapter(new EmoGridAdapter(hostActivity, emoList, R.layout.fragment_face_item_layout));
            emoPage.setOnItemClickListener(this);
            emoPage.setNumColumns(7);
            emoPage.setBackgroundColor(0x00000000);
            emoPage.setVerticalSpacing(vSpace);
            emoPage.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emoPage.setCacheColorHint(0);
            emoPage.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            emoPage.setSelector(new ColorDrawable(0));
            emoPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            emoPage.setGravity(Gravity.CENTER);
            emoViews.add(emoPage);

            emoPage.setOnTouchListener(new EmoTouchListener(this));
        }

        pager.setAdapter(new EmoPagerAdapter(emoViews));

        // 创建底部导航点, 并显示&通过事件来设置当前点的选中状态
        dotViews = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageView dot = new ImageView(hostActivity);
            dot.setBackgroundResource(R.drawable.circle_selector);
            // Only the first dot starts active, matching the pager's initial page 0.
            dot.setActivated(i == 0);
            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ps.leftMargin = padding;
            ps.rightMargin = padding;
            ps.width = padding;
            ps.height = padding;
            dotLayout.addView(dot, ps);
            dotViews.add(dot);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                updateDots(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * i++ compares before incrementing, so only the dot at currentPage is activated. An index
     * outside 0 to 3 leaves every dot off.
     */
    void updateDots(int currentPage) {
        int i = 0;
        for (ImageView v : dotViews) {
            v.setActivated(currentPage == i++);
        }
    }

    /**
     * Serves the prebuilt page views. Each view is its own page key, so isViewFromObject compares
     * identity, instantiateItem adds the view to the pager and destroyItem removes it.
     */
    public class EmoPagerAdapter extends PagerAdapter {
        List<View> views;

        public EmoPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged does not
            // rebuild existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Callbacks from the emoji panel. ChatInputFragment implements all of them except onTouched,
     * which keeps its empty default.
     */
    public interface OnEmoSelectListener {
        void onEmoSelected(Emo emo);

        void onDeleteClick();

        void onEmoPanelHidden();

        /**
         * 表情面板被触摸，默认不处理
         */
        default void onTouched() {
        }
    }

}
