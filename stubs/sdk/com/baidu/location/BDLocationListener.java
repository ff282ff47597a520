/*
 * Stand-in for the Baidu location SDK (see com.baidu.location.LocationClient): the listener that
 * receives a located position.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
