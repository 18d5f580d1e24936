/*
 * Adapter that shows LogListUtil records as log_item rows and reuses recycled rows through a
 * ViewHolder kept in each view's tag. Each row shows the life performance and water colour, each
 * followed by a slash, then a death count, the log time and the pond name in parentheses. Only the
 * death line changes colour.
 */
package cn.dalribex.yu2le_301.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.LogListUtil;

import java.util.List;

public class EveryLogListViewAdapter extends BaseAdapter {

	private int resource;
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<LogListUtil> mlist;

	public EveryLogListViewAdapter(Context context,
			List<LogListUtil> list) {
		mcontext = context;
		this.resource = resource;
		mlist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewRoot = convertView;
		ViewHolder viewHolder;
		// A fresh row is inflated and its five text views are looked up once; recycled rows take
		// them back from the tag.
		if (viewRoot == null) {
			viewRoot = mInflater.inflate(R.layout.log_item, null);
			viewHolder = new ViewHolder();
			/**
			 * 控件初始化
			 */
			viewHolder.tv_lifePerformance = viewRoot
					.findViewById(R.id.log_item_lifePerformance);
			viewHolder.tv_waterColor = viewRoot
					.findViewById(R.id.log_item_waterColor);
			viewHolder.tv_death = viewRoot
					.findViewById(R.id.log_item_death);
			viewHolder.tv_logTime = viewRoot
					.findViewById(R.id.log_item_time);
			viewHolder.tv_pondDevice = viewRoot
					.findViewById(R.id.log_item_pondDevice);

			viewRoot.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) viewRoot.getTag();
		}

		LogListUtil addLog = mlist.get(position);
		viewHolder.tv_lifePerformance.setText(addLog.getLifePerformance()
				+ "/");
		viewHolder.tv_waterColor.setText(addLog.getWaterColor() + "/");
		// The count is treated as nonzero unless it is null, empty or "0" after trimming. So "3"
		// shows in red, " 0 " shows a black 0, and an all-blank string shows in red with the
		// blanks.
		if ((addLog.getDeathNum() != null)
				&& (!addLog.getDeathNum().equals(""))
				&& (!addLog.getDeathNum().trim()
						.equals("0"))) {
			viewHolder.tv_death.setText(AppUtil.getXmlStr(mcontext,
					R.string.log_death)
					+ addLog.getDeathNum());
			viewHolder.tv_death.setTextColor(Color.RED);
		} else {
			viewHolder.tv_death.setText(AppUtil.getXmlStr(mcontext,
					R.string.log_death) + "0");
			// The colour is set in both branches because a recycled row keeps the colour of its
			// previous item.
			viewHolder.tv_death.setTextColor(Color.BLACK);
		}
		viewHolder.tv_logTime.setText(addLog.getLogTime());
		viewHolder.tv_pondDevice.setText("(" + addLog.getPondName() + ")");
		return viewRoot;
	}

	private class ViewHolder {
		TextView tv_lifePerformance;
		TextView tv_waterColor;
		TextView tv_death;
		TextView tv_logTime;
		TextView tv_pondDevice;
	}
}
