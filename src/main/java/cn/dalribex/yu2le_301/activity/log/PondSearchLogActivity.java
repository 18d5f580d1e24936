/*
 * Lets the user pick a log search condition, either a date or a pond, and hands the choice back to
 * the calling screen as a result. init wires the views, fills the pond spinner from
 * AppUtil.pondList and builds a bottom popup holding year, month and day wheels. wheelSetAdapter
 * must run after init because it uses those wheels. Turning any wheel re-runs updateDays, so the
 * day wheel keeps matching the chosen month's length. The search button packs the condition, the
 * pond id and the date text into an Intent, returns it with RESULT_CODE and finishes.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.AppActivity;
import cn.dalribex.yu2le_301.activity.newhome.Pond;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PondSearchLogActivity extends AppActivity {
	/**
	 * Result code the caller receives together with the search Intent from setResult.
	 */
	public static final int RESULT_CODE = 2;// 塘口界面返回
	private TextView mSearchDateIslandShow;// 搜索条件的值的显示
	private TextView mSearchDateSeletor;//日期的选择
	private Spinner mSearchSpinnerCodition, mSearchSpinnerIslandSeletor;//搜索日期和岛口的选择
	private Button btn_search;//确定按钮
	/**
	 * Holds pond names in the same order as AppUtil.pondList, so a spinner position is also an
	 * index into that list.
	 */
	private ArrayList<String> pond_spinner_list = new ArrayList<String>();//养殖塘口的集合
	private List<String> device_spinner_list = new ArrayList<String>();//养殖设备的集合
	private ArrayAdapter<String> pond_spinner_Adapter,device_spinner_Adapter;//塘口与养殖设备的spinner
	/**
	 * Used as the loop variable in init and later as the pond whose id is returned on search.
	 */
	private Pond mPond;

	/**
	 * 日期滚轮
	 */
	private View view_popwindow;
	private WheelView wheelYear;
	private WheelView wheelMonth;
	private WheelView wheelDay;
	/**
	 * dateNumAdapter drives the year wheel; DAYNumAdapter is rebuilt by updateDays on every wheel
	 * change, so code reading day text always gets the newest one.
	 */
	private DateNumericAdapter dateNumAdapter, DAYNumAdapter;
	private DateArrayAdapter dateArrayAdapter;
	private PopupWindow date_seletor_popWindow;
	private TextView tv_click_cancel_dismiss, tv_click_sure_dismiss;

	/**
	 * Read in init; screenHeight / 3 sets both the popup height and the wheels' minimum height.
	 */
	private int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_log);
		// init must run first, because wheelSetAdapter uses the wheels and the date selector that
		// init looks up.
		init();
		wheelSetAdapter();
	}

	private void init() {
		mSearchDateIslandShow = (TextView) findViewById(R.id.tv_log_search_date_island);
		mSearchDateSeletor = (TextView) findViewById(R.id.tv_log_search_date_seletor);
		mSearchDateSeletor.setOnClickListener(clickLister);
		mSearchSpinnerCodition = (Spinner) findViewById(R.id.spinner_search_codition);
		mSearchSpinnerIslandSeletor = (Spinner) findViewById(R.id.spinner_island_seletor);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(clickLister);
		
		/**
		 * 设置塘口的选择
		 */
		for (int i = 0; i < AppUtil.pondList.size(); i++) {
			mPond = AppUtil.pondList.get(i);
			pond_spinner_list.add(mPond.getPondname());
		}
		pond_spinner_Adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pond_spinner_list);
		pond_spinner_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将ArrayAdapter 添加到spinner控件中
		mSearchSpinnerIslandSeletor.setAdapter(pond_spinner_Adapter);
		
		
		//设置搜索条件的监听事件
		mSearchSpinnerCodition.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			@SuppressLint("NewApi")
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				String ss = mSearchSpinnerCodition.getItemAtPosition(position).toString();
				// Matches the shown label in each of the three supported languages; a label
				// outside these lists changes nothing.
				if (ss.equals("日期") || ss.equals("Date")|| ss.equals("Ngày")) {// 当选择的为日期的时候
					mSearchSpinnerIslandSeletor.setVisibility(View.GONE);
					mSearchDateSeletor.setBackgroundResource(R.drawable.login_button_bg);
					mSearchDateIslandShow.setText(R.string.log_ple_selc_search_date);
					mSearchDateSeletor.setVisibility(View.VISIBLE);
					// Resets the selector to the prompt text, which the search button then treats
					// as no date chosen.
					mSearchDateSeletor.setText(R.string.log_ple_selc_date);
				} else if (ss.equals("塘口") || ss.equals("Pond")|| ss.equals("ao")) {// 当选择的为塘口
					mSearchDateSeletor.setBackground(null);
					mSearchDateIslandShow.setText(R.string.log_ple_selc_search_pond);
					mSearchDateSeletor.setVisibility(View.GONE);
					mSearchSpinnerIslandSeletor.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		view_popwindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_log_popwindow, null);
		tv_click_cancel_dismiss = (TextView) view_popwindow.findViewById(R.id.wheel_cancel_dismiss);
		tv_click_sure_dismiss = (TextView) view_popwindow.findViewById(R.id.wheel_sure_dismiss);
		wheelYear = (WheelView) view_popwindow.findViewById(R.id.popwindow_main);
		wheelMonth = (WheelView) view_popwindow.findViewById(R.id.popwindow_father);
		wheelDay = (WheelView) view_popwindow.findViewById(R.id.popwindow_son);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Full width and one third of the screen tall; the date selector click shows it at the
		// bottom.
		date_seletor_popWindow = new PopupWindow(view_popwindow,LayoutParams.FILL_PARENT, (int) (screenHeight / 3));
		// Focusable so the wheels get input; older Android releases also need the background
		// drawable before touches outside can close the popup.
		date_seletor_popWindow.setFocusable(true);
		date_seletor_popWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	
	
	
	/**
	 * 设置装配器，并且给初始值
	 */
	private void wheelSetAdapter() {
		Calendar candar = Calendar.getInstance();
		int curYear = candar.get(Calendar.YEAR);
		int curMonth = candar.get(Calendar.MONTH);
		// DATE is 1-based but wheel indexes are 0-based, so day 7 becomes index 6.
		int curDay = candar.get(Calendar.DATE) - 1;
		// Covers 11 items from curYear - 10 to curYear, so index 10 is the current year and also
		// the highlighted value.
		dateNumAdapter = new DateNumericAdapter(this, curYear - 10, curYear, 10);
		wheelYear.setViewAdapter(dateNumAdapter);
		wheelYear.setMinimumHeight(screenHeight/3);
		wheelYear.setCurrentItem(10);
		wheelYear.addChangingListener(wheelListener);

		String[] months = new String[] { "1", "2", "3", "4", "5", "6", "7","8", "9", "10", "11", "12" };
		// Calendar.MONTH is 0 for January, which lines up with months[0] = "1", so it serves as
		// both the start index and the highlight.
		dateArrayAdapter = new DateArrayAdapter(getApplicationContext(),
				months, curMonth);
		wheelMonth.setViewAdapter(dateArrayAdapter);
		wheelMonth.setMinimumHeight(screenHeight/3);
		wheelMonth.setCurrentItem(curMonth);
		wheelMonth.addChangingListener(wheelListener);

		wheelDay.setMinimumHeight(screenHeight/3);
		// Builds DAYNumAdapter for the current month before the day wheel is positioned or read
		// below.
		updateDays(wheelYear, wheelMonth, wheelDay);
		wheelDay.setCurrentItem(curDay);
		wheelDay.addChangingListener(wheelListener);
		// Shows the start date without zero padding, e.g. month "5" and day "7" give year-5-7; the
		// condition listener replaces this with the prompt whenever the date condition is picked.
		mSearchDateSeletor.setText(dateNumAdapter.getItemText(wheelYear.getCurrentItem()) + "-"
				+ dateArrayAdapter.getItemText(wheelMonth.getCurrentItem()) + "-"+ DAYNumAdapter.getItemText(wheelDay.getCurrentItem()));
		tv_click_cancel_dismiss.setOnClickListener(clickLister);
		tv_click_sure_dismiss.setOnClickListener(clickLister);
	}

	/**
	 * 设置天数
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// From the 1st, so that a short month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year wheel starts ten years before the current year
		calendar.set(Calendar.YEAR,	calendar.get(Calendar.YEAR) - 10 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// Length of the chosen month, e.g. 29 for February in a leap year and 28 otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlight value is today's day index, whatever month is shown.
		DAYNumAdapter = new DateNumericAdapter(this, 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
		day.setViewAdapter(DAYNumAdapter);
		// Clamps the old day so it still exists: index 30 (the 31st) moved into a 28-day month
		// gives min(28, 31) = 28, which becomes index 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * 滚轮滚动的监听事件
	 */
	OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// All three wheels call this; year and month changes can alter the month length, while
			// a day change just rebuilds the same range.
			updateDays(wheelYear, wheelMonth, wheelDay);
		}
	};


	OnClickListener clickLister = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_log_search_date_seletor:// 日期滚轮
				// The selector toggles the popup, so a second click while it shows closes it.
				if (!date_seletor_popWindow.isShowing()) {
					date_seletor_popWindow.showAtLocation((View) findViewById(R.id.log_search_layout),	Gravity.BOTTOM, 0, 0);
				}  else {
					date_seletor_popWindow.dismiss();
				}
				break;
			case R.id.btn_search:
				// Despite its name this holds the search condition label, not a date.
				String strDate = mSearchSpinnerCodition.getSelectedItem().toString();
				if (strDate.equals("日期") || strDate.equals("Date")|| strDate.equals("Ngày")) {// 当选择的为日期的时候
					String slDate = mSearchDateSeletor.getText().toString();
					// The prompt text in any of the three languages means no date was picked yet,
					// so the user is warned and stays on this screen.
					if (slDate.equals("选择日期") || slDate.equals("Select date") ||slDate.equals("chọn ngày")) {
						AppUtil.alertDialog(PondSearchLogActivity.this,
								AppUtil.getXmlStr(PondSearchLogActivity.this,	R.string.log_ple_selc_date_yet));
					}else{
						// A search by date needs no pond; with no ponds the spinner position is -1
						// and an empty pond stands in.
						mPond = AppUtil.pondList.isEmpty() ? new Pond() : AppUtil.pondList.get(mSearchSpinnerIslandSeletor.getSelectedItemPosition());
						Intent toReturn = new Intent();
						toReturn.setClass(PondSearchLogActivity.this, PondLogListActivity.class);
						String condition = mSearchSpinnerCodition.getSelectedItem().toString();
						String pondId = mPond.getPondid();
						// The extra keys are spelled codtion and isLand, and a reader must use
						// these exact strings.
						toReturn.putExtra("codtion", condition);
						toReturn.putExtra("isLand", pondId);
						toReturn.putExtra("date", mSearchDateSeletor.getText()
								.toString());

						// The Intent goes back to the caller through setResult; it is not started
						// here.
						setResult(RESULT_CODE, toReturn);
						finish();
					}
				} else {
					// With no ponds an empty pond stands in, so the search finds nothing
					mPond = AppUtil.pondList.isEmpty() ? new Pond() : AppUtil.pondList.get(mSearchSpinnerIslandSeletor
							.getSelectedItemPosition());
					Intent toReturn = new Intent();
					toReturn.setClass(PondSearchLogActivity.this,PondLogListActivity.class);
					String condition = mSearchSpinnerCodition.getSelectedItem()
							.toString();
					String pondId = mPond.getPondid();
					toReturn.putExtra("codtion", condition);
					toReturn.putExtra("isLand", pondId);
					// The date text is sent as well, even though the selector is hidden during a
					// pond search.
					toReturn.putExtra("date", mSearchDateSeletor.getText().toString());

					setResult(RESULT_CODE, toReturn);
					finish();
				}
				break;
			case R.id.wheel_cancel_dismiss:// 点击取消监听事件
				date_seletor_popWindow.dismiss();
				break;
			case R.id.wheel_sure_dismiss:// 点击完成监听事件
				// Builds year-MM-DD with month and day padded to two digits: month "3" and day "9"
				// give year-03-09, while "11" and "21" stay year-11-21.
				String dateStr = (String) dateNumAdapter.getItemText(wheelYear.getCurrentItem());
				if (dateArrayAdapter.getItemText(wheelMonth.getCurrentItem()).length()== 1) {
					dateStr += "-0"	+ dateArrayAdapter.getItemText(wheelMonth.getCurrentItem());
					if (DAYNumAdapter.getItemText(wheelDay.getCurrentItem()).length() == 1) {
						dateStr += "-0"+ DAYNumAdapter.getItemText(wheelDay	.getCurrentItem());
					} else {
						dateStr += "-"	+ DAYNumAdapter.getItemText(wheelDay .getCurrentItem());
					}
				} else {
					dateStr += "-"	+ dateArrayAdapter.getItemText(wheelMonth.getCurrentItem());
					if (DAYNumAdapter.getItemText(wheelDay.getCurrentItem()).length() == 1) {
						dateStr += "-0"	+ DAYNumAdapter.getItemText(wheelDay .getCurrentItem());
					} else {
						dateStr += "-"	+ DAYNumAdapter.getItemText(wheelDay .getCurrentItem());
					}
				}
				// The search button later sends this text as the date extra.
				mSearchDateSeletor.setText(dateStr);
				date_seletor_popWindow.dismiss();
				break;
			
			}
		}
	};

	/**
	 * 设置装配器的条目的显示内容
	 *
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		/**
		 * Index of the row most recently requested through getItem, compared with currentValue to
		 * decide the highlight.
		 */
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,int current) {
			super(context, minValue, maxValue);
			// currentValue is an item index, not the number shown on the wheel.
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Colors only the row whose index equals the stored current value, as long as this
			// runs inside the getItem call that set currentItem.
			if (this.currentItem == this.currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before delegating so the styling step can see which row it is styling.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Uses the same highlighting as DateNumericAdapter over a fixed string array; the month wheel
	 * uses it.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open date popup, and it leaves the screen only when the popup
			// is already closed.
			if (date_seletor_popWindow.isShowing()){// 日期的popwindow
				date_seletor_popWindow.dismiss();
			} else if (!date_seletor_popWindow.isShowing()){
				finish();
			}
		}
		// Back is consumed here; other keys get their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handleResult(String jsonStr) {

	}
}
