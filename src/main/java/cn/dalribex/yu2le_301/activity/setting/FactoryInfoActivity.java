/*
 * Requests a device's factory information when the screen opens and builds a description from the
 * reply. handleResult splits the data into pieces and drops the first character of each. Pieces
 * 0–2, 3–4 and 5–7 are joined into three groups, and the model and batch groups are placed between
 * string resources. release runs once the reply has been handled, whatever the outcome.
 */
package cn.dalribex.yu2le_301.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 设备出厂信息Activity
 */
public class FactoryInfoActivity extends AppActivity{
	
	private String deviceId=null;
	private TextView tvFactoryInfo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factoryinfo);
		
		//添加当前activity到list
		MyApplicationAdapter.getInstanse().addActivity(this);
		deviceId=this.getIntent().getStringExtra("deviceId");
		
		tvFactoryInfo=(TextView) findViewById(R.id.tvFactoryInfo);
		
		JSONObject params = new JSONObject();
		try {
			params.put("deviceId", deviceId);
			params.put("requestCode", "01");
			params.put("responseCode", "81");
			requestURL(params,"command/send.do");
		} catch (Exception e) {
			AppUtil.alertDialog(this,
					AppUtil.getXmlStr(this,R.string.network_error));
		}
	}

	@Override
	protected void handleResult(String jsonStr) {
		
		try {
			JSONObject json = new JSONObject(jsonStr);
			String resultData=json.getString("data");
			int resultCode=json.getInt("result");
			if (resultCode==0) {
				List<String> list=AppUtil.strSplit(resultData, 2);
				
				String paizi="";
				String xinghao="";
				String pihao="";
				for (int i=0;i<list.size();i++) {
					// An empty piece makes substring(1) throw, which is handled by the catch
					// below.
					String part=list.get(i).substring(1);// 去掉首字符
					// With nine or more pieces, every piece from index 8 on is ignored.
					if(i<3){
						paizi+=part;
					}else if(i<5){
						xinghao+=part;
					}else if(i<8){
						pihao+=part;
					}
				}
				String info=AppUtil.getXmlStr(this,R.string.app_name)
				+AppUtil.getXmlStr(this,R.string.device_info_detail)
				+xinghao+AppUtil.getXmlStr(this,R.string.device_info)
				+AppUtil.getXmlStr(this,R.string.device_batch_num)+pihao;
				
				tvFactoryInfo.setText(info);
			}else{
				// On a non-zero result the data text is shown as sent.
				tvFactoryInfo.setText(resultData);
			}	
		} catch (Exception e) {
			tvFactoryInfo.setText(R.string.device_msg_error);
			AppUtil.alertDialog(this,
					AppUtil.getXmlStr(this,R.string.no_connect_to_server));
		}
		// Sits outside the try, so it runs after success, after a failure result and after a parse
		// error.
		this.release();
	}
}
