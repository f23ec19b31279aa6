/*
 * Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments), which no registry
 * serves: only its name, which ShareSDK.getPlatform takes. Written for this project from the
 * app's calls; not the vendor's code.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
