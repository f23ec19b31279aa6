/*
 * Drives the app's talk tab end to end under Robolectric and checks both what the screens show and
 * what lands in the state of the inherited server field. Each test opens the home screen through
 * homeTalkTab, logged in or as a guest, then reaches fragments, list rows and dialog buttons only
 * through helpers that poll with await. await advances the main looper's clock and also sleeps, so
 * background requests can answer between checks. Several tests change server.state, and later
 * assertions read its lists by index, so the order of seeded and posted records matters.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.TextView;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.support.libs.fragment.BaseRecyclerListFragment;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.ImageActivity;
import com.valrara.beautiful.activity.ListThemeActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.MyQuestionsListActivity;
import com.valrara.beautiful.activity.PictureScreenActivity;
import com.valrara.beautiful.activity.PublicComplaintActivity;
import com.valrara.beautiful.activity.PublicProblemActivity;
import com.valrara.beautiful.activity.PublicQuestionActivity;
import com.valrara.beautiful.activity.QuestionDetailActivity;
import com.valrara.beautiful.activity.ThemeDetailActivity;
import com.valrara.beautiful.fragment.EveryoneQuestionListFragment;
import com.valrara.beautiful.fragment.ListThemeFragment;
import com.valrara.beautiful.fragment.MyQuestionsListFragment;
import com.valrara.beautiful.fragment.PersonFragment;
import com.valrara.beautiful.fragment.QuestionListBaseFragment;
import com.valrara.beautiful.fragment.SheSayListFragment;
import com.valrara.beautiful.fragment.TalkTalkListFragment;
import com.valrara.beautiful.fragment.ThemeDetailListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Takes the server field and idleFor from AppTestCase; every test here starts from homeTalkTab and
 * leaves its changes in server.state.
 */
public class TalkTest extends AppTestCase {

    @Test
    public void browseRantsByTopicAndVote() throws Exception {
        // Logged in, because voting and posting below need a user.
        MainNewActivity home = homeTalkTab(true);
        // Blocks until the fragment is attached and has a view, so its recyclerView can be read.
        SheSayListFragment rants = fragment(home, SheSayListFragment.class);
        // header of hot topics, then the newest rants of all topics
        await(() -> count(rants.recyclerView) == 4 && text(row(rants.recyclerView, 0), R.id.tv_theme_topic1).length() > 0);
        // Row 1 is the first rant, since row 0 is the header.
        View first = row(rants.recyclerView, 1);
        assertEquals("上班路上走了十分钟，粉底就全花了，到公司只能重新补妆。", text(first, R.id.tv_content));
        assertEquals("爱护肤的桃子", text(first, R.id.tv_user_name));

        // a picture opens full screen
        first.findViewById(R.id.iv_image1).performClick();
        ImageActivity image = startedActivity(home, ImageActivity.class);
        // The rant's image path is joined to the server's base URL before it is passed in the url
        // extra.
        assertEquals(server.baseUrl() + "/files/rant-1.png", image.getIntent().getStringExtra("url"));

        // vote it up, then turn the vote down: the user's one vote moves
        first.findViewById(R.id.ll_like_tag).performClick();
        // The row is looked up again rather than reusing first, because the list may rebind its
        // views after the vote.
        await(() -> text(row(rants.recyclerView, 1), R.id.tv_like_num).equals("9"));
        row(rants.recyclerView, 1).findViewById(R.id.ll_dislike_tag).performClick();
        // Worked trace: the rant starts at 8 likes and 1 dislike; the like makes it 9/1; the
        // dislike moves that same vote, giving 8/2.
        await(() -> text(row(rants.recyclerView, 1), R.id.tv_dislike_number).equals("2"));
        assertEquals("8", text(row(rants.recyclerView, 1), R.id.tv_like_num));
        // complaints.get(0) is the record behind row 1, so the stored counts must match the
        // screen.
        JSONObject stored = server.state.complaints.get(0);
        assertEquals(8, stored.getInt("like_num"));
        assertEquals(2, stored.getInt("dislike_num"));

        // a hot topic from the header lists that topic's rants
        row(rants.recyclerView, 0).findViewById(R.id.tv_theme_topic2).performClick();
        ThemeDetailActivity topic = startedActivity(home, ThemeDetailActivity.class);
        assertEquals("买过最后悔的护肤品", ((TextView) topic.findViewById(R.id.toolbar_title)).getText().toString());
        // The list lives in the activity's mFragment, so it is read from there.
        RecyclerView topicList = ((ThemeDetailListFragment) topic.mFragment).recyclerView;
        await(() -> count(topicList) == 1);
        assertEquals("跟风买的网红面霜，用了一周脸上全是闭口。", text(row(topicList, 0), R.id.tv_content));

        // "more" lists every topic; one opens its rants
        row(rants.recyclerView, 0).findViewById(R.id.tv_more).performClick();
        ListThemeActivity themes = startedActivity(home, ListThemeActivity.class);
        RecyclerView themeList = ((ListThemeFragment) themes.mFragment).recyclerView;
        // Only the 4 seeded themes exist at this point.
        await(() -> count(themeList) == 4);
        // row finds only laid-out holders, so the list is scrolled first to make position 2 bind.
        themeList.scrollToPosition(2);
        assertEquals("熬夜之后的脸", text(row(themeList, 2), R.id.tv_title));
        row(themeList, 2).performClick();
        ThemeDetailActivity third = startedActivity(themes, ThemeDetailActivity.class);
        // The theme's id is passed as a string extra, not a number.
        assertEquals("23", third.getIntent().getStringExtra("id"));

        // a full page whose next page comes back empty keeps what it lists
        for (int i = 0; i < 16; i++) {
            // Adds 16 themes (ids 900 to 915), making 4 + 16 = 20. created_at drops by one for
            // each, which gives them a fixed order.
            server.state.themes.add(new JSONObject().put("id", 900 + i).put("type", 2).put("theme_name", "话题" + i)
                    .put("theme_image", "/files/theme-1.png").put("created_at", 1700000000000L - i));
        }
        ListThemeFragment all = (ListThemeFragment) themes.mFragment;
        // This call is awaited until all 20 themes show.
        all.requestData(true, false);
        await(() -> count(themeList) == 20);
        // This second call is awaited only until the private requesting flag clears, since the
        // count does not change.
        all.requestData(false, true);
        await(() -> !requesting(all));
        // Extra idle time lets any late update land before the count is checked.
        idleFor(1000);
        // Still 20, so the empty answer did not clear the list.
        assertEquals(20, count(themeList));
    }

