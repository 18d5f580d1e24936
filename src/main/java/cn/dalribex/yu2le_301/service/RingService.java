/*
 * Keeps an XMPP login alive in the background and turns pushed alarm messages into a status-bar
 * alert and a floating popup. onCreate builds the popup (not yet attached) and sends a
 * registration request on a worker thread. onStartCommand starts a thread that tries to log in
 * every 7 s while isOpen and isReg are true and isLogin is false, and queues a refresh of the
 * ongoing foreground notification. Results reach the Handler hlr on the main thread, which updates
 * the shared volatile flags or parses push text and shows the alert.
 */
package cn.dalribex.yu2le_301.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalribex.openfire.XmppTool;
import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONObject;

public class RingService extends Service{

	/**
	 * Posts the ongoing notification under id 1 and alarm alerts under notificationId.
	 */
	private NotificationManager notifiManager;

	/**
	 * True only between a popup addView and the next removeView in this class; it keeps showWindow
	 * from adding the attached view twice.
	 */
	private boolean isAdded = false;
	/**
	 * Flipped on each add and remove; in showWindow it only picks which of two branches runs, and
	 * both branches add the popup when isAdded is false.
	 */
	private boolean isRemoved = false;
	
	/**
	 * Reset to 10 when the popup's view button is pressed; showMessage posts every alert under
	 * this id.
	 */
	private int notificationId = 10;

	private Context context;

	/**
	 * These flags are written on the main thread by hlr and the dialog buttons and read by the
	 * ringLoop thread; volatile makes the writes visible there.
	 */
	private volatile boolean isLoop = true;
	private volatile boolean isOpen = true;
	/**
	 * Set true only after login() finds the connection up; cleared by disconnect and conflict
	 * messages, so the loop logs in again.
	 */
	private volatile boolean isLogin = false;
	/**
	 * Starts true, so the loop may log in before the registration reply arrives; only a
	 * registration reply without result 0 sets it false.
	 */
	private volatile boolean isReg = true;
	private Thread ringLoop;

	private WindowManager  windowManager;
    private View view;
    private WindowManager.LayoutParams  params;  
    private LinearLayout popupRoot;
    public static Context mCt;//设置成公共的变量
    private Button btnSure;
    private TextView tvdetail;
    
    /**
     * Device of the most recent alert, handed to the log screen by the popup's view button.
     */
    private String mDeviceId;
    private String mDeviceName;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 启动
	@Override
	public void onCreate() {
		// Reset before any thread or message can read them.
		isLoop = true;
		isLogin = false;
		super.onCreate();
		context = getApplicationContext();
		notifiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the popup and its buttons once; showWindow attaches it later.
		addWindow();
		
		// The reply comes back asynchronously as hlr message 0 and sets isReg.
		reg();
		
	}

