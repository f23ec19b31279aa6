/*
 * Robolectric tests for the sign-in campaign and its prize claim, the gold-coin video shop,
 * profile editing, password change, feedback, settings and app updates, each run against the test
 * server's state. A @Before step sets the release version to 2.1.2 so that no update offer appears
 * unless a test raises it. Tests reach screens through the home screen (signInDialog, meTab) or
 * build them with Robolectric, follow started activities with opened, launch and nextForResult,
 * and poll with await until replies land. signInDialog and meTab store the home screen they build
 * in the home field, and calls such as opened(home, ...) read it, so one of them must run first.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.storage.AppPaths;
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
import com.valrara.beautiful.activity.VersionDownService;
import com.valrara.beautiful.activity.VersionDownloadActivity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.fragment.PersonFragment;
import com.valrara.beautiful.stub.ProductApi;
import com.valrara.beautiful.stub.StubState;
import com.valrara.beautiful.widget.SignInDialog;
import com.valrara.beautiful.widget.VideoActivityDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area P: sign-in campaign, gold-coin shop, profile, feedback, settings, update. */
public class ProfileTest extends ProductTestCase {

    @Before
    public void noUpdateOffer() throws Exception {
        // With 2.1.2 the app reports that it is up to date, as versionCheckFromTheDownloadScreen
        // shows. The update tests raise the version themselves.
        server.state.release.put("version", "2.1.2");
    }