    @Test
    public void postRantWithPictures() throws Exception {
        MainNewActivity home = homeTalkTab(true);
        SheSayListFragment rants = fragment(home, SheSayListFragment.class);
        await(() -> count(rants.recyclerView) == 4 && text(row(rants.recyclerView, 0), R.id.tv_theme_topic1).length() > 0);
        // Goes through the header's first topic so that the post is made under it.
        row(rants.recyclerView, 0).findViewById(R.id.tv_theme_topic1).performClick();
        ThemeDetailActivity topic = startedActivity(home, ThemeDetailActivity.class);
        // The toolbar's right text on the topic page opens the post form.
        topic.findViewById(R.id.toolbar_right_text).performClick();
        PublicComplaintActivity post = startedActivity(topic, PublicComplaintActivity.class);
        ((EditText) post.findViewById(R.id.feedback_edit)).setText("下午四点出油，晚上八点就脱妆了。");

        // pick two pictures; the add cell then leaves the grid
        RecyclerView grid = (RecyclerView) post.findViewById(R.id.my_list);
        // Each pass clicks the add cell at position i: with 0 pictures it sits at 0, with 1
        // picture it sits at 1.
        for (int i = 0; i < 2; i++) {
            row(grid, i).findViewById(R.id.ll_add).performClick();
            // Takes and removes the pending intent, so the next pass sees the next picker launch.
            Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
            assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
            ArrayList<String> picked = new ArrayList<String>();
            picked.add(picture("pick" + i + ".png"));
            // Hands back one path under select_result, as the picker would.
            shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        }
        // A visible delete icon on row 1 shows that row is now a picture, not the add cell.
        await(() -> count(grid) == 2 && row(grid, 1).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);

        // submit: both pictures upload; cancelled, they stay in the grid; sent once confirmed
        post.findViewById(R.id.toolbar_right_text).performClick();
        // The dialog appears only after the click is handled, so its button is polled for.
        await(() -> dialogButton("取消") != null);
        dialogButton("取消").performClick();
        // Cancelling sends nothing and keeps both pictures.
        assertEquals(2, count(grid));
        post.findViewById(R.id.toolbar_right_text).performClick();
        await(() -> dialogButton("确定") != null);
        dialogButton("确定").performClick();
        // The form finishes once the post is sent.
        await(post::isFinishing);
        // Three seeded rants plus the new one; the new record is at index 3.
        assertEquals(4, server.state.complaints.size());
        JSONObject content = server.state.complaints.get(3).getJSONObject("content");
        assertEquals("下午四点出油，晚上八点就脱妆了。", content.getString("text"));
        assertEquals(2, content.getJSONArray("images").length());
        // Uploaded pictures are stored under server URLs that begin with /files/upload-.
        assertTrue(content.getJSONArray("images").getJSONObject(1).getString("url").startsWith(server.baseUrl() + "/files/upload-"));

        // the topic lists the new rant first
        row(rants.recyclerView, 0).findViewById(R.id.tv_theme_topic1).performClick();
        ThemeDetailActivity again = startedActivity(home, ThemeDetailActivity.class);
        RecyclerView list = ((ThemeDetailListFragment) again.mFragment).recyclerView;
        // The new rant at row 0 shows the topic lists newest first.
        await(() -> count(list) == 3);
        assertEquals("下午四点出油，晚上八点就脱妆了。", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void voteOnDebateTheme() throws Exception {
        MainNewActivity home = homeTalkTab(true);
        // radio_right on the home screen switches to the question page.
        home.findViewById(R.id.radio_right).performClick();
        QuestionListBaseFragment qa = fragment(home, QuestionListBaseFragment.class);
        View page = qa.getView();
        // The theme text is polled because the page fills in after its request.
        await(() -> text(page, R.id.tv_theme).equals("护肤品越贵效果越好吗？"));
        assertEquals("适合才最好", text(page, R.id.btn_left));
        assertEquals("71%", text(page, R.id.tv_negative));

        // the negative side: its count goes up and the user cannot vote again
        page.findViewById(R.id.btn_left).performClick();
        // The vote is counted once the percentage moves from 71% to 72%.
        await(() -> text(page, R.id.tv_negative).equals("72%"));
        assertEquals("28%", text(page, R.id.tv_positive));
        // Disabled, so the same user cannot vote a second time.
        assertFalse(page.findViewById(R.id.btn_left).isEnabled());
        assertEquals(31, server.state.debate.getInt("negative_num"));
        // Votes are keyed by the user id as an Integer; 0 is recorded for the side behind
        // btn_left.
        assertEquals(Integer.valueOf(0), server.state.debateVotes.get(Integer.valueOf(UserManager.getUserId())));
    }

    @Test
    public void readCuratedAndEveryonesQuestions() {
        // As a guest: reading needs no login.
        MainNewActivity home = homeTalkTab(false);
        home.findViewById(R.id.radio_right).performClick();
        // curated answers are the articles of category 3; one opens the article page
        TalkTalkListFragment curated = fragment(home, TalkTalkListFragment.class);
        // Category 3 holds a single article.
        await(() -> count(curated.recyclerView) == 1);
        assertEquals("敏感肌的温和护理", text(row(curated.recyclerView, 0), R.id.tv_title));
        row(curated.recyclerView, 0).performClick();
        ArticleDetailActivity article = startedActivity(home, ArticleDetailActivity.class);
        // The article id is passed as the string extra article_id.
        assertEquals("5", article.getIntent().getStringExtra("article_id"));

        // everyone's questions: the answered ones, newest first, with their answers
        QuestionListBaseFragment qa = fragment(home, QuestionListBaseFragment.class);
        // Looked up under qa's view rather than the activity, so the click reaches the switch
        // inside that fragment.
        qa.getView().findViewById(R.id.radio_right).performClick();
        EveryoneQuestionListFragment everyone = fragment(home, EveryoneQuestionListFragment.class);
        // Only the 2 answered questions are listed.
        await(() -> count(everyone.recyclerView) == 2);
        View first = row(everyone.recyclerView, 0);
        assertEquals("敏感肌可以用果酸吗？", text(first, R.id.question_title));
        assertEquals("敏感肌建议先别用果酸，等屏障修复后再从低浓度开始少量试用。", text(first, R.id.tv_answer));
        assertEquals("爱护肤的桃子", text(first, R.id.tv_name));
    }

    @Test
    public void askQuestionUnderTheme() throws Exception {
        MainNewActivity home = homeTalkTab(true);
        home.findViewById(R.id.radio_right).performClick();
        // The ask button is polled until it becomes visible on the question page.
        await(() -> home.findViewById(R.id.tv_question).getVisibility() == View.VISIBLE);
        fragment(home, QuestionListBaseFragment.class); // the pages come with the theme that a question goes under
        // The theme a new question goes under comes from the loaded page.
        home.findViewById(R.id.tv_question).performClick();
        PublicQuestionActivity ask = startedActivity(home, PublicQuestionActivity.class);
        // The theme id travels as a string extra and is stored as the number 31.
        assertEquals("31", ask.getIntent().getStringExtra("themeId"));
        ((EditText) ask.findViewById(R.id.et_title)).setText("便宜的面霜真的没用吗？");
        ask.findViewById(R.id.toolbar_right_text).performClick();
        // Not polled: the confirm dialog is already showing after the click.
        dialogButton("确定").performClick();
        await(ask::isFinishing);
        // A new question is appended, so it is the list's last element.
        JSONObject asked = server.state.topics.get(server.state.topics.size() - 1);
        assertEquals("便宜的面霜真的没用吗？", asked.getString("title"));
        assertEquals(31, asked.getInt("theme_id"));
        assertEquals(UserManager.getUserId(), asked.getString("user_id"));
        // A fresh question is stored with status 0.
        assertEquals(0, asked.getInt("status"));
    }

    @Test
    public void myQuestionsDetailLikeAndEdit() throws Exception {
        MainNewActivity home = homeTalkTab(true);
        // The user's id string is placed unquoted into the JSON below, so it is stored as a
        // number.
        String me = UserManager.getUserId();
        // one of the user's questions was answered, another sent back for editing
        server.state.topics.add(new JSONObject("{id: 9001, user_id: " + me + ", theme_id: 31, title: '换季脸上起皮怎么办？',"
                + " content: {text: ''}, labels: [12], status: 1, created_at: 1717500000000, view_num: 3, like_num: 2,"
                + " reply: {created_at: 1717510000000, text: '洗脸后马上涂保湿霜，少用去角质产品。'}}"));
        // Question 9002 has status 2 and no reply.
        server.state.topics.add(new JSONObject("{id: 9002, user_id: " + me + ", theme_id: 31, title: '面霜哪个好',"
                + " content: {text: ''}, labels: [], status: 2, created_at: 1717400000000, view_num: 0, like_num: 0}"));
        // indicator_four opens the personal tab, which links to the user's questions.
        home.findViewById(R.id.indicator_four).performClick();
        fragment(home, PersonFragment.class).getView().findViewById(R.id.personal_my_problem).performClick();
        MyQuestionsListActivity mine = startedActivity(home, MyQuestionsListActivity.class);
        RecyclerView list = ((MyQuestionsListFragment) mine.mFragment).recyclerView;
        // Only the user's own 2 questions show. 9001 (created 1717500000000) comes before 9002
        // (1717400000000), so the list runs newest first.
        await(() -> count(list) == 2);
        assertEquals("洗脸后马上涂保湿霜，少用去角质产品。", text(row(list, 0), R.id.tv_answer));

        // the answered one opens its detail; a like counts once for the user
        row(list, 0).performClick();
        QuestionDetailActivity detail = startedActivity(mine, QuestionDetailActivity.class);
        View page = detail.mFragment.getView();
        // The answer text arrives with the detail request, so it is polled for.
        await(() -> text(page, R.id.question_answer).length() > 0);
        assertEquals("换季脸上起皮怎么办？", text(page, R.id.question_title));
        assertEquals("2", text(page, R.id.tv_like_num));
        page.findViewById(R.id.ll_like).performClick();
        // 2 becomes 3 after one like.
        await(() -> text(page, R.id.tv_like_num).equals("3"));
        // The state held three topics before these two were added, so 9001 sits at index 3 and
        // 9002 at index 4.
        assertEquals(3, server.state.topics.get(3).getInt("like_num"));
        // Likes are keyed by the question id as a string, with user ids held as Integers.
        assertTrue(server.state.topicLikes.get("9001").contains(Integer.valueOf(me)));

        // the one sent back opens the question form: new text, a label, a picture, publish
        row(list, 1).performClick();
        PublicProblemActivity edit = startedActivity(mine, PublicProblemActivity.class);
        View form = edit.mFragment.getView();
        assertTrue(ProductTestCase.visibleText(form.findViewById(R.id.toolbar), "发布") != null); // on the bar, not behind ⋮
        assertEquals("面霜哪个好", text(form, R.id.et_content));
        ((EditText) form.findViewById(R.id.et_content)).setText("换季时脸上起皮，用什么面霜好？");
        RecyclerView labels = (RecyclerView) form.findViewById(R.id.my_label_list);
        // Waits for all 12 labels; index 11 is the last one.
        await(() -> count(labels) == 12);
        assertEquals("补水", text(row(labels, 11), R.id.search_item_text)); // the last label shows too
        // Picking the row at position 2 is stored as label id 3, as checked further down.
        row(labels, 2).findViewById(R.id.search_item_text).performClick();
        // The picture cell opens PictureScreenActivity for a result, not the multi-picture picker.
        row((RecyclerView) form.findViewById(R.id.my_list), 0).findViewById(R.id.iv_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PictureScreenActivity.class.getName(), pick.getComponent().getClassName());
        // This screen hands back a single path extra, not a list.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", picture("face.png")));
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_right, 0);
        dialogButton("发布").performClick();
        await(edit::isFinishing);
        // The sent-back question is updated in place at index 4, not appended.
        JSONObject edited = server.state.topics.get(4);
        assertEquals("换季时脸上起皮，用什么面霜好？", edited.getString("title"));
        // Editing resets its status from 2 to 0.
        assertEquals(0, edited.getInt("status"));
        assertEquals(3, edited.getJSONArray("labels").getInt(0));
        assertEquals(1, edited.getJSONObject("content").getJSONArray("images").length());
    }

    @Test
    public void shortTextAndMissingLabelAreRefused() throws Exception {
        homeTalkTab(true);
        // Builds the post form directly with theme id 21, without going through the home screen.
        PublicComplaintActivity post = Robolectric.buildActivity(PublicComplaintActivity.class,
                new Intent().putExtra("id", "21")).setup().get();
        EditText text = (EditText) post.findViewById(R.id.feedback_edit);
        text.setText("太短了");
        post.findViewById(R.id.toolbar_right_text).performClick();
        // Three characters fall below the range shown in the toast, and no dialog opens.
        await(() -> "请输入5-150个字".equals(toast()));
        // over 150 characters the stand-in refuses it
        text.setText(new String(new char[151]).replace('\0', '油'));
        post.findViewById(R.id.toolbar_right_text).performClick();
        // At this length the app still asks for confirmation.
        dialogButton("确定").performClick();
        await(() -> "提交失败".equals(toast()));
        // Still three: the refused rant was not stored.
        assertEquals(3, server.state.complaints.size());

        // Opens the question form with a title and topic id, but no label picked.
        PublicProblemActivity edit = Robolectric.buildActivity(PublicProblemActivity.class,
                new Intent().putExtra("title", "敏感肌能用精华吗").putExtra("topic_id", "203")).setup().get();
        ((Toolbar) edit.mFragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_right, 0);
        dialogButton("发布").performClick();
        // Without a label the app refuses before sending anything.
        await(() -> "请选择问题种类".equals(toast()));
        // The stored question at index 2 keeps its earlier title, so nothing was overwritten.
        assertEquals("防晒霜需要每天卸妆吗？", server.state.topics.get(2).getString("title"));

        // a question over 150 characters is refused too: the form stays, its picture back in the grid
        View form = edit.mFragment.getView();
        ((EditText) form.findViewById(R.id.et_content)).setText(new String(new char[151]).replace('\0', '油'));
        RecyclerView labels = (RecyclerView) form.findViewById(R.id.my_label_list);
        // The labels load after the form, so they are polled for.
        await(() -> count(labels) == 12);
        row(labels, 2).findViewById(R.id.search_item_text).performClick();
        RecyclerView grid = (RecyclerView) form.findViewById(R.id.my_list);
        row(grid, 0).findViewById(R.id.iv_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", picture("face.png")));
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_right, 0);
        dialogButton("发布").performClick();
        // With a label and a picture, the 151-char text is refused when it is sent.
        await(() -> "发布失败".equals(toast()));
        // The form stays open after the failure.
        assertFalse(edit.isFinishing());
        // The grid count is still 2 after the failed publish.
        assertEquals(2, count(grid));
    }

    @Test
    public void guestVotesAskToLogIn() {
        // As a guest, to see the login prompt in place of a vote.
        MainNewActivity home = homeTalkTab(false);
        SheSayListFragment rants = fragment(home, SheSayListFragment.class);
        await(() -> count(rants.recyclerView) == 4);
        row(rants.recyclerView, 1).findViewById(R.id.ll_like_tag).performClick();
        // The vote asks for login through a dialog rather than voting.
        dialogButton("去登录").performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still read it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.radio_right).performClick();
        View page = fragment(home, QuestionListBaseFragment.class).getView();
        // Waits for the debate page to load, so the click below is not on an empty, disabled
        // button.
        await(() -> page.findViewById(R.id.btn_right).isEnabled() && text(page, R.id.btn_right).length() > 0);
        page.findViewById(R.id.btn_right).performClick();
        assertTrue(dialogButton("去登录") != null);
        // Neither vote reached the server.
        assertTrue(server.state.complaintVotes.isEmpty() && server.state.debateVotes.isEmpty());
    }

