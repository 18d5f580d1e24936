/*
 * Base activity that runs an HTTP request off the UI thread and hands the reply to subclasses.
 * requestURL saves the parameters and URL in fields that NetThread reads, starts the thread and
 * shows a wait dialog. The thread posts a result code to MyHandler, which runs on the main thread,
 * checks the reply, then calls handleResult or shows an error; release then closes the dialog.
 * onCreate applies optional no-title and full-screen setup and stores the latest instance in the
 * static context that getImei uses. Resume and pause are reported to Baidu statistics.
 */
package cn.dalribex.yu2le_301.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.service.RingService;
import cn.dalribex.yu2le_301.utils.AppUtil;

import com.baidu.mobstat.StatService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppActivity extends FragmentActivity {
	
	private Dialog progressDialog = null;// 进度条
	private NetThread thread;// 联网线程
	private JSONObject paramsJson;// 请求参数信息
	private String url;// 联网路径
	private Handler handler = new MyHandler();
	public static SharedPreferences sp;
	public static Context mContext;
	/**
	 * 联网业务请求
	 * 
	 */
	public void requestURL(JSONObject paramsJson, String url) {
		this.paramsJson = paramsJson;
		this.url = url;
		
		// The saved "cook" value becomes the session id AppUtil uses for the request; it is an
		// empty string when nothing is saved.
		AppUtil.verifyCode = getSharedPreferences("wiseiotlogin", 0).getString("cook", "");
		System.out.println("----session id---" + AppUtil.verifyCode);
		
		thread = new NetThread();
		thread.start();
			
		// Showing the dialog after start() is not a race: the reply is handled on the main thread,
		// which stays busy in this method until the dialog is up.
		progressDialog = AppUtil.progressDialog(this,getString(R.string.please_wait));
		progressDialog.show();		
		
	}
	
	/**
	 * Created as a field of the activity, which is built on the main thread, so this handler's
	 * messages run on that thread and may touch views.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String jsonStr = (String) msg.obj;
					try {
						// The parse only validates the reply; handleResult receives the raw
						// string, which is either a JSON object or a JSON array.
						new JSONObject(jsonStr);
						handleResult(jsonStr);
					} catch (JSONException e) {
						try {
							new JSONArray(jsonStr);
							handleResult(jsonStr);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// A reply that is neither an object nor an array is treated as an
							// expired session: a prompt whose button stops the services, clears
							// cached data and goes back to login.
							AlertDialog.Builder builder=new AlertDialog.Builder(AppActivity.this);
							builder.setTitle(R.string.prompt_text);
							builder.setMessage(R.string.log_time_out);
							builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 停止服务，清空缓存数据，回到登录页面
									Intent it=new Intent();
									it.setClass(AppActivity.this, LoginActivity.class);
									
									Intent serviceIntent = new Intent(AppActivity.this,MyHomeDataService.class);
									stopService(serviceIntent);
								
									Intent weatherService=new Intent(AppActivity.this,BaiduWeatherService.class);
									stopService(weatherService);
									
									Intent ringIntent=new Intent(AppActivity.this,RingService.class);
									stopService(ringIntent);
									
									
									AppUtil.meanWater="";
									AppUtil.meanOxygen="";
									AppUtil.bootTime="";
									AppUtil.deviceNo="";
									AppUtil.province="";
									AppUtil.city="";
									AppUtil.county="";
									AppUtil.isExistService=false;
									AppUtil.areaName="";
									AppUtil.weather = ""; 
									AppUtil.temperature = "";
									AppUtil.todayurlString="";
									AppUtil.todaydate ="";
									
									//离线设备列表，在线设备列表 为null
									AppUtil.devcieListOffLine = null;
									AppUtil.devcieListOnLine = null;
									
									//此方法要放到启动末尾
									startActivity(it);
									MyApplicationAdapter.getInstanse().exit();
								}
							});
							builder.create().show();
						}
						
					}

				}
				break;

			case -1:// 服务器连接异常
				AppUtil.alertDialog(AppActivity.this,getString(R.string.soft_error));
				break;
			case -2:// 无法连接网络
				AppUtil.alertDialog(AppActivity.this,getString(R.string.no_network));
				break;
			}
			
			// Runs for every code, including ones not matched above, so the dialog closes after
			// success, error or timeout alike.
			release();
		
			super.handleMessage(msg);
		};
		
	};
	
	class NetThread extends Thread {
		@Override
		public void run() {
			try {
				String result = "";
				
				// URLs containing login.do or last.do use the networkRequest form with the extra
				// argument 1; every other URL uses the two-argument form.
				if (url.indexOf("login.do") >= 0
						|| url.indexOf("last.do") >= 0) {
					result = AppUtil.networkRequest(paramsJson, url, 1);
				} else {
					result = AppUtil.networkRequest(paramsJson, url);
				}
				// A null or empty reply maps to -2 (no network) and any exception maps to -1
				// (server error); otherwise the body is posted as what 0.
				if (result == null || "".equals(result)) {
					handler.sendEmptyMessage(-2);
				} else {
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(-1);
			}
		}
	}	
	/**
	 * 释放进度条和线程
	 */
	protected void release() {
		try {
			// join only waits for NetThread to return after posting its message; any exception,
			// such as a null dialog or thread when release runs before requestURL, is swallowed.
			progressDialog.cancel();
			thread.join();
		} catch (Exception e) {
		}
	}
	/**
	 * 处理返回结果
	 */
	protected abstract void handleResult(String result);
	
	/**
	 * 子类重写此方法，设置是否显示标题
	 * @return
	 */
	protected boolean showWindowTitle() {
		return false;
	}
	
	/**
	 * 子类重写此方法，设置是否全屏
	 * @return
	 */
	protected boolean fullScreen() {
		return false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		/**
		 * 设定窗口不显示标题
		 */
		if (!showWindowTitle()) {
			// requestWindowFeature must run before setContentView, so subclasses call
			// super.onCreate before setting their layout.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		/*
		 * 页面全屏
		 */
		if (fullScreen()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * 获取本机IP地址
	 * 
	 * @return
	 */
	public static String getPhoneIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, or an
			// empty string when there is none or the enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * 获取本机信息
	 * 
	 * @return
	 */
	public static String getPhoneMessage() {
		// 手机型号
		String phoneModel = Build.MODEL;
		// 安卓系统版本号
		String phoneVersion = Build.VERSION.RELEASE;
		return phoneModel + "," + phoneVersion;
	}

	/**
	 * 通过Android SDK获取当前设备的设备IMEI号和手机号码
	 * 
	 * @return
	 */
	public static String getImei() {
		// mContext is set in onCreate, so this needs an AppActivity to have been created first;
		// the result joins the device id and line number with a label, and either part may read as
		// "null".
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		String phoneNumber = mTelephonyMgr.getLine1Number();
		return imei + "手机号码为：" + phoneNumber;
	}
	/**
	 * 比较两个时间格式化后的先后
	 * @param now 现在的时间
	 * @param other 比较的时间
	 * @return
	 */
	public static int getDataBig(long now,long other){
		 // Both times are cut to whole seconds before the comparison, and the fixed-width pattern
		 // makes string order match time order for four-digit years. For example, two times 400 ms
		 // apart within the same second format alike and yield 1; the result is 1 when now is in
		 // the same second or later, otherwise -1.
		 SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 String nowTime=format.format(now);
		 String orTime=format.format(other);
		 if(nowTime.compareTo(orTime)>=0){
			 return 1;
		 }else if(nowTime.compareTo(orTime)<0){
			 return -1;
		 }
		return 0;
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		//百度统计
		StatService.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this); 
	}
}
