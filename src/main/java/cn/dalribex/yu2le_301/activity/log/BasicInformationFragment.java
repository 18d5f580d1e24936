/*
 * Builds a form for one log entry: five spinners, text fields for readings and feed, and a date
 * label driven by a popup holding year, month and day wheels. onCreate inflates the view once and
 * wires it in a fixed order, and onCreateView hands back that same view each time. Spinner items
 * come from AppUtil.pondList and from string lists in the fragment arguments, which also carry the
 * screen height used to size the popup. setTextOrId fills the form for editing, and setData copies
 * the current input into the basicData held in bd.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.newhome.Pond;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BasicInformationFragment extends Fragment

{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("f1", "fragment1-->onCreate");

		// The view is inflated here rather than in onCreateView so that one view outlives view
		// recreation; with attachToRoot false the view pager only supplies layout parameters and
		// does not receive the view.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mMainView = inflater.inflate(R.layout.fragment1,getActivity().findViewById(R.id.log_add_viewpager), false);

		// Order matters: initView finds the spinners that setAdapter fills, setAdapter reads
		// screenHeight, which the next two calls use, and dataSeletor finds the wheels that
		// addLogWheelSetAdapter configures.
		initView();
		setAdapter();
		dataSeletor();
		addLogWheelSetAdapter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v("f1", "fragment1-->onCreateView()");

		// The same view object is returned each time the view is recreated. It is detached from
		// its old parent first because a view can have only one parent. The parent's other
		// children stay.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null)
		{
			parent.removeView(mMainView);
			Log.v("f1", "fragment1-->移除已存在的View");

		}
		return mMainView;
	}

	private View mMainView;
	private Spinner pond, weather, water_color, life_show, ingestion_condition;
	private EditText shuiwenzhi, rongyangzhi, shuizhitiaojie, feed_num, feed_weit;
	private ArrayAdapter<String> pond_spinner_Adapter, weather_spinner_Adapter, water_spinner_Adapter,
			life_show_spinner_Adapter, ingestion_condition_spinner_Adapter;
	private TextView tv_addLog_dateSetor, tv_click_cancel_dismiss, tv_click_sure_dismiss,tv_edit_pondDe;
	private WheelView addLog_wheelViewYear, addLog_wheelViewMoth, addLog_wheelViewDay;
	private View view_popwind;
	private PopupWindow addLogDate_popwindow;

	/**
	 * Read from the "height" argument; the popup and each wheel are given a third of it.
	 */
	private int screenHeight;
	/**
	 * DAYNumAdapter is replaced on every updateDays call, and the date label reads it only after
	 * that call.
	 */
	private DateNumericAdapter DAYNumAdapter, YearNumAdapter;
	private DateArrayAdapter MonthArrayAdapter;

	/**
	 * Pond whose id setData stores. After the loop in setAdapter it holds the last pond in
	 * AppUtil.pondList, or null if that list is empty, until a spinner selection replaces it.
	 */
	private Pond pd = null;

	private void initView()
	{

		pond = (Spinner) mMainView.findViewById(R.id.spnir_addlog_pond_seletor);
		tv_edit_pondDe=(TextView) mMainView.findViewById(R.id.tv_editLog_pondDevice);
		weather = (Spinner) mMainView.findViewById(R.id.spnir_addlog_weather_seletor);
		water_color = (Spinner) mMainView.findViewById(R.id.spnir_addlog_water_color);
		life_show = (Spinner) mMainView.findViewById(R.id.spnir_addlog_life_show);
		ingestion_condition = (Spinner) mMainView.findViewById(R.id.spnir_addlog_ingester_condition);
		shuiwenzhi = (EditText) mMainView.findViewById(R.id.et_addlog_water_water);
		rongyangzhi = (EditText) mMainView.findViewById(R.id.et_addlog_water_tempue);
		shuizhitiaojie = (EditText) mMainView.findViewById(R.id.et_addlog_water_quality);
		feed_num = (EditText) mMainView.findViewById(R.id.et_addlog_feed_number);
		feed_weit = (EditText) mMainView.findViewById(R.id.et_addlog_feed_weight);
		tv_addLog_dateSetor = (TextView) mMainView.findViewById(R.id.tv_addlog_pond_date);
	}

	private void setAdapter()
	{
		ArrayList<String> pond_spinner_list = new ArrayList<String>();
		// Names are added in list order, so a spinner position is also an index into
		// AppUtil.pondList, which the selection listener below relies on.
		for (int i = 0; i < AppUtil.pondList.size(); i++)
		{
			pd = AppUtil.pondList.get(i);
			pond_spinner_list.add(pd.getPondname());
		}
		// The arguments must be present and hold all four lists and a numeric "height" string; a
		// missing or non-numeric height makes parseInt throw NumberFormatException.
		Bundle mBundle = getArguments();
		ArrayList<String> weather_spinner_list = mBundle.getStringArrayList("weatherList");
		ArrayList<String> water_spinner_list = mBundle.getStringArrayList("waterList");
		ArrayList<String> life_show_spinner_list = mBundle.getStringArrayList("lifeShowList");
		ArrayList<String> ingestion_condition_spinner_list = mBundle
				.getStringArrayList("ingesCondinList");
		screenHeight = Integer.parseInt(mBundle.getString("height"));

		pond_spinner_Adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner, pond_spinner_list);
		pond_spinner_Adapter.setDropDownViewResource(R.layout.my_spinner);
		pond.setAdapter(pond_spinner_Adapter);
		pond.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				pd = AppUtil.pondList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		weather_spinner_Adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner, weather_spinner_list);
		weather_spinner_Adapter.setDropDownViewResource(R.layout.my_spinner);
		weather.setAdapter(weather_spinner_Adapter);
		water_spinner_Adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner, water_spinner_list);
		water_spinner_Adapter.setDropDownViewResource(R.layout.my_spinner);
		water_color.setAdapter(water_spinner_Adapter);
		life_show_spinner_Adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner, life_show_spinner_list);
		life_show_spinner_Adapter.setDropDownViewResource(R.layout.my_spinner);
		life_show.setAdapter(life_show_spinner_Adapter);
		ingestion_condition_spinner_Adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner,
				ingestion_condition_spinner_list);
		ingestion_condition_spinner_Adapter.setDropDownViewResource(R.layout.my_spinner);
		ingestion_condition.setAdapter(ingestion_condition_spinner_Adapter);

	}

	/**
	 * Switches the form to edit mode: the pond spinner is hidden and the pond is shown as text, so
	 * pd keeps whatever it held. The four ids are zero-based spinner positions, while setData
	 * stores position plus one, so an id stored by setData must be lowered by one before it is
	 * passed here. tentem and tenoxy must be non-null; an empty string or "-" leaves the field
	 * empty with "-" as its hint.
	 */
	public void setTextOrId(int weatherId,int waterId,int lifeShowId,int ingestionId,String dataStr,String pondStr,
			String tentem,String tenoxy,String feedNumStr,String feedWigStr,String waterTjStr){
		pond.setVisibility(View.GONE);
		tv_edit_pondDe.setVisibility(View.VISIBLE);
		tv_edit_pondDe.setText(pondStr);
		weather.setSelection(weatherId);
		water_color.setSelection(waterId);
		life_show.setSelection(lifeShowId);
		ingestion_condition.setSelection(ingestionId);
		tv_addLog_dateSetor.setText(dataStr);
		if(tentem.equals("")||tentem.equals("-")){
			shuiwenzhi.setText("");
			shuiwenzhi.setHint("-");
		}else{
			shuiwenzhi.setText(tentem);
		}
		if(tenoxy.equals("-")||tenoxy.equals("")){
			rongyangzhi.setText("");
			rongyangzhi.setHint("-");
		}else{
			rongyangzhi.setText(tenoxy);
		}
		feed_num.setText(feedNumStr);
		feed_weit.setText(feedWigStr);
		shuizhitiaojie.setText(waterTjStr);
	}
	
	private void dataSeletor()
	{
		// The popup content is inflated without a parent; the PopupWindow below becomes its
		// container, full width and a third of screenHeight tall.
		view_popwind = LayoutInflater.from(getActivity()).inflate(R.layout.add_log_popwindow, null);
		tv_click_cancel_dismiss = (TextView) view_popwind.findViewById(R.id.wheel_cancel_dismiss);
		tv_click_sure_dismiss = (TextView) view_popwind.findViewById(R.id.wheel_sure_dismiss);
		addLog_wheelViewYear = (WheelView) view_popwind.findViewById(R.id.popwindow_main);
		addLog_wheelViewMoth = (WheelView) view_popwind.findViewById(R.id.popwindow_father);
		addLog_wheelViewDay = (WheelView) view_popwind.findViewById(R.id.popwindow_son);
		addLogDate_popwindow = new PopupWindow(view_popwind, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3);
		addLogDate_popwindow.setFocusable(true);
		addLogDate_popwindow.setBackgroundDrawable(new BitmapDrawable());

	}

	private void addLogWheelSetAdapter()
	{
		Calendar candar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so curMonth is already the index into the months array;
		// the day of month is turned into a zero-based index the same way below.
		int curYear = candar.get(Calendar.YEAR);
		int curMonth = candar.get(Calendar.MONTH);
		int curDay = candar.get(Calendar.DATE) - 1;
		// Eleven years, from ten before the current one up to it; index 10 is the current year, so
		// it is both selected and highlighted. If the current year is Y, index 3 shows Y-7.
		YearNumAdapter = new DateNumericAdapter(getActivity(), curYear - 10, curYear, 10);
		addLog_wheelViewYear.setViewAdapter(YearNumAdapter);
		addLog_wheelViewYear.setMinimumHeight(screenHeight / 3);
		addLog_wheelViewYear.setCurrentItem(10);
		addLog_wheelViewYear.addChangingListener(wheelListener);

		String[] months =
		{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
		MonthArrayAdapter = new DateArrayAdapter(getActivity(), months, curMonth);
		addLog_wheelViewMoth.setViewAdapter(MonthArrayAdapter);
		addLog_wheelViewMoth.setMinimumHeight(screenHeight / 3);
		addLog_wheelViewMoth.setCurrentItem(curMonth);
		addLog_wheelViewMoth.addChangingListener(wheelListener);

		addLog_wheelViewDay.setMinimumHeight(screenHeight / 3);
		// Must run before the day index is set and before the label is built, because it creates
		// DAYNumAdapter, which is null until then.
		updateDays(addLog_wheelViewYear, addLog_wheelViewMoth, addLog_wheelViewDay);
		addLog_wheelViewDay.setCurrentItem(curDay);
		addLog_wheelViewDay.addChangingListener(wheelListener);

		// The label reads year-month-day from the wheel items, with months shown as the strings 1
		// to 12 of the array.
		tv_addLog_dateSetor.setText(YearNumAdapter.getItemText(addLog_wheelViewYear.getCurrentItem()) + "-"
				+ MonthArrayAdapter.getItemText(addLog_wheelViewMoth.getCurrentItem()) + "-"
				+ DAYNumAdapter.getItemText(addLog_wheelViewDay.getCurrentItem()));

		tv_addLog_dateSetor.setOnClickListener(click);
		tv_click_cancel_dismiss.setOnClickListener(click);
		tv_click_sure_dismiss.setOnClickListener(click);
	}

	/**
	 * Asks each spinner adapter to redraw; valid only after onCreate has built the adapters, since
	 * they are null before.
	 */
	public void spirAdapterNotify()
	{
		pond_spinner_Adapter.notifyDataSetChanged();
		weather_spinner_Adapter.notifyDataSetChanged();
		water_spinner_Adapter.notifyDataSetChanged();
		life_show_spinner_Adapter.notifyDataSetChanged();
		ingestion_condition_spinner_Adapter.notifyDataSetChanged();
	}

	/**
	 * Numeric wheel adapter that draws every item sans-serif at text size 18 and colours the item
	 * whose index equals currentValue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter
	{
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/** Constructor */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current)
		{
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			if (currentItem == currentValue)
			{
				// Opaque blue in ARGB; only the highlighted index gets it, the others keep the
				// base class colour.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// Stored before delegating, so when the base class styles the item view during this
			// call, configureTextView compares the index of the item being drawn.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String>
	{
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current)
		{
			super(context, items);
			// current is the zero-based month index, so the current calendar month is the one
			// drawn in blue.
			this.currentValue = current;
			setTextSize(18);
		}

		@Override
		protected void configureTextView(TextView view)
		{
			super.configureTextView(view);
			if (currentItem == currentValue)
			{
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			// Stored before delegating, as in DateNumericAdapter, so configureTextView sees the
			// index being drawn.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	// Wheel scrolled listener（保证tv_Date和wheel的数值相对应）
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener()
	{

		// Registered on all three wheels; which wheel moved and its old and new values are not
		// used. Days are recomputed first so a year or month change resizes the day wheel before
		// the label reads DAYNumAdapter.
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue)
		{
			updateDays(addLog_wheelViewYear, addLog_wheelViewMoth, addLog_wheelViewDay);
			tv_addLog_dateSetor.setText(
					(YearNumAdapter.getItemText(addLog_wheelViewYear.getCurrentItem()))
							+ "-" + MonthArrayAdapter.getItemText(addLog_wheelViewMoth.getCurrentItem()) + "-"
							+ DAYNumAdapter.getItemText(addLog_wheelViewDay.getCurrentItem()));
		}
	};

	private void updateDays(WheelView year, WheelView month, WheelView day)// year--当前行的WheelView控件
	{
		Calendar calendar = Calendar.getInstance();
		// From the 1st, so that a short month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year wheel starts ten years before the current year
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 10 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Example: month index 1 gives 29 in a leap year and 28 otherwise; month index 3 gives 30.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlighted day is today's day index, whatever year and month are chosen.
		DAYNumAdapter = new DateNumericAdapter(getActivity(), 1, maxDays, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
		day.setViewAdapter(DAYNumAdapter);
		// Keeps the chosen day if the new month has it, otherwise moves to the last day: index 30
		// (the 31st) in a 30-day month gives min(30, 31) = 30, so index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	private View.OnClickListener click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves the date label and both popup buttons, told apart by view id.
			switch (v.getId())
			{
			case R.id.tv_addlog_pond_date:
				if (!addLogDate_popwindow.isShowing())
				{
					// The keyboard is hidden before the popup opens so it does not stay up over
					// the wheels.
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The tapped view's window, which holds the focus if any view does
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Shown at the bottom of the activity's add_log_layout, so the hosting
					// activity must contain that view.
					addLogDate_popwindow.showAtLocation((View) getActivity().findViewById(R.id.add_log_layout), Gravity.BOTTOM,
							0, 0);
				}
				else
				{
					addLogDate_popwindow.dismiss();
				}
				break;
			// Cancel and confirm both only close the popup: the wheels already rewrote the label
			// on every change, so cancelling keeps the last chosen date.
			case R.id.wheel_cancel_dismiss:
			case R.id.wheel_sure_dismiss:
				addLogDate_popwindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new basicData in bd on each call from what the form shows now. pondId stays null
	 * when pd is null. Spinner positions are stored plus one, so the first item is 1; text fields
	 * are copied as typed, possibly empty.
	 */
	public void setData()
	{
		bd = new basicData();

		if (pd != null)
			bd.setPondId(pd.getPondid());
		bd.setTv_date(tv_addLog_dateSetor.getText().toString());
		bd.setWeatherId(weather.getSelectedItemPosition() + 1);
		bd.setWaterId(water_color.getSelectedItemPosition() + 1);
		bd.setLifeShowId(life_show.getSelectedItemPosition() + 1);
		bd.setIngestionId(ingestion_condition.getSelectedItemPosition() + 1);
		bd.setTentem(shuiwenzhi.getText().toString());
		bd.setTenoxy(rongyangzhi.getText().toString());
		bd.setFeedNum(feed_num.getText().toString());
		bd.setFeedWeight(feed_weit.getText().toString());
		bd.setRecuperation(shuizhitiaojie.getText().toString());
	}

	/**
	 * Null until setData is called; each call replaces it.
	 */
	basicData bd;
	/**
	 * Plain holder for one log entry's values as setData collects them; each getter returns what
	 * its setter stored.
	 */
	class basicData
	{
		private String pondId;
		private String tv_date;
		private int weatherId;
		private int waterId;
		private int lifeShowId;
		private int ingestionId;
		private String tentem;
		private String tenoxy;
		private String feedNum;
		private String feedWeight;
		private String recuperation;
		public String getPondId()
		{
			return pondId;
		}

		public void setPondId(String pondId)
		{
			this.pondId = pondId;
		}

		public String getTv_date()
		{
			return tv_date;
		}

		public void setTv_date(String tv_date)
		{
			this.tv_date = tv_date;
		}

		public int getWeatherId()
		{
			return weatherId;
		}

		public void setWeatherId(int weatherId)
		{
			this.weatherId = weatherId;
		}

		public int getWaterId()
		{
			return waterId;
		}

		public void setWaterId(int waterId)
		{
			this.waterId = waterId;
		}

		public int getLifeShowId()
		{
			return lifeShowId;
		}

		public void setLifeShowId(int lifeShowId)
		{
			this.lifeShowId = lifeShowId;
		}

		public int getIngestionId()
		{
			return ingestionId;
		}

		public void setIngestionId(int ingestionId)
		{
			this.ingestionId = ingestionId;
		}

		public String getTentem()
		{
			return tentem;
		}

		public void setTentem(String tentem)
		{
			this.tentem = tentem;
		}

		public String getTenoxy()
		{
			return tenoxy;
		}

		public void setTenoxy(String tenoxy)
		{
			this.tenoxy = tenoxy;
		}

		public String getFeedNum()
		{
			return feedNum;
		}

		public void setFeedNum(String feedNum)
		{
			this.feedNum = feedNum;
		}

		public String getFeedWeight()
		{
			return feedWeight;
		}

		public void setFeedWeight(String feedWeight)
		{
			this.feedWeight = feedWeight;
		}

		public String getRecuperation()
		{
			return recuperation;
		}

		public void setRecuperation(String recuperation)
		{
			this.recuperation = recuperation;
		}

	}

}
