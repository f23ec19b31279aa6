/*
 * Drives the app's start-up screens under Robolectric and checks which screen each start leads to.
 * The first test keeps the default first-run flag, waits for the questions to be stored and for
 * the guide, then pages through it. The second clears the flag and starts twice: the first start
 * downloads the splash image, and the next shows it with a countdown. After each start the clock
 * is run with idleFor before the next started activity is looked up.
 */
package com.valrara.beautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import com.support.libs.storage.AppPaths;
import com.valrara.beautiful.activity.GuideActivity;
import com.valrara.beautiful.activity.LoginActivity;
import com.valrara.beautiful.activity.Splash2Activity;
import com.valrara.beautiful.activity.SplashActivity;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.provider.BeautifulContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunShowsGuideAndStoresQuestions() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Eight rows must be in the question table before the test goes on; questionCount queries
        // the provider each time the condition is checked.
        waitUntil(() -> questionCount() == 8);
        idleFor(1000);
        GuideActivity guide = startedActivity(splash, GuideActivity.class);
        // The default passed is true, so this passes only if the first run stored false under this
        // key.
        assertFalse(SharedPrefs.getBooleanValue(guide, "pref_key_pref_first_run", true));
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.logo_paper);
        assertEquals(3, pager.getAdapter().getCount());
        // each page shows its image once it becomes the current one
        ProductTestCase.layout(guide);
        // The screen is laid out first so that the pager has measured page views to bind when the
        // current item changes.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        waitUntil(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.guide_image)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.guide_image)).getDrawable() != null);
    }

    @Test
    public void laterRunFetchesSplashImageThenCountsDown() {
        // This is written before SplashActivity is built, so even this first start takes the
        // later-run path.
        SharedPrefs.putBooleanValue(RuntimeEnvironment.getApplication(), "pref_key_pref_first_run", false);
        // second start: the splash config is fetched and its image downloaded, then on to login
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1000);
        Splash2Activity splash2 = startedActivity(splash, Splash2Activity.class);
        waitUntil(() -> new File(AppPaths.picDir + "splash.jpg").exists());
        idleFor(2000);
        startedActivity(splash2, LoginActivity.class);

        // third start: the stored image shows with a skip countdown, which then goes on
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1000);
        splash2 = startedActivity(splash, Splash2Activity.class);
        idleFor(1000);
        assertEquals(View.VISIBLE, splash2.findViewById(R.id.slogan_layout).getVisibility());
        // The countdown reads 3 one second after Splash2 starts and then drops by one each second,
        // so it reads 2 a second later; after four more seconds the screen is finishing and login
        // has been started.
        assertEquals("3", ((TextView) splash2.findViewById(R.id.tv_skip_time)).getText().toString());
        idleFor(1000);
        assertEquals("2", ((TextView) splash2.findViewById(R.id.tv_skip_time)).getText().toString());
        idleFor(4000);
        assertTrue(splash2.isFinishing());
        startedActivity(splash2, LoginActivity.class);
    }

    private int questionCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BeautifulContract.QuestionTable.CONTENT_URI, null, null, null, null);
        try {
            // The finally closes the cursor even when getCount throws.
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
