// Stand-in for the Baidu location SDK's LocationClient: hands listeners a "no fix" BDLocation.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no device or location service: after start() and each requestLocation() while
 * started, the registered listeners get a fixed "no fix" BDLocation.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		deliverLater();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started) {
			deliverLater();
		}
	}

	/**
	 * The location arrives later on the main thread, as from the real service, so a listener
	 * may stop the client or unregister itself while it is called.
	 */
	private void deliverLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = new BDLocation();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}
}
