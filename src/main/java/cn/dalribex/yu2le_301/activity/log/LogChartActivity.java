/*
 * Shows log statistics as three bar charts that count how often each feeding state, water colour
 * and activity behaviour was recorded over a chosen number of days. A request for the last N days
 * goes out on start with N = 7, and again when the look button is tapped. handleResult parses the
 * reply into three string lists and posts message 17, whose handler rebuilds all three charts from
 * those lists. Each chart builder counts matches against fixed Chinese labels, and the water and
 * behaviour charts keep only the seven largest counts. The share button saves a bitmap of the
 * chart scroll view as a PNG and offers it to a share chooser.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.ScreenUtilOne;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 报表界面
 * @ClassName LogChartActivity
 * 
 */
public class LogChartActivity extends AppActivity {
	/**
	 * handleResult fills the three lists in parallel, one entry per record in the reply, so equal
	 * indexes belong to the same log record; they are cleared and refilled on each accepted reply.
	 */
	private ArrayList<String> performanceList = new ArrayList<String>(); // 活动表现
	private ArrayList<String> eattingList = new ArrayList<String>(); // 摄食情况
	private ArrayList<String> waterList = new ArrayList<String>();// 水色情况
	private Spinner sp_chart_seletor; // 选择器
	private TextView tv_chart_look; // 查看
	LinearLayout chartwendu; // 温度图表
	LinearLayout chartrongyang; // 溶氧图表
	LinearLayout chartsheshi; // 图表
	LinearLayout chartshuise;
	LinearLayout chartbiaoxian;
	GraphicalView chartViewrongyang; // 图表
	GraphicalView chartViewwendu; // 图表
	GraphicalView chartViewsheshi; // 图表
	GraphicalView chartViewshuise;
	GraphicalView chartViewbiaoxian;
	/**
	 * These dataset/renderer pairs are replaced on every redraw; the water and behaviour renderers
	 * are assigned as a side effect of their dataset builders, not by the show methods.
	 */
	private XYMultipleSeriesDataset mDataSetSE=null; // 水色情况
	private XYMultipleSeriesRenderer mRefenderSE=null;
	private XYMultipleSeriesDataset mDataSetBX=null; // 表现
	private XYMultipleSeriesRenderer mRefenderBX=null;
	private XYMultipleSeriesDataset mDataSetSS=null; // 摄食情况
	private XYMultipleSeriesRenderer mRefenderSS=null;
	private TextView tv_share; // 分享
	private ScrollView scrol_share; // 图表整体
	/**
	 * The time part uses hyphens, so the timestamp can go into the screenshot file name without
	 * colons.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	/**
	 * Largest single count in the behaviour, water-colour and feeding charts; each chart's y-axis
	 * top is this count + 5. They start at 0 and keep their last value when a reply has no
	 * records.
	 */
	private int iLife,iWaterCor,iEatCotin;

	
	
