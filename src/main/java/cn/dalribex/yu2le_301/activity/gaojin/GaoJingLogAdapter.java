/*
 * Binds alarm-log records (GJLogUtil) to list rows, each showing a time line, the device name
 * joined to a detail text picked by the record's type code, and a help link. The help link opens a
 * MyDialog whose title, trouble and solution texts are picked by the same type code in a second
 * lookup chain. Row views are reused: the first inflation stores a ViewHolder in the view's tag,
 * and later calls read it back instead of searching the layout again. Row texts are looked up
 * through the GaoJingLogActivity passed in, while dialog texts and the dialog itself use the plain
 * Context.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

/**
 * 告警日志适配器,告警日志ListView的适配器
 */
public class GaoJingLogAdapter extends BaseAdapter{

	public static String TAG = "GAOJINGLOGADAPTER";
	/**
	 * Held by reference, not copied, so getCount, getItem and getView always read whatever the
	 * caller's list holds at that moment.
	 */
	private List<GJLogUtil> dataList = null;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Used only for the row text lookups in getView; the help dialog and its texts use the context
	 * field instead.
	 */
	private GaoJingLogActivity gaojing;


	public GaoJingLogAdapter(Context context,GaoJingLogActivity gaojing,List<GJLogUtil> dataList) {
		this.dataList = dataList;
		this.context = context;
		this.gaojing = gaojing;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids shift whenever items are inserted or removed.
		return position; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;		
		// A null convertView means a new row: inflate it, look up the three TextViews once and
		// cache them in the tag. A recycled row already carries its holder.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gaojinglogitem, null);
			viewHolder = new ViewHolder();
			viewHolder.gaojingmsg = (TextView)convertView.findViewById(R.id.gaojingmsg);
			viewHolder.gaojingtime = (TextView)convertView.findViewById(R.id.gaojingtime);
			viewHolder.tv_gj_help = (TextView) convertView.findViewById(R.id.tv_gj_help);
			//缓存view
			convertView.setTag(viewHolder);
		}else{
			//直接获取缓存的view
			viewHolder = (ViewHolder)convertView.getTag();
		}
		//获取该position的data
		final GJLogUtil data = dataList.get(position);
		String msgTime = data.getGjTime();
		String deviceName = data.getDeviceName();
		// Declared final so the help click listener below can capture it. A null type would throw
		// at the first equals call.
		final String gjType = data.getGjType();

		// The time line is the gj_log_time label text with the raw time string appended directly,
		// with no separator added here.
		viewHolder.gaojingtime.setText(AppUtil.getXmlStr(gaojing, R.string.gj_log_time) + msgTime);


		String msgDetail = null;         //报警详情

		// Codes are matched as exact strings, so "03" selects bj_type_three_detail while "3" or
		// any code not listed falls through to bj_type_none.
		if(gjType.equals("01")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_one_detail);
		}
		else if(gjType.equals("02")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_two_detail);
		}
		else if(gjType.equals("03")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_three_detail);
		}
		else if(gjType.equals("04")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_four_detail);
		}
		else if(gjType.equals("05")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_five_detail);
		}
		else if(gjType.equals("06")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_six_detail);
		}
		else if(gjType.equals("07")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_seven_detail);
		}
		else if(gjType.equals("08")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_eight_detail);
		}
		else if(gjType.equals("09")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_eleven_detail);
		}
		else if(gjType.equals("10")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_sensitivity_detail);
		}
		else if(gjType.equals("66")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_nine_auto_detail);
		}
		else if(gjType.equals("67")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_nine_hand_detail);
		}
		else if(gjType.equals("71")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_ten_high_detail);
		}
		else if(gjType.equals("72")){
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_ten_low_detail);
		}

		else{
			msgDetail = AppUtil.getXmlStr(gaojing, R.string.bj_type_none);
		}

		// For example, device name "D1" with code "02" shows as "D1-" followed by the
		// bj_type_two_detail text.
		viewHolder.gaojingmsg.setText(deviceName + "-" +  msgDetail);



		// A new listener is set on every bind, so a recycled row's help link always uses the type
		// code of the record now shown in it.
		viewHolder.tv_gj_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String titleStr = "";
				String toubleStr = "";
				String solveStr = "";

				// Uses the same codes as the row text, but "66" and "67" share the e10 texts and
				// "71" and "72" share the e11 texts. An unmatched code leaves all three strings
				// empty, and the dialog still opens with blank text.
				if(gjType.equals("01")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e1_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e1_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e1_sovle);
				}
				else if(gjType.equals("02")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e2_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e2_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e2_sovle);
				}
				else if(gjType.equals("03")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e3_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e3_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e3_sovle);
				}
				else if(gjType.equals("04")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e4_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e4_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e4_sovle);
				}
				else if(gjType.equals("05")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e5_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e5_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e5_sovle);
				}
				else if(gjType.equals("06")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e6_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e6_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e6_sovle);
				}
				else if(gjType.equals("07")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e7_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e7_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e7_sovle);
				}
				else if(gjType.equals("08")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e8_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e8_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e8_sovle);
				}
				else if(gjType.equals("09")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e9_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e9_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e9_sovle);
				}
				else if(gjType.equals("10")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e12_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e12_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e12_sovle);
				}
				else if(gjType.equals("66") || gjType.equals("67")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e10_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e10_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e10_sovle);
				}
				else if(gjType.equals("71") || gjType.equals("72")){
					titleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e11_title);
					toubleStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e11_touble);
					solveStr = AppUtil.getXmlStr(context, R.string.gj_log_hlep_e11_sovle);
				}
				// A new dialog is built on every tap, styled with R.style.MyDialog and given the
				// three texts picked above.
				Dialog dialog = new MyDialog(context, R.style.MyDialog, titleStr, toubleStr, solveStr);
				dialog.show();

			}
		});
		return convertView;
	}

	/**
	 * 用户缓存view
	 *
	 */
	class ViewHolder {
		/**
		 * Caches the row's view lookups so recycled rows skip findViewById; filled once per
		 * inflated row.
		 */
		protected TextView gaojingmsg;
		protected TextView gaojingtime;
		private TextView tv_gj_help;
	}


}
