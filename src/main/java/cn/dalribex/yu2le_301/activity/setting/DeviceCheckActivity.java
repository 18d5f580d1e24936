/*
 * Asks the device for five readings as soon as the screen opens. It decodes each reading from a
 * two-character hex piece into tenths, shows the value, and labels it 正常 or 异常 against a fixed
 * open range. Any failure to parse the reply ends in a single error alert.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

import org.json.JSONObject;

public class DeviceCheckActivity extends AppActivity{
	private TextView tvSbdl = null;// 水表电流
	private TextView tvXldl = null;// 泄漏电流
	private TextView tvFdbs = null;// 放大倍数
	private TextView tvJc4 = null;// 灵敏度
	private TextView tvJc5 = null;// 准确度
	
	private TextView shuiben = null;//判断水表电流
	private TextView xielu = null;//判断泄漏电流
	private TextView beishu = null;//判断放大倍数
	private TextView lingmingdu = null;//判断灵敏度
	private TextView zhunquedu = null;//判断准确度
	
	private String deviceId=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicecheck);
		initView();
		// The request must follow initView, because initView reads deviceId from the intent.
		postData();
	}
	private void initView(){
		deviceId=this.getIntent().getStringExtra("deviceId");
		tvSbdl = (TextView) findViewById(R.id.tvParamsSbdl);
		tvXldl = (TextView) findViewById(R.id.tvParamsXldl);
		tvFdbs = (TextView) findViewById(R.id.tvParamsFdbs);
		tvJc4= (TextView) findViewById(R.id.tvParamsJc4);
		tvJc5 = (TextView) findViewById(R.id.tvParamsJc5);
		
		shuiben = (TextView) findViewById(R.id.shuibendianliu);
		xielu = (TextView) findViewById(R.id.xieludianliu);
		beishu = (TextView) findViewById(R.id.fangdabeishu);
		lingmingdu = (TextView) findViewById(R.id.lingmindu);
		zhunquedu = (TextView) findViewById(R.id.zhunquedu);
	}
	
	private void postData(){
		try {
			JSONObject params = new JSONObject();
			params.put("deviceId", deviceId);
			params.put("requestCode", "04");
			params.put("responseCode", "84");
			requestURL(params, "command/send.do");
		} catch (Exception ex) {
			AppUtil.alertDialog(this, "请求错误："+ex.getMessage());
		}
	}
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			
			if (json!=null){
				int result=json.getInt("result");
				String dataStr=json.getString("data");
				
				switch(result){
				case 0:
					// Each piece is read as base 16 and divided by 10, e.g. "7D" gives 125, which
					// shows as 12.5.
					List<String> list = AppUtil.strSplit(dataStr, 2);
					tvSbdl.setText(Double.valueOf(Integer.valueOf(list.get(0),16))/10+"");
					tvXldl.setText(Double.valueOf(Integer.valueOf(list.get(1),16))/10+"");
					tvFdbs.setText(Double.valueOf(Integer.valueOf(list.get(2),16))/10+"");
					tvJc4.setText(Double.valueOf(Integer.valueOf(list.get(3),16))/10+"");
					tvJc5.setText(Double.valueOf(Integer.valueOf(list.get(4),16))/10+"");
					
					// The same five values are parsed again to run the range checks below.
					Double sbdl = Double.valueOf(Integer.valueOf(list.get(0),16))/10;
					Double xldl = Double.valueOf(Integer.valueOf(list.get(1),16))/10;
					Double fdbs = Double.valueOf(Integer.valueOf(list.get(2),16))/10;
					Double lmd = Double.valueOf(Integer.valueOf(list.get(3),16))/10;
					Double zqd = Double.valueOf(Integer.valueOf(list.get(4),16))/10;
					
					// Both bounds are exclusive, so 12.5 is normal while exactly 7.0 or 14.0 is
					// abnormal.
					if(7<sbdl&&sbdl<14){
						shuiben.setText("正常");
					}else{
						shuiben.setText("异常");
					}
					
					// The lower bound of -0.1 lets a reading of 0.0 count as normal.
					if(xldl<2&&xldl>-0.1){
						xielu.setText("正常");
					}else{
						xielu.setText("异常");
					}
					
					if(6<fdbs&&fdbs<8){
						beishu.setText("正常");
					}else{
						beishu.setText("异常");
					}
					
					if(2<lmd&&lmd<10){
						lingmingdu.setText("正常");
					}else{
						lingmingdu.setText("异常");
					}
					
					if(7<zqd&&zqd<11){
						zhunquedu.setText("正常");
					}else{
						zhunquedu.setText("异常");
					}
					
					break;
				// Only results -1, 1 and 2 show a failure message; any other code leaves the
				// screen unchanged.
				case -1:
				case 1:	
				case 2:
					AppUtil.alertDialog(this,"失败："+dataStr);
					break;
				}
				
					
			}
			
		} catch (Exception e) {
			// Non-hex pieces or fewer than five pieces also end here.
			AppUtil.alertDialog(this,"数据解析错误!");
		}
	}
}
