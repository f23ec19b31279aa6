/*
 * Stand-in for ShareSDK (cn.sharesdk.framework, 2.x surface), which no registry serves: the
 * listener told how a share ended. Written for this project from the app's calls; not the
 * vendor's code.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
