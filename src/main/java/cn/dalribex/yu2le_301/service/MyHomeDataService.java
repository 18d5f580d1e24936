/*
 * Polls "home/mydata1.do" on a background thread every AppUtil.requestInterval and broadcasts each
 * non-empty reply with action AppUtil.actionMyHomeData, putting the reply under "jsonStr". The
 * static isLoop, set in onCreate and cleared in onDestroy, and the static poller decide when a
 * polling thread ends: each start request replaces poller, and an older thread exits at its next
 * check.
 */
package cn.dalribex.yu2le_301.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

import org.json.JSONObject;

public class MyHomeDataService extends Service
{
	private ActivityManager activityManager;
	private String packageName;
	private static String TAG = "MY_HOME_DATA_SERVICE";
	public static volatile boolean isLoop = false;
	public static boolean isTurn = false;
	/** The polling thread of the latest start request; an earlier one ends when it wakes. */
	private static volatile Thread poller;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		isLoop = true;
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		isLoop = false;
		AppUtil.isExistService=false;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// Set on every start request and read by isAppOnForeground, so that method needs a start
		// request to have run first.
		activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);  
	    packageName = getPackageName();  
		poller = new Thread(new Runnable(){
			public void run()
			{
				while(isLoop && poller == Thread.currentThread())
				{
					try
					{
						Intent resultIntent = new Intent();
						JSONObject param = new JSONObject();
						Thread.sleep(AppUtil.requestInterval);
						// Checked again after the sleep so a destroy or a newer start during it
						// sends no further request.
						if(isLoop && poller == Thread.currentThread())
						{
							String result = AppUtil.networkRequest(param, "home/mydata1.do");
							System.out.println("MyHomeDataService里的result的长度-------->" + result.length());
							if(result!=null && !"".equals(result))
							{
								resultIntent.putExtra("jsonStr", result);
								resultIntent.setAction(AppUtil.actionMyHomeData);
								sendBroadcast(resultIntent);
							}
						}
					}
					catch (Exception e)
					{
						// Any failure, including an interrupted sleep, moves on to the next cycle;
						// only isLoop or a newer poller ends the loop.
						continue;
					}
				}
			}
		});
		poller.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * True only when a running process has this package's name and foreground importance; a null
	 * process list gives false.
	 */
	public boolean isAppOnForeground() {
		boolean result = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
