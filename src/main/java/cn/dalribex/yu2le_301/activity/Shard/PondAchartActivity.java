/*
 * Shows one device's data for a single day as temperature and dissolved-oxygen charts, followed by
 * the saved details of a pond, and lets the user share a screenshot of the page. onCreate reads
 * the intent extras and requests the day's data. When that reply arrives, the charts and averages
 * are filled and a handler message triggers a second request for the pond record, whose reply
 * fills the detail fields. Both replies come through handleResult and are told apart by whether
 * they carry a "result" key. Sharing saves a captured bitmap as a PNG in a folder on external
 * storage and hands its file URI to a send chooser.
 */
package cn.dalribex.yu2le_301.activity.Shard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.ScreenUtilOne;
import cn.dalribex.yu2le_301.utils.TimeUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 池塘单日数据图表及池塘信息
 * 
 */
public class PondAchartActivity extends AppActivity {

	private String deviceId;
	private String pondId;
	private String dateStr;
	/**
	 * Values of the "top", "bottom" and "high" extras, passed unchanged as strings to
	 * AppUtil.oxyLineView when the oxygen chart is built.
	 */
	private String topVl;
	private String botVl;
	private String highVl;
	private TextView tv_page_title;
	private ScrollView mScrol;
	private LinearLayout temLayout;
	private LinearLayout oxyLayout;
	private TextView tvMeanWater, tvMeanOxygen, tvBootTime;
	private TextView etPondName1 = null, etPondSize = null, etPondDeep = null,
			etPondpinzhong = null, etPondNo = null;

	private TextView tvPondAge;
	private TextView tvHeight;
	private TextView tvOxyType;
	private TextView tvOxyKw;
	private TextView tvWaterSrc;
	private TextView tvTop;
	private TextView tvBottom;
	private TextView tvSewageType;

	private Button btnShare;
	
