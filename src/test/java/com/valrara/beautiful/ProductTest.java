/*
 * Robolectric tests of product trials, the skin self-test and the ranking list, driving real
 * activities against a local server whose state the tests read and seed directly. Activities
 * opened for a result are not run by the framework, so each test launches the next screen itself
 * and feeds its result back with receiveResult, mirroring a user's path step by step. Helpers at
 * the end seed stored applications, prepare the question table, build a picture file and open a
 * trial page. Waits are needed wherever a screen loads over the network before its text or rows
 * can be checked.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ApplyUseActivity;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.FinalResultActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MyApplyActivity;
import com.valrara.beautiful.activity.MyApplyListActivity;
import com.valrara.beautiful.activity.ProductDesNewActivity;
import com.valrara.beautiful.activity.RankListActivity;
import com.valrara.beautiful.activity.RankWebViewActivity;
import com.valrara.beautiful.activity.ResultActivity;
import com.valrara.beautiful.activity.SplashActivity;
import com.valrara.beautiful.activity.TestActivity;
import com.valrara.beautiful.activity.TestMenuActivity;
import com.valrara.beautiful.activity.TestReportActivity;
import com.valrara.beautiful.fragment.ApplyRuleFragment;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.stub.ProductApi;
import com.valrara.beautiful.widget.RatingBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area P: product trials, skin test, rankings. */
public class ProductTest extends ProductTestCase {

    @Test
    public void applyForTrialThenSeeItListed() throws Exception {
        // The apply button only moves on to the form for a logged-in user; a guest is sent to
        // login instead.
        login();
        ApplyUseActivity rule = openTrial("11");
        Button apply = applyButton(rule);
        apply.performClick();
        Intent formIntent = nextForResult(rule, MyApplyActivity.class);
        MyApplyActivity form = launch(MyApplyActivity.class, formIntent);

        // A valid 11-digit phone; the refusals test uses a 10-digit one to show the form rejecting
        // it.
        fillApplyForm(form, "13900000002");
        form.findViewById(R.id.apply_submit_button).performClick();
        // The confirmation dialog appears only after the server answers, so the test waits for its
        // OK button before clicking.
        await(() -> visibleText(ShadowDialog.getLatestDialog(), "好的") != null);
        visibleText(ShadowDialog.getLatestDialog(), "好的").performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());
        // The form's result is handed back by hand with the same code 1 it set, which is what
        // turns the trial button into the view-progress label.
        shadowOf(rule).receiveResult(formIntent, 1, null);
        assertEquals("已完成申请，点击查看进度", apply.getText().toString());

        assertEquals(1, server.state.applications.size());
        JSONObject stored = server.state.applications.get(0);
        assertEquals("11", stored.getString("product_id"));
        assertEquals("13900000002", stored.getString("phone"));
        // Picking the 31-40 age range is stored as 4, and a fresh application starts at status 0.
        assertEquals(4, stored.getInt("age"));
        assertEquals(0, stored.getInt("status"));

