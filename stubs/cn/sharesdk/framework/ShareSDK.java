/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: it holds the four
 * platforms the app names, each authorising and sharing at once with no network.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {

	private static Map<String, Platform> platforms;
	private static boolean removeCookieOnAuthorize;

	public static void initSDK(Context context) {
		platforms();
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	public static Platform getPlatform(String name) {
		return platforms().get(name);
	}

	/** All platforms in the order a share chooser lists them. */
	public static Platform[] getPlatformList() {
		return platforms().values().toArray(new Platform[0]);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
		removeCookieOnAuthorize = remove;
	}

	private static synchronized Map<String, Platform> platforms() {
		if (platforms == null) {
			platforms = new LinkedHashMap<String, Platform>();
			platforms.put(SinaWeibo.NAME, new SinaWeibo());
			platforms.put(QQ.NAME, new QQ());
			platforms.put(Wechat.NAME, new Wechat());
			platforms.put(WechatMoments.NAME, new WechatMoments());
		}
		return platforms;
	}
}
