/*
 * Shows a web page inside a Cordova web view, taking the page address from the "url" intent extra.
 * onCreate runs initWeb and then initMyWeb. initWeb reads the address, binds the views, picks a
 * title from the address and sets up WebSettings, the download listener and the return button.
 * initMyWeb fills the whitelists and prefs, initialises and loads the view, then swaps in clients
 * that drive the progress bar. The activity also acts as the CordovaInterface, giving plugins
 * itself, a thread pool and activity-result forwarding.
 */
package cn.dalribex.yu2le_301.activity.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.UpdateSoferware.UpdateApkThread;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.Whitelist;

/**
 * Cordova calls getActivity, getThreadPool, onMessage, setActivityResultCallback and
 * startActivityForResult on this activity, because it is passed as the CordovaInterface in init.
 */
@SuppressLint("NewApi")
public class NewsWebAcitivity extends AppActivity implements CordovaInterface{
	private CordovaWebView myCorWebView;
	Context context;
	private WebView webView;
	private ProgressBar mproBar;
	private RelativeLayout mainLayout;
	private TextView tv_title;

	protected CordovaPlugin activityResultCallback;
	protected int activityResultRequestCode;
	protected ArrayList<PluginEntry> pluginEntries;
	/**
	 * A cached pool creates threads on demand and reuses idle ones; plugins get it through
	 * getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	protected CordovaPreferences prefs = new CordovaPreferences();
	protected Whitelist internalWhitelist = new Whitelist();
	protected Whitelist externalWhitelist = new Whitelist();
	/**
	 * This default is always overwritten in initWeb by the "url" extra.
	 */
	private String pageUrl = "http://www.pond-app.example/yu2le301instructions/yu2le301instructions.html";// 外部传入的url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initWeb();
		initMyWeb();
	}

	private Button btn_return;
	// 初始化组件
	private void initWeb() {
		// The starting intent must carry extras with a "url" string: missing extras throw here,
		// and a missing key leaves pageUrl null, which then fails at contains() below.
		pageUrl = this.getIntent().getExtras().getString("url");// 获取外部传递过来的URL
		mainLayout = (RelativeLayout) findViewById(R.id.webview_main_layout);
		myCorWebView = (CordovaWebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.tv_web_title);
		MyApplicationAdapter.getInstanse().addActivity(this);
		mproBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		mproBar.setMax(100);
		btn_return = (Button) findViewById(R.id.webview_return);
		// The first matching substring wins, so the order of these tests matters. A URL that
		// contains both "law2015" and "helpcenter" gets the registration title. A URL that matches
		// none keeps whatever title the layout defines.
		if (pageUrl.contains("law2015")) {
			tv_title.setText(R.string.webview_reg_title);
		}else if(pageUrl.contains("help/e1")){
			tv_title.setText(R.string.webview_help_title);
		}else if(pageUrl.contains("helpcenter")){
			tv_title.setText(R.string.webview_help_center_title);
		}else if(pageUrl.contains("xsbk/index.html")){
			tv_title.setText(R.string.webview_novice_title);
		}else if(pageUrl.contains("YuDaquan")){
			tv_title.setText(R.string.header_system_yudaquan);
		}else if(pageUrl.contains("app/appNewsController")){
			tv_title.setText(R.string.pond_news_header);
		}
		WebSettings set = myCorWebView.getSettings();
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setUseWideViewPort(true);
		set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		set.setJavaScriptEnabled(true);
		set.setAllowFileAccess(true);
		set.setBuiltInZoomControls(true);
		set.setSupportZoom(true);
		set.setLoadWithOverviewMode(true);
		// Links that trigger a download go to MyWebViewDownLoadListener instead of being shown in
		// the view.
		myCorWebView.setDownloadListener(downloadListener);
		btn_return.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	private void initMyWeb() {
		LOG.e("此时url为：", pageUrl);
		// Only the news site the pond log opens here may use the bridge.
		internalWhitelist.addWhiteListEntry("http://news-host.example/*", false);
		externalWhitelist.addWhiteListEntry("tel:*", false);
		externalWhitelist.addWhiteListEntry("sms:*", false);

		prefs.set("loglevel", "DEBUG");
		// init must run before loadUrlIntoView. The whitelists and prefs have to be filled before
		// it, since they are handed to init here.
		myCorWebView.init(this, makeWebViewClient(myCorWebView), makeChromeClient(myCorWebView), pluginEntries, internalWhitelist, externalWhitelist, prefs);
		myCorWebView.loadUrlIntoView(pageUrl);
		// Replaces the chrome client built inside init with one that drives mproBar.
		myCorWebView.setWebChromeClient(new ProgressChromeClient(this, myCorWebView));// 设置进度条
		// Replaces the web client from init. Returning false lets the WebView load each followed
		// link itself; before that the bar is shown and a new ProgressChromeClient is installed.
		myCorWebView.setWebViewClient(new CordovaWebViewClient(this,myCorWebView) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mproBar.setVisibility(View.VISIBLE);
				myCorWebView.setWebChromeClient(new ProgressChromeClient(NewsWebAcitivity.this, myCorWebView));// 设置进度条
				return false;
			}
		});


	}

	private MyWebViewDownLoadListener downloadListener = new MyWebViewDownLoadListener();

	/**
	 * <pre>
	 * 类名：MyWebViewDownLoadListener
	 * 描述：下载APP监听类（注：自定义一个监听类，对需要下载的功能进行重写即可）
	 *
	 * </pre>
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		/**
		 * A URL on the internal whitelist is downloaded by UpdateApkThread as yu2le.apk under the
		 * "ss" folder of external storage. Any other URL goes out as an ACTION_VIEW intent.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Files of other sites are not taken for the app's update: the system opens them.
			if (!internalWhitelist.isUrlWhiteListed(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			String filePath = Environment.getExternalStorageDirectory() + "/ss";
			new UpdateApkThread(url, filePath, "yu2le.apk",
					NewsWebAcitivity.this).start();
		}

	}

	/**
	 * Parses the legacy string field Build.VERSION.SDK and returns 0 if it is not numeric.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The web view gets the same resume and pause calls as the activity.
		myCorWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		myCorWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the null assignment make a repeated onDestroy harmless. The view is
		// detached from mainLayout and stops loading before handleDestroy runs.
		if(myCorWebView != null) {
			mainLayout.removeView(myCorWebView);  
			myCorWebView.stopLoading();
			myCorWebView.handleDestroy();  
			myCorWebView = null;
		}
	}

	private class ProgressChromeClient extends CordovaChromeClient {

		public ProgressChromeClient(CordovaInterface ctx, CordovaWebView app) {
			super(ctx, app);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100, matching setMax(100). A value of 0 shows the bar, 100
			// hides it, and a value such as 45 only moves it.
			if (newProgress == 0) {
				mproBar.setVisibility(View.VISIBLE);
			}
			mproBar.setProgress(newProgress);
			mproBar.postInvalidate();
			if (newProgress == 100) {
				mproBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	// 网页返回结果的回调，此页面不做处理
	@Override
	protected void handleResult(String msg) {

	}

	protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
		return webView.makeWebViewClient(this);
	}

	protected CordovaChromeClient makeChromeClient(CordovaWebView webView) {
		return webView.makeWebChromeClient(this);
	}

	public Activity getActivity() {
		return this;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public Object onMessage(String id, Object data) {
		// Only the "exit" message finishes the activity; every id gets null back.
		if ("exit".equals(id)) {
			super.finish();
		}
		return null;
	}

	public void setActivityResultCallback(CordovaPlugin plugin) {
		// A plugin that was still waiting for a result is told RESULT_CANCELED with
		// activityResultRequestCode before the new plugin replaces it.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(activityResultRequestCode, Activity.RESULT_CANCELED, null);
		}
		activityResultCallback = plugin;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		try {
			startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			// If the launch throws, the callback is cleared so no plugin waits for a result that
			// will never come; the exception is then rethrown.
			activityResultCallback = null;
			throw e;
		}
	}

}
