// Stand-in for the Baidu location SDK's BDLocationListener.
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread with each location the client delivers. */
	void onReceiveLocation(BDLocation location);
}
