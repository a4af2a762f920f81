package com.welviren.mkx.ucs;

import java.util.HashMap;
import java.util.Map;

/**
 * 云之讯通话使用的广播action. ConnectionService sends them and the call screen listens for them;
 * initAction puts the app's package name in front, e.g. "com.welviren.mkx.ucs.ACTION_DIAL".
 */
public class UIDfineAction {

	public static String ACTION_LOGIN;// 登录云之讯
	public static String ACTION_LOGOUT;// 退出云之讯
	public static String ACTION_DIAL;// 拨打
	public static String ACTION_DIAL_STATE;// 拨号状态, extra "state"
	public static String ACTION_DIAL_HANGUP;// 挂断
	public static String ACTION_ANSWER;// 接通
	public static String ACTION_CALL_BACK;// 回拨成功
	public static String ACTION_CALL_TIME;// 通话计时
	public static String ACTION_START_TIME;// 开始计时
	public static String ACTION_NETWORK_STATE;// 网络状态, extra "state"
	public static String ACTION_STATUS;// 用户在线状态
	public static String ACTION_TCP_LOGIN_CLIENT_RESPONSE;// 登录结果, extra "result"

	/**
	 * 拨号状态说明, keyed by the "state" extra of ACTION_DIAL_STATE.
	 */
	public static final Map<Integer, String> dialState = new HashMap<Integer, String>();

	static {
		dialState.put(300211, "余额不足");
		dialState.put(300213, "挂断");
		dialState.put(300225, "挂断");
		dialState.put(300226, "挂断");
		dialState.put(300247, "对方振铃");
		dialState.put(300248, "挂断");
		initAction("com.welviren.mkx");
	}

	public static void initAction(String packageName) {
		String prefix = packageName + ".ucs.";
		ACTION_LOGIN = prefix + "ACTION_LOGIN";
		ACTION_LOGOUT = prefix + "ACTION_LOGOUT";
		ACTION_DIAL = prefix + "ACTION_DIAL";
		ACTION_DIAL_STATE = prefix + "ACTION_DIAL_STATE";
		ACTION_DIAL_HANGUP = prefix + "ACTION_DIAL_HANGUP";
		ACTION_ANSWER = prefix + "ACTION_ANSWER";
		ACTION_CALL_BACK = prefix + "ACTION_CALL_BACK";
		ACTION_CALL_TIME = prefix + "ACTION_CALL_TIME";
		ACTION_START_TIME = prefix + "ACTION_START_TIME";
		ACTION_NETWORK_STATE = prefix + "ACTION_NETWORK_STATE";
		ACTION_STATUS = prefix + "ACTION_STATUS";
		ACTION_TCP_LOGIN_CLIENT_RESPONSE = prefix + "ACTION_TCP_LOGIN_CLIENT_RESPONSE";
	}
}
