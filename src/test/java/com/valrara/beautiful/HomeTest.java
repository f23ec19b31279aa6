/*
 * Exercises the home screen and article pages: the tab bar, the startup dialogs, the update offer,
 * the article feed with refresh and paging, likes by users and guests, crash report upload, and
 * sharing. Each test first edits the server's state, then builds MainNewActivity or an
 * ArticleDetailActivity and waits for the app to react. Checks read the app's content provider
 * tables, its SharedPrefs and the server's records. The feed's refresh and scroll listeners are
 * taken out by reflection and called directly instead of through gestures.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ArticleDetailActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.fragment.CaseListNewFragment;
import com.valrara.beautiful.fragment.PersonFragment;
import com.valrara.beautiful.fragment.TalkTalkFragment;
import com.valrara.beautiful.fragment.VideoListNewFragment;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.MessageDialog;
import com.valrara.beautiful.widget.ShareDialog;
import com.valrara.beautiful.widget.SignInDialog;
import com.valrara.beautiful.widget.VideoActivityDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

    private String today;

    @Before
    public void setUp() throws Exception {
        // Today's date as yyyyMMdd, compared as a number with the stored sign-in day.
        today = CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        // no pending update offer unless a test asks for one
        server.state.release.put("version", "2.1.2");
    }

    @Test
    public void homeOpensFourTabs() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        RadioButton home = main.findViewById(R.id.indicator_one);
        RadioButton talk = main.findViewById(R.id.indicator_two);
        assertTrue(home.isChecked());
        // the checked tab shows another state of its selector icon than the others
        assertTrue(hasState(home.getCompoundDrawables()[1].getState(), android.R.attr.state_checked));
        assertFalse(hasState(talk.getCompoundDrawables()[1].getState(), android.R.attr.state_checked));

        // Tabs are clicked in the order two, three, four, one, so the expected page is (i + 1) %
        // 4: the last click, i = 3, returns to page 0.
        int[] tabs = {R.id.indicator_two, R.id.indicator_three, R.id.indicator_four, R.id.indicator_one};
        Class<?>[] fragments = {TalkTalkFragment.class, VideoListNewFragment.class, PersonFragment.class,
                CaseListNewFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idleFor(500);
            assertEquals((i + 1) % 4, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
            // The fragment of the current page must be the one marked visible to the user.
            assertTrue(((Fragment) tab(main, fragments[i])).getUserVisibleHint());
        }
    }

    /**
     * Closing each dialog brings the next: sign-in, then the video campaign, then the homepage
     * message.
     */
    @Test
    public void startupDialogsShowInTurnOncePerDay() {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog);
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertEquals("签到有礼", text(signIn, R.id.tv_title));
        assertTrue(text(signIn, R.id.tv_content).contains("连续签到10天"));
        // Showing the sign-in dialog stores today under a key ending in the user id, so the
        // once-a-day rule applies per user.
        assertEquals(Integer.parseInt(today),
                SharedPrefs.getIntValue(main, "prefs_sign_activity_time" + UserManager.getUserId(), 0));

        signIn.findViewById(R.id.dialog_notice_close).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoActivityDialog);
        Dialog video = ShadowDialog.getLatestDialog();
        assertEquals("美咖秀视频大赛", text(video, R.id.tv_title));

        video.findViewById(R.id.dialog_notice_close).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.notice_content).startsWith("欢迎来到美肤有心计"));
        ShadowDialog.getLatestDialog().dismiss();

        // the same day the sign-in and video campaigns are not asked again: after a second only the message
        ShadowDialog.reset();
        // The dialog record was reset just before, so the count below covers this second activity
        // only.
        Robolectric.buildActivity(MainNewActivity.class).setup();
        idleFor(1000);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void finishedCampaignAndEmptyTextShowNothing() throws Exception {
        // An end date already past makes the sign-in campaign finished.
        server.state.signinCampaign.put("end_at", "2024-01-31");
        // A text of one space counts as blank.
        server.state.globalConfig.getJSONObject("homepage.text").put("value", new JSONObject().put("text", " "));
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // no sign-in dialog: straight on to the video campaign, and the sign-in is asked again next time
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoActivityDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The sign-in day stays 0, its default, because no sign-in dialog was shown.
        assertEquals(0, SharedPrefs.getIntValue(main, "prefs_sign_activity_time" + UserManager.getUserId(), 0));

        // a blank homepage text shows no message
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_close).performClick();
        // About a second of looper time and half a second of real time, enough for a message
        // dialog to have appeared if one were coming.
        for (int i = 0; i < 25; i++) {
            idleFor(40);
            Thread.sleep(20);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newerReleaseIsOffered() throws Exception {
        // 2.2.0 is above the app's 2.1.2, which setUp also gives the server, so an update is
        // offered.
        server.state.release.put("version", "2.2.0");
        Robolectric.buildActivity(MainNewActivity.class).setup();
        // The offer is found by text among the dialogs still showing: first the release notes
        // line, then its update button.
        waitUntil(() -> findDialogWithText("1. 新增视频活动专区") != null);
        assertNotNull(findDialogWithText("现在更新"));
    }

    @Test
    public void homeFeedShowsBannersAndArticlesRefreshesLoadsMoreAndOpensOne() throws Exception {
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        CaseListNewFragment feed = tab(main, CaseListNewFragment.class);
        RecyclerView list = feed.recyclerView;
        // Six stored rows of the home type, and seven list items once the banner header is added.
        waitUntil(() -> homeRows() == 6 && list.getAdapter().getItemCount() == 7); // banner header + 6
        ProductTestCase.layout(main);
        assertEquals(1080, list.getLayoutManager().findViewByPosition(0).getWidth()); // the header spans the list
        // The two stored banners each get an indicator dot.
        assertEquals(2, count(BeautifulContract.BannerTable.CONTENT_URI));
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.banner_image).getVisibility());
        assertEquals(2, ((ViewGroup) feed.getView().findViewById(R.id.banner_dot)).getChildCount());

        // pull to refresh: the first page comes again with the newest 20, in place of the stored ones
        addArticles(21, 200);
        // Calls the listener the pull gesture would call, so no touch is simulated.
        refreshListener(feed.refreshLayout).onRefresh();
        // There are now 21 new articles plus the 6 seeded ones, yet the refreshed page holds only
        // its first 20, which replace the stored rows.
        waitTicking(() -> homeRows() == 20 && list.getAdapter().getItemCount() == 21);

        // a full page lets the list load the next one when it stops at its end
        list.scrollToPosition(20);
        idleFor(100);
        // Sends the idle state to the list's first scroll listener while the last item is in view;
        // after a full first page this loads the next one, the remaining 7 of 27 articles.
        scrollListener(list).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        waitTicking(() -> homeRows() == 27 && list.getAdapter().getItemCount() == 28);

        // the newest article heads the list; tapping it opens its page
        list.scrollToPosition(0);
        idleFor(100);
        // Position 0 is the banner header, so the first article sits at 1.
        View first = list.getLayoutManager().findViewByPosition(1);
        // Article 220 is newest because addArticles gives each article a created_at of
        // 1800000000000 plus its id.
        assertEquals("新文章220", ((TextView) first.findViewById(R.id.beauty_topic_title)).getText().toString());
        first.performClick();
        ArticleDetailActivity detail = startedActivity(main, ArticleDetailActivity.class);
        assertTrue(detail.getIntent().getStringExtra("url").endsWith("/files/new-220.html"));
        // The new article started with 0 views; the page shows 1 once its view is counted.
        waitUntil(() -> "1".equals(text(detail, R.id.tv_view_num)));
        assertEquals("新文章220", text(detail, R.id.toolbar_title));
    }

    /**
     * A logged-in user likes article 3 and takes the like back; the page, the toast and the
     * server's like_size follow each step.
     */
    @Test
    public void likeAndUnlikeAnArticle() throws Exception {
        login("13800000001", "123456");
        ArticleDetailActivity detail = openArticle("3");
        waitUntil(() -> "541".equals(text(detail, R.id.tv_view_num)));
        detail.findViewById(R.id.ll_like).performClick();
        // The count goes from 47 to 48 both on the page and in the server's record.
        waitUntil(() -> "48".equals(text(detail, R.id.tv_like_num)));
        assertEquals("点赞成功", toast());
        assertEquals(48, article("3").getInt("like_size"));

        detail.findViewById(R.id.ll_like).performClick();
        waitUntil(() -> "47".equals(text(detail, R.id.tv_like_num)));
        assertEquals("取消成功", toast());
        assertEquals(47, article("3").getInt("like_size"));
        // taking the like back tells the liked lists to refresh
        detail.findViewById(R.id.toolbar_left_img).performClick();
        assertEquals(4, shadowOf(detail).getResultCode());
    }

    /**
     * A guest's like is sent once and then remembered in SharedPrefs under likeArticle plus the
     * id.
     */
    @Test
    public void guestLikesOnceAndItIsRememberedHere() throws Exception {
        ArticleDetailActivity detail = openArticle("3");
        waitUntil(() -> "541".equals(text(detail, R.id.tv_view_num)));
        detail.findViewById(R.id.ll_like).performClick();
        waitUntil(() -> "48".equals(text(detail, R.id.tv_like_num)));
        assertTrue(SharedPrefs.getBooleanValue(detail, "likeArticle3", false));

        // a second tap sends nothing, and the page opened again shows the like as kept
        detail.findViewById(R.id.ll_like).performClick();
        idleFor(500);
        // The server count stays at 48, so the second tap sent no request.
        assertEquals(48, article("3").getInt("like_size"));
        ArticleDetailActivity again = openArticle("3");
        // Each opening of the page adds one view: 541, then 542.
        waitUntil(() -> "542".equals(text(again, R.id.tv_view_num)));
        // The selected state shows the like as already given.
        assertTrue(again.findViewById(R.id.tv_like_num).isSelected());
    }

    /**
     * A crash stored by the app's exception handler is uploaded once the home screen opens, and
     * its local row is deleted.
     */
    @Test
    public void storedCrashIsUploadedFromTheHomeTabAndDeleted() {
        // Calls the default handler directly, so a crash is recorded without anything being thrown
        // on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("测试崩溃"));
        // (each earlier test's application left its handler in the chain, and each stores the crash)
        int stored = count(BeautifulContract.LocalExceptionTable.CONTENT_URI);
        assertTrue(stored >= 1);

        Robolectric.buildActivity(MainNewActivity.class).setup();
        waitUntil(() -> count(BeautifulContract.LocalExceptionTable.CONTENT_URI) == 0);
        // Every stored crash becomes one report on the server.
        assertEquals(stored, server.state.errorReports.size());
        Map<String, String> report = server.state.errorReports.get(0);
        assertTrue(report.get("error_msg").contains("测试崩溃"));
        // app_name is beauty followed by the app's version.
        assertEquals("beauty2.1.2", report.get("app_name"));
    }

    /**
     * Shares article 3 to an installed target and checks what ShareSDK received, then picks a
     * target whose app is not installed.
     */
    @Test
    public void shareToWechatCallsBackComplete() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers the package so the app's installed-app check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ArticleDetailActivity detail = openArticle("3");
        waitUntil(() -> "防晒霜的正确涂法".equals(text(detail, R.id.toolbar_title)));

        detail.findViewById(R.id.toolbar_right_text).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        GridView grid = share.findViewById(R.id.share_gridview);
        // populateItems creates the grid's item views without a layout pass, so getChildAt can
        // return them.
        shadowOf(grid).populateItems();
        // Tapping position 3 shares to the target whose package was installed above, as the
        // getLastShare check below confirms.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        waitUntil(() -> "分享成功".equals(toast()));
        HashMap<String, Object> shared = ShareSDK.getLastShare("Wechat");
        assertEquals("防晒霜的正确涂法", shared.get("title"));
        assertTrue(((String) shared.get("url")).contains("article_id=3"));

        // without QQ installed the app says so and shares nothing
        detail.findViewById(R.id.toolbar_right_text).performClick();
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        waitUntil(() -> "找不到对应的app".equals(toast()));
        // Nothing reached ShareSDK for the app that is not installed.
        assertNull(ShareSDK.getLastShare("QQ"));
    }

    /** The article page as the home list opens it (category 0 pages are built from the id). */
    private ArticleDetailActivity openArticle(String id) throws Exception {
        // Fills the extras from the server's article record; the share URL is built from the id
        // with a fixed host.
        JSONObject article = article(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_id", id)
                .putExtra("article_title", article.getString("title"))
                .putExtra("url", article.getString("url"))
                .putExtra("share_url", "http://app.example/beauty/static/article_activity/article.html?article_id=" + id + "&token=share")
                .putExtra("view_number", article.getString("view_size"))
                .putExtra("like_number", article.getInt("like_size"));
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    private JSONObject article(String id) {
        synchronized (server.state.articles) {
            for (JSONObject a : server.state.articles) {
                if (a.optString("id").equals(id)) {
                    return a;
                }
            }
        }
        throw new AssertionError("no article " + id);
    }

    /** Logs the seeded account in through the app's session code. */
    private static void login(String phone, String password) {
        UserManager.login(RuntimeEnvironment.getApplication(), phone, password);
        // The login is asynchronous, so the token is polled until the app has stored it.
        waitUntil(() -> !android.text.TextUtils.isEmpty(UserManager.getToken()));
    }

    /** Adds articles on the stand-in, newer than the seeded ones, numbered from first. */
    private void addArticles(int n, int first) throws Exception {
        for (int i = 0; i < n; i++) {
            int id = first + i;
            // Timestamps of 1800000000000 plus the id order the new articles by id, with the
            // highest id newest.
            server.state.articles.add(new JSONObject().put("id", id).put("category_id", 1)
                    .put("title", "新文章" + id).put("url", server.baseUrl() + "/files/new-" + id + ".html")
                    .put("view_size", 0).put("like_size", 0).put("vote_num", 0)
                    .put("created_at", 1800000000000L + id).put("content_text", "内容" + id));
        }
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // The listener sits in a private field of SwipeRefreshLayout and is read by reflection;
        // the field name must match the support library in use.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }

    private static RecyclerView.OnScrollListener scrollListener(RecyclerView list) throws Exception {
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        // Takes the first registered scroll listener, which the feed test treats as its paging
        // listener.
        return ((java.util.List<RecyclerView.OnScrollListener>) f.get(list)).get(0);
    }

    /** Like waitUntil, with the clock running (the list's loader reloads at most every 300 ms). */
    private static void waitTicking(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms on the clock and 20 ms of real sleep; the final assert reports
        // a condition that was never met.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idleFor(50);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The text of the app's last toast (its own layout). */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // The text view is looked up in the app's own toast layout through R.id.ToastText.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString();
    }

    private static <T> T tab(MainNewActivity main, Class<T> type) {
        // Finds a tab's fragment by type among those the activity's fragment manager holds, and
        // fails if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static Dialog findDialogWithText(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and their whole view tree is searched for the text
            // as a substring.
            if (d.isShowing() && hasText(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasState(int[] states, int state) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int homeRows() {
        // Home feed rows are those with topic_type 2 and type 11.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BeautifulContract.TopicTable.CONTENT_URI,
                null, "topic_type=? AND type=?", new String[]{"2", "11"}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static int count(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
