// Written from its caller (Home): passes the polled home data to Home's handler, missing from the
// first commit.
package cn.dalribex.yu2le_301.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHomeDataReceiver extends BroadcastReceiver {

	private Handler handler;

	public MyHomeDataReceiver(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reads the home/mydata1.do reply in the extra "jsonStr". On result 0 it sends what 1 with the
	 * List<JSONObject> of the data items (one per pond).
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("jsonStr"));
			if (json.getInt("result") == 0) {
				JSONArray data = json.getJSONArray("data");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < data.length(); i++) {
					list.add(data.getJSONObject(i));
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
