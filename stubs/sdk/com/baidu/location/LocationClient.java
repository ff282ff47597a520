/*
 * Stand-in for the Baidu location SDK, which no registry serves here. start() answers once, on the
 * main looper, with the position given by the system properties "polypass.lng" and "polypass.lat"
 * (type TypeNetWorkLocation, 161), or with TypeCriteriaException (62) when they are not set, as a
 * phone without location service would. stop() before the answer drops it. The context and the
 * options are kept but change nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		String lng = System.getProperty("polypass.lng");
		String lat = System.getProperty("polypass.lat");
		if (lng == null || lat == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0.0, 0.0);
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lng),
				Double.parseDouble(lat));
	}
}
