/*
 * Acts as a menu for one pond. It reads pondId and pondName from its intent and passes both
 * unchanged to PondSeeActivity or PondUpdateActivity, depending on which button is pressed. It
 * runs without a title bar and registers itself with MyApplicationAdapter.
 */
package cn.dalribex.yu2le_301.activity.pond;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.MyApplicationAdapter;
import cn.dalribex.yu2le_301.activity.system.WeatherActivity;

public class PondSettingActivity extends Activity implements OnClickListener {
	
	private String pondId = null;
	private String pondName = null;
	
	private Button btnpondupdate=null;
	private Button btnpondlook=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pond_settings);
		MyApplicationAdapter.getInstanse().addActivity(this);
		//获得塘口id和名字
		pondId = getIntent().getStringExtra("pondId");
		pondName = getIntent().getStringExtra("pondName");
        
		btnpondupdate=(Button) findViewById(R.id.btnPondSettingpandupdate);
		btnpondlook=(Button) findViewById(R.id.btnPondSettinglook);
		btnpondupdate.setOnClickListener(this);
		btnpondlook.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnPondSettinglook:{
			// The extras keep the same key names, so the next screen reads them with the same
			// getStringExtra calls.
			Intent lookIntent=new Intent(PondSettingActivity.this,PondSeeActivity.class);
			lookIntent.putExtra("pondId", pondId);
			lookIntent.putExtra("pondName", pondName);
			startActivity(lookIntent);
			break;
		}
		case R.id.btnPondSettingpandupdate:{
			Intent pduptIntent=new Intent(PondSettingActivity.this,PondUpdateActivity.class);
			pduptIntent.putExtra("pondId", pondId);
			pduptIntent.putExtra("pondName", pondName);
			startActivity(pduptIntent);
			break;
		}
		case R.id.btnWeatherPreview:{
			// Opens WeatherActivity without any pond extras.
			Intent weatherIntent = new Intent(this, WeatherActivity.class);
			startActivity(weatherIntent);
			break;
		}
		
		}
	}
	


	

}
