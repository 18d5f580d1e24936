/*
 * Queries a device's sensor sensitivity history over a chosen number of days and draws it as a
 * line chart. postChartData sends the device id and day count through requestURL; handleResult
 * parses a reply whose result is 0, refills the paired time and value lists, and posts message 1
 * to chartHandler, which replaces the chart view in chartLayout. onCreate asks for 15 days and the
 * confirm button asks for the spinner's choice. accuracyLineView shifts the data right when the
 * first sample falls after the window start, fills that gap with white points, and colors each
 * line segment by its value's band.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSenSorAcyActivity extends AppActivity
{
	private String deviceName; // 设备名称
	private String deviceId; // 设备id
	private boolean isChart = false; // 是否是图表数据 默认否

	private TextView tvTitle;
	private TextView tv_sure;
	private LinearLayout chartLayout;
	private Spinner spir_date;
	/**
	 * Index-paired with msgTimeList: entry i of both lists comes from the same reply item.
	 */
	private List<String> sensorAccuracyList = new ArrayList<String>(); // 保存传感器精度值
	private List<String> msgTimeList = new ArrayList<String>();// 保存时间

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sensor_acy);
		init();
		postChartData(15);// 默认15天查询
	}

	private void init()
	{
		deviceId = getIntent().getStringExtra("deviceId");
		deviceName = getIntent().getStringExtra("deviceName");
		tvTitle = (TextView) findViewById(R.id.device_sensor_acy_title);
		spir_date = (Spinner) findViewById(R.id.deviceCk_spir);
		tv_sure = (TextView) findViewById(R.id.tv_ck_sure);
		chartLayout = (LinearLayout) findViewById(R.id.check_chart_layout);

		tvTitle.setText(deviceName + "--"
				+ getString(R.string.tv_setting_deviceSensorAcy));

		tv_sure.setOnClickListener(click);
	}

	/**
	 * 
	 * @param days
	 *            查询天数
	 */
	private void postChartData(int days)
	{
		isChart = true;
		try
		{
			JSONObject params = new JSONObject();
			params.put("deviceid", deviceId);
			params.put("day", days);
			// If building the parameters throws, nothing is sent and no message is shown.
			requestURL(params, "dparam/queryData.do");
		} catch (Exception e)
		{}
	}

	/**
	 * 根据下拉框的选择得到查询天数
	 * 
	 * @param day
	 * @return
	 */
	private int getDays(Spinner day)
	{
		// Positions 0 to 3 map to 15, 30, 90 and 180 days; any other position, including -1 when
		// nothing is selected, gives 0.
		int id = day.getSelectedItemPosition();
		return (id == 0) ? 15
				: (id == 1) ? 30 : (id == 2) ? 90 : (id == 3) ? 180 : 0;
	}
	private View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.tv_ck_sure:
				// 查询精度图表
				postChartData(getDays(spir_date));
				break;
			default:
				break;
			}
		}

	};
	private Handler chartHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// 图表数据
				chartLayout.removeAllViews();
				chartLayout.addView(accuracyLineView(getApplicationContext(),
						msgTimeList, sensorAccuracyList));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds the chart from the paired lists. The x axis counts days from the window start, each
	 * value gets its own colored two-point series, and the y axis is padded 5% beyond the data's
	 * range.
	 */
	private View accuracyLineView(Context context, List<String> time,
			List<String> values)
	{
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		mRenderer.setXTitle(getString(R.string.tv_setting_deviceSensorAcy_x));
		mRenderer.setAxisTitleTextSize(AppUtil.getPixValue(30));
		mRenderer.setChartTitle(getString(R.string.tv_setting_deviceSensorAcy));
		mRenderer.setChartTitleTextSize(AppUtil.getPixValue(30));
		mRenderer.setFitLegend(false);
		mRenderer.setShowLegend(false);// 不显示图例
		mRenderer.setLabelsColor(Color.rgb(0x00, 0x81, 0xcc));
		mRenderer.setLabelsTextSize(AppUtil.getPixValue(25));
		mRenderer.setLegendTextSize(AppUtil.getPixValue(25));
		mRenderer.setLegendHeight(80);
		mRenderer.setPointSize(5f);
		mRenderer.setYLabels(8);
		mRenderer.setYLabelsPadding(3);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setShowGrid(true);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setAxesColor(Color.BLACK);
		mRenderer.setPanEnabled(false, false);// 不可滑动
		mRenderer.setPanLimits(new double[] { 0, 24 * 6, 0, 30 });// 设置滑动范围
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setBackgroundColor(Color.WHITE);
		// Turns off automatic numeric x labels so only the three text labels added below are
		// shown.
		mRenderer.setXLabels(0);
		mRenderer.setMargins(new int[]
		{ 10, 32, 10, 20 });
		// Reads the spinner's current selection, not the day count that was sent with the request.
		String days = "" + getDays(spir_date);
		double dayOffset = 0;
		if (time != null && time.size() >= 1)
		{
			// dayOffset is the number of whole days from the window start (now minus the selected
			// days) to the first sample. For example, in a 15-day window whose first sample falls
			// 4 days after the start, dayOffset is 4 and the data starts at x=4. comPareData
			// results -1 and 2 give no offset.
			long firstSampleTime = TimeUtil.getDateTimeCurrt(time.get(0));
			// For 15 days this subtracts 15 × 86,400,000 = 1,296,000,000 ms; the int product
			// reaches at most 180 × 86,400 before the 1000L multiply widens it to long.
			long windowStart = System.currentTimeMillis() - Integer.parseInt(days)
					* 3600 * 24 * 1000L;
			int resul = TimeUtil.comPareData(firstSampleTime, windowStart);
			Log.e("此时resul为", resul + "");
			if (resul == -1 || resul == 2)
			{
				dayOffset = 0;
			} else
			{
				// 按毫秒差值计算相差的天数
				dayOffset = (firstSampleTime - windowStart) / (1000 * 3600 * 24);
			}
		}
		// Leaves room past the last point, e.g. 10 values with offset 4 give an x maximum of 19.
		mRenderer.setXAxisMax(values.size() + 5 + dayOffset);
		if (dayOffset > 0)
		{
			// 这里开始添加X轴的标签
			mRenderer.addXTextLabel(dayOffset, time.get(0).substring(5, 10));
			// Middle label sits at offset + size/2, with integer division (7 values put it at
			// offset + 3), and shows the time halfway between the first and last samples.
			mRenderer.addXTextLabel(
					dayOffset + values.size() / 2,
					TimeUtil.getYMDTime((TimeUtil
							.getDateTimeCurrt(time.get(time.size() - 1)) - TimeUtil
							.getDateTimeCurrt(time.get(0))) / 2
							+ TimeUtil.getDateTimeCurrt(time.get(0)))
							.substring(5));
			mRenderer.addXTextLabel(dayOffset + values.size() - 1,
					time.get(time.size() - 1).substring(5, 10));
		} else if (!time.isEmpty())
		{
			mRenderer.addXTextLabel(0, time.get(0).substring(5, 10));
			mRenderer.addXTextLabel(
					values.size() / 2,
					TimeUtil.getYMDTime((TimeUtil
							.getDateTimeCurrt(time.get(time.size() - 1)) - TimeUtil
							.getDateTimeCurrt(time.get(0))) / 2
							+ TimeUtil.getDateTimeCurrt(time.get(0))).substring(5));
				
			mRenderer.addXTextLabel(dayOffset + values.size() - 1,
					time.get(time.size() - 1).substring(5, 10));
		}
		
		// 用白色的点占位没有数据的天数
		if (dayOffset > 0)
		{
			// One white series per missing day, at x = 0 to offset − 1 with y = 0; an offset of 4
			// adds points at x = 0, 1, 2 and 3.
			for (int i = 0; i < dayOffset; i++)
			{
				mDataset.addSeries(setWhite(i));
				mRenderer.addSeriesRenderer(setWhiteRr());
			}
		}
		// Series i draws the segment from point i−1 to point i, colored by value i, so each
		// stretch of the line can have its own color.
		for (int i = 0; i < values.size(); i++)
		{
			mDataset.addSeries(getXYS2(i, (int) dayOffset, "a4", values));
			mRenderer.addSeriesRenderer(getXYSender2(values.get(i), 0));
		}
		// 排序求最大最小值
		Double[] sortedValues = new Double[values.size()];
		for (int i = 0; i < values.size(); i++)
		{
			sortedValues[i] = Double.valueOf(values.get(i));
		}
		Arrays.sort(sortedValues);
		double max = 0;
		double min = 0;
		// With no values, min and max stay 0 and the y axis spans 0 to 0.
		if (sortedValues.length > 0)
		{
			max = sortedValues[sortedValues.length - 1];
			min = sortedValues[0];
		}
		// Example: values from 4 to 8 give a y axis from 3.8 to 8.4.
		mRenderer.setYAxisMin(min * 0.95);
		mRenderer.setYAxisMax(max * 1.05);
		GraphicalView gv = ChartFactory.getCubeLineChartView(context, mDataset,
				mRenderer, AppUtil.getPixValue(0.1f));
		gv.setBackgroundColor(Color.WHITE);
		return gv;
	}

	/**
	 * A single point at (i, 0); setWhiteRr draws it in white on the white background.
	 */
	private XYSeries setWhite(int i)
	{
		XYSeries xys = new XYSeries("");
		xys.add(i, 0);
		return xys;
	}

	private XYSeriesRenderer setWhiteRr()
	{
		XYSeriesRenderer xysr = new XYSeriesRenderer();
		xysr.setColor(Color.parseColor("#FFFFFF"));
		xysr.setPointStyle(PointStyle.POINT);
		xysr.setFillPoints(true);
		xysr.setLineWidth(AppUtil.getPixValue(5));
		xysr.setChartValuesTextAlign(Paint.Align.RIGHT);
		return xysr;
	}

	/**
	 * Index 0 gives the single point (in, v0); any other i gives the two points (i−1+in, v[i−1])
	 * and (i+in, v[i]), e.g. i = 3 and in = 4 give x = 6 and x = 7.
	 */
	private XYSeries getXYS2(int i, int in, String name, List<String> values)
	{
		XYSeries xys = new XYSeries(name);
		if (i == 0)
		{
			if (i != values.size() - 1)
			{
				for (int j = i; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j + in, dle);
				}
			} else
			{
				for (int j = i; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j + in, dle);
				}
			}
		} else
		{
			if (i != values.size() - 1)
			{
				for (int j = i - 1; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j + in, dle);
				}
			} else
			{
				for (int j = i - 1; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j + in, dle);
				}
			}

		}
		return xys;
	}

	/**
	 * Bands: 3.5 to 8.5 is green, 2 to 3.49 or 8.51 to 10 is yellow, and anything else is red, or
	 * white when sa is 1. A value such as 3.495 falls in neither range and is red.
	 */
	private XYSeriesRenderer getXYSender2(String str, int sa)
	{
		XYSeriesRenderer xysr = new XYSeriesRenderer();
		double dle = Double.valueOf(str);
		if (dle >= 3.5 && dle <= 8.5)
		{
			xysr.setColor(Color.parseColor("#8FBC8F"));// 绿
		} else if ((dle >= 2 && dle <= 3.49) || (dle >= 8.51 && dle <= 10))
		{
			xysr.setColor(Color.parseColor("#f2e96f"));// 黄
		} else
		{
			if (sa == 1)
			{
				xysr.setColor(Color.parseColor("#FFFFFF"));// 背景和空白
			} else
			{
				xysr.setColor(Color.parseColor("#ff5757"));// 红
			}
		}
		xysr.setPointStyle(PointStyle.POINT);
		// 实心
		xysr.setFillPoints(true);
		// 显示坐标值
		xysr.setDisplayChartValues(true);
		// 画笔的大小
		xysr.setLineWidth(AppUtil.getPixValue(5));
		// 坐标值的大小
		xysr.setChartValuesTextSize(AppUtil.getPixValue(30));
		xysr.setChartValuesTextAlign(Paint.Align.RIGHT);
		return xysr;

	}

	/**
	 * Same points as getXYS2 with an offset of 0.
	 */
	private XYSeries getXYS(int i, String name, List<String> values)
	{
		XYSeries xys = new XYSeries(name);
		if (i == 0)
		{
			if (i != values.size() - 1)
			{
				for (int j = i; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j, dle);
				}
			} else
			{
				for (int j = i; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j, dle);
				}
			}
		} else
		{
			if (i != values.size() - 1)
			{
				for (int j = i - 1; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j, dle);
				}
			} else
			{
				for (int j = i - 1; j < i + 1; j++)
				{
					double dle = Double.valueOf(values.get(j));
					xys.add(j, dle);
				}
			}

		}
		return xys;
	}

	/**
	 * Same color bands as getXYSender2 but with no white option.
	 */
	private XYSeriesRenderer getXYSender(String str)
	{
		XYSeriesRenderer xysr = new XYSeriesRenderer();
		double dle = Double.valueOf(str);
		if (dle >= 3.5 && dle <= 8.5)
		{
			xysr.setColor(Color.parseColor("#8FBC8F"));// 绿
		} else if ((dle >= 2 && dle <= 3.49) || (dle >= 8.51 && dle <= 10))
		{
			xysr.setColor(Color.parseColor("#f2e96f"));// 黄
		} else
		{
			xysr.setColor(Color.parseColor("#ff5757"));// 红
		}
		xysr.setPointStyle(PointStyle.POINT);
		// 实心
		xysr.setFillPoints(true);
		// 显示坐标值
		xysr.setDisplayChartValues(true);
		// 画笔的大小
		xysr.setLineWidth(AppUtil.getPixValue(5));
		// 坐标值的大小
		xysr.setChartValuesTextSize(AppUtil.getPixValue(30));
		xysr.setChartValuesTextAlign(Paint.Align.RIGHT);
		return xysr;

	}

	/**
	 * Both lists are always cleared together to keep the index pairing.
	 */
	private void clearAllList()
	{
		msgTimeList.clear();
		sensorAccuracyList.clear();
	}

	@Override
	protected void handleResult(String jsonStr)
	{
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			// optInt returns 0 when "result" is absent, so a reply without it is handled as case
			// 0.
			int result = jb.optInt("result");
			switch (result)
			{
			case 0:
				// Both lists are cleared and filled together so index i of the times always pairs
				// with index i of the values. If "data" is absent, the loop throws into the catch
				// after the clear, which tells the user, and nothing is redrawn.
				clearAllList();
				JSONArray arry = jb.optJSONArray("data");
				for (int i = 0; i < arry.length(); i++)
				{
					JSONObject item = arry.optJSONObject(i);
					String sensorAccuracy = item.optString("sensorSensitivity");
					sensorAccuracyList.add(sensorAccuracy);
					String msgTime = "";
					msgTime += item.optString("msgtime");
					msgTimeList.add(msgTime);
				}
				// 操作图表数据
				Message msg = new Message();
				msg.what = 1;
				// The chart is built and attached inside chartHandler, not in this method.
				chartHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		} catch (Exception e)
		{
			// Any failure here, including malformed JSON, shows the same no-connection alert.
			AppUtil.alertDialog(this, AppUtil.getXmlStr(this, R.string.no_connect_to_server));
		}
	}
}
