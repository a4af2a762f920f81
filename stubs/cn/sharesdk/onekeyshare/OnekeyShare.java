/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: the one-key share.
 * show() shares to the platform set with setPlatform, or else lists the platforms in a dialog and
 * shares to the one picked. The content and callback are read when the share is made.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String imageUrl;
	private String url;
	private String platform;
	private boolean silent;
	private boolean disableSSO;
	private int notificationIcon;
	private String notificationTitle;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * The icon and title are only stored and never read, so this stub shows no notification,
	 * unlike ShareSDK's OnekeyShare, which uses them to report how a share went.
	 */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The flag is stored but never read: share() always goes straight to the platform with no edit
	 * page, whereas ShareSDK skips its edit page only when silent is set.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		if (platform != null) {
			share(ShareSDK.getPlatform(context, platform));
			return;
		}
		final Platform[] list = ShareSDK.getPlatformList();
		String[] names = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			names[i] = list[i].getName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(list[which]);
			}
		}).show();
	}

	private void share(Platform target) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.titleUrl = titleUrl;
		params.text = text;
		params.imagePath = imagePath;
		params.imageUrl = imageUrl;
		params.url = url;
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		if (disableSSO) {
			target.SSOSetting(true);
		}
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
