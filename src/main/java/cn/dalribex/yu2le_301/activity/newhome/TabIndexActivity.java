/*
 * Hosts four tab activities in a TabHost inside an ordinary AppActivity, driving them through its
 * own LocalActivityManager and a bottom RadioGroup. Each button checks one tab by its label and
 * recolors the buttons to match. Because no TabActivity manages the embedded activities, each
 * lifecycle event of this screen is forwarded to the manager by hand.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceIndexActivity;
import cn.dalribex.yu2le_301.activity.log.PondNewsActivity;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;

/**
 * 选项导航控制类
 */
public class TabIndexActivity extends AppActivity {

	private String[] TabTxt;
	private Class<?>[] tabClass;

	private TabHost mth;
	/**
	 * Owns the embedded tab activities; every lifecycle call below must reach it or the tabs would
	 * not be paused, resumed or destroyed.
	 */
	LocalActivityManager lam;
	private RadioGroup radioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_index);
		
		String TAB_1 = getString(R.string.bottom_nav_1);
		String TAB_2 = getString(R.string.bottom_nav_2);
		String TAB_3 = getString(R.string.bottom_nav_3);
		String TAB_4 = getString(R.string.bottom_nav_4);

		mth = (TabHost) findViewById(android.R.id.tabhost);
		lam = new LocalActivityManager(this, false);
	    // The manager is created and given the saved state before mth.setup, since setup needs a
	    // manager that is ready to launch activities.
	    lam.dispatchCreate(savedInstanceState);
		mth.setup(lam);
		radioGroup = (RadioGroup) findViewById(R.id.maintab_buttom_layout);
		TabTxt = new String[] { TAB_1, TAB_2, TAB_3, TAB_4 };

		// Tab i opens tabClass[i] and is tagged TabTxt[i]; the switch below relies on this index
		// pairing.
		tabClass = new Class<?>[] { 
				Home.class,
				PondNewsActivity.class,
				DeviceIndexActivity.class,
				SettingsActivity.class};
		for (int i = 0; i < 4; ++i) {
			String txt=TabTxt[i];
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			button.setText(txt);
			if(i==0){
				button.setTextColor(getResources().getColor(R.color.lightblue));
				button.setBackgroundColor(getResources().getColor(R.color.white));
			}
			
			TabSpec tab = mth.newTabSpec(txt).setIndicator(txt);
			  tab.setContent(new Intent(this, tabClass[i]));
			  mth.addTab(tab);
		}

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each case looks the tag up in TabTxt, so relabelling a tab cannot break the
				// lookup as long as the labels stay distinct.
				case R.id.rbtn_0:// Home.class
					mth.setCurrentTabByTag(TabTxt[0]);
					setFocusTextColor(group,0);
					break;
				case R.id.rbtn_1:// PondNewsActivity.class
					mth.setCurrentTabByTag(TabTxt[1]);
					setFocusTextColor(group,1);
					break;
				case R.id.rbtn_2:// DeviceIndexActivity.class
					mth.setCurrentTabByTag(TabTxt[2]);
					setFocusTextColor(group,2);
					break;
				case R.id.rbtn_3:// SettingsActivity.class
					mth.setCurrentTabByTag(TabTxt[3]);
					setFocusTextColor(group,3);
					break;
				default:
					break;
				}
			}

		});
	}
	 /**
     * 选中文字变色
     */
    private void setFocusTextColor(RadioGroup rg,int selected) {
        for (int i = 0; i < 5; ++i) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            if (i == selected) {
                rb.setTextColor(getResources().getColor(R.color.lightblue));
				rb.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                rb.setTextColor(getResources().getColor(R.color.tab_text_color));
				rb.setBackgroundColor(getResources().getColor(R.color.background_window));
            }
        }
    }

	@Override
	protected void handleResult(String jsonStr) {
	
	}
		
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		 // Passing isFinishing tells the manager whether the embedded activities are being paused
		 // for good.
		 lam.dispatchPause(isFinishing());
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Called before super.onResume, so the embedded tabs resume before this activity's own
		// resume work runs.
		lam.dispatchResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Tears down the hosted activities along with this one; isFinishing tells the manager
		// whether this is a final finish or a restart such as rotation.
		lam.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
}
