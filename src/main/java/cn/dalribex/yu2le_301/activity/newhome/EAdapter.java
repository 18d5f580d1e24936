/*
 * Binds a two-level list for an ExpandableListView: each Pond is a group row showing its name,
 * device totals and an expand arrow, and each Device under it is a child row. A child row uses one
 * of two layouts, chosen by the device type. Type 1 rows show five switch images and
 * all-on/all-off buttons; after the user confirms in an AlertDialog, a click builds a JSONObject
 * command and passes it with "command/send.do" to requestURL on the context, cast to Home. Type 3
 * and 0 rows show two MyProgressBar readings and turn a hex state string into alarm and work-mode
 * labels. Rows are recycled through holder objects kept as view tags, so each bind must set every
 * field its row depends on.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.MyProgressBar;
import cn.dalribex.yu2le_301.activity.TimerTask.AeratorTimingActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The adapter keeps the pond list it is given by reference and never copies it, so later edits to
 * that list show up the next time these methods are called.
 */
public class EAdapter extends BaseExpandableListAdapter {
	public static String TAG="EAdapter";
	private LayoutInflater mInflater;
	private List<Pond> father;
	private Context context;
	/**
	 * Shared by every instance. It is overwritten when a type-1 command dialog opens: the plain
	 * device id for all-on, all-off and switch 1, and the id plus "1" to "4" for switches 2 to 5.
	 * Because it is set before the user confirms, a cancelled dialog still leaves the new value in
	 * place.
	 */
	public static String deviceId;
	
	/**
	 * The context inflates rows, loads resources and shows dialogs and activities. Sending a
	 * command also casts it to Home, so it should be that activity.
	 */
	public EAdapter(Context ctx,List<Pond> father){
		context = ctx;
		mInflater = LayoutInflater.from(context);
		this.father = father;
	}


	/**
	 * Only swaps the list reference. The caller still has to call notifyDataSetChanged for the
	 * expandable list to redraw with the new ponds.
	 */
	public void refreshData(List<Pond> father){
		this.father=father;
	}

	@Override
	public int getGroupCount() {
		return father.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return father.get(groupPosition);
	}

