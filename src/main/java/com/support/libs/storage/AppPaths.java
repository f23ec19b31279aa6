/*
 * Computes the app's storage paths and screen metrics once, in a static initializer run when the
 * class is first used. Every directory hangs off rootDir under external storage, and widthScale
 * and heightScale relate the screen to a fixed design size.
 */
package com.support.libs.storage;

import android.os.Environment;
import android.util.DisplayMetrics;

import com.support.libs.App;

public class AppPaths {
    public static boolean debugMode;
    public static final int screenHeight;
    public static final int screenWidth;
    /**
     * Declared before the static block, so its value 1 is already set when rootDir is built.
     */
    public static int environment = 1;
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String rootDir;
    public static final String voiceDir;
    public static final String picDir;
    public static final String tempDir;
    public static final String downloadDir;
    public static final String shareImagePath;

    public static final String tempCacheDir;
    public static final String logDir;
    public static final float widthScale;
    public static final float heightScale;
    static {

        // Compares two equal literals, so debugMode starts false; being non-final it can still be
        // set at run time.
        debugMode = !"release".equals("release");

        // With environment 1 the root is the external storage path plus "/TddTest/"; any other
        // value gives "/Tdd/".
        rootDir = (new StringBuilder()).append(externalStorageRoot).append("/Tdd").append(environment != 1 ? "" : "Test").append("/").toString();
        voiceDir = (new StringBuilder()).append(rootDir).append("Voice/").toString();
        picDir = (new StringBuilder()).append(rootDir).append("Pic/").toString();
        tempDir = (new StringBuilder()).append(rootDir).append("Temp/").toString();
        downloadDir = (new StringBuilder()).append(rootDir).append("Download/").toString();
        shareImagePath = (new StringBuilder()).append(picDir).append("share.jpg").toString();

        // Builds the same path as tempDir.
        tempCacheDir = (new StringBuilder()).append(rootDir).append("Temp/").toString();
        logDir = (new StringBuilder()).append(rootDir).append("Log/").toString();

        // App.instance is dereferenced here, so it must be set before AppPaths is first touched.
        DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // scale factors relative to a 640x1136 design size
        widthScale = (float)screenWidth / 640F;
        // Example: a 1080-pixel-wide screen gives widthScale 1080 / 640 = 1.6875.
        heightScale = (float)screenHeight / 1136F;
    }
}
