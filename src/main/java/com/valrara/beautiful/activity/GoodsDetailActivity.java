/*
 * Shows one shop item and lets the user start exchanging it for points. setupView binds the views,
 * reads the goodsId extra and requests the item. detailCallback fills the views and stores the
 * price and stock, which btnClick checks before opening GoodsExchangeActivity for a result. When
 * that screen reports result code 13141314, this one passes the same code to its own caller and
 * closes.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {

    private String goodsId;

    /**
     * Points needed for the item and units left; both stay 0 until detailCallback has run.
     */
    private int points;

    private int stock;

    @Bind(R.id.iv_image)
    ImageView mImageView;

    @Bind(R.id.tv_surplus)
    TextView mTvSurplus;

    @Bind(R.id.tv_name)
    TextView mTvName;

    @Bind(R.id.tv_point)
    TextView mTvPoints;

    @Bind(R.id.tv_desc)
    TextView mTvDesc;

    @OnClick(R.id.apply_button)
    void btnClick() {
        // Points are checked before stock, so a user short of points sees that message even for an
        // item with no stock. Before the detail arrives, points and stock are both 0, so a
        // non-negative balance passes the first check and the click shows the out-of-stock toast.
        if (UserManager.getPoints(this) < points) {
            ToastUtils.showText(this, "您的美分不足，赶紧去挣美分吧!");
        } else if (stock <= 0) {
            ToastUtils.showText(this, "暂时没有库存");
        } else if (UserManager.getPoints(this) >= points && stock > 0) {
            // Request code 123 is sent, but onActivityResult looks only at the result code.
            startActivityForResult(new Intent(this, GoodsExchangeActivity.class).putExtra("goodsId", goodsId), 123);
        }
    }

    protected ResponseListener detailCallback = new ResponseListener() {
        @Override
        public void onResponse(JSONObject result, Map<String, String> paramsMap) {
            try {
                // A result code of "0" marks success. If the result object is missing,
                // optJSONObject returns null and the exception that follows is caught below,
                // leaving the views unchanged.
                if (result != null && "0".equals(result.optJSONObject("result").optString("code"))) {
                    JSONObject jsonObject = result.optJSONObject("data");
                    if (jsonObject != null) {
                        String name = jsonObject.optString("name");
                        mTvName.setText(name);

                        String desc = jsonObject.optString("description");
                        mTvDesc.setText(desc);

                        String pic = jsonObject.optString("pic");
                        Glide.with(GoodsDetailActivity.this).load(pic).placeholder(R.drawable.default_error).into(mImageView);

                        // optInt yields 0 for a missing surplus, which btnClick then treats as out
                        // of stock.
                        stock = jsonObject.optInt("surplus");
                        mTvSurplus.setText("库存" + stock);

                        points = jsonObject.optInt("points", 0);
                        mTvPoints.setText(String.valueOf(points));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The exchange screen reports a finished exchange with this result code
        if (resultCode == 13141314) {
            setResult(13141314);
            finish();
        }
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_goods_detail_layout;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void setupView() {
        // Views must be bound before loadDetail, because the response handler writes into them.
        ButterKnife.bind(this);
        goodsId = getIntent().getStringExtra("goodsId");
        loadDetail();
    }

    private void loadDetail() {
        String url = "https://app.example/beauty/api/v1/store/query_item";
        Map<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        ResponseChecker.getRequest(this, url, params, detailCallback, false);
    }

}
