// Stand-in for Baidu Mobstat's StatService: an analytics service, so every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setOn(Context context, int flag) {
	}

	public static void setDebugOn(boolean on) {
	}
}
