/*
 * Robolectric tests that drive the app's points, store, search, likes, question, personal,
 * skin-test and report screens against the test server, and check both what the screens show and
 * what the server's state records. Tests that need a user log in through login, seed server.state
 * directly, build activities with Robolectric, and then poll with waitUntil or await, because
 * replies and list reloads land asynchronously. Assertions read views by id, the latest toast,
 * activities started from a shadow, or rows in the app's content provider through count. The
 * helpers tasks and likePage find pager pages by scanning the fragment manager, and return null
 * until the pager has created them.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.valrara.beautiful.activity.ApplyReportActivity;
import com.valrara.beautiful.activity.ArticleDetailMainActivity;
import com.valrara.beautiful.activity.ProductDesActivity;
import com.valrara.beautiful.activity.HomeMoreListActivity;
import com.valrara.beautiful.activity.LabelAndLikeActivity;
import com.valrara.beautiful.activity.MainActivity;
import com.valrara.beautiful.activity.PersonalLikeActivity;
import com.valrara.beautiful.activity.PublicQuestionActivity;
import com.valrara.beautiful.activity.QuestionListActivity;
import com.valrara.beautiful.activity.SearchActivity;
import com.valrara.beautiful.activity.TestSelfActivity;
import com.valrara.beautiful.activity.WebViewActivity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.fragment.LikeArticleFragment;
import com.valrara.beautiful.fragment.LikeVideoFragment;
import com.valrara.beautiful.fragment.PersonalFragment;
import com.valrara.beautiful.fragment.TagFragment;
import com.valrara.beautiful.fragment.TestNewFragment;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.test.MyRegionView;
import org.robolectric.shadows.ShadowDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.fragment.BaseDataListFragment;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.GoodsDetailActivity;
import com.valrara.beautiful.activity.GoodsExchangeActivity;
import com.valrara.beautiful.activity.MissionListActivity;
import com.valrara.beautiful.activity.MyExchangeActivity;
import com.valrara.beautiful.activity.MyGiftActivity;
import com.valrara.beautiful.activity.MyPointDetailActivity;
import com.valrara.beautiful.activity.PointShopActivity;
import com.valrara.beautiful.activity.SignInActivity;
import com.valrara.beautiful.fragment.MissionListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The other versions of screens: points tasks and store, search, the older home and detail screens.
 */
public class OtherTest extends AppTestCase {

    /** Logs the seeded user in through the app's own login call; returns the user's id on the stand-in. */
    private int login() {
        // Logs in with the seeded phone number and password. The login completes asynchronously,
        // so the next line polls for a non-empty token instead of reading it right away.
        UserManager.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
        waitUntil(() -> !TextUtils.isEmpty(UserManager.getToken()));
        // The id comes from the server's user record for the same phone number, which is the key
        // that server.state.points and storeOrders use in the tests below.
        return server.state.users.get("13800000001").id;
    }

    /**
     * Like waitUntil, but lets the app's clock run along, so delayed work (the list loaders wait
     * 300 ms between reloads) happens too.
     */
    private static void await(java.util.concurrent.Callable<Boolean> condition) {
        // Each poll first advances the app's clock by 50 ms. A condition that only turns true
        // after a delayed reload is therefore reached after a few polls; with no clock movement it
        // would never be reached.
        waitUntil(() -> {
            idleFor(50);
            return condition.call();
        });
    }

    /** The text of the last toast (the app's toasts have their own view). */
    private static String toast() {
        // Drains the main looper so that a toast posted by a pending callback has been shown
        // before it is read. Returns null when no toast was shown at all.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The text is read from the ToastText view inside the toast's custom view, not from the
        // toast object.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.support.libs.R.id.ToastText)).getText().toString();
    }

    /**
     * Reads a TextView's current text by id. A missing id makes getText throw a
     * NullPointerException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds one store order in the server's JSON shape: an item with fixed id 1, a price of 10
     * points and 3 left, plus created_at in milliseconds.
     */
    private static JSONObject order(String name, long time) throws Exception {
        return new JSONObject().put("item", new JSONObject().put("id", 1).put("name", name).put("pic", "").put("points", 10)
                .put("surplus", 3)).put("created_at", time);
    }

