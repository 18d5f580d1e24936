/*
 * Turns a list of operation-history records into list rows showing an icon, a description and the
 * time. Each record is a string map with "type", "newState" and "createTime". Each row is inflated
 * from the layout resource passed in, or reused when recycled. It is then filled by switching on
 * the numeric type and, within several types, on the state string. Types with no case keep the
 * cleared description and icon and show only the time.
 */
package cn.dalribex.yu2le_301.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;
import java.util.Map;

public class OperateHisAdapter extends BaseAdapter {

	private List<Map<String, String>> dataList = null;
	/**
	 * Layout resource id for each row; it must contain the ivOperateIcon, tvOperateDesc and
	 * tvOperateTime views looked up in getView.
	 */
	private int resource = 0;
	private LayoutInflater inflater = null;
	private Context context = null;

	public OperateHisAdapter(Context context, List<Map<String, String>> dataList, int resource) {
		this.dataList = dataList;
		this.context = context;
		this.resource = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so the three views are looked up again on every call, whether the row
		// is new or recycled.
		convertView = (convertView == null) ? inflater.inflate(resource, null) : convertView;
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivOperateIcon);
		TextView tvDesc = (TextView) convertView.findViewById(R.id.tvOperateDesc);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvOperateTime);
		Map<String, String> data = dataList.get(position);
		String createTime = data.get("createTime");
		String newState = data.get("newState");
		// The "type" value must be an integer string; a missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException, and the row is not built.
		int type = Integer.valueOf(data.get("type"));
		// Cleared first, so a recycled row whose type or state no case below names shows no
		// earlier row's text or icon.
		tvDesc.setText("");
		ivIcon.setImageDrawable(null);
		switch (type) {
		/*
		 * 0 设备自动（手动）操作 1 设备在线（离线） 2 获取厂商标识 3 查询工作状态 4 设备自检 5 校正
		 * 6 时间同步 7 修改工作时间参数 8 设备报警 60 氧气下限 70 温度上下限
		 */
		case 0:
			// Only the last two characters decide the case, so "0111" counts as "11". "11" and
			// "01" share the start icon, and "10" and "00" share the stop icon. Any other ending,
			// including an empty string, gets the other text and icon, and a null state throws.
			if (newState.endsWith("11")) {
				tvDesc.setText(R.string.opera_device_11);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_start));
			} else if (newState.endsWith("10")) {
				tvDesc.setText(R.string.opera_device_10);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_stop));
			} else if (newState.endsWith("01")) {
				tvDesc.setText(R.string.opera_device_01);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_start));
			} else if (newState.endsWith("00")) {
				tvDesc.setText(R.string.opera_device_00);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_stop));
			} else {
				tvDesc.setText(R.string.opera_device_other);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_other));
			}
			break;
		case 1:
			// Exact matches only; for any other state this case leaves the row cleared, with no
			// icon.
			if ("00".equals(newState)) {
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_line));
				tvDesc.setText(R.string.opera_device_outline);
			} else if ("01".equals(newState)) {
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_line));
				tvDesc.setText(R.string.opera_device_online);
			}
			break;
		case 2:
			tvDesc.setText(R.string.opera_device_get_msg);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_factoryinfo));
			break;
		case 3:
			tvDesc.setText(R.string.opera_device_query_work);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_check));
			break;
		case 4:
			tvDesc.setText(R.string.tv_setting_devicecheck);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_check));
			break;
		case 5:
			tvDesc.setText(R.string.tv_setting_correct);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_correct));
			break;
		case 6:
			tvDesc.setText(R.string.tv_setting_timetick);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_timepick));
			break;
		case 7:
			tvDesc.setText(R.string.tv_setting_workparams);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.operate_params_set));
			break;
		case 8:
			String strMsg;
			// The alarm text is fetched into a string first so that one setText call serves all
			// nine branches. Any state outside "01" to "08" falls back to the general error text,
			// and every alarm row uses the same icon.
			if (newState.equals("01")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e1);
			} else if (newState.equals("02")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e2);
			} else if (newState.equals("03")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e3);
			} else if (newState.equals("04")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e4);
			} else if (newState.equals("05")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e5);
			} else if (newState.equals("06")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e6);
			} else if (newState.equals("07")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e7);
			} else if (newState.equals("08")) {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_e8);
			} else {
				strMsg = AppUtil.getXmlStr(context, R.string.opera_device_error);
			}
			tvDesc.setText(strMsg);
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.setclose));
			break;
		// The icon is set whatever the state, but the text only for "66" or "67", so any other
		// state shows the icon with an empty description.
		case 60:
			if (newState.equals("66")) {
				tvDesc.setText(R.string.opera_device_oxy_low_auto);
			} else if (newState.equals("67")) {
				tvDesc.setText(R.string.opera_device_oxy_low_hand);
			}
			ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.opera_oxylow));
			break;
		case 70:
			// Both text and icon depend on the state here; any state but "71" or "72" leaves the
			// row blank apart from the time.
			if (newState.equals("71")) {
				tvDesc.setText(R.string.opera_device_tem_high);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tenoxy_limit_up));
			} else if (newState.equals("72")) {
				tvDesc.setText(R.string.opera_device_tem_low);
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tenoxy_limit_down));
			}
			break;
		}
		// The time is set after the switch, so every row that reaches this point shows it, matched
		// type or not.
		tvTime.setText(createTime);

		return convertView;
	}

}
