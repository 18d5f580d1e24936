// Stand-in for Apache Cordova 3.x's CordovaInterface: what the web view asks of its activity.
package org.apache.cordova;

import java.util.concurrent.ExecutorService;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();
}
