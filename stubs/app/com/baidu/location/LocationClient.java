/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which cannot be had here.
 * A device stand-in: the fix is Android's last known GPS location (LocationManager; tests set it
 * with Robolectric's ShadowLocationManager.setLastKnownLocation), with the address, city and POI
 * name taken from that Location's extras ("address", "city", "poi"). Each start() or
 * requestLocation() yields at most one answer, posted to the main thread to every registered
 * listener. No fix gives a location without POIs (type 62). Answers are at least the scan span
 * (and at least 1 s) apart, so a listener that asks again at once does not spin.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final int MIN_SPAN = 1000;

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean pending;
	private long lastAnswer = -1;

	private Runnable answer = new Runnable() {
		@Override
		public void run() {
			pending = false;
			if (!started) {
				return;
			}
			lastAnswer = SystemClock.uptimeMillis();
			BDLocation location = readFix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				if (started) {
					l.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		schedule();
	}

	public void stop() {
		started = false;
		pending = false;
		handler.removeCallbacks(answer);
	}

	public boolean isStarted() {
		return started;
	}

	/** Baidu's codes: 0 asked, 1 not started, 2 no listener, 6 an answer is already on its way. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		if (listeners.isEmpty()) {
			return 2;
		}
		if (pending) {
			return 6;
		}
		schedule();
		return 0;
	}

	private void schedule() {
		pending = true;
		long delay = 0;
		if (lastAnswer >= 0) {
			long span = Math.max(option.scanSpan, MIN_SPAN);
			delay = Math.max(0, lastAnswer + span - SystemClock.uptimeMillis());
		}
		handler.postDelayed(answer, delay);
	}

	private BDLocation readFix() {
		Location fix = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (manager != null) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			fix = null;
		}
		List<Poi> pois = new ArrayList<Poi>();
		if (fix == null) {
			return new BDLocation(0, 0, null, null, pois, BDLocation.TYPE_NONE);
		}
		Bundle extras = fix.getExtras();
		String address = null;
		String city = null;
		if (extras != null) {
			address = extras.getString("address");
			city = extras.getString("city");
			if (extras.getString("poi") != null) {
				pois.add(new Poi(extras.getString("poi")));
			}
		}
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), address, city, pois, BDLocation.TYPE_GPS);
	}
}
