/*
 * Stand-in for the Baidu location SDK, which no registry serves: receives the positions a
 * LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
