package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.activity.BaseActivity;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.beautiful.account.UserManager;
import com.support.libs.volley.toolbox.RequestQueueManager;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.activity.RankListActivity;
import com.valrara.beautiful.activity.RankWebViewActivity;
import com.valrara.beautiful.activity.FinalResultActivity;
import com.valrara.beautiful.activity.ResultActivity;
import com.valrara.beautiful.activity.SplashActivity;
import com.valrara.beautiful.activity.TestActivity;
import com.valrara.beautiful.activity.TestMenuActivity;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.ProductDesNewActivity;
import com.valrara.beautiful.activity.TestReportActivity;
import com.valrara.beautiful.stub.ProductApi;
import com.valrara.beautiful.widget.RatingBar;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MyApplyActivity;
import com.valrara.beautiful.activity.MyApplyListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area P tests: logging in, waiting with the clock running, finding views and dialogs. */
abstract class ProductTestCase extends AppTestCase {

    /** What the stand-in answers for a page the app loads in a WebView. */
    static String fetch(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(RequestQueueManager.rewriteUrl(url)).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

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
    /** Lets requests that change nothing visible answer (about a second). */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            idleFor(40);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password).findViewById(R.id.et_input)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // the home screen that login goes on to is not part of these jobs
        await(() -> login.isFinishing() && shadowOf(login).getNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivityForResult();
        return login;
    }

    /** The intent of the next activity of that class that {@code from} started for a result. */
    static Intent nextForResult(Activity from, Class<?> expected) {
        // the list also holds plain starts (already followed); take it up to the expected one
        Intent[] found = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (expected.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Turns the picker dialog's first wheel to the option and presses 确定. */
    static void pick(Dialog dialog, String option) {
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

    /** The list row that shows this text. */
    static View rowWith(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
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
