// Stand-in for Apache Cordova 3.x's CordovaPlugin: a plugin waiting for an activity result.
package org.apache.cordova;

import android.content.Intent;

public class CordovaPlugin {

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
