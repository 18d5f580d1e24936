/*
 * Lists ponds with their devices so the user can delete devices, and reacts to the server's reply
 * strings. onCreate requests the list, and handleResult parses each reply. A result of 0 fills or
 * refreshes the pond adapter. A result of 4 shows a success alert and queues a message that
 * requests the list again. A result of 5 shows a failure alert.
 */
package cn.dalribex.yu2le_301.activity.deletedevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteDeviceActivity extends AppActivity {
	public static String TAG = "DELETEDEVICEACTIVITY";

	private ListView lvMain = null;

	private DeleteDevicePondViewAdapter adapter = null;
	/**
	 * Message 0x11 triggers a fresh list request after a successful delete.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {// handle message
			super.handleMessage(msg);

			if (msg.what == 0x11) {

				try {

					JSONObject json = new JSONObject();

					requestURL(json, "home/mydata2.do");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletedevice_home);

		MyApplicationAdapter.getInstanse().addActivity(this);

		lvMain = (ListView) findViewById(R.id.deldevcie);

		try {

			JSONObject requestObj = new JSONObject();

			requestURL(requestObj, "home/mydata2.do");

		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	@Override
	protected void handleResult(String jsonRet) {

		try {
			JSONObject json = new JSONObject(jsonRet);

			if (json != null) {

				List<JSONObject> list = new ArrayList<JSONObject>();

				if (json.getInt("result") == 0) {

					// A reply missing data or dataList makes this throw; the catch below then
					// shows the no-connection alert.
					JSONArray ja = json.optJSONObject("data").optJSONArray(
							"dataList");

					for (int i = 0; i < ja.length(); i++) {
						list.add(ja.optJSONObject(i));
					}

					// The first reply creates the adapter, and later replies only swap its data.
					if (adapter == null) {
						adapter = new DeleteDevicePondViewAdapter(this, list,
								R.layout.deletedevice_pond);
						lvMain.setAdapter(adapter);
					} else {

						// When gaoJingNo is set, the first entry whose deviceId equals it is
						// dropped. gaoJingNo is then cleared, so it affects one refresh only.
						// getString throws if an entry lacks deviceId, which leads to the catch
						// alert.
						if (!AppUtil.gaoJingNo.equals("")) {
							for (int i = 0; i < list.size(); i++) {

								JSONObject entry = list.get(i);
								if (AppUtil.gaoJingNo.equals(entry
										.getString("deviceId"))) {

									list.remove(entry);
									break;
								}
							}
						}

						AppUtil.gaoJingNo = "";
						adapter.refreshData(list);
						adapter.notifyDataSetChanged();
					}
				}

				// Checked separately from the result-0 branch; 4 and 5 carry the outcome of a
				// delete request.
				switch (json.getInt("result")) {
				case 4:

					Message msg = new Message();
					msg.what = 0x11;
					// Queues the list request through the handler instead of issuing it inline.
					handler.sendMessage(msg);

					AppUtil.alertDialog(
							this,
							AppUtil.getXmlStr(this,
									R.string.alarm_message_del_sucess_txt));

					break;
				case 5:

					AppUtil.alertDialog(
							this,
							AppUtil.getXmlStr(this,
									R.string.alarm_message_del_fail_txt));
				default:
					break;
				}

			}
		} catch (Exception e) {
			AppUtil.alertDialog(
					this,
					AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
		// Runs after both normal handling and the exception alert.
		release();
	}

}
