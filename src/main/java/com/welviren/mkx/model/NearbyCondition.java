/*
 * Plain holder for nearby-search limits: position as two strings plus province, city, sex and
 * login-time filters.
 */
package com.welviren.mkx.model;

public class NearbyCondition {
	// 当前位置
	public String lon;
    public String lat;
    // 当前限制省份
    public int provinceid;
    public String provincename;
    // 当前限制城市
    public String cityname;
    // 当前限制性别
    public int sex;
    // 当前限制日期
    public int loginTime;
}
