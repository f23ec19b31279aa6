package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.AddressActivity;
import com.valrara.beautiful.activity.GiftWebViewActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.SignShopActivity;
import com.valrara.beautiful.activity.SignWebViewActivity;
import com.valrara.beautiful.activity.UpLoadWebViewActivity;
import com.valrara.beautiful.stub.ProductApi;
import com.valrara.beautiful.widget.SignInDialog;
import com.valrara.beautiful.widget.VideoActivityDialog;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Area P: sign-in campaign, gold-coin shop, profile, feedback, settings, update. */
public class ProfileTest extends ProductTestCase {

    @Before
    public void noUpdateOffer() throws Exception {
        server.state.release.put("version", "2.1.2");
    }

    @Test
    public void tenDaysSignedInClaimsThePrizeWithAnAddress() throws Exception {
        login();
        int userId = Integer.parseInt(UserManager.getUserId());
        ProductApi.recordSigninDays(server.state, userId, 10);
        Dialog signIn = signInDialog();
        Button action = (Button) signIn.findViewById(R.id.btn);
        assertEquals("去领奖", action.getText().toString());
        action.performClick();

        GiftWebViewActivity gift = startedActivity(home, GiftWebViewActivity.class);
        Button receive = (Button) gift.findViewById(R.id.btn_next);
        await(receive::isActivated);
        receive.performClick();
        AddressActivity address = startedActivity(gift, AddressActivity.class);
        assertEquals("收货地址填写", visibleTitle(address));
        text(address, R.id.et_name, "王小美");
        text(address, R.id.et_phone, "13900000002");
        text(address, R.id.et_city, "北京");
        text(address, R.id.et_address, "朝阳区一号院");
        address.findViewById(R.id.btn_next).performClick();
        await(address::isFinishing);
        assertEquals("提交成功，我们会尽快发货给您！", lastToast());

        assertEquals(2, (int) server.state.signinPrizes.get(userId));
        assertEquals(19, server.state.signinPrize.getInt("surplus"));
        assertEquals("朝阳区一号院", server.state.signinClaims.get(0).get("address"));
    }

    @Test
    public void signInPrizeRefusals() throws Exception {
        login();
        int userId = Integer.parseInt(UserManager.getUserId());
        // not yet 10 days: the campaign page, its prizes, and the refusal
        Dialog signIn = signInDialog();
        signIn.findViewById(R.id.btn).performClick();
        SignWebViewActivity page = startedActivity(home, SignWebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/beauty/static/sign_in/index.html?token=" + UserManager.getToken()));
        assertTrue(fetch(url).contains("连续签到10天"));
        page.findViewById(R.id.toolbar_right_text).performClick();
        GiftWebViewActivity gift = startedActivity(page, GiftWebViewActivity.class);
        settle();
        gift.findViewById(R.id.btn_next).performClick();
        await(() -> "您还未连续签到10天，请继续加油".equals(lastToast()));

        // claimed already
        server.state.signinPrizes.put(userId, 2);
        GiftWebViewActivity claimed = Robolectric.buildActivity(GiftWebViewActivity.class).setup().get();
        Button receive = (Button) claimed.findViewById(R.id.btn_next);
        await(() -> "已领取".contentEquals(receive.getText()));
        receive.performClick();
        await(() -> "您已领取本次活动的奖品，感谢您的参与".equals(lastToast()));

        // none left
        ProductApi.recordSigninDays(server.state, userId, 10);
        server.state.signinPrizes.put(userId, 1);
        server.state.signinPrize.put("surplus", 0);
        GiftWebViewActivity soldOut = Robolectric.buildActivity(GiftWebViewActivity.class).setup().get();
        Button last = (Button) soldOut.findViewById(R.id.btn_next);
        await(last::isActivated);
        last.performClick();
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "很抱歉，本次活动的奖品已经领完了，下次尽早，感谢您的参与，祝您生活愉快") != null);

        // the address form's own checks
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
        text(address, R.id.et_name, "王");
        text(address, R.id.et_phone, "13900000002");
        text(address, R.id.et_city, "北京");
        text(address, R.id.et_address, "朝阳区一号院");
        address.findViewById(R.id.btn_next).performClick();
        await(() -> "姓名最少两个字".equals(lastToast()));
        text(address, R.id.et_name, "王小美");
        text(address, R.id.et_phone, "1390000000");
        address.findViewById(R.id.btn_next).performClick();
        await(() -> "手机号码不正确".equals(lastToast()));
        assertTrue(server.state.signinClaims.isEmpty());
    }

    @Test
    public void videoCampaignShopSpendsCoinsOnAnItem() throws Exception {
        login();
        int userId = Integer.parseInt(UserManager.getUserId());
        server.state.goldCoins.put(userId, 120);
        server.state.videos.add(new JSONObject().put("id", 900).put("user_id", userId).put("status", 0));
        signInDialog().findViewById(R.id.dialog_notice_close).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof VideoActivityDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();

        UpLoadWebViewActivity campaign = startedActivity(home, UpLoadWebViewActivity.class);
        String url = shadowOf((WebView) campaign.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("上传护肤小视频赢金币"));
        campaign.findViewById(R.id.toolbar_right_text).performClick();
        SignShopActivity shop = startedActivity(campaign, SignShopActivity.class);
        await(() -> rowCount(shop) == 3 && "120".contentEquals(((TextView) shop.findViewById(R.id.tv_point)).getText()));
        assertEquals("您已上传了1个视频，", ((TextView) shop.findViewById(R.id.tv_number)).getText().toString());
        layout(shop);
        // too few coins for the masks, and the sold-out bag cannot be had
        View masks = rowWith(shop, "补水面膜五片");
        assertTrue(!masks.findViewById(R.id.btn_next).isActivated());
        masks.findViewById(R.id.btn_next).performClick();
        await(() -> "您的金币数不够，赶紧去上传视频吧".equals(lastToast()));
        assertTrue(!rowWith(shop, "限量化妆包").findViewById(R.id.btn_next).isActivated());

        View pads = rowWith(shop, "化妆棉一盒");
        assertTrue(pads.findViewById(R.id.btn_next).isActivated());
        pads.findViewById(R.id.btn_next).performClick();
        AddressActivity address = startedActivity(shop, AddressActivity.class);
        text(address, R.id.et_name, "王小美");
        text(address, R.id.et_phone, "13900000002");
        text(address, R.id.et_city, "上海");
        text(address, R.id.et_address, "徐汇区二号楼");
        address.findViewById(R.id.btn_next).performClick();
        await(address::isFinishing);

        assertEquals(70, (int) server.state.goldCoins.get(userId));
        JSONObject item = server.state.videoStoreItems.get(0);
        assertEquals(29, item.getInt("surplus"));
        assertEquals(1, item.getInt("receive_count"));
        assertEquals("31", server.state.videoStoreOrders.get(0).get("prize_id"));
        assertTrue(server.state.signinClaims.isEmpty());
    }

    // ---- helpers ----

    private MainNewActivity home;

    /** The home screen at start, and the sign-in campaign dialog it shows. */
    private Dialog signInDialog() {
        home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String visibleTitle(android.app.Activity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
