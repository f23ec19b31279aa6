package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MyApplyActivity;
import com.valrara.beautiful.activity.MyApplyListActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area P: product trials, skin test, rankings. */
public class ProductTest extends AppTestCase {

    @Test
    public void applyForTrialThenSeeItListed() throws Exception {
        login();
        ApplyUseActivity rule = openTrial("11");
        Button apply = (Button) rule.findViewById(R.id.apply_button);
        await(() -> "我要申请".contentEquals(apply.getText()));
        apply.performClick();
        MyApplyActivity form = startedForResult(rule, MyApplyActivity.class);

        fillApplyForm(form, "13900000002");
        form.findViewById(R.id.apply_submit_button).performClick();
        await(() -> visibleText(ShadowDialog.getLatestDialog(), "好的") != null);
        visibleText(ShadowDialog.getLatestDialog(), "好的").performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());
        shadowOf(rule).receiveResult(shadowOf(rule).getNextStartedActivityForResult().intent, 1, null);
        assertEquals("已完成申请，点击查看进度", apply.getText().toString());

        assertEquals(1, server.state.applications.size());
        JSONObject stored = server.state.applications.get(0);
        assertEquals("11", stored.getString("product_id"));
        assertEquals("13900000002", stored.getString("phone"));
        assertEquals(4, stored.getInt("age"));
        assertEquals(0, stored.getInt("status"));

        MyApplyListActivity list = Robolectric.buildActivity(MyApplyListActivity.class).setup().get();
        await(() -> rowCount(list) == 1);
        layout(list);
        assertNotNull(visibleText(list.getWindow().getDecorView(), "水润保湿精华液"));
    }

    // ---- helpers ----

    /**
     * Like waitUntil, and lets the clock run meanwhile: list loaders deliver their cursor after a
     * short throttle.
     */
    static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                idleFor(50);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    /** Logs the seeded user in through the login screen. */
    private LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password).findViewById(R.id.et_input)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // the home screen that login goes on to is not part of these jobs
        await(() -> login.isFinishing() && shadowOf(login).getNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivityForResult();
        return login;
    }

    /** The trial page as the article's startApply bridge opens it. */
    private ApplyUseActivity openTrial(String productId) {
        Intent intent = new Intent().putExtra("type", 1).putExtra("product_id", productId)
                .putExtra("apply_url", server.baseUrl() + "/files/trial-" + productId + ".html");
        return Robolectric.buildActivity(ApplyUseActivity.class, intent.setClassName("com.valrara.beautiful",
                ApplyUseActivity.class.getName())).setup().get();
    }

    private void fillApplyForm(MyApplyActivity form, String phone) {
        text(form, R.id.edit_apply_name, "王小美");
        text(form, R.id.edit_apply_phone, phone);
        form.findViewById(R.id.img_apply_age).performClick();
        pick(ShadowDialog.getLatestDialog(), "31-40岁");
        form.findViewById(R.id.img_apply_skin).performClick();
        pick(ShadowDialog.getLatestDialog(), "油性");
        text(form, R.id.edit_apply_profession, "教师");
        text(form, R.id.edit_apply_address, "北京市朝阳区一号");
        text(form, R.id.edit_apply_problem, "换季时脸颊干燥");
        text(form, R.id.edit_apply_apply, "想试试这款精华");
    }

    private static <T extends Activity> T startedForResult(Activity from, Class<T> expected) {
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Turns the picker dialog's first wheel to the option and presses 确定. */
    private static void pick(Dialog dialog, String option) {
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        String[] values = picker.getDisplayedValues();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(option)) {
                picker.setValue(i);
            }
        }
        visibleText(dialog, "确定").performClick();
    }

    static TextView visibleText(Dialog dialog, String text) {
        return dialog == null || !dialog.isShowing() ? null : visibleText(dialog.getWindow().getDecorView(), text);
    }

    /** The view showing exactly this text under root, or null. */
    static TextView visibleText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = visibleText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of the screen's list fragment. */
    static int rowCount(BaseActivity activity) {
        BaseCursorListFragment list = (BaseCursorListFragment) activity.mFragment;
        return list.adapter2 == null ? -1 : list.adapter2.getItemCount();
    }

    /** Lays the screen out so that list rows are bound. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The text of the last toast (the app's toasts use their own view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.ToastText)).getText().toString();
    }
}
