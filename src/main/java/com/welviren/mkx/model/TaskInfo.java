/*
 * Activity task with id, type, name, description, level, total, progress, once flag and status.
 * The reward is kept as a raw JSON string. getRewardStr turns that string into one label line.
 * compare sorts tasks by status, highest first.
 */
package com.welviren.mkx.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 活跃度任务
 * <p>
 */
public class TaskInfo implements Comparator, Serializable {

    /** 任务ID */
    private int tkid;
    /** 任务类型 ( 1活动 2社交 3道具 4动作) */
    private int tktype;
    /** 任务标题 */
    private String tkname;
    /** 任务介绍 */
    private String tkdesc;
    /** 任务等级 */
    private int tklevel;
    /** 任务进度总值 */
    private int tktotal;
    /** 任务奖励 */
    private String rewardInfo;
    /** 任务是否一次性 (0-否1-是) */
    private int tkonce;
    /** 任务进度 */
    private int tkprogress;
    /** 任务状态 (0-进行中1-完成2-已领取) */
    private int tkstatus;

    public int getTklevel() {
        return tklevel;
    }

    public void setTklevel(int tklevel) {
        this.tklevel = tklevel;
    }

    public int getTkonce() {
        return tkonce;
    }

    public void setTkonce(int tkonce) {
        this.tkonce = tkonce;
    }

    public int getTkid() {
        return tkid;
    }

    public void setTkid(int tkid) {
        this.tkid = tkid;
    }

    public String getTkname() {
        return tkname;
    }

    public void setTkname(String tkname) {
        this.tkname = tkname;
    }

    public String getTkdesc() {
        return tkdesc;
    }

    public void setTkdesc(String tkdesc) {
        this.tkdesc = tkdesc;
    }

    /**
     * Reads the rewardInfo field; only the accessor name differs.
     */
    public String getTkreward() {
        return rewardInfo;
    }

    public void setTkreward(String tkreward) {
        this.rewardInfo = tkreward;
    }

    public int getTktotal() {
        return tktotal;
    }

    public void setTktotal(int tktotal) {
        this.tktotal = tktotal;
    }

    public int getTkprogress() {
        return tkprogress;
    }

    public void setTkprogress(int tkprogress) {
        this.tkprogress = tkprogress;
    }

    public int getTkstatus() {
        return tkstatus;
    }

    public void setTkstatus(int tkstatus) {
        this.tkstatus = tkstatus;
    }

    public int getTktype() {
        return tktype;
    }

    public void setTktype(int tktype) {
        this.tktype = tktype;
    }

	/**
	 * 获取奖励信息
	 */
	public String getRewardStr() {
		// A null reward string yields null before any parsing.
		if (rewardInfo != null) {
			JSONObject jsonObject = JSON.parseObject(rewardInfo);
			// Parts are added in a fixed order (currency, charm, exp, tyrant, vip), whatever the
			// JSON key order, each followed by a space. For example, {"vip":3,"currency":10} gives
			// "任务奖励：美豆10 3天VIP ".
			String rewardStr = "任务奖励：";
			boolean isNull = true;
			if (jsonObject.containsKey("currency")) {
				rewardStr += ("美豆" + jsonObject.getIntValue("currency") + " ");
				isNull = false;
			}
			if (jsonObject.containsKey("charm")) {
				rewardStr += ("颜值" + jsonObject.getIntValue("charm") + " ");
				isNull = false;
			}
			if (jsonObject.containsKey("exp")) {
				rewardStr += ("经验值" + jsonObject.getIntValue("exp") + " ");
				isNull = false;
			}
			if (jsonObject.containsKey("tyrant")) {
				rewardStr += ("土豪值" + jsonObject.getIntValue("tyrant") + " ");
				isNull = false;
			}
			if (jsonObject.containsKey("vip")) {
				rewardStr += (jsonObject.getIntValue("vip") + "天VIP ");
				isNull = false;
			}

			// Set when none of the five keys was found, so {} or an object with only other keys
			// returns null instead of the bare prefix.
			if (isNull) {
				return null;
			}
			return rewardStr;
		} else {
			return null;
		}
	}

    /**
     * Ignores this instance and compares the two arguments. A higher tkstatus sorts first, so
     * statuses 0, 2, 1 are ordered 2, 1, 0, and equal statuses return 0.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        // An argument that is not a TaskInfo throws ClassCastException here.
        TaskInfo left = (TaskInfo) lhs;
        TaskInfo right = (TaskInfo) rhs;
        if (left.getTkstatus() < right.getTkstatus()) {
            return 1;
        } else if (left.getTkstatus() > right.getTkstatus()) {
            return -1;
        } else {
            return 0;
        }

    }
}
