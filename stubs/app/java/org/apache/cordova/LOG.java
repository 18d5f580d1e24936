// Stand-in for Apache Cordova 3.x's LOG: writes to the Android log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}
}