    @Test
    public void tenDaysSignedInClaimsThePrizeWithAnAddress() throws Exception {
        login();
        int userId = Integer.parseInt(UserManager.getUserId());
        // Records 10 signed-in days for the user on the server, which is enough for the prize, so
        // the dialog's button reads 去领奖.
        ProductApi.recordSigninDays(server.state, userId, 10);
        Dialog signIn = signInDialog();
        Button action = (Button) signIn.findViewById(R.id.btn);
        assertEquals("去领奖", action.getText().toString());
        action.performClick();

        // opened reads the home field that signInDialog set above.
        GiftWebViewActivity gift = opened(home, GiftWebViewActivity.class);
        Button receive = (Button) gift.findViewById(R.id.btn_next);
        // the button acts on the prize query's answer too, which comes on its own
        Field prize = GiftWebViewActivity.class.getDeclaredField("pendingTitle");
        prize.setAccessible(true);
        await(() -> receive.isActivated() && prize.get(gift) != null);
        receive.performClick();
        AddressActivity address = opened(gift, AddressActivity.class);
        assertEquals("收货地址填写", visibleTitle(address));
        text(address, R.id.et_name, "王小美");
        text(address, R.id.et_phone, "13900000002");
        text(address, R.id.et_city, "北京");
        text(address, R.id.et_address, "朝阳区一号院");
        address.findViewById(R.id.btn_next).performClick();
        // A two-or-more-character name, an 11-digit phone, a city and an address pass the form's
        // checks, so it submits and finishes.
        await(address::isFinishing);
        assertEquals("提交成功，我们会尽快发货给您！", lastToast());

        // After the claim the user's entry in signinPrizes reads 2, the prize's surplus reads 19,
        // and the stored claim keeps the address.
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
        // Without 10 days, the dialog's button opens the campaign page rather than the gift
        // screen.
        signIn.findViewById(R.id.btn).performClick();
        SignWebViewActivity page = opened(home, SignWebViewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The campaign URL carries the user's current token as a query parameter.
        assertTrue(url, url.contains("/beauty/static/sign_in/index.html?token=" + UserManager.getToken()));
        assertTrue(fetch(url).contains("连续签到10天"));
        page.findViewById(R.id.toolbar_right_text).performClick();
        GiftWebViewActivity gift = opened(page, GiftWebViewActivity.class);
        // settle lets the gift screen's queries finish, so the click is judged on the server's
        // answer.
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
        // With 10 days, a recorded value of 1 and a surplus of 0, the button is activated, but the
        // click shows the sold-out dialog instead of opening a form.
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
        // A one-character name is refused first. The second submit below fixes the name but uses a
        // 10-digit phone.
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
        // Neither refused form reached the server.
        assertTrue(server.state.signinClaims.isEmpty());
    }

    @Test
    public void videoCampaignShopSpendsCoinsOnAnItem() throws Exception {
        login();
        int userId = Integer.parseInt(UserManager.getUserId());
        // Gives the user 120 coins and one uploaded video with status 0.
        server.state.goldCoins.put(userId, 120);
        server.state.videos.add(new JSONObject().put("id", 900).put("user_id", userId).put("status", 0));
        // Closing the sign-in dialog lets the home screen show the video campaign dialog next.
        signInDialog().findViewById(R.id.dialog_notice_close).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof VideoActivityDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();

        UpLoadWebViewActivity campaign = opened(home, UpLoadWebViewActivity.class);
        String url = shadowOf((WebView) campaign.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("上传护肤小视频赢金币"));
        campaign.findViewById(R.id.toolbar_right_text).performClick();
        SignShopActivity shop = opened(campaign, SignShopActivity.class);
        // Waits for three shop rows and the server's balance of 120.
        await(() -> rowCount(shop) == 3 && "120".contentEquals(((TextView) shop.findViewById(R.id.tv_point)).getText()));
        assertEquals("您已上传了1个视频，", ((TextView) shop.findViewById(R.id.tv_number)).getText().toString());
        // Lays out the shop so that its rows exist as views for rowWith to find.
        layout(shop);
        // too few coins for the masks, and the sold-out bag cannot be had
        View masks = rowWith(shop, "补水面膜五片");
        // The masks' button is not activated, yet a click still reaches its handler, which shows
        // the not-enough-coins toast.
        assertTrue(!masks.findViewById(R.id.btn_next).isActivated());
        masks.findViewById(R.id.btn_next).performClick();
        await(() -> "您的金币数不够，赶紧去上传视频吧".equals(lastToast()));
        // The sold-out bag's button is not activated either.
        assertTrue(!rowWith(shop, "限量化妆包").findViewById(R.id.btn_next).isActivated());

        View pads = rowWith(shop, "化妆棉一盒");
        assertTrue(pads.findViewById(R.id.btn_next).isActivated());
        pads.findViewById(R.id.btn_next).performClick();
        AddressActivity address = opened(shop, AddressActivity.class);
        text(address, R.id.et_name, "王小美");
        text(address, R.id.et_phone, "13900000002");
        text(address, R.id.et_city, "上海");
        text(address, R.id.et_address, "徐汇区二号楼");
        address.findViewById(R.id.btn_next).performClick();
        await(address::isFinishing);

        // 120 coins minus the pads' price leaves 70, so the pads cost 50. Their stock then reads
        // 29 and their receive_count 1.
        assertEquals(70, (int) server.state.goldCoins.get(userId));
        JSONObject item = server.state.videoStoreItems.get(0);
        assertEquals(29, item.getInt("surplus"));
        assertEquals(1, item.getInt("receive_count"));
        // The order points to prize 31 and no sign-in claim is written, so the video shop and the
        // sign-in campaign keep separate records.
        assertEquals("31", server.state.videoStoreOrders.get(0).get("prize_id"));
        assertTrue(server.state.signinClaims.isEmpty());
    }

    @Test
    public void profileAvatarNicknameSexAgeSaved() throws Exception {
        login();
        // meTab opens the home screen's me tab and presses the info entry. nextForResult takes the
        // intent that was started for a result, and launch builds PersonalActivity from it.
        PersonalActivity personal = launch(PersonalActivity.class, nextForResult(meTab(R.id.personal_info), PersonalActivity.class));

        // avatar from the gallery, cropped, then uploaded
        personal.findViewById(R.id.personal_head_icon).performClick();
        // Choosing 选择图片 in the dialog starts the image selector for a result.
        visibleText(ShadowDialog.getLatestDialog(), "选择图片").performClick();
        Intent gallery = nextForResult(personal, MultiImageSelectorActivity.class);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo());
        // The selector's result passes the file path under select_result, and the activity then
        // starts a crop.
        shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent crop = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns a 200x200 bitmap under data. The activity uploads it, and the server
        // stores it as upload-1.jpg.
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        await(() -> server.state.files.containsKey("upload-1.jpg"));
        settle();

        // nickname (2-13 characters), sex and age
        personal.findViewById(R.id.personal_name_layout).performClick();
        Intent nameIntent = nextForResult(personal, PersonalModifyActivity.class);
        PersonalModifyActivity name = launch(PersonalModifyActivity.class, nameIntent);
        Button save = (Button) name.findViewById(R.id.modify_edit_button);
        // A one-character nickname keeps the save button disabled; three characters enable it.
        text(name, R.id.modify_edit_1, "美");
        assertTrue(!save.isEnabled());
        text(name, R.id.modify_edit_1, "美美哒");
        assertTrue(save.isEnabled());
        save.performClick();
        // The name screen's result is handed back by hand, with result code 1.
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
        // 男 is stored as sex 1, and 90后 is stored as the birthday that the next line parses in the
        // default time zone.
        assertEquals(1, user.sex);
        assertEquals(server.baseUrl() + "/files/upload-1.jpg", user.headImage);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01").getTime(), user.birthday);
    }

