/*
 * Stand-in for the Baidu location SDK, which no registry serves: one reported position with its
 * address.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String district;

	BDLocation(double latitude, double longitude, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
