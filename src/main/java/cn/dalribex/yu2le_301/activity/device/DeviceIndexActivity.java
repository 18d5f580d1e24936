/*
 * Shows every device from all cached ponds in one list and handles a double-press exit on back.
 * onCreate fills itemData before the adapter is built on that same list, so onResume can refill it
 * in place and call notifyDataSetChanged to redraw. A second back press within 2000 ms stops three
 * services, finishes the activity and ends the process.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.newhome.CacheData;
import cn.dalribex.yu2le_301.activity.newhome.Device;
import cn.dalribex.yu2le_301.activity.newhome.Pond;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.service.RingService;

import java.util.ArrayList;
import java.util.List;

public class DeviceIndexActivity extends AppActivity implements View.OnClickListener { 
	private DeviceIndexAdapter adapter;
	/**
	 * This one list object is kept for the activity's whole life; loadData clears and refills it
	 * instead of replacing it, so the adapter built on it keeps seeing the current devices.
	 */
	private ArrayList<Device> itemData=new ArrayList<Device>();
	private ListView device_list;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_index_list); 
		loadData(); 
		device_list = (ListView)findViewById(R.id.device_list);
		adapter = new DeviceIndexAdapter(this, itemData);
		device_list.setAdapter(adapter);
		
		device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) { 
			}
        });
	} 
	/**
	 * Flattens the cached ponds into one device list in pond order, e.g. pond A with 2 devices and
	 * pond B with 3 gives 5 rows, A's first; a null CacheData.plist throws here.
	 */
	private void loadData(){
		itemData.clear(); 
		List<Pond> plist = CacheData.plist;
		int size = plist.size();
		for (int i = 0; i < size; i++) { 
			Pond pbean = plist.get(i); 
			itemData.addAll(pbean.getChilddevice());
		}
	}
	@Override
	protected void onResume() { 
		super.onResume(); 
		// Rebuilds from the cache each time the screen returns, so device changes made elsewhere
		// show up.
		loadData();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void handleResult(String jsonStr) { 
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		default:
			break;
		}
	}
	/**
	 * Starts at 0, so the first press always counts as a first press.
	 */
	private long lastBackTime = 0;

	@Override
	public void onBackPressed() {
		// 第一次点击，不退出
		long curTime = System.currentTimeMillis();
		// Example: presses at t and t+1500 ms exit; presses at t and t+2500 ms show the toast
		// again and restart the 2000 ms window from the second press.
		if (curTime - lastBackTime > 2000) {
			lastBackTime = curTime;
			Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
		} else {
			// 第二次点击，退出程序
			Intent serviceIntent = new Intent(this, MyHomeDataService.class);
			// All three services are stopped before finish and System.exit end the process.
			stopService(serviceIntent);
			Intent weatherService = new Intent(this,BaiduWeatherService.class);
			stopService(weatherService);
			Intent ringIntent = new Intent(this,RingService.class);
			stopService(ringIntent);
			finish();
			System.exit(0);
		}
	}
}