	/**
	 * Message 1 starts the pond request; it is sent only after the day-data reply has been
	 * handled, so the two requests run one after the other.
	 */
	private Handler hlr=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				postPondData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pond_achart_layout);
		initView();
		// Must follow initView, because the request body uses the deviceId and dateStr read there.
		postAchartData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		deviceId = getIntent().getStringExtra("deviceId");
		dateStr = getIntent().getStringExtra("dateTime");
		topVl = getIntent().getStringExtra("top");
		botVl = getIntent().getStringExtra("bottom");
		highVl = getIntent().getStringExtra("high");
		pondId = getIntent().getStringExtra("pondId");
		tv_page_title = (TextView) findViewById(R.id.tv_pondAchart_title);
		tv_page_title.setText(dateStr
				+ AppUtil.getXmlStr(this, R.string.shared_page_title_hint));
		btnShare = (Button) findViewById(R.id.btnPondAchartShare);
		mScrol = (ScrollView) findViewById(R.id.scrolPondAchart);
		temLayout = (LinearLayout) findViewById(R.id.llTemDataView);
		oxyLayout = (LinearLayout) findViewById(R.id.llOxyDataView);
		tvMeanWater = (TextView) findViewById(R.id.meanWater);
		tvMeanOxygen = (TextView) findViewById(R.id.meanOxygen);
		tvBootTime = (TextView) findViewById(R.id.bootTime);
		// 池塘信息区
		etPondName1 = (TextView) findViewById(R.id.etPondName1);
		etPondSize = (TextView) findViewById(R.id.etPondSize1);
		etPondDeep = (TextView) findViewById(R.id.etPondDeep1);
		etPondpinzhong = (TextView) findViewById(R.id.etPondpinzhong1);
		etPondNo = (TextView) findViewById(R.id.etPondNo1);
		tvPondAge = (TextView) findViewById(R.id.tvPondAge);
		tvHeight = (TextView) findViewById(R.id.tv_PondHeight);
		tvOxyType = (TextView) findViewById(R.id.tv_Pond_oxyType);
		tvOxyKw = (TextView) findViewById(R.id.tvPond_oxyKW);
		tvWaterSrc = (TextView) findViewById(R.id.tv_Pond_waterSrc);
		tvTop = (TextView) findViewById(R.id.tv_PondTop);
		tvBottom = (TextView) findViewById(R.id.tv_PondBottom);
		tvSewageType = (TextView) findViewById(R.id.tv_Pond_sewageType);
		btnShare.setOnClickListener(click);
	}

	/**
	 * 请求设备单日数据
	 */
	private void postAchartData() {
		try {
			JSONObject params = new JSONObject();
			params.put("deviceId", deviceId);
			params.put("daytime", dateStr);
			// Any exception here is ignored, so no charts appear and the pond request, which waits
			// on the day-data reply, is never made.
			requestURL(params, "data/find1day.do");
		} catch (Exception e) {
		}
	}
	
	/**
	 * 请求池塘保存的信息
	 */
	private void postPondData() {
		try {
			JSONObject params = new JSONObject();
			// The pond is looked up by the id from the intent together with the logged-in user id
			// held in AppUtil.
			params.put("pondid", pondId);
			params.put("userId", AppUtil.loginId);
			requestURL(params, "pond/findbyid.do");
		} catch (Exception e) {
		}
	}

	@Override
	protected void handleResult(String jsonStr) {

		try {
			// Every "null" in the reply text becomes "{}", so a null field parses as an empty
			// object. A null "data", for example, gives an empty pond whose optString reads return
			// empty strings.
			jsonStr = jsonStr.replace("null", "{}");
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				// A reply without "result" is taken as the day data and dispatched on "type". Only
				// type 1 is handled, and a missing "type" throws and is swallowed by the catch
				// below.
				if(!json.has("result")){
					int type = json.getInt("type");
					switch (type) {
					case 1:
						JSONArray singleData = json.getJSONArray("one");
						// 添加温度
						View temImage = AppUtil.temLineView(
								PondAchartActivity.this, singleData);
						temLayout.addView(temImage);
						// 添加溶解氧
						View oxyImage = AppUtil.oxyLineView(
								PondAchartActivity.this, singleData, topVl, botVl, highVl);
						oxyLayout.addView(oxyImage);
						// The averages and boot time are read from AppUtil fields after both chart
						// views are built. They are then reset to "0", so a later read gets "0"
						// unless something sets them again.
						tvMeanWater.setText(AppUtil.meanWater);
						tvMeanOxygen.setText(AppUtil.meanOxygen);
						tvBootTime.setText(AppUtil.bootTime);
						
						AppUtil.meanWater = "0";
						AppUtil.meanOxygen = "0";
						AppUtil.bootTime = "0";
						
						//获取池塘信息
						Message msg=new Message();
						msg.what=1;
						hlr.sendMessage(msg);
						
						break;

					}
				}else if(json.has("result")&&json.getInt("result")==0){
						JSONObject pond = json.getJSONObject("data");
						String deep = pond.optString("deep");
						String number = pond.optString("numbers");
						String size = pond.optString("size");
						String varieties = pond.optString("varieties");
						String pdname = pond.optString("pondName");
						// Optional fields update their views only when the key is present, so
						// absent ones keep the layout's text. The five core fields below are set
						// in any case, to an empty string when missing.
						if(pond.has("age")){//---------增加可选项
							tvPondAge.setText(pond.optString("age"));
						}
						
						if(pond.has("oxyKw")){
							tvOxyKw.setText(pond.optString("oxyKw"));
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
						
						etPondName1.setText(pdname);
						etPondDeep.setText(deep);
						etPondpinzhong.setText(varieties);
						etPondNo.setText(number);
						etPondSize.setText(size);
				}
			}

		} catch (Exception e) {
		}

	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPondAchartShare:

				/*
				 * 1.将该图片进行保存的Luhui文件夹底下
				 */
				String sdpath = ScreenUtilOne.getSDCardPath() + File.separator + "DalriBex";

				// The folder is created if absent; mkdir makes only the last level, so the storage
				// path above it must already exist.
				File file = new File(sdpath);
				System.out.println("判断");
				if (file.exists() || file.isDirectory()) {
					System.out.println("//目录存在");
				} else {
					System.out.println("//不存在");
					file.mkdir();
				}
				// The bitmap is taken from the scroll view that holds both charts and the pond
				// details.
				Bitmap bmp = ScreenUtilOne.getBitmapByView(mScrol);
				// The file name is the localized screenshot label, then the current time formatted
				// by TimeUtil.getYMDHMTime, then ".png".
				String filepath = sdpath
						+ File.separator
						+ AppUtil.getXmlStr(PondAchartActivity.this,
								R.string.shared_printscreen)
						+ TimeUtil.getYMDHMTime(System.currentTimeMillis())
						+ ".png";
				File filePic = new File(filepath);
				ScreenUtilOne.savePic(bmp, filePic);
				/*
				 * 2.进行分享操作
				 */
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
						+ filepath));
				startActivity(Intent.createChooser(
						intent,
						AppUtil.getXmlStr(PondAchartActivity.this,
								R.string.shared_title)));
				break;

			}

		}
	};
}
