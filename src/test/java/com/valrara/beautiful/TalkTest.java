package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ImageActivity;
import com.valrara.beautiful.activity.ListThemeActivity;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.activity.ThemeDetailActivity;
import com.valrara.beautiful.fragment.ListThemeFragment;
import com.valrara.beautiful.fragment.SheSayListFragment;
import com.valrara.beautiful.fragment.ThemeDetailListFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TalkTest extends AppTestCase {

    @Test
    public void browseRantsByTopicAndVote() throws Exception {
        MainNewActivity home = homeTalkTab(true);
        SheSayListFragment rants = fragment(home, SheSayListFragment.class);
        // header of hot topics, then the newest rants of all topics
        await(() -> count(rants.recyclerView) == 4 && text(row(rants.recyclerView, 0), R.id.tv_theme_topic1).length() > 0);
        View first = row(rants.recyclerView, 1);
        assertEquals("上班路上走了十分钟，粉底就全花了，到公司只能重新补妆。", text(first, R.id.tv_content));
        assertEquals("爱护肤的桃子", text(first, R.id.tv_user_name));

        // a picture opens full screen
        first.findViewById(R.id.iv_image1).performClick();
        ImageActivity image = startedActivity(home, ImageActivity.class);
        assertEquals(server.baseUrl() + "/files/rant-1.png", image.getIntent().getStringExtra("url"));

        // vote it up, then turn the vote down: the user's one vote moves
        first.findViewById(R.id.ll_like_tag).performClick();
        await(() -> text(row(rants.recyclerView, 1), R.id.tv_like_num).equals("9"));
        row(rants.recyclerView, 1).findViewById(R.id.ll_dislike_tag).performClick();
        await(() -> text(row(rants.recyclerView, 1), R.id.tv_dislike_number).equals("2"));
        assertEquals("8", text(row(rants.recyclerView, 1), R.id.tv_like_num));
        JSONObject stored = server.state.complaints.get(0);
        assertEquals(8, stored.getInt("like_num"));
        assertEquals(2, stored.getInt("dislike_num"));

        // a hot topic from the header lists that topic's rants
        row(rants.recyclerView, 0).findViewById(R.id.tv_theme_topic2).performClick();
        ThemeDetailActivity topic = startedActivity(home, ThemeDetailActivity.class);
        assertEquals("买过最后悔的护肤品", ((TextView) topic.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView topicList = ((ThemeDetailListFragment) topic.mFragment).recyclerView;
        await(() -> count(topicList) == 1);
        assertEquals("跟风买的网红面霜，用了一周脸上全是闭口。", text(row(topicList, 0), R.id.tv_content));

        // "more" lists every topic; one opens its rants
        row(rants.recyclerView, 0).findViewById(R.id.tv_more).performClick();
        ListThemeActivity themes = startedActivity(home, ListThemeActivity.class);
        RecyclerView themeList = ((ListThemeFragment) themes.mFragment).recyclerView;
        await(() -> count(themeList) == 4);
        themeList.scrollToPosition(2);
        assertEquals("熬夜之后的脸", text(row(themeList, 2), R.id.tv_title));
        row(themeList, 2).performClick();
        ThemeDetailActivity third = startedActivity(themes, ThemeDetailActivity.class);
        assertEquals("23", third.getIntent().getStringExtra("id"));
    }

    /** Like waitUntil, but the app's clock runs too: cursor lists reload at most every 300 ms. */
    private static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** The home screen on its talk tab (tab 1), after logging in or as a guest. */
    private MainNewActivity homeTalkTab(boolean loggedIn) {
        if (loggedIn) {
            UserManager.login(RuntimeEnvironment.getApplication(), "13800000001", "123456");
            await(() -> UserManager.getCurrentUser().isLogin());
        } else {
            UserManager.logout(RuntimeEnvironment.getApplication());
        }
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        home.findViewById(R.id.indicator_two).performClick();
        idleFor(500);
        return home;
    }

    private static <F extends Fragment> F fragment(MainNewActivity home, Class<F> type) {
        F[] found = (F[]) new Fragment[1];
        await(() -> (found[0] = find(home.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return found[0];
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at the position, laid out. */
    private static View row(RecyclerView list, int position) {
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
