/*
 * Adapter that renders GJTypeUtil alarm rules with the listview_bj_item layout and caches each
 * row's text views in a RuleHolder tag. Each row shows the device id, the alarm code and a mode
 * label chosen from the rule's round type.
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

public class GJRuleListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<GJTypeUtil> mList;
	
	public GJRuleListViewAdapter(Context context,List<GJTypeUtil> list){
		this.mContext = context;
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RuleHolder ruleHolder;
		if (convertView == null) {
			ruleHolder = new RuleHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_bj_item, null);
			ruleHolder.tvStart = (TextView) convertView.findViewById(R.id.aerator_item_start_time1);
			ruleHolder.tvEnd = (TextView) convertView.findViewById(R.id.aerator_item_end_time1);
			ruleHolder.tvRoundType = (TextView) convertView.findViewById(R.id.aerator_item_round_type);
			convertView.setTag(ruleHolder);
		}else{
			ruleHolder = (RuleHolder) convertView.getTag();
		}
		GJTypeUtil ul = mList.get(position);
		// Despite the view names, tvStart shows the device id and tvEnd shows the alarm code.
		ruleHolder.tvStart.setText(ul.getDeviceId());//设备编号
		ruleHolder.tvEnd.setText(ul.getAlarmCode());//报警编码
		String roundStr = ul.getRoundType();//模式
		// roundType must be non-null. The two "EveryTime" variants share the ccl label and the two
		// plain "Time" variants share the once label. Any other value, including a different
		// letter case, falls to the nothing label.
		if (roundStr.equals("firstCloseEveryTime")||roundStr.equals("otherCloseEveryTime")) {
			roundStr = AppUtil.getXmlStr(mContext, R.string.gj_rule_model_ccl);
		}else if (roundStr.equals("firstCloseTime")||roundStr.equals("otherCloseTime")) {
			roundStr = AppUtil.getXmlStr(mContext, R.string.gj_rule_model_once);
		}else{
			roundStr = AppUtil.getXmlStr(mContext, R.string.gj_rule_model_nothing);
		}
		ruleHolder.tvRoundType.setText(roundStr);
		return convertView;
	}
	
	private class RuleHolder{
		private TextView tvStart;
		private TextView tvEnd;
		private TextView tvRoundType;
	}

}
