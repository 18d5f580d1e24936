/*
 * Builds the "other information" page of the log form once and keeps it. onCreate reads the
 * arguments, inflates the layout and wires a bottom popup with two linked wheels for picking a
 * dead-fish variety. The first wheel shows category names, and through updateVariety the second
 * shows the names mapped to the chosen category; confirming copies the second wheel's text into
 * the variety field. OtherSetTextOrID fills the fields from outside, and otherSetData copies them
 * into a new OtherData for the host activity to read.
 */
package cn.dalribex.yu2le_301.activity.log;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 其他信息
 */
public class OtherInformationFragment extends Fragment{
	/**
	 * Inflated once in onCreate and handed back by every onCreateView, so typed text stays in
	 * these same views when the pager drops and rebuilds the page.
	 */
	private View mMainView;
	private TextView tv_addlog_die_variety;
	private EditText death_num;
	private EditText death_weit;
	private EditText remark;
	/**
	 * Parsed from the "height" argument; the popup and both wheels use a third of it, so 1920
	 * gives 640 pixels.
	 */
	private int screenHeight;
	//popup弹出框相关
	private View view_variety_popwind;//弹出框
	private TextView tv_variety_click_cacel;
	private TextView tv_variety_click_sure;
	private PopupWindow variety_seletor_popwindow;
	private WheelView variety_Sort;//品种主类
	private WheelView variety_Type;//品种详细
	/**
	 * Category names in wheel order. updateVariety takes the name at the first wheel's index and
	 * looks up its subtype names in varietyMap.
	 */
	private String[] variety;
	private String varietyName;
	private Map<String, String [ ]> varietyMap =  new HashMap<String, String [ ]>();	
	private ArrayWheelAdapter<String> variteAdapter;
	private ArrayWheelAdapter<String> atr;
	//数据
	OtherData otherData;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("f3", "fragment2-->onCreate()");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The pager is looked up through the activity and used only as the parent for layout
		// parameters; attachToRoot is false, so the view is not added to it here.
		mMainView = inflater.inflate(R.layout.fragment3,
				getActivity().findViewById(
						R.id.log_add_viewpager), false);
		// getDate runs first because initView sizes the popup from screenHeight, which would still
		// be 0 otherwise.
		getDate();
		initView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// The same view is returned on every call, and a view can have only one parent, so it is
		// detached from the previous container first; the container's other children stay.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) 
		{
			parent.removeView(mMainView);
			Log.v("f3", "fragment2-->移除已存在的View");
		}
		return mMainView;
	}

	private void initView() {
		tv_addlog_die_variety = (TextView) mMainView.findViewById(R.id.tv_addlog_die_variety);
		death_num = (EditText) mMainView.findViewById(R.id.et_addlog_die_number);
		death_weit = (EditText) mMainView.findViewById(R.id.et_addlog_die_weight);
		remark =(EditText) mMainView.findViewById(R.id.et_addlog_remark);


		//弹出框相关
		// 设置控件
		view_variety_popwind = LayoutInflater.from(getActivity()).inflate(R.layout.variety_wheel_seletor, null);
		tv_variety_click_cacel = (TextView) view_variety_popwind.findViewById(R.id.variety_wheel_cancel_dismiss);
		tv_variety_click_sure = (TextView) view_variety_popwind.findViewById(R.id.variety_wheel_sure_dismiss);
		variety_Sort = (WheelView) view_variety_popwind.findViewById(R.id.popwindow_variety_sort);
		variety_Type = (WheelView) view_variety_popwind.findViewById(R.id.popwindow_variety_type);

		variety_seletor_popwindow = new PopupWindow(view_variety_popwind, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight/3);
		variety_seletor_popwindow.setFocusable(true);
		// A background drawable is what lets the PopupWindow react to touches outside it and to
		// Back by dismissing itself.
		variety_seletor_popwindow.setBackgroundDrawable(new BitmapDrawable());

		tv_variety_click_cacel.setOnClickListener(click);
		tv_variety_click_sure.setOnClickListener(click);
		tv_addlog_die_variety.setOnClickListener(click);
	}

	//获取主界面传来的数据
	private void getDate() {
		Bundle mBundle = getArguments();
		// The arguments must hold a SerializableMap under "varietyMap" and the height as a decimal
		// string under "height"; a height that is not a number makes parseInt throw.
		SerializableMap serMap = (SerializableMap)mBundle.get("varietyMap");
		variety = serMap.getVariety();
		varietyMap = serMap.getVarietyMap();
		screenHeight = Integer.parseInt(mBundle.getString("height"));

	}

	//点击事件
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.variety_wheel_cancel_dismiss:
				variety_seletor_popwindow.dismiss();
				break;
			case R.id.variety_wheel_sure_dismiss:
				// Reads the text at the second wheel's index from its adapter; for a category with
				// no entry in the map this is the "" placeholder.
				tv_addlog_die_variety.setText(variteAdapter.getItemText(variety_Type.getCurrentItem()));
				variety_seletor_popwindow.dismiss();
				break;
			case R.id.tv_addlog_die_variety:
				// The variety field toggles the popup: a tap opens it when hidden and closes it
				// when shown.
				if (!variety_seletor_popwindow.isShowing()) {
					// On every opening the first wheel is rebuilt and reset to index 0, and
					// updateVariety refills the second wheel, so each opening starts at the first
					// category's first name.
					atr  = new ArrayWheelAdapter<String>(getActivity(), variety);
					atr.setTextSize(18);
					variety_Sort.setViewAdapter(atr);
					variety_Sort.setMinimumHeight(screenHeight/3);
					variety_Sort.setCurrentItem(0);
					updateVariety();
					variety_Sort.addChangingListener( new OnWheelChangedListener() {
						@Override
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							updateVariety();
						}
					});
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 在底部显示选择弹出框
					variety_seletor_popwindow.showAtLocation((View) getActivity().findViewById(R.id.add_log_layout), Gravity.BOTTOM, 0, 0);

				}else {
					variety_seletor_popwindow.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};


	/**
	 *根据主选项框选择更新从选项框的数据
	 */
	private void updateVariety() 
	{
		// Example: with variety {"A","B"} and the first wheel at 1, the name is "B" and the second
		// wheel gets varietyMap.get("B"). A missing key gives one empty item instead.
		int pCurrent = variety_Sort.getCurrentItem();
		varietyName = variety[pCurrent];
		String[ ] cities = varietyMap.get(varietyName);
		if (cities == null) 
		{
			cities = new String[] { "" };
		}
		variteAdapter = new ArrayWheelAdapter<String>(getActivity(), cities);
		variteAdapter.setTextSize(15);
		variety_Type.setViewAdapter(variteAdapter);
		variety_Type.setMinimumHeight(screenHeight/3);
		// Reset to 0 because the previous index may be past the end of the new list.
		variety_Type.setCurrentItem(0);	
	}


	/**
	 * Works only after onCreate, since the views are found there; the variety text and the two
	 * number fields get the strings as given.
	 */
	public void OtherSetTextOrID(String deathName,String deathNum,String deathWig,String remarkStr)
	{
		tv_addlog_die_variety.setText(deathName);
		death_num.setText(deathNum);
		death_weit.setText(deathWig);
		// remarkStr must not be null. An empty remark or "无" becomes a hint, so the field is
		// emptied and otherSetData reads "".
		if (remarkStr.equals("")||remarkStr.equals("无")) 
		{
			remark.setText("");
			remark.setHint("无");
		}else {
			remark.setText(remarkStr);
		}
		
	}
	/**
	 * Each field falls back to "" when its view is still null, which is the case before onCreate
	 * has run initView.
	 */
	public void otherSetData()
	{
		otherData = new OtherData();
		if (tv_addlog_die_variety!=null) 
		{
			otherData.setVariety(tv_addlog_die_variety.getText().toString());
		}else {
			otherData.setVariety("");
		}
		
		if (death_num!=null) 
		{
			otherData.setDieNum(death_num.getText().toString());
		}else {
			otherData.setDieNum("");
		}
		
		if (death_weit!=null) 
		{
			otherData.setDieWig(death_weit.getText().toString());
		}else {
			otherData.setDieWig("");
		}
		if (remark!=null) 
		{
			otherData.setRemork(remark.getText().toString());
		}else {
			otherData.setRemork("");
		}
	}
	

	/**
	 * Plain holder of four strings, each null until set. It is an inner class, so each instance is
	 * tied to a fragment instance.
	 */
	class OtherData 
	{
		private String variety,dieNum,dieWig,remork;
		public String getVariety() {
			return variety;
		}
		public void setVariety(String variety) {
			this.variety = variety;
		}
		public String getDieNum() {
			return dieNum;
		}
		public void setDieNum(String dieNum) {
			this.dieNum = dieNum;
		}
		public String getDieWig() {
			return dieWig;
		}
		public void setDieWig(String dieWig) {
			this.dieWig = dieWig;
		}
		public String getRemork() {
			return remork;
		}
		public void setRemork(String remork) {
			this.remork = remork;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("f3", "fragment2-->onDestroy()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("f3", "fragment2-->onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("f3", "fragment2-->onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("f3", "fragment2-->onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("f3", "fragment2-->onStop()");
	}
	
}
