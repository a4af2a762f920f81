/*
 * Configures OnekeyShare share dialogs with a fixed title, the given text, image path, link and
 * silent flag. The first overload also sets the notification icon and app name, disables SSO on
 * authorize and shows the dialog. The second returns the configured dialog without showing it; the
 * caller must call show.
 */
package com.welviren.mkx.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welviren.mkx.R;

public class ShareSdk {

	public static OnekeyShare showShare(Context context,
			boolean silent, String platform, String text, String picPath,
			String url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, context
				.getString(R.string.app_name));
		oks.setTitle("我在美咖秀，一起来玩吧");
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImagePath(picPath);
		oks.setUrl(url);
		oks.setSilent(silent);
		// The target platform is set only when one is passed.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.disableSSOWhenAuthorize();
		oks.show(context);
		return oks;
	}

	public static OnekeyShare showShare(Context context,
			boolean silent, String platform, String text, String picPath,
			String url, String imageID) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("我在美咖秀，从今天起，我要做个爱臭美的人。");
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImagePath(picPath);
		// imageID is passed as the image URL.
		oks.setImageUrl(imageID);
		oks.setUrl(url);
		oks.setSilent(silent);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		return oks;
	}
}
