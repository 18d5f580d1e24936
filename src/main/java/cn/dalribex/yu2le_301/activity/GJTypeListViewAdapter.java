/*
 * Adapter that shows one localized alarm type name per GJTypeUtil, using the gj_type_item layout
 * and a holder stored in each row's tag. getView reads the item's alarm code, and getAlarmTypeName
 * turns it into a string resource.
 */
package cn.dalribex.yu2le_301.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.GJTypeUtil;

import java.util.List;

public class GJTypeListViewAdapter extends BaseAdapter {

	/**
	 * Leaves the list and context null, and no shown code sets them afterward, so only the
	 * two-argument constructor yields an adapter that getCount and getView can use.
	 */
	public GJTypeListViewAdapter() {
	}
	
	private List<GJTypeUtil> mlist;
	private Context mContext;

	public GJTypeListViewAdapter(Context context, List<GJTypeUtil> list) {
		this.mContext = context;
		mlist = list;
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
		TypeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TypeViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gj_type_item, null);
			/**
			 * 控件初始化
			 */
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.type_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TypeViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the name is reset for every position rather than only when the row
		// is inflated.
		GJTypeUtil util = mlist.get(position);
		viewHolder.tv_name.setText(getAlarmTypeName(util.getAlarmCode()));
		return convertView;
	}

	private class TypeViewHolder {
		private TextView tv_name;
	}
	
	/**
	 * The code must be non-null and is matched exactly as a string, so "1" or " 01" does not match
	 * "01" and falls through to the unknown-error text. The recognised codes are 01 to 09, 66, 67,
	 * 71 and 72.
	 */
	private String getAlarmTypeName(String code){
		String str = null;
		if (code.equals("01")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_one);
		}else if (code.equals("02")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_two);
		}else if (code.equals("03")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_three);
		}else if (code.equals("04")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_four);
		}else if (code.equals("05")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_five);
		}else if (code.equals("06")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_six);
		}else if (code.equals("07")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_seven);
		}else if (code.equals("08")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_eight);
		}else if (code.equals("09")) {
			// Code 09 maps to the bj_type_eleven resource, not to a resource named for nine.
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_eleven);
		}else if (code.equals("71")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_ten_high);
		}else if (code.equals("72")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_ten_low);
		}else if (code.equals("66")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_nine_auto);
		}else if (code.equals("67")) {
			str = AppUtil.getXmlStr(mContext, R.string.bj_type_nine_hand);
		}else{
			str = AppUtil.getXmlStr(mContext, R.string.gj_no_know_error);
		}
		return str;
	}

}
