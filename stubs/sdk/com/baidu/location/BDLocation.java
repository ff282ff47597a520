/*
 * Stand-in for the Baidu location SDK (see com.baidu.location.LocationClient): one result of a
 * location request, its result type and the position.
 */
package com.baidu.location;

public class BDLocation {
	/** 网络定位成功 */
	public static final int TypeNetWorkLocation = 161;
	/** 服务端定位失败 */
	public static final int TypeServerError = 167;
	/** 网络异常 */
	public static final int TypeNetWorkException = 63;
	/** 无法定位（定位服务未开启或没有定位依据） */
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double longitude;
	private final double latitude;

	BDLocation(int locType, double longitude, double latitude) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
