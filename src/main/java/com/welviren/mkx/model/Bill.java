package com.welviren.mkx.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 通话账单, written to the bill file while a call runs.
 */
public class Bill {

	private long endTime;// 结束时间

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("endTime", endTime);
		return json;
	}
}
