/*
 * Describes a guild task; its reward is a JSON string from which the prestige value is read.
 */
package com.welviren.mkx.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**   
 * 任务信息
 */
public class GangTaskInfo {
	public int taskID; // 任务ID
	public String name; // 任务名字
	public String desc; // 任务描述
	public String reward; // 任务奖励
	public int status; // 完成状态, 0，未完成 1，已完成
	
	/**
	 * For example, a reward of {"prestige":50} returns 50; a null reward, a null parse result or a
	 * missing key returns 0.
	 */
	public int getPrestige() {
		int prestige = 0;
		if (reward != null) {
			JSONObject json=JSON.parseObject(reward);
			if(json != null && json.containsKey("prestige")){
				prestige=json.getIntValue("prestige");
			}
		}
		return prestige;
	}
	
}
