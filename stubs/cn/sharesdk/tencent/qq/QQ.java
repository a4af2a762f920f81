/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: the QQ platform.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
