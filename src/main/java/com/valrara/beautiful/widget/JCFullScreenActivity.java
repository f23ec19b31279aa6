/*
 * Landscape, full-screen, title-less activity hosting one JCVideoPlayer. Callers pass the URL,
 * title and play state through static fields set in start, since the Intent carries no extras, and
 * onCreate reads them back. Depending on clickOnCreate, it either clicks the player's start button
 * or prepares the display and registers the player as PlayerManager's current one. Back calls
 * quitFullscreen; pausing without skipFinish set calls releaseAll and finishes.
 */
package com.valrara.beautiful.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrara.beautiful.R;

public class JCFullScreenActivity extends Activity {

    /**
     * Stays -1 until start stores a state.
     */
    public static int playState = -1;

    public static String videoUrl;
    public static String videoTitle;

    public static boolean skipFinish = false;

    /**
     * start always resets this to false, so it is true in onCreate only if other code in this
     * package sets it in between.
     */
    static boolean clickOnCreate = false;

    /**
     * The statics must be written before startActivity because onCreate reads them; a second call
     * before that onCreate runs overwrites the first call's values.
     */
    static void start(Context context, int playState, String videoUrl, String videoTitle) {
        JCFullScreenActivity.playState = playState;
        JCFullScreenActivity.videoUrl = videoUrl;
        JCFullScreenActivity.videoTitle = videoTitle;
        clickOnCreate = false;
        context.startActivity(new Intent(context, JCFullScreenActivity.class));
    }

    JCVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_fullscreen);

        player=(JCVideoPlayer)findViewById(R.id.jcvideoplayer);

        player.setUpForFullscreen(videoUrl, videoTitle);
        player.setState(playState);
        // Reset here, so a later pause finishes this activity unless something sets skipFinish
        // again.
        skipFinish = false;
        if (clickOnCreate) {
            player.startButton.performClick();
        } else {
            player.fullscreenMode = true;
            player.prepareDisplay();
            // Release the previously active player before this one takes over
            if (PlayerManager.getInstance().currentPlayer != null) {
                PlayerManager.getInstance().currentPlayer.release();
            }
            PlayerManager.getInstance().currentPlayer = player;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished here.
        JCVideoPlayer.fullscreenActive = false;
        player.quitFullscreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause therefore ends the full-screen playback and closes the activity, unless
        // skipFinish was set.
        if(!skipFinish){
            JCVideoPlayer.fullscreenActive = false;
            JCVideoPlayer.releaseAll();
            finish();
        }
    }
}
