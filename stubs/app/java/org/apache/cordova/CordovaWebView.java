// Stand-in for Apache Cordova 3.x's CordovaWebView: a WebView that takes Cordova's clients and settings.
package org.apache.cordova;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

	private CordovaInterface cordova;
	private List<PluginEntry> pluginEntries;
	private Whitelist internalWhitelist;
	private Whitelist externalWhitelist;
	private CordovaPreferences preferences;

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Keeps the activity, plugins, whitelists and preferences, and installs the two clients. */
	public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient,
			CordovaChromeClient webChromeClient, List<PluginEntry> pluginEntries,
			Whitelist internalWhitelist, Whitelist externalWhitelist,
			CordovaPreferences preferences) {
		this.cordova = cordova;
		this.pluginEntries = pluginEntries;
		this.internalWhitelist = internalWhitelist;
		this.externalWhitelist = externalWhitelist;
		this.preferences = preferences;
		setWebViewClient(webViewClient);
		setWebChromeClient(webChromeClient);
	}

	public CordovaWebViewClient makeWebViewClient(CordovaInterface cordova) {
		return new CordovaWebViewClient(cordova, this);
	}

	public CordovaChromeClient makeWebChromeClient(CordovaInterface cordova) {
		return new CordovaChromeClient(cordova, this);
	}

	public void loadUrlIntoView(String url) {
		loadUrl(url);
	}

	/** Called when the activity is destroyed: the page is dropped. */
	public void handleDestroy() {
		destroy();
	}
}