    @Test
    public void passwordChangedThenLoginAgain() throws Exception {
        login();
        PersonalActivity personal = launch(PersonalActivity.class, nextForResult(meTab(R.id.personal_info), PersonalActivity.class));
        personal.findViewById(R.id.personal_password_layout).performClick();
        PersonalModifyActivity modify = opened(personal, PersonalModifyActivity.class);
        Button reset = (Button) modify.findViewById(R.id.modify_edit_button);
        assertEquals("重置", reset.getText().toString());
        // 6 to 16 characters each
        text(modify, R.id.modify_edit_1, "123456");
        // A 5-character new password keeps the reset button disabled.
        text(modify, R.id.modify_edit_2, "12345");
        assertTrue(!reset.isEnabled());
        // a wrong old password is refused
        text(modify, R.id.modify_edit_1, "111111");
        text(modify, R.id.modify_edit_2, "654321");
        // Both lengths are valid, so the button is enabled, but the server refuses the wrong old
        // password and the screen stays open.
        assertTrue(reset.isEnabled());
        reset.performClick();
        await(() -> "原密码错误".equals(lastToast()));
        assertTrue(!modify.isFinishing());

        text(modify, R.id.modify_edit_1, "123456");
        reset.performClick();
        // With the right old password, the screen finishes and the login screen opens, where the
        // new password logs in.
        await(modify::isFinishing);
        assertEquals("修改成功", lastToast());
        LoginActivity again = opened(modify, LoginActivity.class);
        ((EditText) again.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) again.findViewById(R.id.login_password).findViewById(R.id.et_input)).setText("654321");
        again.findViewById(R.id.login_btn).performClick();
        await(again::isFinishing);
    }

    @Test
    public void feedbackSentThenReplyReadInHistory() throws Exception {
        login();
        FeedbackActivity feedback = opened(meTab(R.id.user_feedback_layout), FeedbackActivity.class);
        Button submit = (Button) feedback.findViewById(R.id.feedback_submit_button);
        text(feedback, R.id.feedback_edit, "希望增加夜间模式");
        assertTrue(submit.isEnabled());
        submit.performClick();
        await(feedback::isFinishing);
        assertEquals("提交成功", lastToast());
        // The server keeps the feedback text wrapped as JSON under content.
        assertEquals("{\"text\":\"希望增加夜间模式\"}", server.state.feedbacks.get(0).getString("content"));

        // A reply is added on the server for that feedback's id before the history screen opens.
        ProductApi.replyFeedback(server.state, server.state.feedbacks.get(0).getInt("id"), "感谢建议，下个版本就加上");
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        again.findViewById(R.id.toolbar_right_text).performClick();
        HistoryRecordActivity history = opened(again, HistoryRecordActivity.class);
        await(() -> rowCount(history) == 1);
        // Lays out the history so that its texts are attached and visibleText can find them.
        layout(history);
        assertTrue(visibleText(history.getWindow().getDecorView(), "希望增加夜间模式") != null);
        assertTrue(visibleText(history.getWindow().getDecorView(), "感谢建议，下个版本就加上") != null);
    }

    @Test
    public void feedbackLengthChecksAndDraftKept() throws Exception {
        login();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = (Button) feedback.findViewById(R.id.feedback_submit_button);
        // Three characters are too few to enable submit.
        text(feedback, R.id.feedback_edit, "太卡了");
        assertTrue(!submit.isEnabled());
        // 201 characters also disable submit, show the error view and set the count label to 201.
        text(feedback, R.id.feedback_edit, new String(new char[201]).replace('\0', '长'));
        assertTrue(!submit.isEnabled());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feed_back_error).getVisibility());
        assertEquals("201", ((TextView) feedback.findViewById(R.id.feedback_edit_number)).getText().toString());

        // leaving keeps the draft when asked to
        text(feedback, R.id.feedback_edit, "文章能不能按标签筛选");
        feedback.onBackPressed();
        // 确定 on the leave dialog keeps the draft, a new FeedbackActivity restores it, and nothing
        // was sent to the server.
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
        // A 4096-byte file in the cache dir makes the shown cache size end in KB.
        out.write(new byte[4096]);
        out.close();
        SettingActivity settings = opened(meTab(R.id.user_setting_layout), SettingActivity.class);
        TextView cacheSize = (TextView) settings.findViewById(R.id.setting_cache_size);
        assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().endsWith("KB"));

        // the 3G/4G switch keeps its preference
        settings.findViewById(R.id.setting_switch_3g_4g).performClick();
        // Each click flips the switch's saved preference: first to true, then back to false.
        assertTrue(SharedPrefs.getBooleanValue(settings, "key_pref_switch_3g_4g", false));
        settings.findViewById(R.id.setting_switch_3g_4g).performClick();
        assertTrue(!SharedPrefs.getBooleanValue(settings, "key_pref_switch_3g_4g", true));

        settings.findViewById(R.id.setting_cache_layout).performClick();
        // Clearing the cache deletes the file and resets the label to 0.0Byte.
        assertTrue(!cached.exists());
        assertEquals("0.0Byte", cacheSize.getText().toString());

        settings.findViewById(R.id.setting_about_layout).performClick();
        AboutActivity about = opened(settings, AboutActivity.class);
        assertEquals("版本号 1.0.0", ((TextView) about.findViewById(R.id.tv_version_number)).getText().toString());

        // log out, asked first
        settings.findViewById(R.id.setting_logout_button).performClick();
        // 取消 keeps the screen open. 退出 clears the saved token to an empty string and the in-memory
        // token, then starts login with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays below
        // it.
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

    @Test
    public void newerVersionDownloadsAndInstallsWhenSignedAlike() throws Exception {
        // Raising the release to 2.2.0 makes the home screen offer an update.
        server.state.release.put("version", "2.2.0");
        String apk = AppPaths.downloadDir + "2.2.0";
        // The installed app and the downloaded file share one certificate, so the signature check
        // passes.
        signedAsThisApp(apk, "3082abcd");
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        AlertDialog offer = updateOffer();
        assertTrue(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);

        // Accepting the offer starts VersionDownService. Robolectric only records started
        // services, so the service is built and run by hand.
        Intent download = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(VersionDownService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(VersionDownService.class, download).create().startCommand(0, 1);
        // A download state of 5 in the preferences marks a finished download, and the file's bytes
        // must match the server's.
        await(() -> SharedPrefs.getIntValue(home, "pref_download_apk_state", 0) == 5);
        assertArrayEquals(server.state.files.get("beauty-2.2.0.apk"), java.nio.file.Files.readAllBytes(new File(apk).toPath()));
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the file through the app's FileProvider, as Android 7 and later ask
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the content URI through the resolver must give the same bytes, which shows the
        // provider maps the URI to the downloaded file.
        try (java.io.InputStream in = home.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(apk).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void otherSignatureNotInstalledAndForcedUpdateStays() throws Exception {
        // the downloaded file is signed by someone else: not installed
        String apk = AppPaths.downloadDir + "2.2.0";
        signedAsThisApp(apk, "3082abcd");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.valrara.beautiful";
        other.signatures = new Signature[]{new Signature("0bad")};
        // The archive's signature differs from the installed app's. After the download the service
        // refuses to install, shows a toast and sets the download state to 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk, other);
        // The intent carries the fields the service reads: action start, notification id 10, the
        // URL and the name.
        Intent download = new Intent().putExtra("action", "start").putExtra("notificationId", 10)
                .putExtra("url", server.baseUrl() + "/files/beauty-2.2.0.apk").putExtra("name", "2.2.0");
        Robolectric.buildService(VersionDownService.class, download).create().startCommand(0, 1);
        await(() -> "找不到下载apk，请重新下载".equals(lastToast()));
        assertEquals(1, SharedPrefs.getIntValue(RuntimeEnvironment.getApplication(), "pref_download_apk_state", 0));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // its notification stays, offering the install screen
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 10's content intent holds action 3.
        assertEquals(3, shadowOf(shadowOf(notifications).getNotification(10).contentIntent).getSavedIntent().getIntExtra("action", 0));

        // a forced update cannot be put off: its dialog stays, and the other choice leaves the app
        server.state.release.put("version", "2.2.0").put("force_upgrade", 1);
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        AlertDialog offer = updateOffer();
        offer.onBackPressed();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertEquals("退出应用", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionCheckFromTheDownloadScreen() throws Exception {
        // the download screen asks the stand-in itself; up to date it says so and closes
        Intent check = new Intent().setClassName("com.valrara.beautiful", VersionDownloadActivity.class.getName()).putExtra("action", 1);
        VersionDownloadActivity upToDate = launch(VersionDownloadActivity.class, check);
        await(upToDate::isFinishing);
        assertEquals("已经是最新版", lastToast());

        // versions compare part by part as numbers: 2.1.10 is newer than 2.1.2
        server.state.release.put("version", "2.1.10");
        VersionDownloadActivity newer = launch(VersionDownloadActivity.class, check);
        AlertDialog offer = updateOffer();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(newer.isFinishing());
        Intent download = shadowOf(newer.getApplication()).getNextStartedService();
        // The download is named after the offered version, 2.1.10, while the URL is the release's
        // file URL, which this test leaves unchanged.
        assertEquals("2.1.10", download.getStringExtra("name"));
        assertEquals(server.baseUrl() + "/files/beauty-2.2.0.apk", download.getStringExtra("url"));
    }

    // ---- helpers ----

    /** The update offer dialog, once shown. */
    private static AlertDialog updateOffer() {
        // Waits until the latest alert dialog is showing and contains the release notes, so an
        // earlier, unrelated dialog is not taken for the offer.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && visibleText(ShadowAlertDialog.getLatestAlertDialog(), "1. 新增视频活动专区\n2. 优化文章加载速度\n3. 修复已知问题") != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The app is installed signed with this certificate, and so is the file at that path. */
    private static void signedAsThisApp(String path, String certificate) throws Exception {
        // The package manager is shared, so the signatures set below are what the download service
        // compares.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // the device's storage stays where the app found it when it first started (each test gets a new one)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(AppPaths.externalStorageRoot));
        // Reads the installed package with its providers and metadata, so the copy installed again
        // keeps them.
        PackageInfo installed = pm.getPackageInfo("com.valrara.beautiful", PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // The installed package and the archive at path each get a Signature built from the same
        // hex string, so comparing them finds a match.
        installed.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(pm).installPackage(installed);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.valrara.beautiful";
        archive.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(pm).setPackageArchiveInfo(path, archive);
    }

    /** The home screen's "me" tab, one of its entries pressed; the home screen. */
    private MainNewActivity meTab(int entry) {
        // Builds a new home screen into the home field and switches to the fourth tab. It then
        // lets 500 ms pass so the tab's fragment exists, and clicks the entry in every
        // PersonFragment found; if there is none, nothing is clicked.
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
        // Writes a 300x300 PNG into the cache dir and returns its absolute path, for use as the
        // selector's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Set by signInDialog and meTab and read by opened(home, ...), so it holds a screen only after
     * one of those has run.
     */
    private MainNewActivity home;

    /** The home screen at start, and the sign-in campaign dialog it shows. */
    private Dialog signInDialog() {
        // Builds the home screen and waits for the SignInDialog it shows on start.
        home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String visibleTitle(android.app.Activity activity) {
        // Reads the toolbar title text, for screens that set their title there.
        return ((android.widget.TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
