/*
 * Stand-in for ShareSDK (cn.sharesdk.framework, 2.x surface), which no registry serves: hands out
 * the share platforms the app names and keeps, for tests, the last share made on each.
 * Written for this project from the app's calls; not the vendor's code.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final List<String> NAMES = Arrays.asList("QQ", "SinaWeibo", "Wechat", WechatMoments.NAME);

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, HashMap<String, Object>> lastShares = new HashMap<String, HashMap<String, Object>>();

    /** Starts afresh: new platforms (no listeners) and no recorded shares. */
    public static synchronized void initSDK(Context context) {
        platforms.clear();
        lastShares.clear();
    }

    /** The platform of that name, the same object each time; null for a name it does not know. */
    public static synchronized Platform getPlatform(Context context, String name) {
        // Only these four names are known here; the real SDK serves many more platforms.
        if (!NAMES.contains(name)) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: what was last shared on the named platform (a copy of its ShareParams map,
     * keys as in Platform.ShareParams), or null if nothing was.
     */
    public static synchronized HashMap<String, Object> getLastShare(String platformName) {
        HashMap<String, Object> shared = lastShares.get(platformName);
        return shared == null ? null : new HashMap<String, Object>(shared);
    }

    static synchronized void recordShare(String platformName, HashMap<String, Object> shared) {
        lastShares.put(platformName, shared);
    }
}
