// Stand-in for Apache Cordova 3.x's CordovaPreferences: named settings for the web view.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {

	private final Map<String, String> prefs = new HashMap<String, String>();

	public void set(String name, String value) {
		prefs.put(name, value);
	}
}
