/*
 * Drives the alarm settings screens end to end under Robolectric against an AppServer stub. Each
 * test starts from its own account with one aerator, using a distinct phone number and device id
 * so that server state from one test does not show up in another, and moves from screen to screen
 * through Flow and the helpers borrowed from TimerJobsTest. Saved values are checked by reopening
 * a screen and reading what it shows, so the assertions rest on what the server kept rather than
 * on the activity that was edited. Polling is stopped after every test through tearDown.
 */
package cn.dalribex.yu2le_301;

import static cn.dalribex.yu2le_301.TimerJobsTest.longPress;
import static cn.dalribex.yu2le_301.TimerJobsTest.pickTime;
import static cn.dalribex.yu2le_301.TimerJobsTest.settingsMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.gaojin.GJTimeSettingActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaojingActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.setting.BJTimingActivity;
import cn.dalribex.yu2le_301.activity.setting.BJTimingAddActivity;
import cn.dalribex.yu2le_301.activity.setting.SettingsMainActivity;
import cn.dalribex.yu2le_301.activity.setting.TemSettingWarnActivity;
import cn.dalribex.yu2le_301.activity.setting.WarnOnOffSettingActivity;
import cn.dalribex.yu2le_301.activity.setting.WarnRuleSettingActivity;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import stubs.AppServer;

