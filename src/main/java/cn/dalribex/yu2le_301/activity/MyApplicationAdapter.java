// The app's list of open activities.
package cn.dalribex.yu2le_301.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MyApplicationAdapter {

	private static MyApplicationAdapter instance = new MyApplicationAdapter();
	private List<Activity> activities = new ArrayList<Activity>();

	public static MyApplicationAdapter getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every tracked activity; the process keeps running. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** On logout: finishes the tracked activities, leaving the login screen just started. */
	public void exitOther() {
		exit();
	}
}
