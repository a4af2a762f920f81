/*
 * A city entry whose name, latitude and longitude are all kept as strings.
 */
package com.welviren.mkx.model;

/**
 * 所有城市
 */
public class Citys {
    public String cityname;
    public String latitude;
    public String longitude;
}
