/*
 * Variant of the tab screen that builds its four tabs in a loop from parallel label and activity
 * arrays and mirrors the selected tab by recoloring the bottom buttons. The RadioGroup's first
 * four children must be RadioButtons in the same order as the arrays, since button i is both
 * labelled with and styled for tab i.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;

public class TabHostClass_HDD extends TabActivity{
	/**
	 * Entry i serves as both the visible label and the tag of tab i.
	 */
	private String[] TabTxt;
	private Class<?>[] tabClass;

	public TabHost mth;

	public RadioGroup radioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		// Pans the window instead of resizing it for the keyboard, and keeps the keyboard hidden
		// when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		String TAB_MSG = getString(R.string.bottom_nav_1);
		String TAB_SHOUCANG = getString(R.string.bottom_nav_2);
		String TAB_DINGYUE = getString(R.string.bottom_nav_3);
		String TAB_LISHI = getString(R.string.bottom_nav_4);
		TabTxt=new String[]{TAB_MSG,TAB_SHOUCANG,TAB_DINGYUE,TAB_LISHI};
		mth=getTabHost();
		radioGroup=(RadioGroup) findViewById(R.id.index_bottom_menu);

		// Tab order here is Home, PondShowActivityTwo, PondLogMainActivity, SettingsActivity, so
		// the second tag opens PondShowActivityTwo.
		tabClass = new Class<?>[] {
				Home.class,
				PondShowActivityTwo.class, 
				PondLogMainActivity.class, 
				SettingsActivity.class};
		// Covers only four entries; both arrays and the button group must have at least four items
		// or this throws.
		for (int i = 0; i < 4; ++i) {
			String txt=TabTxt[i];
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			button.setText(txt);
			// The first tab is the one shown initially, so only its button starts in the selected
			// colors.
			if(i==0){
				button.setTextColor(getResources().getColor(R.color.blue));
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
				case R.id.shouye:
					// The listener reads the local label strings directly, which Java allows
					// because they are never reassigned.
					mth.setCurrentTabByTag(TAB_MSG);

					setFocusTextColor(group,0);
					break;
				case R.id.tangkou:
					mth.setCurrentTabByTag(TAB_SHOUCANG);
					setFocusTextColor(group,1);
					break;
				case R.id.shebei:
					mth.setCurrentTabByTag(TAB_DINGYUE);
					setFocusTextColor(group,2);
					break;
				case R.id.more:
					mth.setCurrentTabByTag(TAB_LISHI);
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
        for (int i = 0; i < 4; ++i) {
            RadioButton rb = (RadioButton) rg.getChildAt(i);
            if (i == selected) {
                rb.setTextColor(getResources().getColor(R.color.blue));
				rb.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                rb.setTextColor(getResources().getColor(R.color.tab_text_color));
				rb.setBackgroundColor(getResources().getColor(R.color.background_window));
            }
        }
    }
}
