/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: lets the caller edit
 * what is shared once the platform is known.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
