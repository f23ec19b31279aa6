/*
 * Collects a delivery name, phone, city and address and submits them to claim the item whose
 * goodsId came in the intent. btnPress runs validateForm, which also copies the trimmed inputs
 * into the fields that the request then sends along with the user token. On a successful reply the
 * screen sets result code 13141314 and closes, which GoodsDetailActivity watches for. Back
 * navigation asks for confirmation unless the form is empty.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoodsExchangeActivity extends BaseActivity {

    /**
     * goodsId comes from the intent; the other four are trimmed copies of the inputs, refreshed by
     * each validateForm or isFormEmpty call.
     */
    private String goodsId;
    private String name;
    private String phone;
    private String address;
    private String city;

    @Bind(R.id.et_name)
    EditText mEtName;

    @Bind(R.id.et_phone)
    EditText mEtPhone;

    @Bind(R.id.et_city)
    EditText mEtCity;

    @Bind(R.id.et_address)
    EditText mEtAddress;

    @Bind(R.id.btn_next)
    Button mBtn;

    @OnClick(R.id.btn_next)
    void btnPress() {
        // validateForm must run first: it fills the name, phone, address and city read below, and
        // a failed check has already shown its toast.
        if (validateForm()) {
            String url = "https://app.example/beauty/api/v1/store/receive_item";
            HashMap<String, String> map = new HashMap<>();
            map.put("token", UserManager.getToken());
            map.put("item_id", goodsId);
            map.put("name", name);
            map.put("address", address);
            map.put("city", city);
            map.put("phone", phone);
            ResponseChecker.getRequest(this, url, map, submitCallback, false);
        }
    }

    ResponseListener submitCallback = new ResponseListener() {
        @Override
        public void onResponse(JSONObject result, Map<String, String> paramsMap) {
            // A failed or rejected submission does nothing here, so the form stays open for
            // another try.
            if (ResponseChecker.isSuccess(result)) {
                ToastUtils.showText(GoodsExchangeActivity.this, "提交成功，我们会尽快发货给您！");
                setResult(13141314);
                finish();
            }
        }

        @Override
        public void onError(String error) {
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.activity_goods_address_layout;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void clickLeftButton() {
        if (isFormEmpty()) {
            finish();
        } else {
            // Only BUTTON_NEGATIVE finishes the screen; any other button just cancels the dialog
            // and keeps the input.
            DialogUtils.showConfirmDialog(this, "是否放弃本次的信息编辑？", "放弃", "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as clickLeftButton: an empty form leaves at once through the default back
        // handling, and anything else asks first.
        if (isFormEmpty()) {
            super.onBackPressed();
        } else {
            DialogUtils.showConfirmDialog(this, "是否放弃本次的信息编辑？", "放弃", "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        finish();
                    }
                }
            });
        }
    }

    private boolean validateForm() {
        name = mEtName.getText().toString().trim();
        phone = mEtPhone.getText().toString().trim();
        address = mEtAddress.getText().toString().trim();
        city = mEtCity.getText().toString().trim();
        // Presence checks for name, phone and address come first, and the literal text "null"
        // counts as empty; the length rules follow. City has no presence check, but an empty city
        // still fails its two-character minimum. For example, phone "1380013800" has 10
        // characters, so it fails the exactly-11 rule.
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, "null")) {
            ToastUtils.showText(this, "请填写姓名");
            return false;
        } else if (TextUtils.isEmpty(phone) || TextUtils.equals(phone, "null")) {
            ToastUtils.showText(this, "请填写手机号码");
            return false;
        } else if (TextUtils.isEmpty(address) || TextUtils.equals(address, "null")) {
            ToastUtils.showText(this, "请填写地址");
            return false;
        } else if (name.length() < 2) {
            ToastUtils.showText(this, "姓名最少两个字");
            return false;
        } else if (phone.length() != 11) {
            ToastUtils.showText(this, "手机号码不正确");
            return false;
        } else if (city.length() < 2) {
            ToastUtils.showText(this, "所在城市最少为两个字");
            return false;
        } else if (address.length() < 2) {
            ToastUtils.showText(this, "地址最少为两个字");
            return false;
        }
        return true;
    }

    // True only when name, phone and address are all empty
    private boolean isFormEmpty() {
        boolean empty = true;
        name = mEtName.getText().toString().trim();
        phone = mEtPhone.getText().toString().trim();
        address = mEtAddress.getText().toString().trim();
        city = mEtCity.getText().toString().trim();
        // The else-if chain stops at the first filled field, which gives the same result as
        // checking all three.
        if (!TextUtils.isEmpty(name)) {
            empty = false;
        } else if (!TextUtils.isEmpty(phone)) {
            empty = false;
        } else if (!TextUtils.isEmpty(address)) {
            empty = false;
        }
        return empty;
    }

    @Override
    protected void setupView() {
        ButterKnife.bind(this);
        // A missing extra leaves goodsId null, and btnPress puts it into the map as item_id as is.
        goodsId = getIntent().getStringExtra("goodsId");
        mBtn.setActivated(true);
    }
}
