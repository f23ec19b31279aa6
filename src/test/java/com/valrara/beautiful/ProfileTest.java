package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.AboutActivity;
import com.valrara.beautiful.activity.AddressActivity;
import com.valrara.beautiful.activity.FeedbackActivity;
import com.valrara.beautiful.activity.GiftWebViewActivity;
import com.valrara.beautiful.activity.HistoryRecordActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.PersonalActivity;
import com.valrara.beautiful.activity.PersonalModifyActivity;
import com.valrara.beautiful.activity.SettingActivity;
import com.valrara.beautiful.activity.SignShopActivity;
import com.valrara.beautiful.activity.SignWebViewActivity;
import com.valrara.beautiful.activity.UpLoadWebViewActivity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.fragment.PersonFragment;
import com.valrara.beautiful.stub.ProductApi;
import com.valrara.beautiful.stub.StubState;
import com.valrara.beautiful.widget.SignInDialog;
import com.valrara.beautiful.widget.VideoActivityDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void profileAvatarNicknameSexAgeSaved() throws Exception {
        login();
        PersonalActivity personal = launch(PersonalActivity.class, nextForResult(meTab(R.id.personal_info), PersonalActivity.class));

        // avatar from the gallery, cropped, then uploaded
        personal.findViewById(R.id.personal_head_icon).performClick();
        visibleText(ShadowDialog.getLatestDialog(), "选择图片").performClick();
        Intent gallery = nextForResult(personal, MultiImageSelectorActivity.class);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo());
        shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent crop = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        await(() -> server.state.files.containsKey("upload-1.jpg"));
        settle();

        // nickname (2-13 characters), sex and age
        personal.findViewById(R.id.personal_name_layout).performClick();
        Intent nameIntent = nextForResult(personal, PersonalModifyActivity.class);
        PersonalModifyActivity name = launch(PersonalModifyActivity.class, nameIntent);
        Button save = (Button) name.findViewById(R.id.modify_edit_button);
        text(name, R.id.modify_edit_1, "美");
        assertTrue(!save.isEnabled());
        text(name, R.id.modify_edit_1, "美美哒");
        assertTrue(save.isEnabled());
        save.performClick();
        shadowOf(personal).receiveResult(nameIntent, 1, shadowOf(name).getResultIntent());
        personal.findViewById(R.id.personal_sex_layout).performClick();
        pick(ShadowDialog.getLatestDialog(), "男");
        personal.findViewById(R.id.personal_age_layout).performClick();
        pick(ShadowDialog.getLatestDialog(), "90后");
        assertEquals("90后", ((TextView) personal.findViewById(R.id.personal_age_text)).getText().toString());

        // leaving asks to save
        personal.onBackPressed();
        visibleText(ShadowDialog.getLatestDialog(), "保存").performClick();
        await(personal::isFinishing);
        assertEquals(2, shadowOf(personal).getResultCode());
        StubState.User user = server.state.users.get("13800000001");
        assertEquals("美美哒", user.nickname);
        assertEquals(1, user.sex);
        assertEquals(server.baseUrl() + "/files/upload-1.jpg", user.headImage);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01").getTime(), user.birthday);
    }

    @Test
    public void passwordChangedThenLoginAgain() throws Exception {
        login();
        PersonalActivity personal = launch(PersonalActivity.class, nextForResult(meTab(R.id.personal_info), PersonalActivity.class));
        personal.findViewById(R.id.personal_password_layout).performClick();
        PersonalModifyActivity modify = startedActivity(personal, PersonalModifyActivity.class);
        Button reset = (Button) modify.findViewById(R.id.modify_edit_button);
        assertEquals("重置", reset.getText().toString());
        // 6 to 16 characters each
        text(modify, R.id.modify_edit_1, "123456");
        text(modify, R.id.modify_edit_2, "12345");
        assertTrue(!reset.isEnabled());
        // a wrong old password is refused
        text(modify, R.id.modify_edit_1, "111111");
        text(modify, R.id.modify_edit_2, "654321");
        assertTrue(reset.isEnabled());
        reset.performClick();
        await(() -> "原密码错误".equals(lastToast()));
        assertTrue(!modify.isFinishing());

        text(modify, R.id.modify_edit_1, "123456");
        reset.performClick();
        await(modify::isFinishing);
        assertEquals("修改成功", lastToast());
        LoginActivity again = startedActivity(modify, LoginActivity.class);
        ((EditText) again.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) again.findViewById(R.id.login_password).findViewById(R.id.et_input)).setText("654321");
        again.findViewById(R.id.login_btn).performClick();
        await(again::isFinishing);
    }

    @Test
    public void feedbackSentThenReplyReadInHistory() throws Exception {
        login();
        FeedbackActivity feedback = startedActivity(meTab(R.id.user_feedback_layout), FeedbackActivity.class);
        Button submit = (Button) feedback.findViewById(R.id.feedback_submit_button);
        text(feedback, R.id.feedback_edit, "希望增加夜间模式");
        assertTrue(submit.isEnabled());
        submit.performClick();
        await(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        assertEquals("{\"text\":\"希望增加夜间模式\"}", server.state.feedbacks.get(0).getString("content"));

        ProductApi.replyFeedback(server.state, server.state.feedbacks.get(0).getInt("id"), "感谢建议，下个版本就加上");
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        again.findViewById(R.id.toolbar_right_text).performClick();
        HistoryRecordActivity history = startedActivity(again, HistoryRecordActivity.class);
        await(() -> rowCount(history) == 1);
        layout(history);
        assertTrue(visibleText(history.getWindow().getDecorView(), "希望增加夜间模式") != null);
        assertTrue(visibleText(history.getWindow().getDecorView(), "感谢建议，下个版本就加上") != null);
    }

    @Test
    public void feedbackLengthChecksAndDraftKept() throws Exception {
        login();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = (Button) feedback.findViewById(R.id.feedback_submit_button);
        text(feedback, R.id.feedback_edit, "太卡了");
        assertTrue(!submit.isEnabled());
        text(feedback, R.id.feedback_edit, new String(new char[201]).replace('\0', '长'));
        assertTrue(!submit.isEnabled());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feed_back_error).getVisibility());
        assertEquals("201", ((TextView) feedback.findViewById(R.id.feedback_edit_number)).getText().toString());

        // leaving keeps the draft when asked to
        text(feedback, R.id.feedback_edit, "文章能不能按标签筛选");
        feedback.onBackPressed();
        visibleText(ShadowDialog.getLatestDialog(), "确定").performClick();
        assertTrue(feedback.isFinishing());
        FeedbackActivity back = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("文章能不能按标签筛选", ((EditText) back.findViewById(R.id.feedback_edit)).getText().toString());
        assertTrue(server.state.feedbacks.isEmpty());
    }

    @Test
    public void settingsSwitchCacheAboutAndLogout() throws Exception {
        login();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        SettingActivity settings = startedActivity(meTab(R.id.user_setting_layout), SettingActivity.class);
        TextView cacheSize = (TextView) settings.findViewById(R.id.setting_cache_size);
        assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().endsWith("KB"));

        // the 3G/4G switch keeps its preference
        settings.findViewById(R.id.setting_switch_3g_4g).performClick();
        assertTrue(SharedPrefs.getBooleanValue(settings, "key_pref_switch_3g_4g", false));
        settings.findViewById(R.id.setting_switch_3g_4g).performClick();
        assertTrue(!SharedPrefs.getBooleanValue(settings, "key_pref_switch_3g_4g", true));

        settings.findViewById(R.id.setting_cache_layout).performClick();
        assertTrue(!cached.exists());
        assertEquals("0.0Byte", cacheSize.getText().toString());

        settings.findViewById(R.id.setting_about_layout).performClick();
        AboutActivity about = startedActivity(settings, AboutActivity.class);
        assertEquals("版本号 1.0.0", ((TextView) about.findViewById(R.id.tv_version_number)).getText().toString());

        // log out, asked first
        settings.findViewById(R.id.setting_logout_button).performClick();
        visibleText(ShadowDialog.getLatestDialog(), "取消").performClick();
        assertTrue(!settings.isFinishing());
        settings.findViewById(R.id.setting_logout_button).performClick();
        visibleText(ShadowDialog.getLatestDialog(), "退出").performClick();
        assertTrue(settings.isFinishing());
        assertEquals("", SharedPrefs.getStringValue(settings, "prefs_user_token", null));
        assertTrue(UserManager.getToken() == null || UserManager.getToken().isEmpty());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // ---- helpers ----

    /** The home screen's "me" tab, one of its entries pressed; the home screen. */
    private MainNewActivity meTab(int entry) {
        home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        home.findViewById(R.id.indicator_four).performClick();
        idleFor(500);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonFragment) {
                fragment.getView().findViewById(entry).performClick();
            }
        }
        return home;
    }

    /** A photo in the gallery. */
    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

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
