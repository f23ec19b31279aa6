/*
 * Shows a seven-day sign-in screen. On setup it binds views and asks the server for the sign-in
 * task state. Pressing the button sends an execute request, and that request's callback queries
 * again so the screen refreshes. Both requests need a non-empty token and carry task id "30"; with
 * no token nothing is sent and the views keep their layout defaults. queryTaskCallback reads the
 * sign-in count and the last sign-in time from the response data. It stores the count in
 * signTimes, sets the button's text and enabled state, and lights that many day icons through
 * showSignDays.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.support.libs.activity.BaseActivity;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity{

    /**
     * These fields are assigned directly by SignInActivity$$ViewBinder, so they cannot be private.
     * They are null until bind and again after unbind.
     */
    @Bind(R.id.tv_days)
    TextView mTvDays;
    @Bind(R.id.btn_sign_in)
    Button mBtn;
    @Bind(R.id.iv_day1)
    ImageView mIvDay1;
    @Bind(R.id.iv_day2)
    ImageView mIvDay2;
    @Bind(R.id.iv_day3)
    ImageView mIvDay3;
    @Bind(R.id.iv_day4)
    ImageView mIvDay4;
    @Bind(R.id.iv_day5)
    ImageView mIvDay5;
    @Bind(R.id.iv_day6)
    ImageView mIvDay6;
    @Bind(R.id.iv_day7)
    ImageView mIvDay7;

    /**
     * Holds the last times value received from the query. It stays 0 until a successful response
     * with a data object arrives.
     */
    private int signTimes = 0;

    @Override
    protected int getLeftButtonResId() {
        // Supplies the drawable that the base activity uses for its left button.
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_sign_in_layout;
    }

    @Override
    protected void setupView() {
        // Binding must come before queryTask, because the query callback writes to mBtn and the
        // day icons.
        ButterKnife.bind(this);
        queryTask();
    }

    @OnClick(R.id.btn_sign_in)
    void btnPress() {
        executeTask();
    }

    //签到
    private void executeTask() {
        // With an empty token the press does nothing, and no refresh follows.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", "30");
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/task/execute_task", params, executeTaskCallback, false);
        }
    }

    //签到结果回调
    ResponseListener executeTaskCallback = new ResponseListener() {
        @Override
        public void onError(String errorVo) {

        }

        @Override
        public void onResponse(JSONObject response, Map<String, String> map) {
            // The refresh runs after any response, whether or not it reports success, so the
            // button state always comes from the server's query result.
            queryTask();
        }
    };

    private void queryTask() {
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", "30");
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/task/query_task", params, queryTaskCallback, false);
        }
    }

    //签到列表回调
    ResponseListener queryTaskCallback = new ResponseListener() {
        @Override
        public void onError(String errorVo) {

        }

        @Override
        public void onResponse(JSONObject response, Map<String, String> map) {
            // Only a successful response changes the UI. If the data object is missing, the button
            // is reset to the enabled sign-in text and the day icons are left as they are.
            if (ResponseChecker.isSuccess(response)) {
                JSONObject object = response.optJSONObject("data");
                if (object != null) {
                    // A missing times key counts as 0, which leaves every day icon unfinished.
                    signTimes = object.optInt("times", 0);
                    long task = object.optLong("last_doing", 0L);
                    boolean isFinishedTask = DensityUtils.isToday(task);
                    // Both flags come from the same last_doing timestamp. A missing key passes 0L
                    // to both checks.
                    boolean yesterdayTask = DensityUtils.isYesterday(task);
                    //否true 是false
                    mBtn.setEnabled(!isFinishedTask);
                    // When isToday is true the button reads "signed in" and is disabled. Otherwise
                    // it reads "sign in" and stays enabled.
                    if (isFinishedTask) {
                        mBtn.setText("已签到");
                    } else {
                        mBtn.setText("签到");
                    }
                    // This runs after the text above is set, so it overrides it. If both checks
                    // return false, the text becomes "broken off", yet the button remains enabled
                    // and can still be pressed.
                    if (!yesterdayTask && !isFinishedTask) {
                        mBtn.setText("已断开");
                    }
                    showSignDays(signTimes);
                } else {
                    mBtn.setText("签到");
                    mBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * Sets every icon to its unfinished image first, then the switch marks days 1 to signTime as
     * finished. For example, 3 gives days 1–3 finished and 4–7 unfinished. A value of 0, a
     * negative value or anything above 7 matches no case, so all seven stay unfinished while the
     * text view still shows the number.
     */
    private void showSignDays(int signTime) {
        mTvDays.setText(String.valueOf(signTime));
        mIvDay1.setImageResource(R.drawable.icon_day1_undo);
        mIvDay2.setImageResource(R.drawable.icon_day2_undo);
        mIvDay3.setImageResource(R.drawable.icon_day3_undo);
        mIvDay4.setImageResource(R.drawable.icon_day4_undo);
        mIvDay5.setImageResource(R.drawable.icon_day5_undo);
        mIvDay6.setImageResource(R.drawable.icon_day6_undo);
        mIvDay7.setImageResource(R.drawable.icon_day7_undo);
        switch (signTime) {
            case 1:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_undo);
                mIvDay3.setImageResource(R.drawable.icon_day3_undo);
                mIvDay4.setImageResource(R.drawable.icon_day4_undo);
                mIvDay5.setImageResource(R.drawable.icon_day5_undo);
                mIvDay6.setImageResource(R.drawable.icon_day6_undo);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 2:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_undo);
                mIvDay4.setImageResource(R.drawable.icon_day4_undo);
                mIvDay5.setImageResource(R.drawable.icon_day5_undo);
                mIvDay6.setImageResource(R.drawable.icon_day6_undo);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 3:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_finish);
                mIvDay4.setImageResource(R.drawable.icon_day4_undo);
                mIvDay5.setImageResource(R.drawable.icon_day5_undo);
                mIvDay6.setImageResource(R.drawable.icon_day6_undo);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 4:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_finish);
                mIvDay4.setImageResource(R.drawable.icon_day4_finish);
                mIvDay5.setImageResource(R.drawable.icon_day5_undo);
                mIvDay6.setImageResource(R.drawable.icon_day6_undo);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 5:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_finish);
                mIvDay4.setImageResource(R.drawable.icon_day4_finish);
                mIvDay5.setImageResource(R.drawable.icon_day5_finish);
                mIvDay6.setImageResource(R.drawable.icon_day6_undo);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 6:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_finish);
                mIvDay4.setImageResource(R.drawable.icon_day4_finish);
                mIvDay5.setImageResource(R.drawable.icon_day5_finish);
                mIvDay6.setImageResource(R.drawable.icon_day6_finish);
                mIvDay7.setImageResource(R.drawable.icon_day7_undo);
                break;
            case 7:
                mIvDay1.setImageResource(R.drawable.icon_day1_finish);
                mIvDay2.setImageResource(R.drawable.icon_day2_finish);
                mIvDay3.setImageResource(R.drawable.icon_day3_finish);
                mIvDay4.setImageResource(R.drawable.icon_day4_finish);
                mIvDay5.setImageResource(R.drawable.icon_day5_finish);
                mIvDay6.setImageResource(R.drawable.icon_day6_finish);
                mIvDay7.setImageResource(R.drawable.icon_day7_finish);
                break;
        }
    }

    /**
     * Overrides the base class click handler with no action. The sign-in button is handled by
     * btnPress through the binder instead.
     */
    @Override
    public void onClick(View v) {

    }
}
