/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: the callback that a
 * platform's authorise, user-info and share actions report to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
