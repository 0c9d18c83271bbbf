// Stand-in for Baidu location SDK's com.baidu.location.LocationClient (the Baidu SDK is not available here).
// Reports one position, read from the system properties fasttao.lat, fasttao.lng, fasttao.addr,
// fasttao.province, fasttao.city and fasttao.district (defaults: People's Square, Shanghai),
// to every registered listener on the main thread after start() or requestLocation().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		// The option is kept but never read, so its scan interval has no effect: start() reports
		// once, where Baidu keeps sending fixes at the option's scan span.
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// a stop() before the first fix cancels it
				if (started) {
					report();
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix; answers 0 (request sent). */
	public int requestLocation() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
		return 0;
	}

	private void report() {
		BDLocation location = currentLocation();
		List<BDLocationListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : copy) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation currentLocation() {
		return new BDLocation(
				Double.parseDouble(System.getProperty("fasttao.lat", "31.2304")),
				Double.parseDouble(System.getProperty("fasttao.lng", "121.4737")),
				System.getProperty("fasttao.addr", "上海市黄浦区人民大道200号"),
				System.getProperty("fasttao.province", "上海市"),
				System.getProperty("fasttao.city", "上海市"),
				System.getProperty("fasttao.district", "黄浦区"));
	}
}
