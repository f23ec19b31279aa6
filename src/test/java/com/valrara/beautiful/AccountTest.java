/*
 * Drives the login, registration and password reset screens against the server AppTestCase starts,
 * then checks both sides. On the server side, server.state holds users, codes, files and
 * statistics; on the app side, SharedPrefs and UserManager hold the stored session. Each step
 * fills fields through the helpers at the end and clicks a button. It then waits with waitUntil
 * while answers arrive on other threads, or with idleFor while timers run. An activity's next
 * started intent shows where it went, and results are passed back to the calling activity by hand
 * with receiveResult.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ForgetPasswordActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.PictureScreenActivity;
import com.valrara.beautiful.activity.RegisterFragmentActivity;
import com.valrara.beautiful.activity.Splash2Activity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.fragment.RegisterPageFragment2;
import com.valrara.beautiful.stub.StubState;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    /**
     * The seeded account; its password is 123456, and 654321 is refused.
     */
    private static final String PHONE = "13800000001";

    /**
     * Logs in with the right password, then checks where the app went, what it stored, and what it
     * told the server and the IM client.
     */
    @Test
    public void loginWithPasswordSavesSessionAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterLogin(login, PHONE, "123456");
        // Finishing marks that the answer came back and the next screen was started.
        waitUntil(login::isFinishing);

        StubState.User user = server.state.users.get(PHONE);
        assertEquals(MainNewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.token, SharedPrefs.getStringValue(login, "prefs_user_token", null));
        assertEquals(user.imToken, SharedPrefs.getStringValue(login, "prefs_user_im_token", null));
        assertEquals("小美", UserManager.getCurrentUser().nickname);
        // The IM connection completes later, so its user id is polled; the test expects it to
        // equal the IM token the server issued.
        waitUntil(() -> user.imToken.equals(RongIMClient.getInstance().getCurrentUserId()));
        waitUntil(() -> !server.state.statistics.isEmpty());
        // The statistics record must carry the logged-in user's id as text.
        assertEquals(String.valueOf(user.id), server.state.statistics.get(0).get("user_id"));
    }

    /**
     * One activity takes three wrong passwords and then a login for a user without a nickname;
     * separate activities cover a login opened from inside the app and the guest skip.
     */
    @Test
    public void loginRefusalsAndBranches() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterLogin(login, PHONE, "654321");
        waitUntil(() -> "密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(SharedPrefs.getStringValue(login, "prefs_user_token", null)));
        // the third wrong password offers to reset it
        enterLogin(login, PHONE, "654321");
        // Waiting for the second toast makes sure the second refusal was answered before the third
        // try, so the dialog belongs to the third.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        enterLogin(login, PHONE, "654321");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        // a user without a nickname goes on to the profile step
        server.state.users.get(PHONE).nickname = "";
        enterLogin(login, PHONE, "123456");
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterFragmentActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 1, so this assert also fails when the step extra is missing.
        assertEquals(2, next.getIntExtra("step", 1));

        // opened from inside the app, a login returns there with its result
        server.state.users.get(PHONE).nickname = "小美";
        LoginActivity inside = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_from_inside", true)).setup().get();
        enterLogin(inside, PHONE, "123456");
        waitUntil(inside::isFinishing);
        // With is_from_inside set, the activity finishes with result code 10086 for the screen
        // that opened it.
        assertEquals(10086, shadowOf(inside).getResultCode());

        // the guest skips login: logged out, on to the home screen
        LoginActivity guest = Robolectric.buildActivity(LoginActivity.class).setup().get();
        guest.findViewById(R.id.iv_skip).performClick();
        assertEquals(MainNewActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());
        // Skipping leaves no token, so the app runs as a guest.
        assertTrue(TextUtils.isEmpty(UserManager.getToken()));
    }

    /**
     * A token from an earlier start is saved in prefs and known to the server; the stored
     * last-login time alone decides the outcome: at six days old the splash screen goes home, at
     * eight days old it goes to login.
     */
    @Test
    public void nextStartRestoresRecentSessionOnly() {
        StubState.User user = server.state.users.get(PHONE);
        user.token = "token-of-last-week";
        server.state.sessions.put(user.token, user);
        SharedPrefs.putStringValue(RuntimeEnvironment.getApplication(), "prefs_user_token", user.token);
        SharedPrefs.putStringValue(RuntimeEnvironment.getApplication(), "prefs_uid", String.valueOf(user.id));
        long day = 24L * 60 * 60 * 1000;

        lastLogin(System.currentTimeMillis() - 6 * day);
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        // The nickname arrives asynchronously; seeing it shows the restored session was used.
        waitUntil(() -> "小美".equals(UserManager.getCurrentUser().nickname));
        // Three seconds lets the splash timer run out before the next screen is checked.
        idleFor(3000);
        assertEquals(MainNewActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        lastLogin(System.currentTimeMillis() - 8 * day);
        splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        // the first start stored the splash image, so this one may show it with its countdown
        idleFor(6000);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Registers a new number with its SMS code, then sets an avatar through the picker and crop
     * screens and a nickname on the profile step.
     */
    @Test
    public void registerWithCodeThenSetUpProfile() throws Exception {
        String phone = "13900000002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        RegisterFragmentActivity register = startedActivity(login, RegisterFragmentActivity.class);

        text(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_getcode).performClick();
        // The server records the code it sends; the test reads it back instead of receiving a
        // message.
        waitUntil(() -> server.smsCode(phone) != null);
        text(register, R.id.et_code, server.smsCode(phone));
        passwordLine(register, "abc123");
        register.findViewById(R.id.login_btn).performClick();
        // Registration succeeded once the second page shows its header view; only then must the
        // user exist and the app hold its token.
        waitUntil(() -> register.mFragment instanceof RegisterPageFragment2 && register.findViewById(R.id.iv_header) != null);
        StubState.User user = server.state.users.get(phone);
        assertNotNull(user);
        assertEquals(user.token, UserManager.getToken());

        // avatar: the picker lists the phone's images, the crop screen saves one, it is uploaded
        String photo = photo();
        // Counting files first lets the upload be detected as growth.
        int files = server.state.files.size();
        register.findViewById(R.id.iv_header).performClick();
        PictureScreenActivity crop = startedActivity(register, PictureScreenActivity.class);
        MultiImageSelectorActivity picker = startedActivity(crop, MultiImageSelectorActivity.class);
        GridView grid = (GridView) picker.findViewById(com.support.libs.R.id.grid);
        // With the one photo added, the grid reaches two entries; the test taps position 1, and
        // the result check below confirms that is the photo.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(photo, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").get(0));
        // Delivers the picker's result to the crop screen the way the platform would hand it back.
        shadowOf(crop).receiveResult(new Intent(crop, MultiImageSelectorActivity.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until the crop screen has finished with the picked image and closed its dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        crop.findViewById(R.id.picture_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(register).receiveResult(new Intent(register, PictureScreenActivity.class),
                Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The upload is done when the server holds a new file and the dialog is gone.
        waitUntil(() -> server.state.files.size() > files && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) register.findViewById(R.id.et_nick_name).findViewById(R.id.et_input)).setText("新同学");
        register.findViewById(R.id.login_btn).performClick();
        waitUntil(register::isFinishing);
        assertEquals("新同学", user.nickname);
        assertTrue(user.headImage.startsWith(server.baseUrl() + "/files/"));
        assertEquals(MainNewActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Three refusals: a number already registered, a wrong code, and an empty nickname on the
     * profile step.
     */
    @Test
    public void registerRefusals() {
        RegisterFragmentActivity register = Robolectric.buildActivity(RegisterFragmentActivity.class).setup().get();
        text(register, R.id.et_phone, PHONE);
        register.findViewById(R.id.btn_getcode).performClick();
        waitUntil(() -> "电话号码已被注册!".equals(lastToast()));
        // No code is sent to a registered number.
        assertEquals(null, server.smsCode(PHONE));

        String phone = "13900000003";
        text(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_getcode).performClick();
        waitUntil(() -> server.smsCode(phone) != null);
        // Picks a code that cannot match: 1111 if the real one is 0000, otherwise 0000.
        text(register, R.id.et_code, server.smsCode(phone).equals("0000") ? "1111" : "0000");
        passwordLine(register, "abc123");
        register.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> "验证码错误！".equals(lastToast()));
        assertFalse(server.state.users.containsKey(phone));

        RegisterFragmentActivity profile = Robolectric.buildActivity(RegisterFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterFragmentActivity.class).putExtra("step", 2)).setup().get();
        profile.findViewById(R.id.login_btn).performClick();
        // Unlike the other checks, this toast is read after a fixed 100 ms rather than polled.
        idleFor(100);
        assertEquals("请输入昵称", lastToast());
        assertFalse(profile.isFinishing());
    }

    /**
     * Resets the password with an SMS code, then shows the old password refused and the new one
     * accepted.
     */
    @Test
    public void forgottenPasswordIsResetWithCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        ForgetPasswordActivity forget = startedActivity(login, ForgetPasswordActivity.class);
        text(forget, R.id.et_phone, PHONE);
        forget.findViewById(R.id.btn_getcode).performClick();
        waitUntil(() -> server.smsCode(PHONE) != null);
        text(forget, R.id.et_code, server.smsCode(PHONE));
        passwordLine(forget, "newpass1");
        forget.findViewById(R.id.login_btn).performClick();
        waitUntil(forget::isFinishing);
        // After the reset screen finishes, a short idle lets its toast appear before it is read.
        idleFor(100);
        assertEquals("修改成功", lastToast());

        enterLogin(login, PHONE, "123456");
        waitUntil(() -> "密码错误".equals(lastToast()));
        enterLogin(login, PHONE, "newpass1");
        waitUntil(login::isFinishing);
        // The token the app now holds is the one the server gave this user.
        assertEquals(server.state.users.get(PHONE).token, UserManager.getToken());
    }

    /** A picture in the phone's gallery, served to the picker by a stand-in media provider. */
    private static String photo() throws Exception {
        // The picker finds this file only through DeviceMedia. Registering that provider under the
        // media store authority sends the picker's queries to it. DeviceMedia fills each row into
        // the asked columns by position, so the row must follow the picker's column order.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the picker asks for the path, name, date added and id
        DeviceMedia.rows.add(new Object[]{file.getAbsolutePath(), file.getName(), 1L, 1L});
        Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
        return file.getAbsolutePath();
    }

    private static void lastLogin(long time) {
        // commit writes at once, so the splash screen built next reads the new time.
        SharedPrefs.getUserPrefs(RuntimeEnvironment.getApplication()).edit().putLong("prefs_user_last_login_time", time).commit();
    }

    /**
     * The password field sits inside the login_password view, so it is found in two steps.
     */
    private static void enterLogin(LoginActivity login, String phone, String password) {
        text(login, R.id.et_phone, phone);
        ((EditText) login.findViewById(R.id.login_password).findViewById(R.id.et_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void passwordLine(Activity activity, String value) {
        ((EditText) activity.findViewById(R.id.et_password).findViewById(R.id.et_input)).setText(value);
    }

    /**
     * Returns null before any toast; the text is read from the ToastText view of the
     * com.support.libs layout.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.support.libs.R.id.ToastText)).getText().toString();
    }
}
