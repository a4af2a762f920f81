/*
 * Short serializable record of one post: key, image and publish type.
 */
package com.welviren.mkx.model;

/**
 * 极限秀简单信息
 */
public class SimpleLimitshowInfo implements java.io.Serializable {

    public String key;
    public String img;
    public int publishType;
}
