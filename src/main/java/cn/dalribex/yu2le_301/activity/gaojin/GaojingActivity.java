/*
 * Screen for alarm settings. On creation it registers itself with MyApplicationAdapter and sends
 * an empty JSON request to "home/mydata2.do". handleResult then parses the reply and, when result
 * is 0, shows one GjPondListViewAdapter row per pond object. The nested device adapters send their
 * on/off requests through this activity's requestURL, and result codes 4 and 5 show success or
 * failure alerts.
 */
package cn.dalribex.yu2le_301.activity.gaojin;

import android.os.Bundle;
import android.widget.ListView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报警设置视图控制类,对应gaojing.xml文件
 */
public class GaojingActivity extends AppActivity {
	
	public static String TAG = "GAOJINGACTIVITY";
	
	private ListView lvMain = null;
	GjPondListViewAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaojing);
		//将当前Activity添加到MyApplicationAdapter管理类中
	    MyApplicationAdapter.getInstanse().addActivity(this);
		//初始化控件
		lvMain = (ListView)findViewById(R.id.gjshezhi);
		try {
			//请求获取数据接口
			JSONObject json = new JSONObject();
			// Exceptions from building or sending the request are only printed, so the list simply
			// stays empty.
			requestURL(json, "home/mydata2.do");	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(json != null){
				// Only result 0 carries a list. It is read from data.dataList, and each element
				// must be an object, otherwise getJSONObject throws and the catch below runs.
				if(json.getInt("result") == 0){
					//获取数据列表
					JSONArray ja = json.getJSONObject("data").getJSONArray("dataList");
					List<JSONObject> list = new ArrayList<JSONObject>();
					
					for(int i = 0; i < ja.length(); i++){
						list.add(ja.getJSONObject(i));
					}
					//构建ListView
					if(adapter == null){
						adapter = new GjPondListViewAdapter(this, list, R.layout.gaojingdevice);
						lvMain.setAdapter(adapter);
					}else{
						adapter.refreshData(list);
						adapter.notifyDataSetChanged();
					}
				}
				//根据不同结果做出不同的动作
				switch(json.getInt("result")){		
				case 4:
					AppUtil.alertDialog(this, "报警设置成功");
					break;
				case 5:
					AppUtil.alertDialog(this, "报警设置失败");
					break;
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as a reply that is not JSON or is missing "result", shows
			// this alert.
			AppUtil.alertDialog(this, "无法连接服务器，请稍候重试");
		}
		// Runs on both the success and the exception path.
		release();
	}
}