	/**
	 * Group and child ids are plain positions. They are not unique across groups and change when
	 * the list changes, which fits hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The child count comes straight from the pond's getChilddevice list, so that list must not be
	 * null for any pond.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return father.get(groupPosition).getChilddevice().size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return father.get(groupPosition).getChilddevice().get(childPosition);
	}

	/**
	 * Child ids repeat across groups: the first device of every pond gets id 0.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Builds or reuses a pond row. The same holder fields are written on every call, so a recycled
	 * row never keeps text from another pond.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is nothing to recycle. The view is inflated once, its
		// lookups are stored in a ViewHolder and that holder is kept as the view's tag, so later
		// binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is inflated with no parent, so layout params from the root of the XML are
			// not applied against the list.
			convertView = mInflater.inflate(R.layout.home_pond, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvPondName);
			holder.tvTotal = (TextView) convertView.findViewById(R.id.tvPondDeviceTotal);
			holder.tvOnline = (TextView) convertView.findViewById(R.id.tvPondDeviceOnline);
			holder.img =(ImageView) convertView.findViewById(R.id.img_home);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Pond bean = father.get(groupPosition);
		holder.tvName.setText(bean.getPondname());
		holder.tvTotal.setText(bean.getTotal());
		holder.tvTotal.setTextColor(context.getResources().getColor(R.color.yuw));
		holder.tvOnline.setText(bean.getOnline());
		holder.tvOnline.setTextColor(context.getResources().getColor(R.color.yuw));

		// The arrow background shows the current expand state: up when expanded, down when
		// collapsed.
		if (isExpanded) {
			holder.img.setBackgroundResource(R.drawable.indicator_up);
		} else if (!isExpanded) {
			holder.img.setBackgroundResource(R.drawable.indicator_down);
		}
		return convertView;
	}

	/**
	 * Binds one device row. Device type 1 fills the layout_101 part and sets its click listeners.
	 * Type 3 or 0 fills the layout_301 part. Any other type changes nothing, so the row keeps
	 * whatever a recycled view last showed.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;

		// A single inflated layout holds both device layouts, so one holder type serves every
		// device type and recycled views can move between types.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = mInflater.inflate(R.layout.home_device,null);

			holder.view_101 = (View) convertView.findViewById(R.id.layt_101);
			holder.view_301 = (View) convertView.findViewById(R.id.layt_301);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			holder.tvOnline = (TextView) convertView.findViewById(R.id.tvDeviceOnline);
			holder.tvOxygen = (TextView) convertView.findViewById(R.id.tvDeviceOxygen);
			holder.tvTemp = (TextView) convertView.findViewById(R.id.tvDeviceTemp);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvDeviceSetState);
			holder.tvUpdateTime = (TextView) convertView.findViewById(R.id.tvDeviceUpdateTime);
			holder.tvStateIcon = (TextView) convertView.findViewById(R.id.tvDeviceSetStateIcon);
			holder.btnAlarm = (Button) convertView.findViewById(R.id.tvDevicebaoj);
			holder.probar = (MyProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.proBarTem = (MyProgressBar) convertView.findViewById(R.id.progressBarTem);

			holder.tvName_101 = (TextView) convertView.findViewById(R.id.tvDeviceName_101);
			holder.tvOnline_101 = (TextView) convertView.findViewById(R.id.tvDeviceOnline_101);
			holder.btnTurnOnALL = (Button) convertView.findViewById(R.id.btnTurnAll_on_101);
			holder.btnTurnOffALL = (Button) convertView.findViewById(R.id.btnTurnAll_off_101);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
			holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
			holder.btnAlarm_101 = (Button) convertView.findViewById(R.id.tvDevicebaoj_101);
			holder.btnTimer = (Button) convertView.findViewById(R.id.tvDeviceTimeTask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// The listeners created below capture this bean. A click acts on the device this row was
		// bound to, and reads the bean's fields at the time of the click.
		final Device bean = father.get(groupPosition).getChilddevice().get(childPosition);
			int devicetype = bean.getDeviceType();
			// The 101 part is made visible and the 301 part hidden. Both visibilities are set
			// every time, because a recycled row may have shown the other type.
			if(bean.getDeviceType() == 1){
				holder.view_101.setVisibility(View.VISIBLE);
				holder.view_301.setVisibility(View.GONE);

				holder.tvName_101.setText(bean.getDeviceName());

				// Every bind resets the tags. Each switch image is tagged with the device id plus
				// a per-switch suffix: for device "A7", img1 gets "A7", img2 gets "A71" and img5
				// gets "A74". The same strings are used for findViewWithTag lookups in the confirm
				// handlers.
				holder.img1.setTag(bean.getDeviceId());
				holder.img2.setTag(bean.getDeviceId()+"1");
				holder.img3.setTag(bean.getDeviceId()+"2");
				holder.img4.setTag(bean.getDeviceId()+"3");
				holder.img5.setTag(bean.getDeviceId()+"4");
				String s1 =bean.getSwith01();
				String s2 =bean.getSwith02();
				String s3 =bean.getSwith03();
				String s4 =bean.getSwith04();
				String s5 =bean.getSwith05();
				// Switch state "00" shows the off image and "01" the on image. Null or any other
				// value, such as "" for one not reported, leaves the image from the earlier binding.
				if(s1!=null){
					if(s1.equals("00")){
						holder.img1.setImageResource(R.drawable.turn_off4);
					}else if(s1.equals("01")){
						holder.img1.setImageResource(R.drawable.turn_on4);
					}
				}
				if(s2!=null){
					if(s2.equals("00")){
						holder.img2.setImageResource(R.drawable.turn_off4);
					}else if(s2.equals("01")){
						holder.img2.setImageResource(R.drawable.turn_on4);
					}
				}
				if(s3!=null){
					if(s3.equals("00")){
						holder.img3.setImageResource(R.drawable.turn_off4);
					}else if(s3.equals("01")){
						holder.img3.setImageResource(R.drawable.turn_on4);
					}
				}
				if(s4!=null){
					if(s4.equals("00")){
						holder.img4.setImageResource(R.drawable.turn_off4);
					}else if(s4.equals("01")){
						holder.img4.setImageResource(R.drawable.turn_on4);
					}
				}
				if(s5!=null){
					if(s5.equals("00")){
						holder.img5.setImageResource(R.drawable.turn_off4);
					}else if(s5.equals("01")){
						holder.img5.setImageResource(R.drawable.turn_on4);
					}
				}

				//一键打开事件监听
				holder.btnTurnOnALL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only "01" opens the confirm dialog and "00" shows the offline alert. Any
						// other online value makes the click do nothing.
						if(bean.getOnline().equals("01")) {
							// Set before the dialog appears, so the static value already names
							// this device while the user decides.
							deviceId=bean.getDeviceId();
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_turn_all));

							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												// Any exception is caught and dropped with no
												// message. That includes JSON errors and a failed
												// cast of context to Home. In that case the dialog
												// closes and no command is sent.
												JSONObject j = new JSONObject();
												j.put("deviceId", bean.getDeviceId());
												j.put("requestCode", "02");
												j.put("responseCode", "82");
												j.put("readorwrite", "57");
												j.put("deviceType", 1);
												// "FF,01" is the params value for the turn-all-on
												// button. The turn-off-all button below sends the
												// same fields with "FF,00".
												j.put("params", "FF,01");
												((Home) context).requestURL(j, "command/send.do");
											} catch (Exception e) {}
										}
									});
							// A null listener for the negative button just dismisses the dialog
							// and sends nothing.
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}else if(bean.getOnline().equals("00")){
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});

				//一键关闭事件监听
				holder.btnTurnOffALL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.getOnline().equals("01")) {
							deviceId=bean.getDeviceId();
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_turn_all));
							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {

												JSONObject j = new JSONObject();
												j.put("deviceId", bean.getDeviceId());
												j.put("requestCode", "02");
												j.put("responseCode", "82");
												j.put("readorwrite", "57");
												j.put("deviceType", 1);
												// Apart from this params value, the turn-off-all
												// command matches the turn-on-all one. Both dialogs
												// use the same sure_turn_all message.
												j.put("params", "FF,00");
												((Home) context).requestURL(j, "command/send.do");
											} catch (Exception e) {}
										}
									});
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}
						else if(bean.getOnline().equals("00")) {
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});

				//打开开关事件监听
				holder.img1.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(final View v) {
						if(bean.getOnline().equals("01")) {
							// The state is read from the bean when the image is clicked, not when
							// the row was bound. A null state here throws when equals is called.
							final String switchState = bean.getSwith01();
							final String action;
							// "00" or "未知" offers to start and "01" offers to turn off. Any other
							// state, such as "" for one not reported, gives an empty label, and confirming then sends nothing.
							if(switchState.equals("00") || switchState.equals("未知")) {
								action = AppUtil.getXmlStr(context,R.string.btn_device_start);
							}else if (switchState.equals("01")) {
								action =AppUtil.getXmlStr(context, R.string.turn_off);
							} else {
								action ="";
							}
							// Switch 1 uses the plain device id. Switches 2 to 5 append "1" to
							// "4", which matches the image tags.
							deviceId=bean.getDeviceId();
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_setting) + action + "?");
							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ImageView view = (ImageView)parent.findViewWithTag(bean.getDeviceId());
											// The command is chosen by the switchState captured
											// when the dialog opened, even if the bean changes
											// while the dialog is showing.
											if(switchState.equals("00") || switchState.equals("未知")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													// The params value is "<switch number>,<target
													// state>". Switch 1 in state "00" or "未知" sends
													// "1,01", and in state "01" sends "1,00".
													j.put("params", "1,01");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
											else if(switchState.equals("01")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "1,00");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
										}
									});
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}
						else if(bean.getOnline().equals("00")) {
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});
				// Works like img1 but for switch 2: it reads getSwith02, sets deviceId to the id
				// plus "1" and sends "2,01" or "2,00".
				holder.img2.setOnClickListener(new OnClickListener(){
							   @Override
							   public void onClick(final View v) {
								   if(bean.getOnline().equals("01")) {
									   final String switchState = bean.getSwith02();
									   final String action;
									   if(switchState.equals("00") || switchState.equals("未知")) {
										   action = AppUtil.getXmlStr(context,R.string.btn_device_start);
									   }else if(switchState.equals("01")) {
										   action = AppUtil.getXmlStr(context, R.string.turn_off);
									   } else {
										   action = "";
									   }
									   deviceId=bean.getDeviceId()+"1";
									   AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
									   altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
									   altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_setting) + action + "?");
									   altBlr.setPositiveButton(R.string.btn_sure,
											   new DialogInterface.OnClickListener() {
												   @Override
												   public void onClick(DialogInterface dialog, int which) {
													   ImageView view = (ImageView)parent.findViewWithTag(bean.getDeviceId()+"1");
													   if(switchState.equals("00") || switchState.equals("未知")) {
														   try {
															   JSONObject j = new JSONObject();
															   j.put("deviceId", bean.getDeviceId());
															   j.put("requestCode", "02");
															   j.put("responseCode", "82");
															   j.put("readorwrite", "57");
															   j.put("deviceType", 1);
															   j.put("params", "2,01");
															   ((Home) context).requestURL(j, "command/send.do");
														   } catch (Exception e) {}
													   }
													   else if(switchState.equals("01")) {
														   try {
															   JSONObject j = new JSONObject();
															   j.put("deviceId", bean.getDeviceId());
															   j.put("requestCode", "02");
															   j.put("responseCode", "82");
															   j.put("readorwrite", "57");
															   j.put("deviceType", 1);
															   j.put("params", "2,00");
															   ((Home) context).requestURL(j, "command/send.do");
														   } catch (Exception e) {}
													   }
												   }
											   });
									   altBlr.setNegativeButton(R.string.btn_cancel, null);
									   altBlr.show();
								   }
								   else if(bean.getOnline().equals("00")) {
									   AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
								   }
							   	}
				});
				// Switch 3: getSwith03, deviceId suffix "2", params "3,01" or "3,00".
				holder.img3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.getOnline().equals("01")) {
							final String switchState = bean.getSwith03();
							final String action;
							if(switchState.equals("00") || switchState.equals("未知")) {
								action = AppUtil.getXmlStr(context,R.string.btn_device_start);
							} else if(switchState.equals("01")) {
								action = AppUtil.getXmlStr(context, R.string.turn_off);
							} else {
								action = "";
							}
							deviceId=bean.getDeviceId()+"2";
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_setting) + action + "?");
							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ImageView view = (ImageView)parent.findViewWithTag(bean.getDeviceId()+"2");
											if(switchState.equals("00") || switchState.equals("未知")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "3,01");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
											else if(switchState.equals("01")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "3,00");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
										}
									});
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}
						else if(bean.getOnline().equals("00")) {
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});
				// Switch 4: getSwith04, deviceId suffix "3", params "4,01" or "4,00".
				holder.img4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.getOnline().equals("01")) {
							final String switchState = bean.getSwith04();
							final String action;
							if(switchState.equals("00") || switchState.equals("未知")) {
								action = AppUtil.getXmlStr(context,R.string.btn_device_start);
							}else if(switchState.equals("01")) {
								action = AppUtil.getXmlStr(context, R.string.turn_off);
							} else {
								action = "";
							}
							deviceId=bean.getDeviceId()+"3";
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_setting) + action + "?");
							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ImageView view = (ImageView)parent.findViewWithTag(bean.getDeviceId()+"3");
											if(switchState.equals("00") || switchState.equals("未知")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "4,01");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
											else if(switchState.equals("01")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "4,00");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
										}
									});
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}
						else if(bean.getOnline().equals("00")) {
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});
				// Switch 5: getSwith05, deviceId suffix "4", params "5,01" or "5,00".
				holder.img5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(bean.getOnline().equals("01")) {
							final String switchState = bean.getSwith05();
							final String action;
							if(switchState.equals("00") || switchState.equals("未知")) {
								action = AppUtil.getXmlStr(context,R.string.btn_device_start);
							} else if(switchState.equals("01")) {
								 action = AppUtil.getXmlStr(context, R.string.turn_off);
							}else {
								action="";
							}
							deviceId=bean.getDeviceId()+"4";
							AlertDialog.Builder altBlr = new AlertDialog.Builder(context);
							altBlr.setTitle(AppUtil.getXmlStr(context,R.string.btn_sure));
							altBlr.setMessage(AppUtil.getXmlStr(context,R.string.sure_setting) + action + "?");
							altBlr.setPositiveButton(R.string.btn_sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ImageView view = (ImageView)parent.findViewWithTag(bean.getDeviceId()+"4");
											if(switchState.equals("00") || switchState.equals("未知")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "5,01");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
											else if(switchState.equals("01")) {
												try {
													JSONObject j = new JSONObject();
													j.put("deviceId", bean.getDeviceId());
													j.put("requestCode", "02");
													j.put("responseCode", "82");
													j.put("readorwrite", "57");
													j.put("deviceType", 1);
													j.put("params", "5,00");
													((Home) context).requestURL(j, "command/send.do");
												} catch (Exception e) {}
											}
										}
									});
							altBlr.setNegativeButton(R.string.btn_cancel, null);
							altBlr.show();
						}
						else if(bean.getOnline().equals("00")) {
							AppUtil.alertDialog(context, bean.getDeviceName()+AppUtil.getXmlStr(context,R.string.device_no_line));
						}
					}
				});

				//报警图标
				Resources resClose = context.getResources();
				Drawable imgClose = resClose.getDrawable(R.drawable.setclose);
				imgClose.setBounds(0, 0, imgClose.getMinimumWidth(), imgClose.getMinimumHeight());
				Resources resOpen = context.getResources();
				Drawable imgOpen = resOpen.getDrawable(R.drawable.setopen);
				imgOpen.setBounds(0, 0, imgOpen.getMinimumWidth(), imgOpen.getMinimumHeight());

				//判断设备是否在线
				if(bean.getOnline().equals("01")) {
					// When online, the status label gets the online icon on its left, and the
					// alarm button gets the btn_click background with white text.
					holder.tvOnline_101.setText(R.string.tv_device_online);
					Resources res = context.getResources();
					Drawable img_online = res.getDrawable(R.drawable.online);
					img_online.setBounds(0, 0, img_online.getMinimumWidth(), img_online.getMinimumHeight());
					holder.tvOnline_101.setCompoundDrawables(img_online, null, null, null);
					holder.btnAlarm_101.setBackgroundResource(R.anim.btn_click);
					holder.btnAlarm_101.setTextColor(Color.WHITE);
				}else {
					// Every online value other than "01" counts as offline here. The status label
					// and alarm background change, but the text color is not set in this branch.
					holder.tvOnline_101.setText(R.string.tv_device_outline);
					Resources res = context.getResources();
					Drawable img_outline = res.getDrawable(R.drawable.outline);
					img_outline.setBounds(0, 0, img_outline.getMinimumWidth(), img_outline.getMinimumHeight());
					holder.tvOnline_101.setCompoundDrawables(img_outline, null, null, null);
					holder.btnAlarm_101.setBackgroundResource(R.anim.btn_bj_click);
				}

				//报警操作事件监听
				holder.btnAlarm_101.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The device id and name go into the "ringData" preferences, not into
						// intent extras, before GaoJingLogActivity starts.
						Intent intent = new Intent(context, GaoJingLogActivity.class);
						// Mode 0 is Context.MODE_PRIVATE, so the "ringData" file is private to
						// this app.
						SharedPreferences shardPre = context.getSharedPreferences("ringData", 0);
						Editor et = shardPre.edit();
						et.putString("deviceId", bean.getDeviceId());
						et.putString("deviceName", bean.getDeviceName());
						// commit writes the values synchronously, so they are saved before
						// startActivity runs.
						et.commit();
						context.startActivity(intent);
					}
				});

				//定时打开/关闭管理事件监听
				holder.btnTimer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The timing screen gets the id, name, newtime and online values as string
						// extras on the intent.
						Intent intent = new Intent(context,AeratorTimingActivity.class);
						intent.putExtra("deviceId", bean.getDeviceId());
						intent.putExtra("deviceName", bean.getDeviceName());
						intent.putExtra("newtime",bean.getNewtime());
						intent.putExtra("online", bean.getOnline());
						context.startActivity(intent);
					}
				});
			}else if(bean.getDeviceType() == 3 || bean.getDeviceType() == 0){
				holder.view_101.setVisibility(View.GONE);
				holder.view_301.setVisibility(View.VISIBLE);


			holder.tvName.setText(bean.getDeviceName());
			String deviceState=bean.getDevicestate();		
			// For ids that AppUtil.isTimerDeviceMain accepts, the reported state is replaced with
			// "0A". That skips the alarm-bit decoding and shows device_correct as the state text.
			if(AppUtil.isTimerDeviceMain(bean.getDeviceId())){
				deviceState="0A";
			}
			// Only "01" is treated as online. Any other value goes to the offline branch, which
			// zeroes both bars.
			if(bean.getOnline().equals("01")){
				
				// Each value stays 0 when its string is "-" or "". Any other string must parse as
				// a float, or Float.parseFloat throws NumberFormatException and the bind fails.
				float devicerongyang=0.0f;
				float deviceshuiwen=0.0f;
				float xiaxian=0.0f;
				float shangxian=0.0f;
				if(!bean.getDevicerongyang().equals("-")&&!bean.getDevicerongyang().equals("")){
				 devicerongyang=Float.parseFloat(bean.getDevicerongyang());
				}
				if(!bean.getDeviceshuiwen().equals("-")&&!bean.getDeviceshuiwen().equals("")){
				 deviceshuiwen=Float.parseFloat(bean.getDeviceshuiwen());
				}
				if(!bean.getXiaxian().equals("-")&&!bean.getXiaxian().equals("")){
				 xiaxian=Float.parseFloat(bean.getXiaxian());
				}
				if(!bean.getShangxian().equals("-")&&!bean.getShangxian().equals("")){
			     shangxian=Float.parseFloat(bean.getShangxian());
				}
				// The first bar is capped at 25 but its text shows the real value. For "30",
				// progress is 25 and the text is 30. For "7.8", progress is 7 (cast toward zero)
				// and the text is 7.8. A value of 0 or below shows 0 for both.
				if(devicerongyang>=25){
					holder.probar.setProgress(25);
					holder.probar.setTextProgress(Float.parseFloat(bean.getDevicerongyang()));
				}else if(devicerongyang<25&&devicerongyang>0){
					holder.probar.setProgress((int)Float.parseFloat(bean.getDevicerongyang()));
					holder.probar.setTextProgress(Float.parseFloat(bean.getDevicerongyang()));
				}else{
					holder.probar.setProgress(0);
					holder.probar.setTextProgress(0);
				}
				// The low drawable is used below xiaxian, the high one at or above shangxian, and
				// the normal one otherwise. For limits 3 and 10, a reading of 7.8 is normal. If
				// both limits are "-", both become 0 and any reading of 0 or more gets the high
				// drawable.
				if(devicerongyang<xiaxian){
					Resources res = context.getResources();
					Drawable img_online = res.getDrawable(R.drawable.progressbar_mini_low);
					holder.probar.setProgressDrawable(img_online);				
				}else if(devicerongyang>=shangxian){
					Resources res = context.getResources();
					Drawable img_online = res.getDrawable(R.drawable.progressbar_mini_high);
					holder.probar.setProgressDrawable(img_online);				
				}else{
					Resources res = context.getResources();
					Drawable probarDW = res.getDrawable(R.drawable.progressbar_mini);
					holder.probar.setProgressDrawable(probarDW);	
				}
				// The temperature bar is capped at 38 and does not go below 0, and its text shows
				// the parsed value. For "26.5", progress is 26 and the text is 26.5.
				if(deviceshuiwen>=38){
					holder.proBarTem.setProgress(38);
					holder.proBarTem.setTextProgress(Float.parseFloat(bean.getDeviceshuiwen()));
					
				}else if(deviceshuiwen<=0){
					holder.proBarTem.setProgress(0);
					holder.proBarTem.setTextProgress(0);
				}else{
					holder.proBarTem.setProgress((int)Float.parseFloat(bean.getDeviceshuiwen()));
					holder.proBarTem.setTextProgress(Float.parseFloat(bean.getDeviceshuiwen()));					
				}
			
                holder.tvOnline.setText(R.string.tv_device_online);
					// The online row shows getDevicerefreshtime. The offline branch shows
					// getNewtime instead.
					holder.tvUpdateTime.setText(bean.getDevicerefreshtime());
					Resources res = context.getResources();
					Drawable img_online = res.getDrawable(R.drawable.online);
					img_online.setBounds(0, 0, img_online.getMinimumWidth(), img_online.getMinimumHeight());
					holder.tvOnline.setCompoundDrawables(img_online, null, null, null);
					// The alarm button first gets the online icon and black text. The state
					// decoding below may replace them.
					holder.btnAlarm.setCompoundDrawables(img_online, null, null, null);
					holder.btnAlarm.setTextColor(Color.BLACK);			
					// Only states other than "", "-", "0A" and "0B" are decoded. A string that is
					// not hex throws NumberFormatException from Integer.valueOf.
					if(!deviceState.equals("")&&deviceState!=null&&!deviceState.equals("-")&&!deviceState.equals("0A")&&!deviceState.equals("0B")) {

						// The hex state becomes a binary string padded on the left to 8 digits.
						// For "43": 0x43 = 67, which is "1000011", padded to "01000011". Values
						// above 0xFF give more than 8 digits and get no padding.
						String state = Integer.toBinaryString(Integer.valueOf(deviceState, 16));

						int len = state.length();
						for (int i = 0; i < 8 - len; i++) {
							state = "0" + state;
						}
						// The character at index 1 is the second digit from the left, which for a
						// one-byte state is the 0x40 bit. For "43" it is "1", so the button gets
						// the setclose icon and red text. Otherwise it gets setopen and black
						// text.
						String isTouble = state.substring(1, 2);
						if (isTouble.equals("1")) {
							Resources res1 = context.getResources();
							Drawable img_open = res1.getDrawable(R.drawable.setclose);
							img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
							holder.btnAlarm.setCompoundDrawables(img_open, null, null, null);
							holder.btnAlarm.setTextColor(Color.RED);
						}else{
							Resources res1 = context.getResources();
							Drawable img_clase = res1.getDrawable(R.drawable.setopen);
							img_clase.setBounds(0, 0, img_clase.getMinimumWidth(), img_clase.getMinimumHeight());
							holder.btnAlarm.setCompoundDrawables(img_clase, null, null, null);
							holder.btnAlarm.setTextColor(Color.BLACK);		
						}					
					}
			}else{
				// An offline row always shows zero on both bars, the outline icon, and a red alarm
				// button with the setclose icon, whatever the readings are.
				holder.tvOnline.setText(R.string.tv_device_outline);
				Resources res = context.getResources();
				holder.probar.setProgress(0);
				holder.probar.setTextProgress(0);
				holder.proBarTem.setProgress(0);
				holder.proBarTem.setTextProgress(0);
				Drawable img_outline = res.getDrawable(R.drawable.outline);
				img_outline.setBounds(0, 0, img_outline.getMinimumWidth(), img_outline.getMinimumHeight());
				holder.tvOnline.setCompoundDrawables(img_outline, null, null, null);
				Drawable img_bj = res.getDrawable(R.drawable.setclose);
				img_bj.setBounds(0, 0, img_bj.getMinimumWidth(), img_bj.getMinimumHeight());
				holder.btnAlarm.setCompoundDrawables(img_bj, null, null, null);
				holder.btnAlarm.setTextColor(Color.RED);
				holder.tvUpdateTime.setText(bean.getNewtime());
			}
			// A reading of "-" is shown as "0mg/L". An empty reading is shown as just "mg/L",
			// because only "-" is replaced.
			if(bean.getDevicerongyang().equals("-")){
				holder.tvOxygen.setText("0"+ "mg/L");
			}else{
				holder.tvOxygen.setText(bean.getDevicerongyang()+"mg/L");
			}
			if(bean.getDeviceshuiwen().equals("-")){
				holder.tvTemp.setText("0"+ "℃");
			}else{
			holder.tvTemp.setText(bean.getDeviceshuiwen()+"℃");
			}
		
			holder.btnAlarm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When MyHomeDataService.isLoop is false, only the is_visitor message is
					// shown. Otherwise the click stores the device in "ringData" and opens the
					// alarm log, the same way the type-1 alarm button does.
					if(MyHomeDataService.isLoop==false){
						AppUtil.alertDialog(context, AppUtil.getXmlStr(context, R.string.is_visitor));
					}else{
						Intent intent = new Intent(context, GaoJingLogActivity.class);
						SharedPreferences shardPre = context.getSharedPreferences("ringData", 0);
						Editor et=shardPre.edit();
						et.putString("deviceId", bean.getDeviceId());
						et.putString("deviceName", bean.getDeviceName());
						et.commit();
						context.startActivity(intent);			
					}
				}
			});
			// The state text comes from the final deviceState, so a timer device overridden to
			// "0A" shows device_correct.
			if(deviceState.equals("-")){
				holder.tvState.setText("-");
				
			}else{
				// "0A" and "0B" both show device_correct. They leave tvStateIcon unchanged, and an
				// empty state leaves both the text and the icon from the row's earlier binding.
				if(deviceState.equals("0A")){
					holder.tvState.setText(R.string.device_correct);
				}else if(deviceState.equals("0B")){
					holder.tvState.setText(R.string.device_correct);
				}else if(deviceState.equals("")){
					
				}else{				
				// This uses the same hex-to-8-digit binary conversion as the alarm check. Here
				// only the last two digits, the two lowest bits, pick the work-mode label.
				String state=Integer.toBinaryString(Integer.valueOf(deviceState, 16));	
				
				int len=state.length();
				for(int i=0;i<8-len;i++){
					state="0"+state;
				}
				// "11" shows auto start and "10" auto stop, "01" shows hand start and "00" hand
				// stop. Start modes get the setopen icon and stop modes get setclose. For "43",
				// the padded "01000011" ends in "11", so it shows auto start.
				if(state.endsWith("11")){
					holder.tvState.setText(R.string.device_work_auto_start);
					Resources res = context.getResources();					
					Drawable img_open = res.getDrawable(R.drawable.setopen);
					img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
					holder.tvStateIcon.setCompoundDrawables(img_open, null, null, null);
				}else if(state.endsWith("10")){
					holder.tvState.setText(R.string.device_work_auto_stop);  
					Resources res = context.getResources();
					Drawable img_open = res.getDrawable(R.drawable.setclose);
					img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
					holder.tvStateIcon.setCompoundDrawables(img_open, null, null, null);
				}else if(state.endsWith("01")){
					holder.tvState.setText(R.string.device_work_hand_start);  
					Resources res = context.getResources();
					Drawable img_open = res.getDrawable(R.drawable.setopen);
					img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
					holder.tvStateIcon.setCompoundDrawables(img_open, null, null, null);
				}else if(state.endsWith("00")){
					
					Resources res = context.getResources();
					Drawable img_open = res.getDrawable(R.drawable.setclose);
					img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
					holder.tvStateIcon.setCompoundDrawables(img_open, null, null, null);
					holder.tvState.setText(R.string.device_work_hand_stop);
				}else{
					Resources res = context.getResources();
					Drawable img_open = res.getDrawable(R.drawable.setclose);
					img_open.setBounds(0, 0, img_open.getMinimumWidth(), img_open.getMinimumHeight());
					holder.tvStateIcon.setCompoundDrawables(img_open, null, null, null);
					holder.tvState.setText(R.string.no_know);
				}
				}
			 }

			}
			return convertView;
	}

	/**
	 * Every device row can be selected, so the list can report child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the views of a pond row that are looked up once per inflation, so binds do not repeat
	 * findViewById.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvTotal;
		public TextView tvOnline;
		private ImageView img;
	}
	
	/**
	 * Holds the views of both device layouts. A row recycled from another device type can then be
	 * rebound without inflating again.
	 */
	class ViewHolder2 {
		//label
		private TextView tvName,tvOnline,tvOxygen,tvTemp,tvState,tvUpdateTime,tvStateIcon;
		/**
		 * The two containers for the layout_101 and layout_301 parts. Each bind hides one of them
		 * and shows the other.
		 */
		private View view_101,view_301;
		private MyProgressBar probar,proBarTem;		
		private Button btnAlarm;
		
		//101
		private TextView tvName_101,tvOnline_101;
		private Button btnTurnOnALL,btnTurnOffALL;
		/**
		 * The five switch images. Their tags carry the device id plus a suffix, and their click
		 * listeners send the matching switch command.
		 */
		private ImageView img1,img2,img3,img4,img5;
		private Button btnAlarm_101,btnTimer;
	}

}
