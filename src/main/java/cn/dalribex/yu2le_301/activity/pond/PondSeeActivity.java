/*
 * Shows one pond's stored details read-only. init takes pondId and pondName from the launching
 * intent, titles the screen with the name, binds the text views and asks pond/findbyid.do for that
 * pond along with AppUtil.loginId. handleResult fills the views from the reply's data object when
 * result is 0. The activity also registers itself with MyApplicationAdapter when it is created.
 */
package cn.dalribex.yu2le_301.activity.pond;

import android.os.Bundle;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PondSeeActivity extends AppActivity {
	public static String TAG = "PONDSEEACTIVITY";
	private TextView tvHeight,tvOxyType,tvOxyKw,tvWaterSrc,tvTop,tvBottom,tvSewageType,tvPondAge,tvPondRent;
	 private TextView etPondName1 = null;
	 private TextView etPondName_1 = null;
		private TextView etPondSize = null;
		private TextView etPondDeep = null;
		private TextView etPondpinzhong = null;
		private TextView etPondNo = null;
		
		/**
		 * Filled from intent extras such as those PondSettingActivity puts.
		 */
		private String pondId = null;
		private String pondName = null;
		
		
		/**
		 * Copies of the five required fields from the last successful reply. They stay empty
		 * strings until one arrives.
		 */
		String deep="";
		String number="";
		String size="";
		String varieties="";
		String pdname="";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pond_look);
			
			MyApplicationAdapter.getInstanse().addActivity(this);
			
			init();
		}
		
		private void init(){
			pondId = getIntent().getStringExtra("pondId");
			pondName = getIntent().getStringExtra("pondName");
			etPondName_1=(TextView)findViewById(R.id.etPondName_1);
			// String concatenation turns a missing pondName extra into the text null before the
			// separator.
			etPondName_1.setText(pondName+"--"+AppUtil.getXmlStr(this, R.string.header_pond_look));
			
			etPondName1= (TextView) findViewById(R.id.etPondName1);
			etPondSize= (TextView) findViewById(R.id.etPondSize1);
			etPondDeep= (TextView) findViewById(R.id.etPondDeep1);
			etPondpinzhong= (TextView) findViewById(R.id.etPondpinzhong1);
			etPondNo= (TextView) findViewById(R.id.etPondNo1);
			
			tvPondAge = (TextView) findViewById(R.id.tvPondAge);
			tvHeight = (TextView) findViewById(R.id.tv_PondHeight);
			tvOxyType = (TextView) findViewById(R.id.tv_Pond_oxyType);
			tvOxyKw = (TextView) findViewById(R.id.tvPond_oxyKW);
			tvPondRent = (TextView) findViewById(R.id.tvPondRent);
			tvWaterSrc = (TextView) findViewById(R.id.tv_Pond_waterSrc);
			tvTop = (TextView) findViewById(R.id.tv_PondTop);
			tvBottom = (TextView) findViewById(R.id.tv_PondBottom);
			tvSewageType = (TextView) findViewById(R.id.tv_Pond_sewageType);
			
			
			// The request key is lower-case pondid, unlike the intent extra. If put throws, the
			// exception is only printed and no request is made.
			JSONObject params = new JSONObject();
			try {
				params.put("pondid", pondId);
				params.put("userId", AppUtil.loginId);
				requestURL(params,"pond/findbyid.do");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void handleResult(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if(json!=null){
					// A nonzero result leaves every view unchanged and shows no message.
					if(json.getInt("result")==0){
						JSONObject pond=json.getJSONObject("data");
						// These five use getString, so a missing key throws before any view is set
						// and lands in the network-error alert.
						deep=pond.getString("deep");
						number=pond.getString("numbers");
						size=pond.getString("size");
						varieties=pond.getString("varieties");
						pdname=pond.getString("pondName");
						// The remaining fields are optional. Each view is set only when its key is
						// present, and otherwise it keeps its layout text.
						if(pond.has("age")){
							tvPondAge.setText(pond.optString("age"));
						}
						if(pond.has("oxyKw")){
						   tvOxyKw.setText(pond.optString("oxyKw"));
						}
						if(pond.has("pondRent")){
							tvPondRent.setText(pond.optString("pondRent"));
						}	
						if(pond.has("thickness")){
							tvHeight.setText(pond.optString("thickness"));
						}
						if(pond.has("oxyType")){
							tvOxyType.setText(pond.optString("oxyType"));
						}
						if(pond.has("waterSrc")){
							tvWaterSrc.setText(pond.optString("waterSrc"));
						}
						if(pond.has("pondTop")){
							tvTop.setText(pond.optString("pondTop"));
						}
						if(pond.has("pondBottom")){
							tvBottom.setText(pond.optString("pondBottom"));
						}
						if(pond.has("sewageType")){
							tvSewageType.setText(pond.optString("sewageType"));
						}
					  	   // The required values are written last, after the optional ones.
					  	   etPondName1.setText(pdname);
							etPondDeep.setText(deep);
							etPondpinzhong.setText(varieties);
							etPondNo.setText(number);
							etPondSize.setText(size);
					}
				}
			} catch (JSONException e) {
				AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.network_error));
				e.printStackTrace();
			}
		}
		
		

}
