/*
 * Finds three title and description groups in the layout. As the last step of setupView, it asks
 * the server for the user's saved questionnaire results using the login token. The reply goes to a
 * ResultResponseListener that is given this activity. The view fields are package-level, so code
 * in this package can set them.
 */
package com.valrara.beautiful.activity;

import android.view.View;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的肤质测试结果：按组显示保存过的测试结果和结论
 */
public class ResultActivity extends BaseActivity {

    View desc1Layout, desc2Layout, desc3Layout;
    TextView desc1Text, desc2Text, desc3Text;
    TextView title1Text, title2Text, title3Text;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_result_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void setupView() {
        setTitleText("测试结果");
        desc1Layout = findViewById(R.id.result_desc1_layout);
        desc2Layout = findViewById(R.id.result_desc2_layout);
        desc3Layout = findViewById(R.id.result_desc3_layout);
        desc1Text = (TextView) findViewById(R.id.result_desc1_text);
        desc2Text = (TextView) findViewById(R.id.result_desc2_text);
        desc3Text = (TextView) findViewById(R.id.result_desc3_text);
        title1Text = (TextView) findViewById(R.id.result_title1_text);
        title2Text = (TextView) findViewById(R.id.result_title2_text);
        title3Text = (TextView) findViewById(R.id.result_title3_text);
        // Started only after all nine views are looked up, so a reply handled later finds them
        // set.
        loadResults();
    }

    /**
     * 查询用户已保存的测试结果
     */
    private void loadResults() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        // Nothing is shown until the listener handles the reply; the views keep their layout
        // defaults until then.
        ResponseChecker.getRequest(this, "https://api.example/app/api/v1/questionnaire/user_question_info", params, new ResultResponseListener(this), false);
    }

    @Override
    public void onClick(View v) {
    }
}