    /** Like waitUntil, but the app's clock runs too: cursor lists reload at most every 300 ms. */
    private static void await(Callable<Boolean> condition) {
        // Any exception thrown by the condition is rethrown as an AssertionError, so the test
        // fails with its cause.
        try {
            // 500 tries: the sleeps add up to 500 × 20 ms = 10 s of real time, while the app's
            // clock advances 500 × 50 ms = 25 s.
            for (int i = 0; i < 500; i++) {
                // Time moves before the first check, so even an immediate condition sees 50 ms of
                // pending work run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                // The real sleep gives threads outside the main looper, such as network answers,
                // time to post their results.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The home screen on its talk tab (tab 1), after logging in or as a guest. */
    private MainNewActivity homeTalkTab(boolean loggedIn) {
        // Logs in and waits until the current user reports logged in, so later requests carry the
        // user.
        if (loggedIn) {
            UserManager.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
            await(() -> UserManager.getCurrentUser().isLogin());
        } else {
            // Logs out so that a session left by an earlier test does not carry over.
            UserManager.logout(RuntimeEnvironment.getApplication());
        }
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // indicator_two selects the talk tab.
        home.findViewById(R.id.indicator_two).performClick();
        // Lets the tab switch settle before the caller looks for fragments.
        idleFor(500);
        return home;
    }

    /**
     * Searches every fragment, including child fragments, for the first of the given type whose
     * view exists, polling until one does.
     */
    private static <F extends Fragment> F fragment(MainNewActivity home, Class<F> type) {
        // A one-element array, because the lambda cannot assign a local variable. The cast holds
        // at runtime since F erases to Fragment.
        F[] found = (F[]) new Fragment[1];
        await(() -> (found[0] = find(home.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return found[0];
    }

    /** Whether the list still waits for its answer. */
    private static boolean requesting(BaseRecyclerListFragment list) throws Exception {
        Field f = BaseRecyclerListFragment.class.getDeclaredField("requesting");
        f.setAccessible(true);
        return f.getBoolean(list);
    }

    /**
     * Returns -1 until an adapter is set, so awaits on an exact count keep polling in the
     * meantime.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Assumes the view with the id exists and is a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A small picture file on the phone. */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The text of the last toast the app showed. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.ToastText)).getText().toString();
    }

    /** The button with this text in the dialog on screen, or null. */
    private static View dialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : withText(dialog.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first, parent before children; returns the first view whose text equals the label
     * exactly. Buttons match too, because Button extends TextView.
     */
    private static View withText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first across fragment managers; it descends into a fragment's children only when that
     * fragment is added.
     */
    private static <F extends Fragment> F find(java.util.List<Fragment> fragments, Class<F> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            F child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