	/**
	 * Created with the no-argument constructor, so it delivers on the looper of the thread that
	 * constructs the activity; message 17 from handleResult rebuilds all three charts there, in
	 * feeding, water, behaviour order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 17) {
				showSheShiChart();
				showShuiSeChart();
				showBiaoXianChart();
			}
		};
	};
	
	/**
	 * Turns an epoch-millisecond string into month and day: after formatting as yyyy-MM-dd,
	 * characters 5 to 9 are kept, i.e. MM-dd. A non-numeric string makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private String haomiao(String time2) {
		Long xx = Long.valueOf(time2);
		Date d = new Date(xx);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String newtime = sdf.format(d).substring(5, 10);
		return newtime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logchart);
		init();

	}

	/**
	 * Binds the views, sends the first request and wires the look and share buttons; the chart
	 * containers stay empty until a reply reaches handleResult and the handler redraws.
	 */
	private void init() {
		sp_chart_seletor = (Spinner) findViewById(R.id.logchart_spnir_seletor);
		tv_chart_look = (TextView) findViewById(R.id.logchart_tv_look);
		chartwendu = (LinearLayout) findViewById(R.id.chartwendu);
		chartrongyang = (LinearLayout) findViewById(R.id.chartrongyang);
		chartsheshi = (LinearLayout) findViewById(R.id.chartsheshi);
		chartshuise = (LinearLayout) findViewById(R.id.chartshuise);
		chartbiaoxian = (LinearLayout) findViewById(R.id.chartbiaoxian);
		tv_share = (TextView) findViewById(R.id.tv_logchart_shart);
		scrol_share = (ScrollView) findViewById(R.id.logchart_scrollview);
		try {
			JSONObject json = new JSONObject();
			// The first load asks for the last 7 days, the same as spinner index 0.
			json.put("day", 7);
			requestURL(json, "logact/findlastsomeday.do");
		} catch (Exception e) {
		}
		tv_chart_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected item id is cast to int and mapped 0→7, 1→14, 2→30, 3→90, 4→180,
				// 5→365 days; any other value sends the request with no "day" key.
				long id = sp_chart_seletor.getSelectedItemId();
				try {
					int spId = (int) id;
					JSONObject requestJson = new JSONObject();
					if(spId==0){
						requestJson.put("day", 7);
					}else if(spId==1){
						requestJson.put("day", 14);
					}else if(spId==2){
						requestJson.put("day", 30);
					}else if(spId==3){
						requestJson.put("day", 90);
					}else if(spId==4){
						requestJson.put("day", 180);
					}else if(spId==5){
						requestJson.put("day", 365);
					}
					requestURL(requestJson, "logact/findlastsomeday.do");
				} catch (Exception e) {
				}
			}
		});
		
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 截图保存到本地
				String sdpath = ScreenUtilOne.getSDCardPath() + File.separator + "DalriBex";
				File file = new File(sdpath);
				System.out.println("判断");
				if (!file.exists() && !file.isDirectory()) { // 如果此文件不存在并且这个文件不是文件夹
					System.out.println("//不存在");
					file.mkdir(); // 创建目录
				} else {
					System.out.println("//目录存在");
				}
				// The bitmap is taken from the scroll view that holds the charts and written to
				// disk before the intent is built, because the share target reads the image from
				// that file path.
				Bitmap bmp = ScreenUtilOne.getBitmapByView(scrol_share);
				// Name is the localized prefix plus a timestamp to the second, so two shares
				// within the same second write to the same file.
				String filepath = sdpath + File.separator + AppUtil.getXmlStr(LogChartActivity.this, R.string.shared_printscreen)
						+ sdf.format(new Date()) + ".png";
				File filePic = new File(filepath);
				ScreenUtilOne.savePic(bmp, filePic);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, (Uri.parse("file://" + filepath)));
				startActivity(Intent.createChooser(shareIntent, AppUtil.getXmlStr(LogChartActivity.this, R.string.shared_title)));
			}
		});
		
		
	}

	/**
	 * 摄食情况
	 */
	private void showSheShiChart() {
		// Old chart views are removed first, so repeated loads replace the chart instead of
		// stacking a new one below it.
		chartsheshi.removeAllViews();
		// The dataset must be built before the renderer: getSheShiDataSet sets iEatCotin, which
		// getSheShiRefender reads for the y-axis maximum.
		mDataSetSS = getSheShiDataSet();
		mRefenderSS = getSheShiRefender();
		chartViewsheshi = ChartFactory.getBarChartView(this, mDataSetSS,mRefenderSS, BarChart.Type.DEFAULT);
		chartsheshi.addView(chartViewsheshi);
		chartsheshi.refreshDrawableState();
	}

	/**
	 * 水色情况
	 */
	private void showShuiSeChart() {
		chartshuise.removeAllViews();
		mDataSetSE = getShuiSeDataSet();
		// mRefenderSE was assigned inside getShuiSeDataSet on the line above; without that call
		// first this would pass the previous renderer, or null on the first draw.
		chartViewshuise = ChartFactory.getBarChartView(this, mDataSetSE, mRefenderSE, BarChart.Type.DEFAULT);
		chartshuise.addView(chartViewshuise);
	}

	/**
	 * 表现
	 */
	private void showBiaoXianChart() {
		chartbiaoxian.removeAllViews();
		mDataSetBX = getBiaoXianDataSet();
		// Same order rule as the water chart: getBiaoXianDataSet assigns mRefenderBX before it is
		// used here.
		chartViewbiaoxian = ChartFactory.getBarChartView(this, mDataSetBX, mRefenderBX, BarChart.Type.DEFAULT);
		chartbiaoxian.addView(chartViewbiaoxian);
	}

	/**
	 * Result codes 0, 7 and 3 replace the three lists with each data entry's "wname", "pname" and
	 * "ename". Any other code leaves the lists as they were, yet the redraw message is still sent,
	 * so the charts are rebuilt from the previous data.
	 */
	@Override
	protected void handleResult(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				if (json.getInt("result") == 0
						|| json.getInt("result") == 7
						||json.getInt("result") == 3
						) {
					JSONArray jArray = json.getJSONArray("data");
					
					performanceList.clear();
					waterList.clear();
					eattingList.clear();
					// Each entry must hold water, performance and eatting objects; a missing one
					// throws JSONException midway, leaving the lists partly filled and skipping
					// the redraw, and the catch shows the no-connection alert instead.
					for (int i = 0; i < jArray.length(); i++) {						
						JSONObject jsonObject = jArray.getJSONObject(i);
						JSONObject waterObject = jsonObject.getJSONObject("water");
						waterList.add(waterObject.getString("wname"));
						JSONObject performanceObject = jsonObject.getJSONObject("performance");
						performanceList.add(performanceObject.getString("pname"));
						JSONObject eattingObject = jsonObject.getJSONObject("eatting");
						eattingList.add(eattingObject.getString("ename"));						
					}
				}
				Message msg = new Message();
				msg.what = 17;
				handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.alertDialog(LogChartActivity.this,AppUtil.getXmlStr(LogChartActivity.this, R.string.no_connect_to_server));
		}
	}

	/** 摄食情况*/
	private XYMultipleSeriesDataset getSheShiDataSet() {
		// Counts the three feeding states and places them at x = 3, 6, 9; strings that match none
		// of them are not counted. With an empty list the series gets no points and iEatCotin
		// keeps its old value.
		XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset();
		XYSeries xySeries1 = new XYSeries(AppUtil.getXmlStr(this, R.string.report_feeding_title));
		System.out.println("eattingList------>" + eattingList);
		if (eattingList.size() > 0) {
			int zhengchang = 0, buchi = 0, tanchi = 0;
			for (int i = 0; i < eattingList.size(); i++) {
				String temp = eattingList.get(i);
				if (temp.equals("正常")) {
					zhengchang = zhengchang + 1;
				} else if (temp.equals("不太吃食")) {
					buchi = buchi + 1;
				} else if (temp.equals("贪吃")) {
					tanchi = tanchi + 1;
				}

			}
			xySeries1.add(3, zhengchang);
			xySeries1.add(6, buchi);
			xySeries1.add(9, tanchi);
			// The nested comparisons leave the largest of the three counts in iEatCotin, ties
			// included: counts 2, 2, 1 take the else branch and pick buchi = 2; counts 4, 1, 6
			// pick tanchi = 6.
			if(zhengchang>buchi){
				if(zhengchang>tanchi){
					iEatCotin = zhengchang;
				}else{
					iEatCotin = tanchi;
				}
			}else{
				if(buchi>tanchi){
					iEatCotin = buchi;
				}else{
					iEatCotin = tanchi;
				}
			}
		}
		seriesDataset.addSeries(xySeries1);
		return seriesDataset;
	}

	/** 水色情况*/
	private XYMultipleSeriesDataset getShuiSeDataSet() {
		// vs2 is built anew on every call because sort reorders it in place along with the counts;
		// its names are paired with the counters in values by position.
		String [] vs2 = new String[]{"茶或茶褐色", "淡绿或翠绿色", "黄绿色", "浓绿色", "蓝绿或老绿色", "酱红色","黑褐色","灰蓝色","棕色","褐色","黑色","青苔水","澄清水","黄色水","白浊水","黄泥水"};
		XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset();
		XYSeries xySeries1 = new XYSeries(AppUtil.getXmlStr(this, R.string.report_water_cor_title));
		if(waterList.size() > 0){
			int one = 0,two = 0,three = 0,four = 0, five = 0,six = 0,seven = 0,eight=0,nine=0,ten=0,eleven=0,twelve=0,thirteen=0,fourteen=0,fifteen=0,sixteen=0 ;
			// Each recorded colour increments at most one of the sixteen counters; strings
			// matching none are ignored.
			for (int i = 0; i < waterList.size(); i++) {
				String temp = waterList.get(i);
				if (temp.equals("茶色或茶褐色")) {
					one = one + 1;
				} else if (temp.equals("淡绿色或翠绿色")) {
					two = two + 1;
				} else if (temp.equals("黄绿色")) {
					three = three + 1;
				} else if (temp.equals("浓绿色")) {
					four = four + 1;
				} else if (temp.equals("蓝绿色或老绿色")) {
					five = five + 1;
				} else if (temp.equals("酱红色")) {
					six = six + 1;
				}else if (temp.equals("黑褐色")) {
					seven = seven + 1;
				}
				else if (temp.equals("灰蓝色")) {
					eight = eight + 1;
				}
				else if (temp.equals("棕色")) {
					nine = nine + 1;
				}
				else if (temp.equals("褐色")) {
					ten = ten + 1;
				}
				else if (temp.equals("黑色")) {
					eleven = eleven + 1;
				}
				else if (temp.equals("青苔水")) {
					twelve = twelve + 1;
				}
				else if (temp.equals("澄清水")) {
					thirteen = thirteen + 1;
				}
				else if (temp.equals("黄色水")) {
					fourteen = fourteen + 1;
				}
				else if (temp.equals("白浊水")) {
					fifteen = fifteen + 1;
				}
				else if (temp.equals("黄泥水")) {
					sixteen = sixteen + 1;
				}
			}
		
			// After the ascending sort the last seven slots hold the seven largest counts, and vs2
			// is permuted the same way, so vs2[k] still names values[k]. Example: if the only
			// nonzero count is 3 for the third colour, it ends in values[15], vs2[15] becomes
			// "黄绿色", and that bar is drawn at x = 1. Equal counts keep their original order, so
			// the later-listed colour sits nearer the end and is drawn first.
			final int [] values = new int[] { one, two, three, four, five, six,seven,eight,nine,ten,eleven,twelve,thirteen,fourteen,fifteen,sixteen };
			sort(values,vs2);
			iWaterCor = values[values.length - 1];
			// Bars go at x = 1, 4, 7 … 19, largest first, inside the fixed x range 0 to 20 set
			// below.
			xySeries1.add(1, values[values.length - 1]);
			xySeries1.add(4, values[values.length - 2]);
			xySeries1.add(7, values[values.length - 3]);
			xySeries1.add(10, values[values.length - 4]);
			xySeries1.add(13, values[values.length - 5]);
			xySeries1.add(16, values[values.length - 6]);
			xySeries1.add(19, values[values.length - 7]);
		}
		seriesDataset.addSeries(xySeries1);
		// The renderer is built here rather than in the show method because its text labels come
		// from vs2 in post-sort order; it is stored in mRefenderSE at the end.
		XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
		seriesRenderer.setChartTitleTextSize(AppUtil.getPixValue(30)); 
		seriesRenderer.setMargins(new int[] { 40, 30, 30, 20});
		seriesRenderer.setAxisTitleTextSize(AppUtil.getPixValue(25));
		seriesRenderer.setYAxisMin(0);
		// Top of the y-axis is the largest count + 5, e.g. a top count of 3 gives a maximum of 8.
		seriesRenderer.setYAxisMax(iWaterCor+5);
		seriesRenderer.setXLabelsColor(Color.BLUE);
		seriesRenderer.setYLabelsColor(0, Color.BLUE);
		seriesRenderer.setXAxisMin(0);
		seriesRenderer.setXAxisMax(20);
		seriesRenderer.setXTitle(AppUtil.getXmlStr(this, R.string.report_water_cor_name));
		seriesRenderer.setYTitle(AppUtil.getXmlStr(this, R.string.report_water_cor_num));
		 seriesRenderer.setApplyBackgroundColor(true); 
		 seriesRenderer.setLabelsColor(Color.rgb(133,132,141));
		 seriesRenderer.setBackgroundColor(Color.argb(100, 255, 231, 224));
		 seriesRenderer.setZoomButtonsVisible(false); 
		 seriesRenderer.setZoomEnabled(false); 
		 seriesRenderer.setZoomInLimitX(0);
		 seriesRenderer.setPanEnabled(false);
		 seriesRenderer.setInScroll(true);
		 seriesRenderer.setShowLegend(true);	
		 seriesRenderer.setLegendTextSize(AppUtil.getPixValue(28));				
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setXLabelsAlign(Paint.Align.CENTER); 	
		 seriesRenderer.setYLabelsAlign(Paint.Align.LEFT); 
		 // Zero numeric x labels, so only the text labels added below appear under the bars.
		 seriesRenderer.setXLabels(0);
		 seriesRenderer.setBarSpacing(AppUtil.getPixValue(-1));//柱子间的距离
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setBarWidth(AppUtil.getPixValue(16)); //宽度
		 // Labels use the same x positions and vs2 indexes as the bars, so each bar is named by
		 // the colour whose count it shows; with an empty list no bars are drawn and the labels
		 // are the last seven names in declared order.
		 seriesRenderer.addXTextLabel(1,vs2[vs2.length-1]);
		 seriesRenderer.addXTextLabel(4,vs2[vs2.length-2]);
		 seriesRenderer.addXTextLabel(7, vs2[vs2.length-3]);
		 seriesRenderer.addXTextLabel(10, vs2[vs2.length-4]);
		 seriesRenderer.addXTextLabel(13, vs2[vs2.length-5]);
		 seriesRenderer.addXTextLabel(16, vs2[vs2.length-6]);
		 seriesRenderer.addXTextLabel(19, vs2[vs2.length-7]);
		 seriesRenderer.setPointSize(3);										 
		 seriesRenderer.setMarginsColor(Color.WHITE);
		 seriesRenderer.setClickEnabled(true);										
		 seriesRenderer.setChartTitle(AppUtil.getXmlStr(this, R.string.report_water_cor_trande)); 
		 XYSeriesRenderer xySeriesRenderer1 = new XYSeriesRenderer();
		 xySeriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		 xySeriesRenderer1.setPointStrokeWidth(3);
		 xySeriesRenderer1.setColor(0xFFF46C48);
		 xySeriesRenderer1.setDisplayChartValues(true);
		 xySeriesRenderer1.setChartValuesTextSize(AppUtil.getPixValue(20));
		 seriesRenderer.addSeriesRenderer(xySeriesRenderer1);
		 mRefenderSE = seriesRenderer;
		return seriesDataset;
	}

	/*** 表现*/
	private XYMultipleSeriesDataset getBiaoXianDataSet() {
		// vs1 works as vs2 does in the water chart: a fresh array reordered by sort alongside the
		// twelve counters.
		String [] vs1 = new String[]{"不吃食","活跃","在塘低","浮头","打转","独游","行动呆滞","倒伏池边","浮游于水面","活动缓慢","成群狂游","浮游水面翻滚"};
		XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset();
		XYSeries xySeries1 = new XYSeries(AppUtil.getXmlStr(this, R.string.report_life_show));
		if(performanceList.size() > 0){
			int one = 0,two = 0,three = 0,four = 0, five = 0,six = 0,seven = 0,eight=0,nine=0,ten=0,eleven=0,twelve=0;
			for (int i = 0; i < performanceList.size(); i++) {
				String temp = performanceList.get(i);
				if (temp.equals("不吃食")) {
					one = one + 1;
				} else if (temp.equals("活跃")) {
					two = two + 1;
				} else if (temp.equals("在塘底")) {
					three = three + 1;
				} else if (temp.equals("浮头")) {
					four = four + 1;
				} else if (temp.equals("打转")) {
					five = five + 1;
				} else if (temp.equals("独游")) {
					six = six + 1;
				}else if (temp.equals("行动呆滞")) {
					seven = seven + 1;
				}
				else if (temp.equals("倒伏池边")) {
					eight = eight + 1;
				}
				else if (temp.equals("浮游于水面")) {
					nine = nine + 1;
				}
				else if (temp.equals("活动缓慢")) {
					 ten =  ten + 1;
				}
				else if (temp.equals("成群狂游")) {
					eleven = eleven + 1;
				}
				else if (temp.equals("浮游水面翻滚")) {
					twelve = twelve + 1;
				}
			}
		
			// Same top-seven selection as the water chart: after sorting, values[11] down to
			// values[5] go to x = 1 … 19, and iLife takes values[11], the largest.
			final int [] values = new int[] { one, two, three, four, five, six,seven,eight,nine,ten,eleven,twelve };
			sort(values,vs1);
			for(int i=values.length-1;i>0;i--){
			}
			iLife = values[values.length - 1];
			xySeries1.add(1, values[values.length - 1]);
			xySeries1.add(4, values[values.length - 2]);
			xySeries1.add(7, values[values.length - 3]);
			xySeries1.add(10, values[values.length - 4]);
			xySeries1.add(13, values[values.length - 5]);
			xySeries1.add(16, values[values.length - 6]);
			xySeries1.add(19, values[values.length - 7]);
		}
		seriesDataset.addSeries(xySeries1);
		XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
		seriesRenderer.setChartTitleTextSize(AppUtil.getPixValue(30)); 
		seriesRenderer.setMargins(new int[] { 40, 30, 30, 20});
		seriesRenderer.setXLabelsColor(Color.BLUE);
		seriesRenderer.setYLabelsColor(0, Color.BLUE);
		seriesRenderer.setAxisTitleTextSize(AppUtil.getPixValue(25));
		seriesRenderer.setYAxisMin(0);
		seriesRenderer.setYAxisMax(iLife+5);
		seriesRenderer.setXAxisMin(0);
		seriesRenderer.setXAxisMax(20);
		seriesRenderer.setXTitle(AppUtil.getXmlStr(this, R.string.report_life_show_name));
		seriesRenderer.setYTitle(AppUtil.getXmlStr(this, R.string.report_life_show_codtion));
		 seriesRenderer.setApplyBackgroundColor(true); 
		 seriesRenderer.setLabelsColor(Color.rgb(133,132,141));
		 seriesRenderer.setBackgroundColor(Color.argb(100, 255, 231, 224));
		 seriesRenderer.setZoomButtonsVisible(false); 
		 // Unlike the other two charts this one enables zoom, with the zoom buttons hidden and an
		 // x zoom-in limit of 7.
		 seriesRenderer.setZoomEnabled(true); 
		 seriesRenderer.setZoomInLimitX(7);
		 seriesRenderer.setPanEnabled(false);
		 seriesRenderer.setInScroll(true);
		 seriesRenderer.setShowLegend(true);	
		 seriesRenderer.setLegendTextSize(AppUtil.getPixValue(28));				
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setXLabelsAlign(Paint.Align.CENTER); 	
		 seriesRenderer.setYLabelsAlign(Paint.Align.LEFT); 
		 seriesRenderer.setXLabels(0);
		 seriesRenderer.setBarSpacing(0);
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setBarWidth(AppUtil.getPixValue(16));
		 // The first seven labels follow the sorted vs1 like the bars; the labels at 22 to 34 are
		 // fixed strings placed past the initial x maximum of 20.
		 seriesRenderer.addXTextLabel(1, vs1[vs1.length-1]);
		 seriesRenderer.addXTextLabel(4, vs1[vs1.length-2]);
		 seriesRenderer.addXTextLabel(7, vs1[vs1.length-3]);
		 seriesRenderer.addXTextLabel(10, vs1[vs1.length-4]);
		 seriesRenderer.addXTextLabel(13, vs1[vs1.length-5]);
		 seriesRenderer.addXTextLabel(16, vs1[vs1.length-6]);
		 seriesRenderer.addXTextLabel(19, vs1[vs1.length-7]);
		 seriesRenderer.addXTextLabel(22, "倒伏池边");
		 seriesRenderer.addXTextLabel(25, "浮游水面");
		 seriesRenderer.addXTextLabel(28, "活动缓慢");
		 seriesRenderer.addXTextLabel(31, "成群狂游");
		 seriesRenderer.addXTextLabel(34, "水面翻滚");
		 seriesRenderer.setPointSize(3);										 
		 seriesRenderer.setMarginsColor(Color.WHITE);
		 seriesRenderer.setClickEnabled(true);										
		 seriesRenderer.setChartTitle(AppUtil.getXmlStr(this, R.string.report_life_show_trande)); 
		 XYSeriesRenderer xySeriesRenderer1 = new XYSeriesRenderer();
		 xySeriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		 xySeriesRenderer1.setPointStrokeWidth(3);
		 xySeriesRenderer1.setColor(0xFFF46C48);
		 xySeriesRenderer1.setDisplayChartValues(true);
		 xySeriesRenderer1.setChartValuesTextSize(AppUtil.getPixValue(20));
		 seriesRenderer.addSeriesRenderer(xySeriesRenderer1);
		 mRefenderBX = seriesRenderer;
		return seriesDataset;
	}

	/*** 渲染器 摄食情况*/
	private XYMultipleSeriesRenderer getSheShiRefender() {
		// Built after getSheShiDataSet because setYAxisMax reads iEatCotin; the x range 0.5 to 10
		// frames the bars at 3, 6 and 9, which get the matching text labels.
		XYMultipleSeriesRenderer seriesRenderer = new XYMultipleSeriesRenderer();
		seriesRenderer.setChartTitleTextSize(AppUtil.getPixValue(30)); 
		seriesRenderer.setMargins(new int[] { 40, 30, 30, 20});
		seriesRenderer.setAxisTitleTextSize(AppUtil.getPixValue(25));
		seriesRenderer.setYAxisMin(0);
		seriesRenderer.setYAxisMax(iEatCotin+5);
		seriesRenderer.setXLabelsColor(Color.BLUE);
		seriesRenderer.setYLabelsColor(0, Color.BLUE);
		seriesRenderer.setXAxisMin(0.5);
		seriesRenderer.setXAxisMax(10);
		seriesRenderer.setXTitle(AppUtil.getXmlStr(this, R.string.report_feed_show));
		seriesRenderer.setYTitle(AppUtil.getXmlStr(this, R.string.report_feed_num));
		 seriesRenderer.setApplyBackgroundColor(true); 
		 seriesRenderer.setLabelsColor(Color.rgb(133,132,141));
		 seriesRenderer.setBackgroundColor(Color.argb(100, 255, 231, 224));
		 seriesRenderer.setZoomButtonsVisible(false); 
		 seriesRenderer.setZoomEnabled(false); 
		 seriesRenderer.setZoomInLimitX(7);
		 seriesRenderer.setPanEnabled(false);
		 seriesRenderer.setInScroll(true);
		 seriesRenderer.setShowLegend(true);	
		 seriesRenderer.setLegendTextSize(AppUtil.getPixValue(28));				
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setXLabelsAlign(Paint.Align.CENTER); 	
		 seriesRenderer.setYLabelsAlign(Paint.Align.LEFT); 
		 seriesRenderer.setXLabels(0);
		 seriesRenderer.setBarSpacing(-1);//柱子间的距离
		 seriesRenderer.setLabelsTextSize(AppUtil.getPixValue(20));				
		 seriesRenderer.setBarWidth(AppUtil.getPixValue(16)); //宽度
		 seriesRenderer.addXTextLabel(3,"正常");
		 seriesRenderer.addXTextLabel(6, "不太吃食");
		 seriesRenderer.addXTextLabel(9, "贪吃");
		 seriesRenderer.setPointSize(3);										 
		 seriesRenderer.setMarginsColor(Color.WHITE);
		 seriesRenderer.setClickEnabled(true);										
		 seriesRenderer.setChartTitle(AppUtil.getXmlStr(this, R.string.report_feed_show_trande)); 
		 XYSeriesRenderer xySeriesRenderer1 = new XYSeriesRenderer();
		 xySeriesRenderer1.setPointStyle(PointStyle.CIRCLE);
		 xySeriesRenderer1.setPointStrokeWidth(3);
		 xySeriesRenderer1.setColor(0xFFF46C48);
		 xySeriesRenderer1.setDisplayChartValues(true);
		 xySeriesRenderer1.setChartValuesTextSize(AppUtil.getPixValue(20));
		 seriesRenderer.addSeriesRenderer(xySeriesRenderer1);
		return seriesRenderer;
	}
	
	/** 冒泡排序：values 升序，str 随之同步调整 */
	public static void sort(int[] values, String []str) {
		// Every swap on values is repeated on str at the same indexes, so str must be at least as
		// long as values; both arrays change in place. Swapping only on strictly greater keeps
		// equal values in order. Example: values {3,1,2} with str {a,b,c} become {1,2,3} with
		// {b,c,a}.
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < values.length - i - 1; j++) {
				if (values[j] > values[j + 1]) {
					int temp = values[j];
					String tr = str[j];
					values[j] = values[j + 1];
					str[j] = str[j+1];
					values[j + 1] = temp;
					str[j+1] = tr;
				}
			}
		}
	}
}
