// Stand-in for Umeng analytics' AnalyticsConfig: an analytics setting, so the call does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
