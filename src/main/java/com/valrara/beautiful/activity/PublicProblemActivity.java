/*
 * Shows PublicProblemFragment, passing it the title, topic id, three image values and labels taken
 * from the launching intent.
 */
package com.valrara.beautiful.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.fragment.PublicProblemFragment;

public class PublicProblemActivity extends BaseActivity {

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_without_title_layout;
    }

    @Override
    protected Fragment createFragment() {
        String title = getIntent().getStringExtra("title");
        String image1 = getIntent().getStringExtra("image_1");
        String image2 = getIntent().getStringExtra("image_2");
        String image3 = getIntent().getStringExtra("image_3");
        String topicId = getIntent().getStringExtra("topic_id");
        String labelsTags = getIntent().getStringExtra("labels");
        // Arguments go in the order title, topic id, the three images, then labels; a missing
        // extra is passed as null.
        return PublicProblemFragment.newInstance(title,topicId,image1,image2,image3,labelsTags);
    }
}
