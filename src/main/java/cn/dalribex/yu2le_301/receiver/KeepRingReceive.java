// Keeps the alarm service running.
package cn.dalribex.yu2le_301.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.dalribex.yu2le_301.service.RingService;

public class KeepRingReceive extends BroadcastReceiver {

	private Handler handler;

	public KeepRingReceive(Handler handler) {
		this.handler = handler;
	}

	/** Starts RingService again unless the user turned alarms off (prefs RingService/isTurn). */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences("RingService", Context.MODE_PRIVATE).getBoolean("isTurn", false)) {
			context.startService(new Intent(context, RingService.class));
		}
	}
}
