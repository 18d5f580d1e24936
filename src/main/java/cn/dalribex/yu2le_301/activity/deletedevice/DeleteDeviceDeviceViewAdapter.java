/*
 * Renders one pond's devices as rows with a name, an online indicator and a delete button, backed
 * by string maps with the keys deviceName, online and deviceId. Tapping delete opens a
 * confirmation dialog. On confirm, the device id is sent to the delete endpoint through the host
 * DeleteDeviceActivity. The row is then removed locally without waiting for the reply, and the
 * app-wide change flags are set.
 */
package cn.dalribex.yu2le_301.activity.deletedevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除设备适配页面
 * 
 */

public class DeleteDeviceDeviceViewAdapter extends BaseAdapter {

	public static String TAG = "DeleteDeviceDeviceViewAdapter";

	private LayoutInflater inflater = null;

	// 上下文
	private Context context;

	private Activity activity;

	/**
	 * The delete action mutates this list directly, so the row count drops as soon as the user
	 * confirms.
	 */
	private List<Map<String, String>> dataList;

	private int resource;

	public DeleteDeviceDeviceViewAdapter(Context context,
			List<Map<String, String>> dataList, int resource) {
		this.context = context;
		this.dataList = dataList;
		this.resource = resource;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {

			if (convertView == null) {

				// Inflates only when there is no recycled row; otherwise the existing views are
				// rebound.
				convertView = inflater.inflate(resource, null);
			}

			// 设备名称
			TextView tvDeviceName = (TextView) convertView
					.findViewById(R.id.tvDeviceName);

			// 在线状态
			TextView tvDeviceOnline = (TextView) convertView
					.findViewById(R.id.tvDeviceOnline);

			// 设备状态
			TextView view = (TextView) convertView
					.findViewById(R.id.tvDeviceSetStateIcon);
			
			Button btndel = (Button) convertView.findViewById(R.id.btndel);

			Map<String, String> data = dataList.get(position);

			final String deviceName = data.get("deviceName");
			final String online = data.get("online");
			final String deviceId = data.get("deviceId");

			// Only "01" counts as online; any other value, including an empty string, shows the
			// offline icon. A missing key makes equals throw, which leads to the alert in the
			// catch.
			if (online.equals("01")) {

				Drawable img_online = context.getResources().getDrawable(
						R.drawable.online);

				// setCompoundDrawables draws nothing unless bounds are set, so the drawable's own
				// minimum size is applied first.
				img_online.setBounds(0, 0, img_online.getMinimumWidth(),
						img_online.getMinimumHeight());
				tvDeviceOnline.setCompoundDrawables(img_online, null, null,
						null);

				tvDeviceOnline.setText(R.string.tv_device_online);
			} else {

				Drawable img_outline = context.getResources().getDrawable(
						R.drawable.outline);

				img_outline.setBounds(0, 0, img_outline.getMinimumWidth(),
						img_outline.getMinimumHeight());
				tvDeviceOnline.setCompoundDrawables(img_outline, null, null,
						null);

				tvDeviceOnline.setText(R.string.tv_device_outline);
			}

			tvDeviceName.setText(deviceName);

			// The listener is replaced on every bind, so a recycled row always acts on its current
			// position and deviceId.
			btndel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(
									context);

							deleteConfirm
									.setTitle(R.string.btn_sure)
									.setMessage(R.string.device_del_alg_msg)
									.setPositiveButton(
											R.string.btn_sure,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														JSONObject requestObj = new JSONObject();

														// A single id is sent under the deviceIds key.
														requestObj.put(
																"deviceIds",
																deviceId);

														((DeleteDeviceActivity) context)
																.requestURL(
																		requestObj,
																		"device/deldevice.do");
													} catch (JSONException e) {

														e.printStackTrace();
													}

													// Removes the row even if building the request
													// failed; position is the one captured at bind time.
													// With three devices, confirming on position 1
													// leaves two rows and redraws the list.
													dataList.remove(position);
													notifyDataSetChanged();

													// Marks home and pond data as changed for any screen
													// that reads these static flags.
													AppUtil.changeHome = true;
													AppUtil.changePond = true;
												}
											}).setNegativeButton(R.string.btn_cancel,null)
									.create().show();
						}
			});

		} catch (Exception e) {

			// Any exception while binding shows the no-connection alert, and the partly bound row
			// is still returned.
			AppUtil.alertDialog(
					context,
					AppUtil.getXmlStr(context, R.string.no_connect_to_server));
		}

		return convertView;
	}
}
