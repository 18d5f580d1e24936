/*
 * Hosts a Cordova web view showing the page named by the launching intent's "url" extra, with a
 * title, a back button and a progress bar. onCreate must run initWeb (views and title),
 * webSettings (JavaScript, zoom, download listener) and initMyWeb (whitelists, Cordova init, page
 * load, client replacement) in that order, because initMyWeb loads the pageUrl that initWeb reads.
 * As the CordovaInterface, the activity gives plugins itself, a thread pool and a way to start
 * activities and get results back through activityResultCallback. Downloads from whitelisted sites
 * are saved as an APK; all others are handed to the system.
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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
import org.apache.cordova.PluginEntry;
import org.apache.cordova.Whitelist;

@SuppressLint("NewApi")
public class UserGuideActivity extends AppActivity implements CordovaInterface {

	private WebView webView;
	private ProgressBar mproBar;
	private Button btn_return;
	private RelativeLayout mainLayout;
	private TextView tv_title;

	/**
	 * A cached pool given to Cordova plugins through getThreadPool; it creates threads on demand
	 * and reuses idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	Context context;
	private CordovaWebView myCorWebView;

	// 等待activity.startActivityForResult结果的插件
	protected CordovaPlugin activityResultCallback;
	/**
	 * The request code reported to a plugin when setActivityResultCallback cancels it.
	 */
	protected int activityResultRequestCode;
	protected ArrayList<PluginEntry> pluginEntries;
	/**
	 * Preferences handed to the Cordova view in initMyWeb, where loglevel is set to DEBUG.
	 */
	protected CordovaPreferences prefs = new CordovaPreferences();
	/**
	 * The internal list decides which sites the Cordova view handles and which downloads are kept
	 * as app updates. The external list covers tel and sms links.
	 */
	protected Whitelist internalWhitelist = new Whitelist();
	protected Whitelist externalWhitelist = new Whitelist();
	/**
	 * Replaced in initWeb by the intent's url extra before anything reads it.
	 */
	private String pageUrl = "http://www.guide-host.example/instructions/instructions.html";

	private MyWebViewDownLoadListener downloadListener = new MyWebViewDownLoadListener();// 下载器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initWeb();// 初始化各种位置
		webSettings(); // webview设置
		initMyWeb();
	}

	private void initWeb() {
		// getExtras() returns null when the intent carries no extras, so every caller must pass a
		// url extra.
		pageUrl =getIntent().getExtras().getString("url") ;	
		mainLayout = (RelativeLayout) findViewById(R.id.webview_main_layout);
		myCorWebView = (CordovaWebView) findViewById(R.id.webView);
		tv_title=(TextView) findViewById(R.id.tv_web_title);
		
		

		MyApplicationAdapter.getInstanse().addActivity(this);// 把当前的activity添加到MyApplicationAdapter记录activitiy的栈中

		mproBar = (ProgressBar) findViewById(R.id.webview_progressbar);
		mproBar.setMax(100);
		btn_return = (Button) findViewById(R.id.webview_return);
		
		 // The title comes from the first substring that matches, tested in this order. A URL that
		 // matches none keeps the layout's own title.
		 if(pageUrl.contains("law2015")){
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
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * webview设置
	 */
	private void webSettings() {
		WebSettings setting = myCorWebView.getSettings();
		setting.setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS自动弹出窗口
		// The wide viewport together with overview mode fits the page to the screen width, and
		// zoom uses the built-in controls.
		setting.setUseWideViewPort(true);// ;/设置webview推荐使用的窗口
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// ；/设置webview推荐使用的窗口.设置布局方式
		setting.setJavaScriptEnabled(true);// 许JavaScript执行
		setting.setAllowFileAccess(true);// 使用File协议
		setting.setBuiltInZoomControls(true);// 设置内置的缩放控件
		setting.setSupportZoom(true);//设置启动缩放
		setting.setLoadWithOverviewMode(true);

		myCorWebView.setDownloadListener(downloadListener);

	}

	private void initMyWeb() {
		// 配置外部链接和内部链接的白名单: only the sites of the pages the app opens here
		internalWhitelist.addWhiteListEntry("http://www.pond-app.example/*", false);
		internalWhitelist.addWhiteListEntry("http://203.0.113.12/*", false);
		internalWhitelist.addWhiteListEntry("http://www.service.example/*", false);
		internalWhitelist.addWhiteListEntry("http://www.vendor.example/*", false);
		internalWhitelist.addWhiteListEntry("http://www.pondguide.example/*", false);
		externalWhitelist.addWhiteListEntry("tel:*", false);
		externalWhitelist.addWhiteListEntry("sms:*", false);

		prefs.set("loglevel", "DEBUG");
		// findViewById gives null only when the layout lacks that id; in that case nothing is
		// loaded.
		if (myCorWebView != null) {
			// Cordova gets its default clients first. After the load starts, both are replaced:
			// the chrome client by ProgressChromeClient, which drives the progress bar, and the
			// view client by one that shows the bar again on each navigation.
			myCorWebView.init(this, makeWebViewClient(myCorWebView),
					makeChromeClient(myCorWebView), pluginEntries,
					internalWhitelist, externalWhitelist, prefs);
			// 加载网址
			myCorWebView.loadUrlIntoView(pageUrl);

			myCorWebView.setWebChromeClient(new ProgressChromeClient(this,
					myCorWebView));// 添加客户端支持

			myCorWebView.setWebViewClient(new CordovaWebViewClient(this,
					myCorWebView) {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					mproBar.setVisibility(View.VISIBLE);
					myCorWebView
							.setWebChromeClient(new ProgressChromeClient(
									UserGuideActivity.this,
									myCorWebView));
					// Returning false lets the web view load the URL itself. A fresh
					// ProgressChromeClient is installed on every navigation.
					return false;
				}
			});
		}
	}

	/**
	 * Sdk版本判断
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// Build.VERSION.SDK holds the API level as a string; if it is not numeric, the method
			// returns 0.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myCorWebView != null) {
			myCorWebView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myCorWebView != null) {
			myCorWebView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myCorWebView != null) {
			// Detach the view, stop loading, then let Cordova destroy it. Setting the field to
			// null afterwards makes the null checks in onResume and onPause skip it.
			mainLayout.removeView(myCorWebView);
			myCorWebView.stopLoading();
			myCorWebView.handleDestroy();
			myCorWebView = null;
		}
	}

	/**
	 * webview下载文件监听
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Files of other sites are not taken for the app's update: the system opens them.
			if (!internalWhitelist.isUrlWhiteListed(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			}
			// 启动线程下载
			String filePath = Environment.getExternalStorageDirectory() + "/ss";
			new UpdateApkThread(url, filePath, "yu2le.apk", UserGuideActivity.this)
					.start();
		}

	}

	private class WebViewClien extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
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

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class ProgressChromeClient extends CordovaChromeClient {
		public ProgressChromeClient(CordovaInterface ctx, CordovaWebView app) {
			super(ctx, app);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100, matching setMax(100). At 0 the bar is shown, at 40 it
			// only moves, and at 100 it is hidden.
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

	/**
	 * 建立一个新的WebViewClient。你可以重写这个方法返回一个自定义WebViewClient。
	 * link CordovaWebViewClient类。
	 * 
	 * @param webView
	 *            CordovaWebView can use the CordovaWebViewClient class.
	 * 
	 */
	protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
		// Delegates to the Cordova view, so the client is bound to this activity as its
		// CordovaInterface.
		return webView.makeWebViewClient(this);
	}

	/**
	 * 建造一个新的ChromeClient。可以
	 * link CordovaChromeClient类。
	 * 
	 * @param webView
	 *            CordovaWebView can use the CordovaChromeClient class.
	 * 
	 */
	protected CordovaChromeClient makeChromeClient(CordovaWebView webView) {
		// Same as makeWebViewClient, but for the chrome client passed to init.
		return webView.makeWebChromeClient(this);
	}

	/**
	 * Get the Android activity.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Get threadPool thread pool
	 * 
	 */
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * 处理消息，收到"exit"时退出activity
	 */
	public Object onMessage(String id, Object data) {
		// Only the "exit" id finishes the activity, and every message returns null.
		if ("exit".equals(id)) {
			super.finish();// 退出activity
		}
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		// Cancel any previously pending activity.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(activityResultRequestCode,
					Activity.RESULT_CANCELED, null);
		}
		activityResultCallback = plugin;
	}

	/**
	 * 为插件启动activity并等待结果
	 */

	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// The callback is registered before launching so the result can reach it. If the launch
		// throws, for example because no activity handles the intent, the callback is cleared and
		// the exception is rethrown.
		setActivityResultCallback(command);
		try {
			startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) { // E.g.,
										// ActivityNotFoundException
			activityResultCallback = null;
			throw e;
		}
	}

	/**
	 * This activity makes no requestURL calls, so the reply hook is left empty.
	 */
	@Override
	protected void handleResult(String jsonStr) {

	}

}
