/*
 * Handles phone-and-password login and what happens after it. Taps on the login button validate
 * the input, register this activity as UserManager's login listener and start the login; the
 * server answer then arrives in onLoginSucceeded. A success code saves a login flag, sends a
 * statistics record, and routes to the main screen, the caller, or registration step 2 depending
 * on whether the user has a nickname. The is_from_inside extra changes how skip, register, back
 * and success behave: launched from inside the app the screen simply closes, otherwise it acts as
 * the app entry.
 */
package com.valrara.beautiful.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.DeviceInfo;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.widget.ViewableTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UserManager.LoginListener {

    private EditText phoneEdit;
    private ViewableTextView passwordView;
    private String phone;
    private String password;
    private boolean isFromInside = false;
    /**
     * Counts wrong-password answers starting at 1; onLoginSucceeded uses it to choose between a
     * toast and the recovery dialog.
     */
    private int loginFailCount = 1;
    /**
     * Starts at 0 so the first back press always shows the exit hint.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        boolean show = getIntent().getBooleanExtra("show_dialog", false);
        isFromInside = getIntent().getBooleanExtra("is_from_inside", false);
        if (show) {
            LoginCancelListener listener = new LoginCancelListener(this);
            DialogUtils.showAlertDialog(this, "提示", getString(R.string.logout_by_other_alert), "确定", listener);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.login_activity_layout;
    }

    private void initViews() {
        // The last saved account, if any, pre-fills the phone field.
        String account = SharedPrefs.getStringValue(BeautifulApp.instance, "prefs_account", "");
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.iv_skip).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordView = (ViewableTextView) findViewById(R.id.login_password);
        if (!TextUtils.isEmpty(account)) {
            phoneEdit.setText(account);
        }
        // The maximum of 16 is set here, while validateInput enforces the minimum of 6.
        passwordView.setMaxlength(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_btn:
            if (validateInput()) {
                // The listener is set before login so the result callbacks below come back to this
                // activity.
                UserManager.setLoginListener(this);
                UserManager.login(LoginActivity.this, phone, password);
            }
            break;
        case R.id.login_forget_password:
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
            break;
        case R.id.login_register:
            // From inside the app this screen closes before registration opens, so backing out of
            // registration does not return here; the registration activity is still started after
            // finish.
            if (isFromInside) {
                finish();
            }
            startActivity(new Intent(this, RegisterFragmentActivity.class).putExtra("is_from_inside", isFromInside));
            break;
        case R.id.iv_skip:
            // Launched as the entry screen, skipping logs out and opens the main screen; from
            // inside the app it only closes this screen.
            if (!isFromInside) {
                UserManager.logout(this);
                startActivity(new Intent(this, MainNewActivity.class));
            }
            finish();
            break;
        }
    }

    /**
     * Stores phone and password in fields that the login call then reads, and returns true only
     * when the phone is non-empty and the password has at least 6 characters; for example "12345"
     * shows a toast and returns false.
     */
    private boolean validateInput() {
        boolean ret = false;
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResource(this, R.string.entry_phone);
        } else {
            password = passwordView.getText();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showResource(this, R.string.entry_pwd);
            } else if (password.length() < 6) {
                ToastUtils.showText(this, "密码至少6位");
            } else {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress() {
        // From inside the app back closes at once; otherwise two presses within 2000 ms are
        // needed. With lastBackPressTime 10000, a press at 11500 (1500 ms later) closes the
        // screen, while one at 12500 (2500 ms) shows the hint again and stores 12500.
        if (isFromInside) {
            finish();
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) { // 处理连续按两下退出
                ToastUtils.showText(this, getString(R.string.press_again_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }

    }

    /**
     * Nothing is sent when the JSON could not be built; the token is added only when one exists.
     */
    private void submitStatistics() {
        Map<String, String> params = new HashMap<String, String>();
        String strJson = buildStatisticsJson();
        if (!TextUtils.isEmpty(strJson)) {
            params.put("data", strJson);
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                params.put("token", UserManager.getToken());
            }
            ResponseChecker.getRequest(this, "https://api.example/beauty/api/v1/statistics/submit.json", params, new LoginResponseCallback(this), false);
        }
    }

    /**
     * Builds an object with the current time, the device id and a list of two records: type 1 with
     * channel, version, model, OS release and IMEI, and type 2 marking a login event with its
     * start time.
     */
    public String buildStatisticsJson() {
        String json = null;
        try {
            JSONObject jStats = new JSONObject();
            try {
                JSONArray list = new JSONArray();
                JSONObject vBasic = new JSONObject();
                vBasic.put("type", 1);
                vBasic.put("channel", 6);
                vBasic.put("ver", "2.1.2");
                vBasic.put("device_model", Build.MODEL);
                vBasic.put("os", Build.VERSION.RELEASE);
                String imei = null;
                // Reading the device id can throw, for example a SecurityException without
                // phone-state permission; it is caught so imei stays null, and putting a null
                // value leaves the imei key out.
                try {
                    imei = ((TelephonyManager) BeautifulApp.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vBasic.put("imei", imei);
                list.put(vBasic);

                JSONObject vLogin = new JSONObject();
                vLogin.put("type", 2);
                vLogin.put("name", "login");
                vLogin.put("begin", System.currentTimeMillis());
                list.put(vLogin);

                jStats.put("time", System.currentTimeMillis());
                jStats.put("device", DeviceInfo.getDeviceId(this));
                jStats.put("list", list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            json = jStats.toString();
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public void onLoginSucceeded(JSONObject response) {
        try {

            // A reply without a result object gives null here, so the next line throws and the
            // outer catch ends the method with nothing shown.
            JSONObject rsp = response.optJSONObject("result");

            String code = rsp.optString("code");
            String msg = rsp.optString("message");
            if (TextUtils.equals("0", code)) {
                SharedPrefs.putBooleanValue(this, "key_prefs_is_login_recorded", true);
                submitStatistics();

                // A non-empty nickname marks a finished profile; an empty one sends the user to
                // registration step 2 to complete it.
                if (!TextUtils.isEmpty(UserManager.getCurrentUser().nickname)) {
                    if (isFromInside) {
                        // Returns result code 10086 to the activity that started this one for a
                        // result.
                        setResult(10086);
                        finish();
                    } else {
                        Intent intent = new Intent(this, MainNewActivity.class);
                        // These flags clear the task so the main screen becomes its only activity
                        // and back cannot return to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (isFromInside) {
                        startActivity(new Intent(this, RegisterFragmentActivity.class).putExtra("step", 2).putExtra("is_from_inside", true));
                        finish();
                    } else {
                        startActivity(new Intent(this, RegisterFragmentActivity.class).putExtra("step", 2));
                        finish();
                    }
                }
            } else if (TextUtils.equals("5", code)) {
                // Code 5 is a wrong password: the first two failures show the server message
                // (count goes 1 to 2 to 3), and from the third failure on, with the count at 3 or
                // more, a dialog offers password recovery.
                if (loginFailCount >= 3) {
                    loginFailCount++;
                    MessageDialog.Builder mmd = new MessageDialog.Builder(this);
                    mmd.setMessage("您输入的密码与手机号不匹配，是否找回密码？");
                    mmd.setCancelable(true);
                    mmd.setNegativeText("否").setPositiveText("是");
                    mmd.setOnButtonClickListener(new LoginForgetListener(this));
                    mmd.create().show();
                } else {
                    loginFailCount++;
                    ToastUtils.showText(this, msg);
                }
            } else {
                // Any other code shows the server message as a toast.
                ToastUtils.showText(this, msg);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onSessionMissing() {

        ToastUtils.showText(this, "获取用户信息超时");

    }

    @Override
    public void onLoginFailed(String reason, boolean challenged) {

    }

}