    @Test
    public void signInCountsTheDayAndEarnsPoints() {
        int uid = login();
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.btn_sign_in);
        // Waits for the button text 已断开, which the sign-in screen shows once it has loaded, before
        // clicking.
        waitUntil(() -> button.getText().toString().equals("已断开"));
        button.performClick();
        // After the server accepts the sign-in, the button reads 已签到 and is disabled, the day
        // count shows 1 and the server has credited 5 points.
        waitUntil(() -> button.getText().toString().equals("已签到"));
        assertFalse(button.isEnabled());
        assertEquals("1", text(activity, R.id.tv_days));
        assertEquals(5, (int) server.state.points.get(uid));
    }

    @Test
    public void shopListsItemsAndTheBalance() {
        int uid = login();
        // The 40 points are seeded on the server only. The balance view and UserManager's saved
        // points must both take the value from the server's reply.
        server.state.points.put(uid, 40);
        PointShopActivity shop = Robolectric.buildActivity(PointShopActivity.class).setup().get();
        BaseCursorListFragment fragment = (BaseCursorListFragment) shop.mFragment;
        // The shop list should fill with the 4 catalogue items. await lets the loader's delayed
        // reload run as well.
        await(() -> fragment.adapter2.getItemCount() == 4);
        await(() -> text(shop, R.id.tv_points).equals("40"));
        assertEquals(40, UserManager.getPoints(shop));
    }

    @Test
    public void exchangeSpendsPointsAndKeepsTheOrder() {
        int uid = login();
        server.state.points.put(uid, 40);
        // The balance is also saved locally, so the screens' stored balance and the server agree
        // before any exchange.
        UserManager.savePoints(RuntimeEnvironment.getApplication(), 40);
        // too few points for the cleanser (200): a message, no form
        GoodsDetailActivity expensive = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", "3")).setup().get();
        // The detail loads asynchronously; seeing the name 洁面乳正装 shows it arrived before the apply
        // button is tried.
        waitUntil(() -> text(expensive, R.id.tv_name).equals("洁面乳正装"));
        expensive.findViewById(R.id.apply_button).performClick();
        // 40 points are below this item's price, so only the toast appears and no activity is
        // started.
        assertEquals("您的美分不足，赶紧去挣美分吧!", toast());
        assertNull(shadowOf(expensive).getNextStartedActivity());

        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("goodsId", "2")).setup().get();
        // Item 2 has 5 left and costs 30. With 40 points, the apply button opens the exchange
        // form.
        waitUntil(() -> text(detail, R.id.tv_surplus).equals("库存5"));
        assertEquals("30", text(detail, R.id.tv_point));
        detail.findViewById(R.id.apply_button).performClick();
        GoodsExchangeActivity form = startedActivity(detail, GoodsExchangeActivity.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("小");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.et_city)).setText("上海");
        ((EditText) form.findViewById(R.id.et_address)).setText("南京路1号");
        // A one-character name is refused by the form's own check, and no exchange reaches the
        // server.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("姓名最少两个字", toast());
        ((EditText) form.findViewById(R.id.et_name)).setText("小美");
        form.findViewById(R.id.btn_next).performClick();
        // The second submit passes the checks. The form finishes with result code 13141314 once
        // the server has replied.
        waitUntil(form::isFinishing);
        assertEquals(13141314, shadowOf(form).getResultCode());
        // 40 minus the price of 30 leaves 10 on the server, and the order is stored with the
        // entered address.
        assertEquals(10, (int) server.state.points.get(uid));
        assertEquals("南京路1号", server.state.storeOrders.get(uid).get(0).optString("address"));
    }

    @Test
    public void myExchangesAndGiftsListTheOrders() throws Exception {
        int uid = login();
        // Two store orders are seeded directly for the user, so the exchange list should show
        // exactly two rows.
        List<JSONObject> orders = new ArrayList<>();
        orders.add(order("补水面膜一片", 1717200000000L));
        orders.add(order("防晒霜小样", 1717300000000L));
        server.state.storeOrders.put(uid, orders);
        // A video store order is a map of strings. Its prize_id is taken from the first video
        // store item, so it refers to an existing prize.
        java.util.Map<String, String> gift = new java.util.HashMap<>();
        gift.put("user_id", String.valueOf(uid));
        gift.put("prize_id", server.state.videoStoreItems.get(0).optString("id"));
        gift.put("created_at", "1717400000000");
        server.state.videoStoreOrders.add(gift);

        MyExchangeActivity exchanges = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
        // Each list's adapter count is polled, because rows appear only after the load and the
        // delayed reload.
        await(() -> ((BaseCursorListFragment) exchanges.mFragment).adapter2.getItemCount() == 2);
        MyGiftActivity myGifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
        await(() -> ((BaseCursorListFragment) myGifts.mFragment).adapter2.getItemCount() == 1);
    }

    @Test
    public void pointDetailGroupsTheRecordsByDay() {
        int uid = login();
        // Signing in is the only source of point records here, giving one record worth 5.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitUntil(() -> text(signIn, R.id.btn_sign_in).equals("已断开"));
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // Waits until the server has recorded points for the user before the detail screen opens.
        // Opened earlier, it could load an empty history.
        waitUntil(() -> server.state.points.containsKey(uid));

        MyPointDetailActivity detail = Robolectric.buildActivity(MyPointDetailActivity.class).setup().get();
        await(() -> text(detail, R.id.tv_points).equals("5"));
        // The single sign-in record falls into one day group, so the fragment holds 1 item.
        assertEquals(1, ((BaseDataListFragment) detail.mFragment).items.size());
        assertEquals(5, UserManager.getPoints(detail));
    }

    @Test
    public void missionsListTheTasksAndOpenTheSignIn() {
        login();
        MissionListActivity missions = Robolectric.buildActivity(MissionListActivity.class).setup().get();
        // tasks returns null until the pager builds that page, so it is checked before the adapter
        // count of 4 is read.
        await(() -> tasks(missions) != null && tasks(missions).adapter2.getItemCount() == 4);
        RecyclerView list = tasks(missions).recyclerView;
        // Without an explicit measure and layout the list has no attached rows, and the view
        // holder lookup below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Clicking the first task row opens the sign-in screen, which startedActivity then checks.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        startedActivity(missions, SignInActivity.class);
    }

    /** The activity-task page of the mission list, once the pager has made it. */
    private static BaseCursorListFragment tasks(MissionListActivity missions) {
        // Scans every fragment the manager holds. The wanted page is the MissionListFragment whose
        // listTag is "0"; null is returned when it does not exist yet.
        for (android.support.v4.app.Fragment f : missions.getSupportFragmentManager().getFragments()) {
            if (f instanceof MissionListFragment && "0".equals(((BaseCursorListFragment) f).listTag)) {
                return (BaseCursorListFragment) f;
            }
        }
        return null;
    }

    @Test
    public void oldHomeStoresTheCustomerServiceId() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The id reaches SharedPrefs only after the home screen's request answers, so it is polled
        // for rather than read once.
        await(() -> "KEFU_10001".equals(SharedPrefs.getStringValue(main, "customer_service_id", null)));
        assertEquals("搜索您想了解的内容", text(main, R.id.toolbar_title));
        // the toolbar is whole on screen, below the room that the home takes back for the status bar
        ProductTestCase.layout(main);
        // getGlobalVisibleRect clips the toolbar to what is visible, so a toolbar partly pushed
        // off screen would report a smaller height than getHeight.
        android.graphics.Rect toolbar = new android.graphics.Rect();
        main.findViewById(R.id.toolbar).getGlobalVisibleRect(toolbar);
        assertEquals(main.findViewById(R.id.toolbar).getHeight(), toolbar.height());
        // Pressing the toolbar title opens the search screen.
        main.findViewById(R.id.toolbar_title).performClick();
        startedActivity(main, SearchActivity.class);
    }

    @Test
    public void oldHomeLikesListTheLikedQuestions() {
        int uid = login();
        // Question 201 is marked as liked by this user only.
        server.state.topicLikes.put("201", new java.util.HashSet<>(java.util.Collections.singleton(uid)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.personal_my_like).performClick();
        LabelAndLikeActivity likes = startedActivity(main, LabelAndLikeActivity.class);
        android.widget.RadioButton tab = likes.findViewById(R.id.radio_one);
        ProductTestCase.layout(likes);
        // the checked tab's marker leaves room for its name
        assertTrue(tab.getCompoundPaddingTop() + tab.getLineHeight() + tab.getCompoundPaddingBottom() <= tab.getHeight());
        ((android.support.v4.view.ViewPager) likes.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Liked questions are stored in the provider's problem table under type 12, giving one row
        // for the one like.
        await(() -> count(BeautifulContract.ProblemTable.CONTENT_URI, "type=?", "12") == 1);
    }

    @Test
    public void searchShowsHotLabelsThenResultsForTheKeyword() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        BaseDataListFragment labels = (BaseDataListFragment) search.mFragment;
        // With no keyword, the hot labels load first.
        await(() -> labels.items.size() > 0);
        ((EditText) search.findViewById(R.id.et_search)).setText("油");
        // Typing a keyword switches to the result layout at once, before any result has arrived.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_list_layout).getVisibility());
        // Results for 油 land in the topic table under type 17, and exactly one matches.
        await(() -> count(BeautifulContract.TopicTable.CONTENT_URI, "type=?", "17") == 1);
    }

    @Test
    public void articleShareCountsTheShareAndEarnsPoints() throws Exception {
        int uid = login();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package com.tencent.mm is put into the shadow package manager before the article and
        // its share dialog are built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Intent intent = new Intent().putExtra("article_id", "3").putExtra("article_title", "防晒霜的正确涂法")
                .putExtra("url", server.baseUrl() + "/files/article-3.html").putExtra("view_number", "540");
        ArticleDetailMainActivity detail = Robolectric.buildActivity(ArticleDetailMainActivity.class, intent).setup().get();
        // The screen shows 541 for a view_number extra of 540, so opening the article counts one
        // view.
        await(() -> "541".equals(text(detail, R.id.tv_view_num)));
        detail.findViewById(R.id.toolbar_right_text).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        // A shadow GridView has no child views until populateItems creates them; without this
        // call, getChildAt(3) would return null.
        shadowOf(grid).populateItems();
        // Clicks the fourth share target, at position 3.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        // Both the on-screen share count and the server's points are awaited together, since
        // either may update later than the other.
        await(() -> "1".equals(text(detail, R.id.tv_share_num)) && server.state.points.containsKey(uid));
        assertEquals(1, (int) server.state.articleShares.get("3"));
        // One share is recorded for article 3, and it earns the user 2 points.
        assertEquals(2, (int) server.state.points.get(uid));
    }

    @Test
    public void questionListShowsTheThemeQuestionsAndAsks() throws Exception {
        login();
        Intent intent = new Intent().putExtra("id", "31").putExtra("name", "护肤品越贵效果越好吗？")
                .putExtra("user_name", "小美编辑").putExtra("title", "问答");
        QuestionListActivity questions = Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
        // Theme 31 lists two questions.
        await(() -> ((BaseCursorListFragment) questions.mFragment).adapter2.getItemCount() == 2);
        assertEquals("护肤品越贵效果越好吗？", text(questions, R.id.tv_theme));
        // the hottest tab lists the most liked first
        server.state.topics.get(1).put("like_num", 9);
        questions.findViewById(R.id.radio_right).performClick();
        // The hottest list is stored in the problem table under type -1, and both questions are
        // there.
        await(() -> count(BeautifulContract.ProblemTable.CONTENT_URI, "type=?", "-1") == 2);
        android.database.Cursor hottest = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BeautifulContract.ProblemTable.CONTENT_URI, null, "type=?", new String[]{"-1"}, null);
        // The query passes no sort order, so its first row reflects the order in which the hottest
        // list was stored.
        hottest.moveToFirst();
        assertEquals("油皮夏天还需要涂乳液吗？", hottest.getString(hottest.getColumnIndex("title")));
        hottest.close();
        questions.findViewById(R.id.toolbar_right_text).performClick();
        // The ask button passes theme id 31 on as the themeId extra.
        assertEquals("31", startedActivity(questions, PublicQuestionActivity.class).getIntent().getStringExtra("themeId"));
    }

    @Test
    public void likesListTheLikedArticlesAndVideos() {
        int uid = login();
        // Article 2 is liked by this user only, so the article page should show exactly one row.
        server.state.articleLikes.put("2", new java.util.HashSet<>(java.util.Collections.singleton(uid)));
        PersonalLikeActivity likes = Robolectric.buildActivity(PersonalLikeActivity.class).setup().get();
        await(() -> likePage(likes, LikeArticleFragment.class) != null
                && likePage(likes, LikeArticleFragment.class).adapter2.getItemCount() == 1);
        // The right tab switches to the video page; only the page's creation is checked.
        likes.findViewById(R.id.radio_right).performClick();
        await(() -> likePage(likes, LikeVideoFragment.class) != null);
    }

    @Test
    public void moreListShowsFourTabsOfQuestions() {
        HomeMoreListActivity more = Robolectric.buildActivity(HomeMoreListActivity.class,
                new Intent().putExtra("topic_type", "3")).setup().get();
        // A topic_type of 3 gives the toolbar title 问答.
        assertEquals("问答", text(more, R.id.toolbar_title));
        // The indicator's first child holds one view per tab, four in all.
        assertEquals(4, ((android.view.ViewGroup) ((android.view.ViewGroup) more.findViewById(R.id.view_indicator)).getChildAt(0)).getChildCount());
        await(() -> more.getSupportFragmentManager().getFragments().size() > 0);
        // The first page the pager creates carries listTag 9.
        assertEquals("9", ((BaseCursorListFragment) more.getSupportFragmentManager().getFragments().get(0)).listTag);
        // a guest's 问答 list is everyone's answered questions
        await(() -> ((BaseCursorListFragment) more.getSupportFragmentManager().getFragments().get(0)).adapter2.getItemCount() == 2);
        // both rows fit in the list
        ProductTestCase.layout(more);
        // After layout, both rows are attached children of the list. A row too tall for the list
        // would leave the count below 2.
        assertEquals(2, ((BaseCursorListFragment) more.getSupportFragmentManager().getFragments().get(0)).recyclerView.getChildCount());
    }

    @Test
    public void personalMenuShowsTheUserAndTheMenu() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalFragment personal = PersonalFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, personal).commitNow();
        // The logged-in user's nickname 小美 is shown right after commitNow, without waiting.
        assertEquals("小美", ((TextView) personal.getView().findViewById(R.id.personal_nick_name)).getText().toString());
        // The personal menu holds 7 entries.
        assertEquals(7, personal.items.size());
        // 用户协议 opens the agreement page, served by the stand-in
        ProductTestCase.layout(host);
        // Position 3 is the agreement entry. The layout call above is what makes its view holder
        // exist.
        personal.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        WebViewActivity agreement = startedActivity(host, WebViewActivity.class);
        // fetch loads the URL the WebView last loaded, and the page body must contain 用户协议.
        assertTrue(ProductTestCase.fetch(shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview))
                .getLastLoadedUrl()).contains("用户协议"));
    }

    @Test
    public void testPicturesSwitchGroups() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Tag 0 starts on its first group of 6 pictures. selectGroup(1) replaces them with that
        // group's 12.
        TagFragment tags = (TagFragment) TagFragment.createForTag(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tags).commitNow();
        assertEquals(6, tags.items.size());
        tags.selectGroup(1);
        assertEquals(12, tags.items.size());
        TestSelfActivity self = Robolectric.buildActivity(TestSelfActivity.class).setup().get();
        // The self-test screen's root holds a MyRegionView as its first child.
        assertTrue(((android.view.ViewGroup) self.findViewById(R.id.root)).getChildAt(0) instanceof MyRegionView);
    }

    /**
     * Runs the query with no projection or sort and returns its row count. The cursor is closed in
     * finally even when getCount throws.
     */
    private static int count(android.net.Uri uri, String selection, String... args) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Returns the first fragment of the given class among all the fragments the manager holds,
     * cast to BaseCursorListFragment. Returns null while the pager has not created it.
     */
    private static BaseCursorListFragment likePage(PersonalLikeActivity likes, Class<?> type) {
        for (android.support.v4.app.Fragment f : likes.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (BaseCursorListFragment) f;
            }
        }
        return null;
    }

    @Test
    public void testOverviewShowsTheSavedResults() throws Exception {
        int uid = login();
        java.util.Map<Integer, JSONObject> saved = new java.util.HashMap<>();
        // One saved result for group 2, with its conclusion and symptom. The overview fills its
        // second card, tv_result2 and tv_text2, from this result.
        saved.put(2, new JSONObject().put("group_id", 2).put("result", "敏感肌").put("conclusion", "少用刺激成分")
                .put("level", 2).put("symptom", "容易泛红"));
        server.state.skinTestResults.put(uid, saved);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestNewFragment overview = TestNewFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overview).commitNow();
        View view = overview.getView();
        await(() -> "敏感肌".equals(((TextView) view.findViewById(R.id.tv_result2)).getText().toString()));
        assertEquals("容易泛红", ((TextView) view.findViewById(R.id.tv_text2)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.toolbar_right_text).getVisibility());
        view.findViewById(R.id.rl_test2).performClick();
        Intent test = shadowOf(host).getNextStartedActivity();
        // Clicking the second card starts the test screen with group_id 2 and the conclusion as
        // its content.
        assertEquals(2, test.getIntExtra("group_id", 0));
        assertEquals("少用刺激成分", test.getStringExtra("content"));

        // results that come back after the overview is left are dropped
        TestNewFragment left = TestNewFragment.newInstance();
        // A second overview is added and removed straight away, so its results request is still
        // pending when it leaves.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, left).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        // Fifty rounds of 20 ms of real time, with the main looper drained each round, let the
        // pending reply arrive and be handled after removal. The test passes only if handling it
        // does not throw.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(left.isAdded());
    }

    @Test
    public void reportSectionIsWrittenOnItsOwnPage() throws Exception {
        int uid = login();
        // An application for product 11 with status 2 belongs to the user, and apply_id 1 refers
        // to it.
        server.state.applications.add(new JSONObject().put("id", 1).put("user_id", uid).put("product_id", "11").put("status", 2));
        ApplyReportActivity report = Robolectric.buildActivity(ApplyReportActivity.class,
                new Intent().putExtra("apply_id", "1")).setup().get();
        report.findViewById(R.id.use_des_layout2).performClick();
        // The section editor is started for a result. Its intent is reused both to build the
        // editor and to hand the result back.
        Intent edit = shadowOf(report).getNextStartedActivity();
        ProductDesActivity des = Robolectric.buildActivity(ProductDesActivity.class, edit).setup().get();
        EditText text = (EditText) des.findViewById(R.id.use_des_edit);
        text.setText("这支防晒霜质地很轻薄，涂在脸上一会儿就吸收了，不油不腻。"); // 28 characters
        // Under 50 characters the editor refuses to save and shows the length toast.
        des.findViewById(R.id.toolbar_right_text).performClick();
        assertEquals("请输入50-1000个字数", toast());
        text.setText("这支防晒霜质地很轻薄，涂在脸上一会儿就吸收了，不油不腻，出门一整天也没有晒黑，"
                + "而且不会搓泥，上妆前用也很服帖，用了两周下来皮肤没有长痘也没有过敏，非常满意。");
        // The longer text passes the length check, so saving finishes the editor.
        des.findViewById(R.id.toolbar_right_text).performClick();
        assertTrue(des.isFinishing());
        // Robolectric does not deliver activity results by itself, so receiveResult hands the
        // editor's code and data back to the report screen.
        shadowOf(report).receiveResult(edit, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
        assertEquals("已完成", text(report, R.id.use_des_status2));
        report.findViewById(R.id.toolbar_right_text).performClick();
        // With only one section done, the report refuses to submit.
        assertEquals("请完成填写后提交", toast());

        // the other three sections and a score: the report goes out and the trial is done
        for (int section : new int[]{0, 2, 3}) {
            // The same data is fed back with result codes 0, 2 and 3, so the result code chooses
            // which section is marked done.
            shadowOf(report).receiveResult(edit, section, shadowOf(des).getResultIntent());
        }
        ((android.view.ViewGroup) report.findViewById(R.id.apply_use_rating_bar)).getChildAt(3).performClick();
        report.findViewById(R.id.toolbar_right_text).performClick();
        waitUntil(report::isFinishing);
        // On success, the report finishes with the report URL for application 1, and the server
        // moves the application's status to 3.
        assertEquals(server.baseUrl() + "/files/report-1.html", shadowOf(report).getResultIntent().getStringExtra("report_url"));
        assertEquals(3, server.state.applications.get(0).getInt("status"));
    }
}
