/*
 * Shows water temperature and oxygen charts for one device over three days, centred on a search
 * day, as pages of a ViewPager. onCreate sets the search field to four days before today and posts
 * deviceId and daytime to data/find3day.do. Tapping the field opens a date dialog that checks the
 * pick and posts the same request. handleResult rebuilds viewList and titleList as the day before,
 * the search day and the day after, refreshes myViewPagerAdapter and selects the middle page. Each
 * page reads and resets the static AppUtil.meanWater, meanOxygen and bootTime right after its own
 * chart calls.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.MyPagerAdapter;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DeviceDataHisActivity extends AppActivity implements View.OnClickListener{
    
    /**
     * 定义变量<deviceId>，默认为空
     */
    private String deviceId = null;
    
    /**
     * 定义变量<deviceName>，默认为空
     */
    private String deviceName = null;
    
    
    /**
     * 历史数据 tvHisDataHeader
     */
    private TextView tvHisDataHeader = null;
    
    /**
     *<选择时间点> et_searchdate
     */
    private EditText etSearchDate = null;
    
    
    private ViewPager vpDeviceHisData = null;
    
    /**
     * These lists back myViewPagerAdapter from construction, so handleResult clears and refills
     * them rather than replacing them.
     */
    final List<View> viewList = new ArrayList<View>();
    
    final List<String> titleList = new ArrayList<String>();

    /**
     * Built at field initialisation from the two lists above and attached to the ViewPager in
     * onCreate.
     */
    final MyPagerAdapter myViewPagerAdapter = new  MyPagerAdapter(viewList,titleList);
    
    
    /** 溶氧上线*/
    private String shangxian = "";

    /** 溶氧下线*/
    private String  xiaxian = "";

    /** 溶氧高线*/
    private String gaoxian = "";

    
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_data);
        
        MyApplicationAdapter.getInstanse().addActivity(this);
        
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        deviceName = intent.getStringExtra("deviceName");
        
        // The three threshold extras are passed unchanged to every oxyLineView call.
        shangxian = intent.getStringExtra("shangxian");
        xiaxian = intent.getStringExtra("xiaxian");
        gaoxian = intent.getStringExtra("gaoxian");
        
        tvHisDataHeader = (TextView) findViewById(R.id.tvHisDataHeader);
        etSearchDate = (EditText) findViewById(R.id.et_searchdate);
        vpDeviceHisData = (ViewPager) findViewById(R.id.vpDeviceHisData);
        
        // The header is the device name, a dash, then the device_data_history text.
        tvHisDataHeader.setText(deviceName + "-" + AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.device_data_history));
        vpDeviceHisData.setAdapter(myViewPagerAdapter);
        try {
            /*查询时间设置界面*/
            Calendar calendar = Calendar.getInstance();
			// The default search day is four days back, so the day-after page covers three days
			// back.
			calendar.add(Calendar.DAY_OF_YEAR, -4);
            // This is the same yyyy-MM-dd pattern that handleResult later parses back out of the
            // field.
            String daytime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            etSearchDate.setText(daytime);
            JSONObject params = new JSONObject();
            params.put("deviceId", deviceId);
            params.put("daytime", daytime);
            // Sends deviceId and daytime; the three day arrays come back through handleResult.
            requestURL(params, "data/find3day.do");
        } catch (Exception ex) {
			AppUtil.alertDialog(DeviceDataHisActivity.this, AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.network_error));
        }
        /*查找点击 查询按钮*/
        etSearchDate.setOnClickListener(this);
    }

    @Override
    protected void handleResult(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                
                // Clearing first keeps a second search from stacking new pages on top of the
                // previous three.
                viewList.clear();
                titleList.clear();
                
                // getJSONArray throws if one, two or three is missing. That sends the whole reply
                // to the no-connection alert with the lists already cleared and the adapter not
                // refreshed.
                JSONArray oneData = json.getJSONArray("one");
                JSONArray twoData = json.getJSONArray("two");
                JSONArray threeData = json.getJSONArray("three");
                
                Calendar calendar = Calendar.getInstance();
                // The field text is parsed back into a date, and one day is subtracted for the
                // first page.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(etSearchDate.getText().toString()));
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                
                // Page 0 is the day before the search day, drawn from the three array.
                View view2 = View.inflate(this, R.layout.layout_viewpager, null);
                
                LinearLayout llTemDataView2 = (LinearLayout) view2.findViewById(R.id.llTemDataView);
                LinearLayout llOxyDataView2 = (LinearLayout) view2.findViewById(R.id.llOxyDataView);
                TextView searchMeanWaterYet = (TextView) view2.findViewById(R.id.meanWater);
                TextView searchMeanOxygenYet = (TextView) view2.findViewById(R.id.meanOxygen);
                TextView searchBootTimeYet = (TextView) view2.findViewById(R.id.bootTime);
                TextView tvPondWeatherMsgYet = (TextView) view2.findViewById(R.id.tv_pondWeatherMsg);
                tvPondWeatherMsgYet.setVisibility(View.INVISIBLE);
                
                // The charts are built first, and the mean and boot-time texts are read from
                // AppUtil only afterwards.
                llTemDataView2.addView(AppUtil.temLineView(this, threeData));
                llOxyDataView2.addView(AppUtil.oxyLineView(this, threeData, shangxian, xiaxian, gaoxian));
                searchMeanWaterYet.setText(AppUtil.meanWater);
                searchMeanOxygenYet.setText(AppUtil.meanOxygen);
                searchBootTimeYet.setText(AppUtil.bootTime);
                
                // The values are reset to "0" so that what this page read cannot show up on the
                // next page.
                AppUtil.meanWater = "0";
                AppUtil.meanOxygen = "0";
                AppUtil.bootTime = "0";
                
                view2.setBackgroundColor(Color.WHITE);
                viewList.add(view2);
                // The title is the day before, formatted as yyyy-MM-dd.
                titleList.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                
                
                // Page 1 is the search day itself, drawn from the two array.
                View view1 = View.inflate(this, R.layout.layout_viewpager, null);
                
                LinearLayout llTemDataView1 = (LinearLayout) view1.findViewById(R.id.llTemDataView);
                LinearLayout llOxyDataView1 = (LinearLayout) view1.findViewById(R.id.llOxyDataView);
                TextView searchMeanWaterTod = (TextView) view1.findViewById(R.id.meanWater);
                TextView searchMeanOxygenTod = (TextView) view1.findViewById(R.id.meanOxygen);
                TextView searchBootTimeTod = (TextView) view1.findViewById(R.id.bootTime);
                TextView tvPondWeatherMsgTod = (TextView) view1.findViewById(R.id.tv_pondWeatherMsg);
                tvPondWeatherMsgTod.setVisibility(View.INVISIBLE);
                
                llTemDataView1.addView(AppUtil.temLineView(this, twoData));
                llOxyDataView1.addView(AppUtil.oxyLineView(this, twoData, shangxian, xiaxian, gaoxian));
                view1.setBackgroundColor(Color.WHITE);
                
                searchMeanWaterTod.setText(AppUtil.meanWater);
                searchMeanOxygenTod.setText(AppUtil.meanOxygen);
                searchBootTimeTod.setText(AppUtil.bootTime);
                AppUtil.meanWater = "0";
                AppUtil.meanOxygen = "0";
                AppUtil.bootTime = "0";
                
                viewList.add(view1);
                // The middle title is the field text exactly as shown, so after a pick it is
                // unpadded while its neighbours are zero-padded.
                titleList.add(etSearchDate.getText().toString());

                // Adding two to the day before gives the day after the search day: for a search
                // day of the 10th, the titles run 9th, 10th, 11th, and Calendar rolls over month
                // ends.
                calendar.add(Calendar.DAY_OF_YEAR, 2);
                
                // Page 2 is the day after the search day, drawn from the one array.
                View view0 = View.inflate(this, R.layout.layout_viewpager, null);
                LinearLayout llTemDataView0 = (LinearLayout) view0.findViewById(R.id.llTemDataView);
                LinearLayout llOxyDataView0 = (LinearLayout) view0.findViewById(R.id.llOxyDataView);
                TextView searchMeanWaterTom = (TextView) view0.findViewById(R.id.meanWater);
                TextView searchMeanOxygenTom = (TextView) view0.findViewById(R.id.meanOxygen);
                TextView searchBootTimeTom = (TextView) view0.findViewById(R.id.bootTime);
                TextView tvPondWeatherMsgTom = (TextView) view0.findViewById(R.id.tv_pondWeatherMsg);
                tvPondWeatherMsgTom.setVisibility(View.INVISIBLE);
                
                llTemDataView0.addView(AppUtil.temLineView(this, oneData));
                llOxyDataView0.addView(AppUtil.oxyLineView(this, oneData, shangxian, xiaxian, gaoxian));
                searchMeanWaterTom.setText(AppUtil.meanWater);
                searchMeanOxygenTom.setText(AppUtil.meanOxygen);
                searchBootTimeTom.setText(AppUtil.bootTime);
                AppUtil.meanWater = "0";
                AppUtil.meanOxygen = "0";
                AppUtil.bootTime = "0";
                view0.setBackgroundColor(Color.WHITE);
                
                // After this add the lists hold exactly three pages, ordered day before, search
                // day, day after, which is why index 1 is selected as the search day.
                viewList.add(view0);
                titleList.add(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            }
            
             //增加到适配器里面
             myViewPagerAdapter.addView(viewList,titleList);
             //刷新适配器
             myViewPagerAdapter.notifyDataSetChanged();
             //默认显示所选日期的数据
             vpDeviceHisData.setCurrentItem(1);
             
        } catch (Exception e) {
            // Parse errors in the reply or in the field's date text end up here.
            AppUtil.alertDialog(DeviceDataHisActivity.this, AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.no_connect_to_server));
        }
        // Runs after every reply, success or failure.
        release();
    }

    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.et_searchdate:
            //定义时间输入控件
        	final View dateLayout = View.inflate(this, R.layout.alertdate, null);
            // The DatePicker is looked up in the inflated alertdate layout only when the OK button
            // is pressed.
            new AlertDialog.Builder(this)
                .setTitle(R.string.device_slc_time)
                .setView(dateLayout)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
    						int which) {
    					final DatePicker datePicker = (DatePicker)dateLayout.findViewById(R.id.dpAlertDate);
    					int year =  datePicker.getYear();
    					// DatePicker months count from zero, hence the +1.
    					int month =  datePicker.getMonth() + 1;
    					int day =  datePicker.getDayOfMonth();
    					String pickedDate = "";
    					// Month and day each get a leading zero when below 10: month 3, day 5
    					// gives Y-03-05; month 11, day 5 gives Y-11-05; month 3, day 15 gives
    					// Y-03-15.
    					if (day < 10) {
    						pickedDate = year + "-" + month + "-0" + day;
    						if (month < 10) {
    						    pickedDate = year + "-0" + month + "-0" + day;
    						}
    					} else {
    						if (month < 10) {
    						    pickedDate = year + "-0" + month + "-" + day;
    						} else {
    						    pickedDate = year + "-" + month + "-" + day;
    						}
    					}
    					Date now = new Date();
    					SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd");
    					String yearstr = df0.format(now).substring(0, 4);
    					String monthstr2 = df0.format(now).substring(5, 7);
    					String daystr2 = df0.format(now).substring(8, 10);
    					// Today is joined from the yyyy-MM-dd parts without dashes, so parts Y, 03
    					// and 05 give Y0305, while pickedDate keeps its dashes; both go through
    					// AppUtil.dateVal.
    					String today = yearstr+monthstr2+daystr2;
    					
    					// 24*60*60*1000 is 86,400,000. A pick whose dateVal lies less than that
    					// below today's is rejected with device_slc_time_error, and nothing is
    					// sent.
    					if(AppUtil.dateVal(today)-AppUtil.dateVal(pickedDate)<(24*60*60*1000)){
                            AppUtil.alertDialog(DeviceDataHisActivity.this, AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.device_slc_time_error));
                            return;
                        }else if(AppUtil.dateVal(today)==AppUtil.dateVal(pickedDate)){
                            AppUtil.alertDialog(DeviceDataHisActivity.this, AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.device_slc_time_sure_error));
                            return;
                        }else{
                            // The field shows the unpadded form, while the request below sends the
                            // padded pickedDate.
                            etSearchDate.setText("" + datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
                            //发送请求
                            JSONObject params = new JSONObject();
                            // The request is sent only here, for an accepted pick, and it carries
                            // the padded pickedDate as daytime.
                            try {
                            	params.put("deviceId", deviceId);
                            	params.put("daytime", pickedDate);
                                requestURL(params, "data/find3day.do");
                            } catch (Exception e) {
                                // Shown if filling the params or posting the request throws; by
                                // then the field already shows the new date.
                                AppUtil.alertDialog(DeviceDataHisActivity.this, AppUtil.getXmlStr(DeviceDataHisActivity.this, R.string.network_error));
                            } 
                        }
                    }
                }).setNegativeButton(R.string.btn_cancel, null).create().show();
            break;
        }
    }

}