        MyApplyListActivity list = Robolectric.buildActivity(MyApplyListActivity.class).setup().get();
        // The list fills asynchronously; layout is forced afterwards so the row's views exist to
        // be searched.
        await(() -> rowCount(list) == 1);
        layout(list);
        assertNotNull(visibleText(list.getWindow().getDecorView(), "水润保湿精华液"));
    }

    @Test
    public void chosenApplicantWritesReportWithPictureThenReadsIt() throws Exception {
        login();
        int applyId = storedApplication("11");
        // Seeding the application and marking it chosen on the server skips the apply flow, so the
        // progress page offers the report.
        ProductApi.chooseApplicant(server.state, applyId, true);

        // 我的试用 → the application → its trial page → 查看进度
        MyApplyListActivity list = Robolectric.buildActivity(MyApplyListActivity.class).setup().get();
        await(() -> rowCount(list) == 1);
        layout(list);
        ((RecyclerView) list.findViewById(R.id.my_list)).getChildAt(0).performClick();
        ApplyUseActivity rule = opened(list, ApplyUseActivity.class);
        Button apply = (Button) rule.findViewById(R.id.apply_button);
        // The button's label comes from the server's view of this user's application, so it must
        // be awaited before clicking.
        await(() -> "已完成申请，点击查看进度".contentEquals(apply.getText()));
        apply.performClick();
        ApplyUseActivity process = opened(rule, ApplyUseActivity.class);
        TextView edit = (TextView) process.findViewById(R.id.apply_process_edit);
        await(() -> "点击填写".contentEquals(edit.getText()));
        edit.performClick();

        // the report: two choices, the free-text answer with a picture, and a score
        Intent reportIntent = nextForResult(process, TestReportActivity.class);
        TestReportActivity report = launch(TestReportActivity.class, reportIntent);
        // Three rows: two multiple-choice questions and one free-text question.
        await(() -> rowCount(report) == 3);
        layout(report);
        visibleText(report.getWindow().getDecorView(), "明显更水润").performClick();
        visibleText(report.getWindow().getDecorView(), "喜欢").performClick();
        rowWith(report, "说说你的使用感受").findViewById(R.id.tv_start).performClick();
        Intent textIntent = nextForResult(report, ProductDesNewActivity.class);
        // The free-text answer is written on its own screen, opened for a result from the report
        // row's start view.
        ProductDesNewActivity text = launch(ProductDesNewActivity.class, textIntent);
        ((EditText) text.findViewById(R.id.use_des_edit)).setText("用了一周，早上起来脸不再紧绷，妆也更服帖了，会继续用下去。");
        text.findViewById(R.id.input_btn_pic).performClick();
        Intent picker = nextForResult(text, MultiImageSelectorActivity.class);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture());
        // The gallery's reply is simulated with the select_result list holding one local path,
        // which the editor turns into an img tag in the text.
        shadowOf(text).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        EditText desc = (EditText) text.findViewById(R.id.use_des_edit);
        await(() -> desc.getText().toString().contains("<img src="));
        // Saving uploads the picture, so the returned text points at the server's /files/upload-
        // address rather than the local path; result code 1103 carries it back as save_des.
        text.findViewById(R.id.toolbar_right_text).performClick();
        await(text::isFinishing);
        assertEquals(1103, shadowOf(text).getResultCode());
        String answer = shadowOf(text).getResultIntent().getStringExtra("save_des");
        assertTrue(answer, answer.contains("<img src='" + server.baseUrl() + "/files/upload-"));
        shadowOf(report).receiveResult(textIntent, 1103, shadowOf(text).getResultIntent());
        ((ViewGroup) find(report.getWindow().getDecorView(), RatingBar.class)).getChildAt(3).performClick();
        report.findViewById(R.id.tv_right_button).performClick();
        await(report::isFinishing);

        JSONObject stored = server.state.applications.get(0);
        // Submitting the report moves the application to status 3 and stores a rendered page under
        // report-<id>.html holding the choices, the text and the picture link.
        assertEquals(3, stored.getInt("status"));
        assertEquals(4, stored.getJSONObject("report").getInt("score"));
        String page = new String(server.state.files.get("report-" + applyId + ".html"), "UTF-8");
        assertTrue(page, page.contains("明显更水润") && page.contains("不再紧绷") && page.contains("/files/upload-"));

        // back on the progress screen the report opens in the article page
        shadowOf(process).receiveResult(reportIntent, 1, shadowOf(report).getResultIntent());
        await(() -> "点击查看".contentEquals(edit.getText()));
        settle(); // the progress is asked again for the report's address
        edit.performClick();
        ArticleDetailActivity article = opened(process, ArticleDetailActivity.class);
        // The article page loads the report file from the server, e.g. /files/report-1.html for
        // the first seeded application.
        assertEquals(server.baseUrl() + "/files/report-" + applyId + ".html",
                shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void applyRefusals() throws Exception {
        // a guest is sent to log in
        ApplyUseActivity guest = openTrial("11");
        guest.findViewById(R.id.apply_button).performClick();
        // The guest case finishes the trial page as it starts login.
        assertTrue(guest.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // the form refuses a 10-digit phone and a missing field, and sends nothing
        login();
        ApplyUseActivity rule = openTrial("11");
        Button apply = applyButton(rule);
        apply.performClick();
        MyApplyActivity form = launch(MyApplyActivity.class, nextForResult(rule, MyApplyActivity.class));
        fillApplyForm(form, "1390000000");
        form.findViewById(R.id.apply_submit_button).performClick();
        // Validation is local and shows a toast; the short idle lets it post before it is read.
        idleFor(100);
        assertEquals("信息填写不完整", lastToast());
        text(form, R.id.edit_apply_phone, "13900000002");
        text(form, R.id.edit_apply_apply, "");
        // Clearing the toast record ensures the second assertion sees a new refusal, not the one
        // left from the bad phone.
        ShadowToast.reset();
        form.findViewById(R.id.apply_submit_button).performClick();
        idleFor(100);
        assertEquals("信息填写不完整", lastToast());
        // Neither refused submission reached the server.
        assertEquals(0, server.state.applications.size());

        // while one application waits, another product says so
        storedApplication("11");
        ApplyUseActivity other = openTrial("12");
        Button applyOther = applyButton(other);
        applyOther.performClick();
        await(() -> visibleText(ShadowDialog.getLatestDialog(), "您上一次申请还在审核中") != null);
        assertEquals(1, server.state.applications.size());
    }

    @Test
    public void trialProgressAndReportRefusals() throws Exception {
        login();
        // chosen for one product without a report: applying for another offers to write it first
        int chosen = storedApplication("11");
        ProductApi.chooseApplicant(server.state, chosen, true);
        ApplyUseActivity other = openTrial("12");
        Button apply = applyButton(other);
        apply.performClick();
        await(() -> visibleText(ShadowDialog.getLatestDialog(), "现在填写") != null);
        visibleText(ShadowDialog.getLatestDialog(), "现在填写").performClick();
        // Choosing to write now closes product 12's page and opens product 11's progress page.
        assertTrue(other.isFinishing());
        ApplyUseActivity process = opened(other, ApplyUseActivity.class);
        TextView edit = (TextView) process.findViewById(R.id.apply_process_edit);
        await(() -> "点击填写".contentEquals(edit.getText()));

        // the report form: unanswered questions, then no score, then too short a text
        edit.performClick();
        TestReportActivity report = launch(TestReportActivity.class, nextForResult(process, TestReportActivity.class));
        await(() -> rowCount(report) == 3);
        layout(report);
        // Submitting with nothing answered is refused before any other check.
        report.findViewById(R.id.tv_right_button).performClick();
        idleFor(100);
        assertEquals("请先完成所有问题", lastToast());
        visibleText(report.getWindow().getDecorView(), "明显更水润").performClick();
        visibleText(report.getWindow().getDecorView(), "喜欢").performClick();
        rowWith(report, "说说你的使用感受").findViewById(R.id.tv_start).performClick();
        Intent textIntent = nextForResult(report, ProductDesNewActivity.class);
        ProductDesNewActivity text = launch(ProductDesNewActivity.class, textIntent);
        ((EditText) text.findViewById(R.id.use_des_edit)).setText("挺好用的");
        text.findViewById(R.id.toolbar_right_text).performClick();
        idleFor(100);
        assertEquals("除了图片，还需输入20-1000个字", lastToast());
        ((EditText) text.findViewById(R.id.use_des_edit)).setText("用了一周，早上起来脸不再紧绷，妆也更服帖了。");
        text.findViewById(R.id.toolbar_right_text).performClick();
        // The accepted text is fed back, leaving only the score missing.
        shadowOf(report).receiveResult(textIntent, 1103, shadowOf(text).getResultIntent());
        report.findViewById(R.id.tv_right_button).performClick();
        idleFor(100);
        assertEquals("请打分！", lastToast());
        // The score refusal sends nothing: the chosen application stays at status 2.
        assertEquals(2, server.state.applications.get(0).getInt("status"));

        // turned down: nothing to write
        int declined = storedApplication("12");
        ProductApi.chooseApplicant(server.state, declined, false);
        // Reuses the progress page's extras and only swaps the product id, so the same screen type
        // shows product 12's outcome.
        ApplyUseActivity progress = Robolectric.buildActivity(ApplyUseActivity.class, new Intent(process.getIntent())
                .putExtra("product_id", "12")).setup().get();
        await(() -> "无需填写".contentEquals(((TextView) progress.findViewById(R.id.apply_process_edit)).getText()));
        assertEquals("未选中", ((TextView) progress.findViewById(R.id.apply_process_text2)).getText().toString());
    }

    @Test
    public void skinSelfTestIsWorkedOutSavedAndShown() throws Exception {
        // Questions come from the provider table, which is filled at startup; the test cannot
        // start before it is populated.
        prefetchQuestions();
        login();
        TestMenuActivity menu = Robolectric.buildActivity(TestMenuActivity.class).setup().get();
        menu.findViewById(R.id.imageView1).performClick();
        TestActivity test = opened(menu, TestActivity.class);
        assertEquals("干性/油性", ((TextView) test.findViewById(R.id.toolbar_title)).getText().toString());
        // The first group has three questions; answering one advances the page, shown by the next
        // question's text.
        assertEquals("1/3", ((TextView) test.findViewById(R.id.tv_pager)).getText().toString());
        test.findViewById(R.id.rl_answer4).performClick();
        assertEquals("洗脸后不涂任何东西，一小时后皮肤怎样？", ((TextView) test.findViewById(R.id.tv_desc)).getText().toString());
        // Answers 4, 3 and 3 in this group yield the oily result; the last answer finishes the
        // test screen.
        test.findViewById(R.id.rl_answer3).performClick();
        test.findViewById(R.id.rl_answer3).performClick();
        await(test::isFinishing);

        FinalResultActivity result = opened(test, FinalResultActivity.class);
        assertEquals("油性", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // The conclusion is only shown, not saved, until its start button is pressed.
        assertTrue(server.state.skinTestResults.isEmpty());
        result.findViewById(R.id.start_btn).performClick();
        await(result::isFinishing);
        // Saved results are kept per user id on the server.
        assertEquals("油性", server.state.skinTestResults.get(Integer.parseInt(UserManager.getUserId())).get(1).getString("result"));

        ResultActivity saved = opened(result, ResultActivity.class);
        await(() -> "油性".contentEquals(((TextView) saved.findViewById(R.id.result_title1_text)).getText()));
        // A single-type result hides the second description block.
        assertEquals(View.GONE, saved.findViewById(R.id.result_desc2_layout).getVisibility());
        // the test menu now shows the saved result and offers 我的结果
        TestMenuActivity again = Robolectric.buildActivity(TestMenuActivity.class).setup().get();
        await(() -> "最终测试结果为：油性".contentEquals(((TextView) again.findViewById(R.id.tv_title1)).getText()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.toolbar_right_text).getVisibility());
    }

    @Test
    public void skinTestGuestLogsInBeforeSubmitAndExitsAsked() throws Exception {
        prefetchQuestions();
        // Started without login on group 2, so submission must first pass through login.
        Intent start = new Intent().setClassName("com.valrara.beautiful", TestActivity.class.getName()).putExtra("group_id", 2);
        TestActivity test = launch(TestActivity.class, start);
        // leaving at the first question asks first
        test.onBackPressed();
        // Back on the first question asks for confirmation; choosing to continue keeps the test
        // open.
        visibleText(ShadowDialog.getLatestDialog(), "继续完善").performClick();
        assertTrue(!test.isFinishing());
        for (int i = 0; i < 3; i++) {
            test.findViewById(R.id.rl_answer1).performClick();
        }
        // a guest is sent to log in before the answers go out; the login's result sends them
        Intent login = nextForResult(test, LoginActivity.class);
        // All three answers are taken before login is requested; the page stays at 3/3 while
        // waiting.
        assertEquals("3/3", ((TextView) test.findViewById(R.id.tv_pager)).getText().toString());
        login();
        // The login screen's result code 10086 is what makes the test send the held answers.
        shadowOf(test).receiveResult(login, 10086, null);
        await(test::isFinishing);
        FinalResultActivity result = opened(test, FinalResultActivity.class);
        assertEquals("轻敏感性", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // leaving the conclusion without saving
        result.onBackPressed();
        // Leaving the conclusion and cancelling closes it without saving anything.
        visibleText(ShadowDialog.getLatestDialog(), "取消").performClick();
        assertTrue(result.isFinishing());
        assertTrue(server.state.skinTestResults.isEmpty());
    }

    @Test
    public void rankingListOpensItsPage() throws Exception {
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class).setup().get();
        assertEquals("榜单", ((TextView) ranks.findViewById(R.id.toolbar_title)).getText().toString());
        // Two ranking rows load from the server; clicking the second opens its web page with id
        // 22.
        await(() -> rowCount(ranks) == 2);
        layout(ranks);
        ((RecyclerView) ranks.findViewById(R.id.my_list)).getChildAt(1).performClick();
        RankWebViewActivity page = opened(ranks, RankWebViewActivity.class);
        assertEquals("榜单", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/beauty/static/rank/index.html?id=22"));
        // The loaded address is fetched from the server to check it really serves that ranking.
        assertTrue(fetch(url).contains("防晒霜榜"));
    }

    // ---- helpers ----

    /** The app's start fills the provider's question table from the stand-in. */
    private void prefetchQuestions() {
        // Starting the splash screen triggers the question fetch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(BeautifulContract.QuestionTable.CONTENT_URI, null, null, null, null);
            try {
                // Ready once all 8 questions are stored; each poll's cursor is closed in finally
                // so repeated polling does not leave cursors open.
                return c.getCount() == 8;
            } finally {
                c.close();
            }
        });
    }

    /** An application made earlier by the logged-in user, as create_apply stores it; its id. */
    private int storedApplication(String productId) throws Exception {
        // Ids follow list order from 1: the first seeded application gets 1, the next 2, as long
        // as nothing is removed.
        int id = server.state.applications.size() + 1;
        // Fields match the shape the tests check after a real submission, owned by the logged-in
        // user, status 0 (pending).
        server.state.applications.add(new JSONObject().put("id", id)
                .put("user_id", Integer.parseInt(UserManager.getUserId())).put("product_id", productId)
                .put("name", "王小美").put("phone", "13900000002").put("age", 4).put("skin", 2)
                .put("occupation", "教师").put("reason", "想试试").put("problem", "干燥").put("address", "北京")
                .put("status", 0).put("created_at", System.currentTimeMillis()));
        return id;
    }

    /** A small photo in the app's picture folder, as the gallery would give it. */
    private static String picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 64x48 bitmap saved as PNG; the quality argument has no effect on lossless PNG output.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The absolute path is what the gallery result list carries.
        return file.getAbsolutePath();
    }

    /** The trial page as the article's startApply bridge opens it. */
    private ApplyUseActivity openTrial(String productId) {
        // Type 1 with a product id and its trial page address; the address names trial-<id>.html
        // on the server.
        Intent intent = new Intent().putExtra("type", 1).putExtra("product_id", productId)
                .putExtra("apply_url", server.baseUrl() + "/files/trial-" + productId + ".html");
        return Robolectric.buildActivity(ApplyUseActivity.class, intent.setClassName("com.valrara.beautiful",
                ApplyUseActivity.class.getName())).setup().get();
    }

    /** The trial's apply button once the screen knows that the user has not applied (it reads 我要申请 before that too). */
    private static Button applyButton(ApplyUseActivity trial) throws Exception {
        Button apply = (Button) trial.findViewById(R.id.apply_button);
        // The field is read by reflection because the screen exposes no other sign that the status
        // check has finished; -1 marks not applied.
        Field status = ApplyRuleFragment.class.getDeclaredField("applyStatus");
        status.setAccessible(true);
        await(() -> status.getInt(trial.mFragment) == -1 && "我要申请".contentEquals(apply.getText()));
        return apply;
    }

    /**
     * Fills every field the form requires; age and skin are chosen from dialogs rather than typed.
     */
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
}
