package com.welviren.mkx.model;

/**
 * 广告位
 */
public class Adinfo {
    /**
     * Plain holder with public fields; strings stay null until set.
     */
    public int id;//广告ID
    public int type;
    public String adImgUrl;//广告图URL
    public String linkUrl;//链接URL
}
