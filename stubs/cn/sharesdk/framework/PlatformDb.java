/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: the account a
 * platform holds once authorised, made from the platform's name.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private String userId;
	private String userName;
	private String token;

	void authorize(String platformName) {
		userId = platformName + "_user";
		userName = platformName;
		token = platformName + "_token";
	}

	void clear() {
		userId = null;
		userName = null;
		token = null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	/** The stand-in accounts have no picture. */
	public String getUserIcon() {
		return null;
	}
}
