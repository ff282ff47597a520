/*
 * Stand-in for the Baidu location SDK (see com.baidu.location.LocationClient): the request options.
 * The scan span is kept but not used: the stand-in client answers once per start whatever it is.
 */
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
