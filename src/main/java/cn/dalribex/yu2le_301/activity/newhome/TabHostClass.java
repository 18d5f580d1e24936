/*
 * Builds a four-tab screen whose tab labels come from localized strings, each tab hosting its own
 * activity, and switches tabs when a bottom RadioGroup button is checked. It also points
 * AppActivity.mContext at itself and resets AppUtil.URL_PREFIX each time it resumes.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;

/**
 * 底部选项卡主界面
 */
public class TabHostClass extends TabActivity{
	/**
	 * These four labels double as tab tags, so they must be filled by setZhOrEn before any TabSpec
	 * is created, and must differ from one another for the tag lookups to reach the right tab.
	 */
	private String TAB_MSG;
	private String TAB_SHOUCANG;
	private String TAB_DINGYUE ;
	private String TAB_LISHI ;
	public TabHost mth;
	public RadioGroup radioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		// Stores this activity in a shared static so other code can reach the current context.
		AppActivity.mContext=this;
		// Has to run before the tabs are built, or every tag below would be null.
		setZhOrEn();
		 mth=getTabHost();
		TabSpec homeTab = mth.newTabSpec(TAB_MSG).setIndicator(TAB_MSG);//控制
		Intent homeIntent=new Intent(this, Home.class);
		homeTab.setContent(homeIntent);
		mth.addTab(homeTab);
		
		TabSpec logTab= mth.newTabSpec(TAB_SHOUCANG).setIndicator(TAB_SHOUCANG);//日志
		Intent logIntent=new Intent(this,PondLogMainActivity.class);
		logTab.setContent(logIntent);
		mth.addTab(logTab);
		
		TabSpec monitorTab= mth.newTabSpec(TAB_DINGYUE).setIndicator(TAB_DINGYUE);//监控
		Intent monitorIntent=new Intent(this,PondShowActivityTwo.class);
		monitorTab.setContent(monitorIntent);
		mth.addTab(monitorTab);
		
		TabSpec settingsTab= mth.newTabSpec(TAB_LISHI).setIndicator(TAB_LISHI);//设置
		Intent settingsIntent=new Intent(this,SettingsActivity.class);
		settingsTab.setContent(settingsIntent);
		mth.addTab(settingsTab);
		
		radioGroup=(RadioGroup) findViewById(R.id.index_bottom_menu);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// The button-to-tab mapping differs from the order the tabs were added: tangkou
				// opens the third tab (PondShowActivityTwo) and shebei opens the second
				// (PondLogMainActivity).
				case R.id.shouye:
					mth.setCurrentTabByTag(TAB_MSG);
					break;
				case R.id.tangkou:
					mth.setCurrentTabByTag(TAB_DINGYUE);
					break;
				case R.id.shebei:
					mth.setCurrentTabByTag(TAB_SHOUCANG);					
					break;
				case R.id.more:
					mth.setCurrentTabByTag(TAB_LISHI);					
					break;
				default:
					break;
				}
			}

		});
	}
	private void setZhOrEn() {
		TAB_MSG = getString(R.string.bottom_nav_1);
		TAB_SHOUCANG = getString(R.string.bottom_nav_2);
		TAB_DINGYUE = getString(R.string.bottom_nav_3);
		TAB_LISHI = getString(R.string.bottom_nav_4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Assigned on every resume, so any value another screen set while this one was paused is
		// overwritten.
		AppUtil.URL_PREFIX = "http://203.0.113.10:4733/wiseiot/";
		// Taken back on resume so the shared context points here again after another activity had
		// replaced it.
		AppActivity.mContext=this;
	}
}