/** Temperature limits, alarm types and mute windows, alarm log, switches, snooze. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	@After
	public void tearDown() {
		// Runs after every test, passing or failing, so polling started by one test is stopped
		// before the next one begins.
		Flow.stopPolling();
	}

	/** How many request wait dialogs have been shown. */
	static int waits() {
		// ShadowDialog keeps every dialog shown so far, not just the open ones, so this count only
		// grows; callers take it before an action and compare the difference afterwards.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only ProgressDialog instances are counted, so alerts shown by the same actions do
			// not add to the total.
			if (d instanceof ProgressDialog) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void temperatureLimitsAreSavedAndShownAgain() throws Exception {
		// The true argument gives the aerator its limits already set; DeviceJobsTest passes false
		// to reach the first-use hint instead.
		Flow.accountWithAerator("13900001401", "301140000000001", true);
		SettingsMainActivity menu = settingsMenu("13900001401");
		menu.findViewById(R.id.temSettingWarn).performClick();
		TemSettingWarnActivity tem = Flow.next(menu, TemSettingWarnActivity.class);
		((TextView) tem.findViewById(R.id.et_tem_down)).setText("18");
		((TextView) tem.findViewById(R.id.et_tem_up)).setText("32.5");
		// Saving succeeds with 18 below 32.5; reopening the form below is what shows that both
		// values were kept.
		tem.findViewById(R.id.tv_sureOn).performClick();
		Flow.settle();
		assertEquals(tem.getString(R.string.setting_sucess), Flow.alert());

		menu.findViewById(R.id.temSettingWarn).performClick();
		tem = Flow.next(menu, TemSettingWarnActivity.class);
		View root = tem.getWindow().getDecorView();
		// The lower limit was typed as "18" but comes back as "18.0", so it is kept as a number
		// and shown with one decimal, while "32.5" already had one.
		assertEquals("18.0", Flow.text(root, R.id.et_tem_down));
		assertEquals("32.5", Flow.text(root, R.id.et_tem_up));
	}

	@Test
	public void alarmTypesAreTurnedOffAndTheListReloads() throws Exception {
		Flow.accountWithAerator("13900001501", "301150000000001", true);
		SettingsMainActivity menu = settingsMenu("13900001501");
		menu.findViewById(R.id.tvSettingOnOffWarn).performClick();
		WarnOnOffSettingActivity onOff = Flow.next(menu, WarnOnOffSettingActivity.class);
		View root = onOff.getWindow().getDecorView();
		// Every alarm type starts turned on for a new account; tv_switch1 holds the state of the
		// first row.
		assertEquals(onOff.getString(R.string.gj_hava_turned), Flow.text(root, R.id.tv_switch1));

		// Turn off E1 and low oxygen (codes 01, 66, 67): the set, then the reload, each with its wait.
		int waits = waits();
		// The first and ninth switch rows are picked before btnOff sends them in one request.
		onOff.findViewById(R.id.switch_layout01).performClick();
		onOff.findViewById(R.id.switch_layout09).performClick();
		onOff.findViewById(R.id.btnOff).performClick();
		Flow.settle();
		// The closed label appears only once the reload has answered, so the test waits for it
		// instead of reading the row straight after settle.
		Flow.until(() -> Flow.text(root, R.id.tv_switch1).equals(onOff.getString(R.string.gj_hava_closed)));
		assertEquals(onOff.getString(R.string.gj_turn_set_sucess), Flow.alert());
		assertEquals(onOff.getString(R.string.gj_hava_closed), Flow.text(root, R.id.tv_switch9));
		// The second row was not picked and must still read turned on, showing that only the
		// picked types changed.
		assertEquals(onOff.getString(R.string.gj_hava_turned), Flow.text(root, R.id.tv_switch2));
		// Exactly two wait dialogs since the snapshot: one for the set request and one for the
		// reload.
		assertEquals(waits + 2, waits());
	}

	@Test
	public void muteWindowsOfAnAlarmTypeAreAddedEditedAndDeleted() throws Exception {
		Flow.accountWithAerator("13900001601", "301160000000001", true);
		SettingsMainActivity menu = settingsMenu("13900001601");
		menu.findViewById(R.id.tvSettingRuleWarn).performClick();
		WarnRuleSettingActivity types = Flow.next(menu, WarnRuleSettingActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.type_listView);
		// Row 0 of the type list is E1, as the title check below shows.
		typeList.performItemClick(Flow.row(typeList, 0), 0, 0);
		BJTimingActivity windows = Flow.next(types, BJTimingActivity.class);
		// The window list is titled with the picked type in angle brackets, followed by the rule
		// title.
		assertEquals("<E1>" + windows.getString(R.string.gj_rule_setting_title), Flow.text(windows.getWindow().getDecorView(), R.id.tv_timing_title));
		ListView list = (ListView) windows.findViewById(R.id.artTimListView);
		// A new account has no mute windows.
		assertEquals(0, list.getCount());

		// Add a daily window 22:00-23:30.
		windows.findViewById(R.id.tv_artTim_add).performClick();
		BJTimingAddActivity add = Flow.next(windows, BJTimingAddActivity.class);
		// The form holds times as HH:mm, while the list below shows the same times with seconds.
		pickTime(add.findViewById(R.id.layout_art_add_startTime1), 22, 0);
		pickTime(add.findViewById(R.id.layout_art_add_endtime1), 23, 30);
		// rb_art_add_more1 picks the repeating mode, which the list shows as gj_rule_model_ccl.
		add.findViewById(R.id.rb_art_add_more1).performClick();
		add.findViewById(R.id.btn_art_add_sure).performClick();
		Flow.settle();
		// The form's result goes back to the list screen before the list is read.
		Flow.handBack(add, windows);
		assertEquals(windows.getString(R.string.gj_rule_seeting_sucess), Flow.alert());
		View row = Flow.row(list, 0);
		// The picker gave only 22 and 0, yet the row reads "22:00:00", so seconds are present once
		// the window is saved and listed.
		assertEquals("22:00:00", Flow.text(row, R.id.aerator_item_start_time1));
		assertEquals("23:30:00", Flow.text(row, R.id.aerator_item_end_time1));
		assertEquals(windows.getString(R.string.gj_rule_model_ccl), Flow.text(row, R.id.aerator_item_round_type));

		// Edit it: the form opens with its times; a later end is saved.
		longPress(list, 0, DialogInterface.BUTTON_POSITIVE);
		// The positive button of the long-press dialog opens the edit form for that row.
		BJTimingAddActivity edit = Flow.next(windows, BJTimingAddActivity.class);
		// The edit form shows the stored start without its seconds.
		assertEquals("22:00", Flow.text(edit.getWindow().getDecorView(), R.id.layout_art_add_startTime1));
		pickTime(edit.findViewById(R.id.layout_art_add_endtime1), 23, 45);
		edit.findViewById(R.id.btn_art_add_sure).performClick();
		Flow.settle();
		Flow.handBack(edit, windows);
		assertEquals(windows.getString(R.string.gj_rule_update_sucess), Flow.alert());
		// Editing replaces the window instead of adding a second one.
		assertEquals(1, list.getCount());
		assertEquals("23:45:00", Flow.text(Flow.row(list, 0), R.id.aerator_item_end_time1));
		// The repeating mode survives an edit that changed only the end time.
		assertEquals(windows.getString(R.string.gj_rule_model_ccl), Flow.text(Flow.row(list, 0), R.id.aerator_item_round_type));

		// Delete it.
		longPress(list, 0, DialogInterface.BUTTON_NEGATIVE);
		// The negative button of the same dialog deletes the row directly, with no form in
		// between.
		assertEquals(windows.getString(R.string.gj_rule_del_sucess), Flow.alert());
		assertEquals(0, list.getCount());
		// With no windows left, the hint becomes visible.
		assertEquals(View.VISIBLE, windows.findViewById(R.id.tv_timing_hint).getVisibility());
		windows.findViewById(R.id.tv_artTim_add).performClick();
		// With the list empty, the add button passes the key "firstCloseTime" to the form it
		// starts.
		assertEquals("firstCloseTime", shadowOf(windows).getNextStartedActivity().getStringExtra("key"));
		// A fresh screen built from the same intent loads from the server again, so an empty list
		// there shows the delete was kept.
		BJTimingActivity again = Flow.open(BJTimingActivity.class, windows.getIntent());
		assertEquals(0, ((ListView) again.findViewById(R.id.artTimListView)).getCount());
	}

	@Test
	public void alarmFormsRefuseMissingOrWrongValues() throws Exception {
		Flow.accountWithAerator("13900001411", "301141000000001", true);
		SettingsMainActivity menu = settingsMenu("13900001411");

		// Temperature limits: both numbers, the lower below the upper.
		menu.findViewById(R.id.temSettingWarn).performClick();
		TemSettingWarnActivity tem = Flow.next(menu, TemSettingWarnActivity.class);
		TextView low = (TextView) tem.findViewById(R.id.et_tem_down);
		TextView up = (TextView) tem.findViewById(R.id.et_tem_up);
		// An empty lower limit is refused with the first message, before any number check.
		low.setText("");
		tem.findViewById(R.id.tv_sureOn).performClick();
		assertEquals(tem.getString(R.string.tem_low_error1), Flow.alert());
		// A lone "." is not empty but is still no number, so it gets the second message.
		low.setText(".");
		tem.findViewById(R.id.tv_sureOn).performClick();
		assertEquals(tem.getString(R.string.tem_low_error2), Flow.alert());
		// Once the lower limit is valid, an empty upper limit is the next error.
		low.setText("30");
		up.setText("");
		tem.findViewById(R.id.tv_sureOn).performClick();
		assertEquals(tem.getString(R.string.tem_high_error1), Flow.alert());
		// Equal limits, 30 and 30, are refused, so the lower limit must be strictly below the
		// upper one.
		up.setText("30");
		tem.findViewById(R.id.tv_sureOn).performClick();
		assertEquals(tem.getString(R.string.tem_low_high_error), Flow.alert());

		// Alarm types: something must be picked.
		menu.findViewById(R.id.tvSettingOnOffWarn).performClick();
		WarnOnOffSettingActivity onOff = Flow.next(menu, WarnOnOffSettingActivity.class);
		// Pressing off with no switch picked is refused.
		onOff.findViewById(R.id.btnOff).performClick();
		assertEquals(onOff.getString(R.string.gj_turn_error_off), Flow.alert());

		// A mute window needs both times, the start before the end.
		menu.findViewById(R.id.tvSettingRuleWarn).performClick();
		WarnRuleSettingActivity types = Flow.next(menu, WarnRuleSettingActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.type_listView);
		typeList.performItemClick(Flow.row(typeList, 0), 0, 0);
		BJTimingActivity windows = Flow.next(types, BJTimingActivity.class);
		windows.findViewById(R.id.tv_artTim_add).performClick();
		BJTimingAddActivity add = Flow.next(windows, BJTimingAddActivity.class);
		// Saving a blank form first asks for the times.
		add.findViewById(R.id.btn_art_add_sure).performClick();
		assertEquals(add.getString(R.string.gj_rule_ple_slc), Flow.alert());
		pickTime(add.findViewById(R.id.layout_art_add_startTime1), 23, 0);
		// A window from 23:00 to 22:00 is refused rather than being read as one that runs past
		// midnight.
		pickTime(add.findViewById(R.id.layout_art_add_endtime1), 22, 0);
		add.findViewById(R.id.btn_art_add_sure).performClick();
		assertEquals(add.getString(R.string.gj_rule_start_stop_error), Flow.alert());
		// After a refusal the form stays open, so the values can be changed.
		assertFalse(add.isFinishing());
	}

	@Test
	public void alarmLogShowsTheDevicesAlarmsWithHelpAndLinksToItsSwitches() throws Exception {
		AppServer server = Flow.accountWithAerator("13900002001", "301200000000001", true);
		// Two alarms are raised, 66 first and then 01.
		server.raiseAlarm("301200000000001", "66");
		server.raiseAlarm("301200000000001", "01");
		Home home = Flow.home("13900002001");
		Flow.deviceRow(home, 0, 0).findViewById(R.id.tvDevicebaoj).performClick();
		GaoJingLogActivity log = Flow.next(home, GaoJingLogActivity.class);
		// The log header names the device.
		assertEquals("Aerator A-" + log.getString(R.string.btn_device_hisoperate1), Flow.text(log.getWindow().getDecorView(), R.id.gjlog));
		ListView list = (ListView) log.findViewById(R.id.gaojinglogs);
		View row = Flow.row(list, 0);
		assertEquals(2, list.getCount());
		// The alarm raised last, 01, is the first row, shown with the device name and the E1
		// detail.
		assertEquals("Aerator A-" + log.getString(R.string.bj_type_one_detail), Flow.text(row, R.id.gaojingmsg));
		// 66 is the low-oxygen alarm of a device in auto mode, as the alarm types list says.
		assertEquals("Aerator A-" + log.getString(R.string.bj_type_nine_auto_detail), Flow.text(Flow.row(list, 1), R.id.gaojingmsg));

		// Help: what the alarm means, with a link to the guide.
		row.findViewById(R.id.tv_gj_help).performClick();
		// The help click shows a dialog, which is taken as the latest one shown.
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(log.getString(R.string.gj_log_hlep_e1_title), ((TextView) help.findViewById(R.id.tv_dig_text)).getText().toString());
		// The more-help link in the dialog starts the user guide.
		help.findViewById(R.id.tv_dig_more_help).performClick();
		Intent guide = shadowOf(log).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		// Dismissing the dialog keeps it out of the way of the link click that follows.
		help.dismiss();

		// The link opens this device's alarm switches.
		log.findViewById(R.id.tv_gjLog_setting).performClick();
		WarnOnOffSettingActivity onOff = Flow.next(log, WarnOnOffSettingActivity.class);
		// The linked switches screen belongs to the device in the log and shows its alarm types
		// turned on.
		assertEquals(onOff.getString(R.string.gj_hava_turned), Flow.text(onOff.getWindow().getDecorView(), R.id.tv_switch1));
	}

	@Test
	public void aDevicesAlarmIsSwitchedOff() throws Exception {
		Flow.accountWithAerator("13900002101", "301210000000001", true);
		Flow.home("13900002101");
		// The settings screen is reached through the "more" tab of the home tabs.
		SettingsActivity settings = Flow.tab(Flow.tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btngaojing).performClick();
		GaojingActivity alarms = Flow.next(settings, GaojingActivity.class);
		// The lists are nested: row 0 of the pond list holds its own device list, and row 0 of
		// that list is the aerator.
		View device = Flow.row((ListView) Flow.row((ListView) alarms.findViewById(R.id.gjshezhi), 0).findViewById(R.id.lvMainPondDevice1), 0);
		// A new device shows its alarm as on, in bjkai.
		assertEquals("报警已开", Flow.text(device, R.id.bjkai));
		device.findViewById(R.id.bjguan).performClick();
		Flow.settle();
		assertEquals("报警设置成功", Flow.alert());

		// Opened again, the screen shows what the server keeps.
		settings.findViewById(R.id.btngaojing).performClick();
		alarms = Flow.next(settings, GaojingActivity.class);
		device = Flow.row((ListView) Flow.row((ListView) alarms.findViewById(R.id.gjshezhi), 0).findViewById(R.id.lvMainPondDevice1), 0);
		// After reopening, the off label in bjguan shows that the switch was kept by the server
		// and not only by the old screen.
		assertEquals("报警已关", Flow.text(device, R.id.bjguan));
	}

	@Test
	public void snoozeSlotsAreKeptAndCleared() throws Exception {
		Flow.accountWithAerator("13900002201", "301220000000001", true);
		Flow.home("13900002201");
		SettingsActivity settings = Flow.tab(Flow.tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btn_custom_trouble).performClick();
		GJTimeSettingActivity snooze = Flow.next(settings, GJTimeSettingActivity.class);
		// Slot 1 starts out open, with no countdown.
		assertEquals("已开启", Flow.text(snooze.getWindow().getDecorView(), R.id.tv_time1));
		((Spinner) snooze.findViewById(R.id.spir_timeset1)).setSelection(3); // in 1 day
		((Spinner) snooze.findViewById(R.id.spir_timeset2)).setSelection(1); // in 1 hour
		snooze.findViewById(R.id.tv_timeset_sure).performClick();
		assertEquals("设置成功", Flow.alert());

		// Opened again, the slots still wait.
		settings.findViewById(R.id.btn_custom_trouble).performClick();
		snooze = Flow.next(settings, GJTimeSettingActivity.class);
		View root = snooze.getWindow().getDecorView();
		// The slot set to open in 1 day shows 23.99 hours rather than 24, because a little of the
		// day has passed by the time the screen reopens; the slot set to 1 hour shows 0.99 for the
		// same reason.
		assertEquals("23.99小时后开启", Flow.text(root, R.id.tv_time1));
		assertEquals("0.99小时后开启", Flow.text(root, R.id.tv_time2));
		// Slot 3 was not set and stays open.
		assertEquals("已开启", Flow.text(root, R.id.tv_time3));

		// Clear opens every slot, also when opened again.
		snooze.findViewById(R.id.tv_timeset_clear).performClick();
		assertEquals("清除成功", Flow.alert());
		settings.findViewById(R.id.btn_custom_trouble).performClick();
		snooze = Flow.next(settings, GJTimeSettingActivity.class);
		// Clearing is kept too: a reopened screen shows slot 1 open again.
		assertEquals("已开启", Flow.text(snooze.getWindow().getDecorView(), R.id.tv_time1));
	}
}
