/*
 * Lets the user choose when each of ten slots turns on again. Each choice is stored as an absolute
 * epoch-millisecond time in the "timeSetting" preferences under the keys "one" to "ten". On load
 * and after saving, getTimeSetting reads each time and afterTime turns it into a countdown label.
 * The confirm button converts every spinner choice through giveTime and commits them. The clear
 * button writes one past-or-present time to every key and resets the spinners and labels. Spinner
 * n, key n and label n share the same index throughout, so a change to one list must be made to
 * all three.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;

public class GJTimeSettingActivity extends AppActivity {
	private Spinner spir1, spir2, spir3, spir4, spir5, spir6, spir7, spir8,spir9,spir10;
	private TextView tv_time1, tv_time2, tv_time3, tv_time4, tv_time5,tv_time6, tv_time7, tv_time8,tv_time9,tv_time10,tv_clear,tv_sure;
	
	/**
	 * Holds the moment of the latest afterTime call; init runs getTimeSetting before any click can
	 * reach resetAll, so it is set by then.
	 */
	private long nowTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gj_time_setting);
		init();
	}
	
	@Override
	protected void handleResult(String jsonStr) {}
	
	private void init(){
		// Must run before getTimeSetting and before any click, because all of them read or write
		// through sp.
		sp = getSharedPreferences("timeSetting", MODE_PRIVATE);
		
		spir1 = (Spinner) findViewById(R.id.spir_timeset1);
		spir2 = (Spinner) findViewById(R.id.spir_timeset2);
		spir3 = (Spinner) findViewById(R.id.spir_timeset3);
		spir4 = (Spinner) findViewById(R.id.spir_timeset4);
		spir5 = (Spinner) findViewById(R.id.spir_timeset5);

		spir6 = (Spinner) findViewById(R.id.spir_timeset6);
		spir7 = (Spinner) findViewById(R.id.spir_timeset7);
		spir8 = (Spinner) findViewById(R.id.spir_timeset8);
		spir9 = (Spinner) findViewById(R.id.spir_timeset9);
		spir10 = (Spinner) findViewById(R.id.spir_timeset10);
		
		
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);
		tv_time4 = (TextView) findViewById(R.id.tv_time4);
		tv_time5 = (TextView) findViewById(R.id.tv_time5);
		tv_time6 = (TextView) findViewById(R.id.tv_time6);
		tv_time7 = (TextView) findViewById(R.id.tv_time7);
		tv_time8 = (TextView) findViewById(R.id.tv_time8);
		tv_time9 = (TextView) findViewById(R.id.tv_time9);
		tv_time10 = (TextView) findViewById(R.id.tv_time10);
		
		tv_clear = (TextView) findViewById(R.id.tv_timeset_clear);
		tv_sure = (TextView) findViewById(R.id.tv_timeset_sure);
		
		tv_clear.setOnClickListener(click);
		tv_sure.setOnClickListener(click);
				
		getTimeSetting();
	}
	
	private void getTimeSetting(){
		// A key that was never saved reads as 0, which lies in the past, so its label shows "已开启".
		long one = sp.getLong("one", 0);
		long two = sp.getLong("two", 0);
		long three = sp.getLong("three", 0);
		long four = sp.getLong("four", 0);
		long five = sp.getLong("five", 0);
		long six = sp.getLong("six", 0);
		long seven = sp.getLong("seven", 0);
		long eight = sp.getLong("eight", 0);
		long nine = sp.getLong("nine", 0);
		long ten = sp.getLong("ten", 0);
		
		tv_time1.setText(afterTime(one));
		tv_time2.setText(afterTime(two));
		tv_time3.setText(afterTime(three));
		tv_time4.setText(afterTime(four));
		tv_time5.setText(afterTime(five));
		tv_time6.setText(afterTime(six));
		tv_time7.setText(afterTime(seven));
		tv_time8.setText(afterTime(eight));
		tv_time9.setText(afterTime(nine));
		tv_time10.setText(afterTime(ten));
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_timeset_clear:
				resetAll();
				AppUtil.alertDialog(GJTimeSettingActivity.this, "清除成功");
				break;
			case R.id.tv_timeset_sure:
				// The commit in submitEdit finishes before getTimeSetting re-reads the same keys,
				// so the labels show the new choices at once.
				submitEdit();
				getTimeSetting();
				AppUtil.alertDialog(GJTimeSettingActivity.this, "设置成功");
				break;

			default:
				break;
			}
		}
	};

	
	private String afterTime(long openTime) {//返回时间转换问题
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String label = "";
		// Also records the read time in nowTime, which resetAll later writes as the cleared value.
		nowTime=System.currentTimeMillis();
		long cutTime=openTime-nowTime;
		double time = Double.parseDouble(cutTime + "");
		// Only a time strictly after now gets a countdown; a time equal to or before now counts as
		// already on.
		if (time > 0) {
			// Converts the remaining milliseconds to hours and cuts the result to at most two decimals
			// without rounding. For example, 4,500,000 ms gives 1.25 and the label "1.25小时后开启".
			Double hours = time / (1000 * 60 * 60);
			label=hours + "";
			 String[] sptStr= label.split("\\.");
			 if (sptStr.length>=2) {
					label=sptStr[0]+"."+sptStr[1].substring(0, Math.min(2, sptStr[1].length()))+"小时后开启";
				} else {
					label=sptStr[0]+"小时后开启";
				}
			 
		} else {
			label = "已开启";
		}
		return label;
	}
	
	
	//初始化
	private void resetAll(){
		// All ten keys get the same value, which is at or before the present, so each slot counts
		// as on until it is changed again.
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong("one", nowTime);
		editor.putLong("two", nowTime);
		editor.putLong("three", nowTime);
		editor.putLong("four", nowTime);
		editor.putLong("five", nowTime);
		editor.putLong("six", nowTime);
		editor.putLong("seven", nowTime);
		editor.putLong("eight", nowTime);
		editor.putLong("nine", nowTime);
		editor.putLong("ten", nowTime);
		editor.commit();
		spir1.setSelection(0);//默认选中无
		spir2.setSelection(0);
		spir3.setSelection(0);
		spir4.setSelection(0);
		spir5.setSelection(0);
		spir6.setSelection(0);
		spir7.setSelection(0);
		spir8.setSelection(0);
		spir9.setSelection(0);
		spir10.setSelection(0);
		
		// The labels are set directly instead of through getTimeSetting; this gives the same text
		// afterTime would return for the values just written.
		tv_time1.setText("已开启");
		tv_time2.setText("已开启");
		tv_time3.setText("已开启");
		tv_time4.setText("已开启");
		tv_time5.setText("已开启");
		tv_time6.setText("已开启");
		tv_time7.setText("已开启");
		tv_time8.setText("已开启");
		tv_time9.setText("已开启");
		tv_time10.setText("已开启");
	}
	
	
	private void submitEdit(){
		SharedPreferences.Editor editor=sp.edit();
		editor.putLong("one", giveTime(spir1));
		editor.putLong("two", giveTime(spir2));
		editor.putLong("three", giveTime(spir3));
		editor.putLong("four", giveTime(spir4));
		editor.putLong("five", giveTime(spir5));
		editor.putLong("six", giveTime(spir6));
		editor.putLong("seven", giveTime(spir7));
		editor.putLong("eight", giveTime(spir8));
		editor.putLong("nine", giveTime(spir9));
		editor.putLong("ten", giveTime(spir10));
		editor.commit();
	}
	
	/**
	 * Returns now plus the offset for the chosen text. For example, "4小时后" gives now + 14,400,000
	 * ms. "无" and any text not listed return now itself, which afterTime shows as "已开启".
	 */
	private long giveTime(Spinner spir){
		long longTime=System.currentTimeMillis();
		String str = spir.getSelectedItem().toString();//获取选中的值
		if(!str.equals("无")){
			if(str.equals("1小时后")){
				longTime+=1000*60*60;
			}else if(str.equals("4小时后")){
				longTime+=1000*60*60*4;
			}else if(str.equals("1天后")){
				longTime+=1000*60*60*24;
			}else if(str.equals("3天后")){
				longTime+=1000*60*60*24*3;
			}else if(str.equals("5天后")){
				longTime+=1000*60*60*24*5;
			}else if(str.equals("永不")){
				// Uses a long literal so the two-year span of 63,072,000,000 ms is computed
				// without int overflow. The shorter offsets fit in int, up to 432,000,000 ms for
				// five days.
				longTime+=1000L*60*60*24*365*2;
			}
		}
		return longTime;
	}
}
