package com.welviren.mkx.model;

import java.util.Comparator;

public class MsgUserInfo implements Comparator<MsgUserInfo> {
	public int keyID; // type=1时是userid type=2时是tid
	public int userID;
	public long lastMsgTime;
	public String lastMsgStr;
	public int unReadMsgCount;
	public int type; // 1 好友 2 颂词 3 留言
	public boolean userState; // true 删除好友 false 未删除好友 type=2无用
	public User user = null; // type=1 or 3有效
	public GangInfo gangInfo = null; // type=2有效
	public MsgUserInfo() {
		lastMsgTime = 0;
		lastMsgStr = "";
	}

	/**
	 * Sorts the newest conversation first: lastMsgTime 200 comes before 100. Equal times return 0
	 * to keep the comparator consistent.
	 */
	@Override
	public int compare(MsgUserInfo ls, MsgUserInfo rs) {
		if (ls.lastMsgTime == rs.lastMsgTime) // 当相等时需要返回值
			return 0;
		else
			return (ls.lastMsgTime > rs.lastMsgTime) ? -1 : 1;
	}

}
