// Stand-in for Apache Cordova 3.x's CordovaChromeClient: the WebChromeClient of a CordovaWebView.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView app) {
		this.cordova = cordova;
		this.appView = app;
	}
}