	// 每次启动都会启
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			// One login loop thread per service; a further start request leaves the running one
			// alone.
			if (ringLoop == null || !ringLoop.isAlive()) {
				ringLoop = new Thread(mainRing);
				ringLoop.start();//线程循环调用登录方法
			}
			// Removing before posting leaves a single pending refresh even when the service is
			// started repeatedly.
			hlr.removeCallbacks(monitorStatus);
			hlr.postDelayed(monitorStatus, 5000);
			return super.onStartCommand(intent, 1, startId);
	}

	// 销毁
	@Override
	public void onDestroy() {
		// The loop thread notices this only when it next checks isLoop, so one more login attempt
		// may still run.
		isLoop = false;
		// Code that reads AppUtil.isExistService then sees no running service.
		AppUtil.isExistService = false;
		// The connection is logged in as this account; the next RingService logs in afresh.
		XmppTool.closeConnection();
		super.onDestroy();

	}

	// 更新常驻通知
	Runnable monitorStatus = new Runnable() {

		@Override
		public void run() {
			    updateServiceNotification(getString(R.string.app_name));
		}

	};

	Runnable mainRing = new Runnable() {

		@Override
		public void run() {
			while (isLoop) {
				try {
					// Each pass waits 7 s first, so even the first login comes 7 s after the
					// service starts, and the loop does not spin while logged in.
					Thread.sleep(7 * 1000);//线程暂停7秒
				} catch (InterruptedException e) {
						
				}
				// isOpen is false after a conflict until the user answers the dialog, isReg false
				// after a failed registration, isLogin true while logged in; any of these skips
				// this pass.
				if (isOpen && isReg && ! isLogin) {

					Log.e("进入while循环",(AppUtil.isNetworkAvailable(getApplicationContext()))+"");
					// Offline passes do nothing and the next check comes 7 s later.
					if (AppUtil.isNetworkAvailable(getApplicationContext())) {
						try {
							// A failing login is swallowed so the loop keeps running and retries
							// on the next pass.
							login();//登录
						} catch (Exception e) {
						}
					}
				}
			}
		}
	};
	
	//接受提示窗口
	public void addWindow(){
	 	   
		// Screen size is read once; the popup is width/1.6 wide and half the height, e.g. 1080 x
		// 1920 px gives 675 x 960 px.
		WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    manager.getDefaultDisplay().getMetrics(dm);
	    
	    int width = dm.widthPixels;//宽度
	    
	
	    int height = dm.heightPixels;//高度
		
		
		// A wrapper that is added to and removed from the window manager as a whole by the buttons
		// and showWindow.
		popupRoot = new LinearLayout(getApplicationContext());
			
		ViewGroup.LayoutParams popupParams = new ViewGroup.LayoutParams((int)(width/1.6),ViewGroup.LayoutParams.MATCH_PARENT);
	
		// Inflated without a parent, so its size comes only from the params set on the next line.
		LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.gj_popwindow, null);
		popupLayout.setLayoutParams(popupParams);
		
		ImageButton btnCal = (ImageButton)popupLayout.findViewById(R.id.img_window_cal);

		btnSure = (Button)popupLayout.findViewById(R.id.btn_window_see);
		tvdetail = (TextView)popupLayout.findViewById(R.id.tv_window_detail);
	
		popupRoot.addView(popupLayout);
		 windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    params = new WindowManager.LayoutParams();  
	   
	        // 设置窗口的类型。  
	        params.type =WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	        //  FLAG_NOT_FOCUSABLE  如果设置了这个flag，window永远不会得到key事件。
	        // 显示图片格式
	        params.format = PixelFormat.RGBA_8888;  
	   
	        // Touches outside the popup go to the windows behind it and it never takes key input.
	        params.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;  
	        // 设置悬浮窗口长宽参数  
	        params.width = (int)(width/1.6);
	        params.height = height/2;
	        
	        btnCal.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Detaches the popup; the next alert attaches it again.
					windowManager.removeView(popupRoot);	
					isRemoved = true;
					isAdded = false;
				}
			});
	        
	  
	  	  btnSure.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// A Service is not an Activity, so starting one needs
							// FLAG_ACTIVITY_NEW_TASK.
							Intent newintent = new Intent(RingService.this.getApplicationContext(), GaoJingLogActivity.class);
							newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							newintent.putExtra("deviceId", mDeviceId);
							newintent.putExtra("deviceName", mDeviceName);
							RingService.this.startActivity(newintent);
							// Clears the alarm alerts once the user has gone to the log screen.
							RingService.this.notifiManager.cancelAll();
							notificationId = 10;
							windowManager.removeView(popupRoot);
							isRemoved = true;
							isAdded = false;
						}
					});
	    
	    isAdded = false;
 }	
	
	//系统Notification
	public void updateServiceNotification(String message) {
		// excute after onCreate()
		// After the application is completely loaded ,always displays in the status bar

		Notification n = new Notification(R.drawable.ic_launcher,
				getString(R.string.gj_off_hint), System.currentTimeMillis());
		// The ongoing notification cannot be swiped away by the user.
		n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent(this, TabHostClass.class);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; tapping opens
		// TabHostClass with CLEAR_TOP.
		n.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);	
		n.extras.putCharSequence(Notification.EXTRA_TITLE, getString(R.string.gj_off_hint));
		n.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		// Uses id 1 for both notify and startForeground so they refer to one notification; alerts
		// use notificationId, so they never replace it.
		notifiManager.notify(1, n);
		startForeground(1, n);

	}

	// 注册
	private void reg() {
		
		try {
			// Values saved under "wiseiotlogin"; a missing key yields an empty string, which is
			// sent as is.
			SharedPreferences sps = getSharedPreferences("wiseiotlogin",
					MODE_PRIVATE);
			String userId = sps.getString("loginId", "");//用户(服务器)id
			String userName = sps.getString("userName", "");//用户name
			final JSONObject requestJson = new JSONObject();
			requestJson.put("userId", userId);
			requestJson.put("userName", userName);
			//是一个子线程，联网获取数据
			new Thread(new Runnable() {	
				@Override
				public void run() {
					String result;//json数据字符串
					try {
						result = AppUtil.networkRequest(requestJson,
								"user/regisgerPushServer.do");
						
						// An empty reply sends -1, which hlr has no case for, so isReg keeps its
						// current value.
						if (result == null || "".equals(result)) {
							hlr.sendEmptyMessage(-1);
							return;
						}
						Message msg = new Message();
						msg.obj = result;
						msg.what = 0;
						hlr.sendMessage(msg);
					} catch (Exception e) {
						Log.e("注册异常",e.getMessage());
						
					}

				}
			}).start();
		} catch (Exception e) {
			Log.e("注册发送异常","发送异常"+e.getMessage().toString());
		}

	}

	// 登录
	private void login() throws Exception {
		// The loop thread calls this; it returns normally even if login fails, leaving isLogin
		// false so the next pass retries.
		SharedPreferences sps = getSharedPreferences("wiseiotlogin",
				MODE_PRIVATE);
		String loginName = sps.getString("loginName", "");//登录账户
		System.out.println("登录xmpp服务器/" + loginName + "/" + AppUtil.loginId);
		XmppTool.setConnection(AppUtil.xmppHost("203.0.113.10"), AppUtil.xmppPort(4722));//xmpp服务器
		// hlr is passed along so connection events can be delivered to this service's handler.
		XmppTool.login(loginName, "XMPP_PASSWORD_PLACEHOLDER", hlr);
		
		if (XmppTool.isConnected()) {
			isLogin = true; //登录成功
		}
	}
	
	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs there;
	 * codes without a case are ignored.
	 */
	public Handler hlr = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				// Stops login attempts until the user answers the prompt.
				isOpen = false;
				isLogin = false;
				promptRemoteLogin();//帐号异地登录
				break;
			case 0:// 注册结果
				String reply = (String) msg.obj;
				String data = "";
				int result = -1;
				// If the reply has no "data" key or is not JSON, result stays -1 and registration
				// counts as failed.
				try {
					JSONObject jt = new JSONObject(reply);
					if (jt.has("data")) {
						data = jt.optString("data");
						result = jt.optInt("result");
					}

				} catch (Exception e) {

				} if (result == 0) {	
					if (data != null && !"".equals(data)) {
						if (data.equals("<result>ok</result>")) {
							isReg = true;
						} else if(data.equals("<error>UserAlreadyExistsException</error>")){ 
							isReg = true;
						}
					}

				} else {
					isReg = false;//注册失败
				}

				break;

			case 2:// 断开连接
				// Clearing isLogin lets the next loop pass log in again; isOpen is also set true
				// here.
				isOpen = true;
				isLogin = false;

				break;
			// startService on a running service only delivers onStartCommand again, which starts
			// a login loop only if none is running.
			case 77: // 重新启动服务
				Intent it = new Intent(getApplicationContext(), RingService.class);
				startService(it);
				break;
			case 1://自定义的推送消息
				String pushText = (String) msg.obj;
				String detailStr1 = null;
				// With four or more fields the message is code--id--name--text, e.g.
				// "03--A12--Pond1--low" gives code "03"; with three it is id--name--text and the
				// text doubles as the code; fewer leaves everything null.
				String[] fields = pushText.split("--");
				String detailCode1 = null;
				String deviceId1 = null;
				String deviceName1 = null;
				if(fields.length >= 4)
				{
					detailCode1 = fields[0]; 
					deviceId1 = fields[1];
					deviceName1 = fields[2];
					String alarmText = fields[3];
					// Fallback detail used when the code has no mapped string.
					detailStr1 = AppUtil.getXmlStr(context, R.string.tv_PondDeviceTotal) + deviceName1 + "--"
					+ alarmText;
				}
				else if(fields.length == 3)
				{
					deviceId1 = fields[0];
					deviceName1 = fields[1]; 
					String alarmText = fields[2];
					detailCode1 = alarmText;
					detailStr1 = AppUtil.getXmlStr(context, R.string.tv_PondDeviceTotal) + deviceName1 + "--"
					+ alarmText;
					
				}
				
				mDeviceId = deviceId1;
				mDeviceName = deviceName1;
				
				 // A known code replaces the detail with its localized description; any other code
				 // keeps the fallback text.
				 if(detailCode1 != null)
					{
						if (detailCode1.equals("01")) {

							detailStr1 =getString(R.string.bj_type_one_detail);
						} else if (detailCode1.equals("02")) {
							detailStr1 = getString(R.string.bj_type_two_detail);
						} else if (detailCode1.equals("03")) {
							detailStr1 = getString(R.string.bj_type_three_detail);
						} else if (detailCode1.equals("04")) {
							detailStr1 = getString(R.string.bj_type_four_detail);
						} else if (detailCode1.equals("05")) {
							detailStr1 = getString(R.string.bj_type_five_detail);
						} else if (detailCode1.equals("06")) {
							detailStr1 = getString(R.string.bj_type_six_detail);
						}else if (detailCode1.equals("07")) {
							detailStr1 = getString(R.string.bj_type_seven_detail);
						}else if (detailCode1.equals("08")) {
							detailStr1 = getString(R.string.bj_type_eight_detail);
						}else if (detailCode1.equals("09")) {
							detailStr1 = getString(R.string.bj_type_eleven_detail);
						}else if (detailCode1.equals("10")) {
							detailStr1 = getString(R.string.bj_type_sensitivity_detail);
						}else if (detailCode1.equals("66")) {
							detailStr1 = getString(R.string.bj_type_nine_auto_detail);
						} else if (detailCode1.equals("67")) {
							detailStr1 = getString(R.string.bj_type_nine_hand_detail);
						}else if(detailCode1.equals("71")){ 
							detailStr1 = getString(R.string.bj_type_ten_high_detail);
						}else if(detailCode1.equals("72")){
							detailStr1 = getString(R.string.bj_type_ten_low_detail);
						}
						
					}
						
				 showWindow(detailStr1,deviceId1,deviceName1,detailCode1);
				break;
			}
		}

	};
			
	//异地更换帐号提示
	private void promptRemoteLogin() {
		// Nothing is shown when registration failed.
		if (! isReg) {
			return;
		}
		isLogin = false;
		// The user's choice is stored under key "isTurn" in prefs "RingService".
		final SharedPreferences shard = getSharedPreferences("RingService",
				MODE_PRIVATE);
		// The dialog uses the application context, so the TYPE_SYSTEM_ALERT window type set below
		// is what lets it show from a service.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getApplicationContext());
		dialog.setTitle(getString(R.string.gj_off_hint_title));
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(getString(R.string.gj_off_hint_msg));
		dialog.setPositiveButton(getString(R.string.gj_off_hint_rt),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
							// Re-enables the loop so the next pass logs in and takes the session
							// back.
							isOpen = true;
							isLoop = true;
						
						SharedPreferences.Editor edit = shard.edit();
						edit.putBoolean("isTurn", true);
						edit.commit();

					}
				});

		dialog.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Stops the loop, clears notifications and the popup, cancels the pending
						// refresh, then stops this service.
						isLoop = false;
						isLogin = false;
						Toast.makeText(getApplicationContext(), getString(R.string.bj_on_off_disconnect),
								Toast.LENGTH_LONG).show();

						SharedPreferences.Editor edit = shard.edit();
						edit.putBoolean("isTurn", false);
						edit.commit();
						if (notifiManager != null) {
							notifiManager.cancelAll();
						}
					
						// Removes the popup only while it is on screen.
						if(windowManager != null && popupRoot.isShown())
					    {
					        	windowManager.removeView(popupRoot); 
					    }
						if (hlr != null) {
							
							hlr.removeCallbacks(monitorStatus);
							hlr.removeCallbacks(mainRing);
						}
						
						Intent ringIntent = new Intent(getApplicationContext(),RingService.class);
						stopService(ringIntent);
	
					}
				});
		AlertDialog mDialog = dialog.create();
		mDialog.setCancelable(false);
		mDialog.getWindow()
				.setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// If a connection is already back, the flags are restored without asking.
		if (!XmppTool.isConnected()) {
			mDialog.show();
		} else {
			isLogin = true;
			isLoop = true;
		}

	}

	// 停止服务并关闭应用程序
	private void killPackage(String pkgName) {
		
		Intent homeDataIntent = new Intent(getApplicationContext(), MyHomeDataService.class);
    	stopService(homeDataIntent);
    	
    	
		Intent weatherService = new Intent(getApplicationContext(), BaiduWeatherService.class);
		stopService(weatherService);
		
		
		Intent ringIntent = new Intent(getApplicationContext(), RingService.class);
		stopService(ringIntent);
		
		MyApplicationAdapter.getInstanse().exit();

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(pkgName);
		am.restartPackage(pkgName);
		
		android.os.Process.killProcess(android.os.Process.myPid());//关闭进程

        Intent intent = new Intent(Intent.ACTION_MAIN);//退出程序
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        

		System.exit(0);// 退出虚拟机
	}
	
	//显示通知
	private void showMessage(String detailStr,String deviceId,String deviceName,String code) {

		// Alarm alert with sound and vibration; tapping it opens the log screen for this device.
		Notification notification = new Notification(R.drawable.ic_launcher, "通知",  
			                System.currentTimeMillis());
			        Log.e("存在该activity",GaoJingLogActivity.class.isAnnotation()+"/"+GaoJingLogActivity.class.isEnum());
			        Intent newintent = new Intent(context, GaoJingLogActivity.class);
			        newintent.putExtra("deviceId", deviceId);
			        newintent.putExtra("deviceName", deviceName);
			        
			        // Request code 0 with FLAG_UPDATE_CURRENT makes the newest alert's device
			        // extras replace the older ones.
			        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newintent,
			        		PendingIntent.FLAG_UPDATE_CURRENT);
			        notification.contentIntent = pendingIntent;
			        notification.extras.putCharSequence(Notification.EXTRA_TITLE, AppUtil.getXmlStr(context, R.string.gaojing_title_msg));
			        notification.extras.putCharSequence(Notification.EXTRA_TEXT, detailStr);

			        notification.defaults = Notification.DEFAULT_SOUND;
			        notification.defaults |= Notification.DEFAULT_VIBRATE;
			        
			        // Code "66", or that fixed text arriving as the code of a three-field message,
			        // only auto-cancels; every other alert also sets FLAG_INSISTENT, which repeats
			        // the sound until the alert is handled.
			        if(code != null && (code.equals("66") || code.equals("溶氧达到下限，当前设备处于自动状态，增氧机已启动")))
			        {
			        	notification.flags = Notification.FLAG_AUTO_CANCEL;
			        }
			        else
			        {
			        	notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
			        }
			        // Every alert shares notificationId, so a new alert replaces the previous one.
			        notifiManager.notify(notificationId, notification);

			        if(notification.deleteIntent != null)
					{
			        	windowManager.removeView(popupRoot);
						isRemoved = true;
						isAdded = false;
					}
			    }	
	
	//显示弹出窗口
	private void showWindow(String detailStr,String deviceId,String deviceName,String code){
		
		// Keeps the last alarmed device in prefs "ringData" under deviceId and deviceName.
		SharedPreferences shardPre = getSharedPreferences("ringData",MODE_PRIVATE);
		SharedPreferences.Editor et = shardPre.edit();
		et.putString("deviceId", deviceId);
		et.putString("deviceName", deviceName);
		et.commit();
		
		showMessage(detailStr,deviceId,deviceName,code);
		// addView runs only while isAdded is false, because adding an attached view again throws.
		// Every alert shows its device and text, also while the popup is already showing.
		if(!isRemoved)
		{
			if(!isAdded)
			{
		    	windowManager.addView(popupRoot, params);
				isAdded = true;
				isRemoved = true;
			}
		}
		else
		{
			if(!isAdded)
			{
		    	windowManager.addView(popupRoot, params);
				isAdded = true;
				isRemoved = false;
			}
		}
		// Shown as device label, name and detail, e.g. "…:Pond1--" followed by the mapped
		// description.
		tvdetail.setText(getString(R.string.bottom_nav_device)+":"+  deviceName +"--" + detailStr);
	}

}
