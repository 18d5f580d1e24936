/*
 * Robolectric tests for the device settings menu (clock, factory info, calibration), for operation
 * history paging and its day filter, for aerator timers being added, edited, deleted and
 * validated, and for deleting devices and ponds from the settings tab. Each test seeds the stub
 * AppServer, opens Home through Flow, moves to the screen under test and reads its alerts and
 * rows. The static helpers simulate long presses, the time and date dialogs, and a slow drag to
 * the end of a list. tearDown calls Flow.stopPolling after every test, whether it passed or
 * failed.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.TimerTask.AeratorAddActivity;
import cn.dalribex.yu2le_301.activity.TimerTask.AeratorTimingActivity;
import cn.dalribex.yu2le_301.activity.deletedevice.DeleteDeviceActivity;
import cn.dalribex.yu2le_301.activity.deletedevice.DeletePondActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.setting.CorrectActivity;
import cn.dalribex.yu2le_301.activity.setting.FactoryInfoActivity;
import cn.dalribex.yu2le_301.activity.setting.OperateHisActivity;
import cn.dalribex.yu2le_301.activity.setting.SettingsMainActivity;
import cn.dalribex.yu2le_301.activity.setting.TimetickActivity;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import stubs.AppServer;

/** Clock, factory info, operation history, aerator timers, deleting. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {

	@After
	public void tearDown() {
		Flow.stopPolling();
	}

	/** From Home through the dashboard's settings button to the settings menu. */
	static SettingsMainActivity settingsMenu(String user) throws Exception {
		// Reaches the menu in three steps: Home for the user, then the device dashboard, then its
		// settings button.
		return Flow.settingsMenu(Flow.dashboard(Flow.home(user)));
	}

	/** Long-presses the list's row and picks the button of the dialog that opens. */
	static void longPress(ListView list, int position, int button) throws Exception {
		// Calls the long-click listener directly, with the row's view and its position passed as
		// both position and id. It then presses the chosen button of the dialog that opens.
		list.getOnItemLongClickListener().onItemLongClick(list, Flow.row(list, position), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Flow.settle();
	}

	/** Picks the time in the time picker the view opens and presses its OK. */
	static void pickTime(View view, int hour, int minute) {
		view.performClick();
		// The view must open a TimePickerDialog; otherwise this cast fails.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // a dialog button's click arrives as a message
	}

	/**
	 * Drags the list's content up to its end slowly, as a finger does, rests there a moment and
	 * lets go.
	 */
	static void dragToEnd(ListView list) throws InterruptedException {
		// The touch starts at the middle of the width, 10 px above the bottom edge.
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the finger up 100 px per event, 10 ms apart, until the last item is visible, for
		// at most 200 steps.
		for (int i = 0; i < 200 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			y -= 100;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger rests; the list takes a scroll as a new one only a second after the last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Both the looper's clock (1500 ms) and real time (1100 ms) are moved past the one-second
		// gap.
		Thread.sleep(1100);
		long now = SystemClock.uptimeMillis();
		// One move at the resting position and a release 200 ms later end the gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, now + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks the day in the date dialog the view opens and presses its OK. */
	static void pickDate(View view, Calendar day) {
		view.performClick();
		// The date dialog is an AlertDialog that holds a DatePicker with the id dpAlertDate.
		// Calendar and updateDate both count months from zero, so the month is passed on
		// unchanged.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.dpAlertDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // a dialog button's click arrives as a message
	}

	/**
	 * Pressing confirm on the clock screen must report time_sucess once the device has answered.
	 */
	@Test
	public void setClockSendsTheTimeToTheDevice() throws Exception {
		Flow.accountWithAerator("13900001201", "301120000000001", true);
		SettingsMainActivity menu = settingsMenu("13900001201");
		menu.findViewById(R.id.tvSettingTimetick).performClick();
		TimetickActivity tick = Flow.next(menu, TimetickActivity.class);

		tick.findViewById(R.id.btnTimetickSure).performClick();
		Flow.settle();
		assertEquals(tick.getString(R.string.time_sucess), Flow.alert());
	}

	@Test
	public void leavingTheClockScreenStopsItsClock() throws Exception {
		Flow.accountWithAerator("13900001202", "301120000000002", true);
		SettingsMainActivity menu = settingsMenu("13900001202");
		// Records the threads that exist before the screen opens, so that Flow.threadsOf can find
		// only the ones the screen starts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		menu.findViewById(R.id.tvSettingTimetick).performClick();
		ActivityController<TimetickActivity> tick = Robolectric.buildActivity(TimetickActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		List<Thread> clock = Flow.threadsOf(TimetickActivity.class, before);
		// Opening the clock screen must start exactly one thread.
		assertEquals(1, clock.size());

		tick.pause().stop().destroy();
		// After the screen is destroyed, the thread gets up to five seconds to end and must then
		// no longer be alive.
		clock.get(0).join(5000);
		assertFalse(clock.get(0).isAlive());
	}

	@Test
	public void factoryInfoShowsTheDevicesModel() throws Exception {
		Flow.accountWithAerator("13900001301", "301130000000001", true).setFactory("301130000000001", "20245712");
		SettingsMainActivity menu = settingsMenu("13900001301");
		menu.findViewById(R.id.tvSettingFactoryinfo).performClick();
		FactoryInfoActivity info = Flow.next(menu, FactoryInfoActivity.class);
		assertEquals("Yu2le device\nModel: 45\nModel info\nBatch: 712", Flow.text(info.getWindow().getDecorView(), R.id.tvFactoryInfo));
	}

	/**
	 * An offline device refuses both the clock and factory info. A device that is calibrating
	 * refuses the clock with is_correct.
	 */
	@Test
	public void commandsToAnOfflineOrCalibratingDeviceAreRefused() throws Exception {
		String device = "301121000000001";
		AppServer server = Flow.accountWithAerator("13900001211", device, true);
		SettingsMainActivity menu = settingsMenu("13900001211");

		// Offline: the clock is not set; factory info shows the server's reason.
		server.setOnline(device, false);
		menu.findViewById(R.id.tvSettingTimetick).performClick();
		TimetickActivity tick = Flow.next(menu, TimetickActivity.class);
		tick.findViewById(R.id.btnTimetickSure).performClick();
		Flow.settle();
		assertEquals(tick.getString(R.string.time_fail), Flow.alert());
		menu.findViewById(R.id.tvSettingFactoryinfo).performClick();
		FactoryInfoActivity info = Flow.next(menu, FactoryInfoActivity.class);
		assertEquals("device offline", Flow.text(info.getWindow().getDecorView(), R.id.tvFactoryInfo));

		// Calibrating: the clock waits until the calibration is over.
		server.setOnline(device, true);
		menu.findViewById(R.id.tvSettingCorrect).performClick();
		CorrectActivity correct = Flow.next(menu, CorrectActivity.class);
		// Starts a calibration. The clock press below is asserted without waiting, so the refusal
		// appears at once.
		correct.findViewById(R.id.btnCorrectSure).performClick();
		Flow.settle();
		menu.findViewById(R.id.tvSettingTimetick).performClick();
		tick = Flow.next(menu, TimetickActivity.class);
		tick.findViewById(R.id.btnTimetickSure).performClick();
		assertEquals(tick.getString(R.string.is_correct), Flow.alert());
	}

	@Test
	public void operationHistoryLoadsMoreOnScrollingAndShowsAPickedDay() throws Exception {
		String device = "301170000000001";
		AppServer server = Flow.accountWithAerator("13900001701", device, true);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -4);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// Two operations, at 08:00 and 09:00 four days ago, are the only entries on that day.
		server.addOperation(device, date + " 08:00:00", 4, "");
		server.addOperation(device, date + " 09:00:00", 6, "");
		// Each of the 104 online changes adds an entry, so the history holds 106 entries in all:
		// 100 on the first page and 6 more after the drag.
		for (int i = 0; i < 104; i++) {
			server.setOnline(device, i % 2 == 1);
		}
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001701"));
		dash.findViewById(R.id.btnDeviceHisOperate).performClick();
		OperateHisActivity his = Flow.next(dash, OperateHisActivity.class);
		ListView list = (ListView) his.findViewById(R.id.lvOperateHis);
		Flow.row(list, 0); // the first page is shown
		assertEquals(100, list.getCount());

		// The next page is added at the end of the list.
		dragToEnd(list);
		Flow.settle();
		assertEquals(106, list.getCount());

		// The day picked shows its entries only.
		pickDate(his.findViewById(R.id.tv_selc_date), day);
		Flow.settle();
		assertEquals(2, list.getCount());
		assertEquals(date + " 09:00:00", Flow.text(Flow.row(list, 0), R.id.tvOperateTime));
	}

	/**
	 * A switch box gets one timer, which is added for unit 2, then given a later end time and
	 * deleted. A reopened list then shows that the server kept no timer.
	 */
	@Test
	public void aeratorTimersAreAddedEditedAndDeleted() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900001801", "1234", "Li");
		server.addDevice(server.addPond("13900001801", "East pond"), "101180000000001", "Switch box", 1);
		Home home = Flow.home("13900001801");
		// Takes pond 0, device 0 on Home, which is the switch box.
		Flow.deviceRow(home, 0, 0).findViewById(R.id.tvDeviceTimeTask).performClick();
		AeratorTimingActivity timers = Flow.next(home, AeratorTimingActivity.class);
		ListView list = (ListView) timers.findViewById(R.id.artTimListView);

		// Add: unit 2 from 08:30 to 09:45.
		timers.findViewById(R.id.tv_artTim_add).performClick();
		AeratorAddActivity add = Flow.next(timers, AeratorAddActivity.class);
		((Spinner) add.findViewById(R.id.sptr)).setSelection(1);
		pickTime(add.findViewById(R.id.layout_art_add_startTime1), 8, 30);
		pickTime(add.findViewById(R.id.layout_art_add_endtime1), 9, 45);
		add.findViewById(R.id.btn_art_add_sure).performClick();
		Flow.settle();
		assertTrue(add.isFinishing());
		// Hands the add screen's result to the timer list, which shows "定时设置成功" and reloads the
		// list.
		Flow.handBack(add, timers);
		assertEquals("定时设置成功", Flow.alert());
		View row = Flow.row(list, 0);
		assertEquals("2号", Flow.text(row, R.id.item_tv_robot_time1));
		assertEquals("08:30", Flow.text(row, R.id.aerator_item_start_time1));
		assertEquals("09:45", Flow.text(row, R.id.aerator_item_end_time1));

		// Edit: the form opens with the row's values; a later end is saved.
		longPress(list, 0, DialogInterface.BUTTON_POSITIVE);
		AeratorAddActivity edit = Flow.next(timers, AeratorAddActivity.class);
		assertEquals("08:30", Flow.text(edit.getWindow().getDecorView(), R.id.layout_art_add_startTime1));
		assertEquals(1, ((Spinner) edit.findViewById(R.id.sptr)).getSelectedItemPosition());
		pickTime(edit.findViewById(R.id.layout_art_add_endtime1), 10, 0);
		edit.findViewById(R.id.btn_art_add_sure).performClick();
		Flow.settle();
		assertTrue(edit.isFinishing());
		// The edit's result is delivered and the looper idled for 100 ms while the server's
		// monitor is held. At that moment the list must have no child rows.
		synchronized (server) { // while the list reloads, no old row is left to press
			// The edit screen's own intent serves as the request that the result answers.
			shadowOf(timers).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(0, list.getChildCount());
		}
		Flow.settle();
		assertEquals("定时设置修改成功", Flow.alert());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10:00", Flow.text(Flow.row(list, 0), R.id.aerator_item_end_time1));

		// Delete.
		longPress(list, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("停止定时设置成功", Flow.alert());
		assertEquals(0, list.getAdapter().getCount());

		// The server keeps no timer: a reopened list is empty.
		AeratorTimingActivity again = Flow.open(AeratorTimingActivity.class, timers.getIntent());
		assertEquals(0, ((ListView) again.findViewById(R.id.artTimListView)).getAdapter().getCount());
	}

	@Test
	public void timerFormAndHistoryDayRefuseBadInput() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900001811", "1234", "Li");
		String pond = server.addPond("13900001811", "East pond");
		server.addDevice(pond, "301181000000001", "Aerator A", 3);
		// Gives the aerator its parameter values before Home loads.
		server.setParams("301181000000001", 30, 50, 20, 60, 119, 0, 59, 0, 1);
		server.addDevice(pond, "101181000000001", "Switch box", 1);
		Home home = Flow.home("13900001811");

		// A timer needs both times, the start before the end.
		Flow.deviceRow(home, 0, 1).findViewById(R.id.tvDeviceTimeTask).performClick();
		AeratorTimingActivity timers = Flow.next(home, AeratorTimingActivity.class);
		timers.findViewById(R.id.tv_artTim_add).performClick();
		AeratorAddActivity add = Flow.next(timers, AeratorAddActivity.class);
		pickTime(add.findViewById(R.id.layout_art_add_startTime1), 10, 0);
		add.findViewById(R.id.btn_art_add_sure).performClick();
		// With only a start time the form asks for a time first. With both times at 10:00 it
		// refuses, because the start must come before the end, and the screen stays open.
		assertEquals("请先选择时间！", Flow.alert());
		pickTime(add.findViewById(R.id.layout_art_add_endtime1), 10, 0);
		add.findViewById(R.id.btn_art_add_sure).performClick();
		assertEquals("起始时间不能大于等于结束时间，请重新选择!", Flow.alert());
		assertFalse(add.isFinishing());

		// The history by day takes days at least three days ago.
		DeviceMainActivity dash = Flow.dashboard(home);
		dash.findViewById(R.id.btnDeviceHisOperate).performClick();
		OperateHisActivity his = Flow.next(dash, OperateHisActivity.class);
		Calendar day = Calendar.getInstance();
		// A day only two days back is refused with device_slc_time_three_error.
		day.add(Calendar.DAY_OF_YEAR, -2);
		pickDate(his.findViewById(R.id.tv_selc_date), day);
		assertEquals(his.getString(R.string.device_slc_time_three_error), Flow.alert());
	}

	/**
	 * A pond that still has a device cannot be deleted. Once the device is deleted after
	 * confirmation, the empty pond can be deleted, and Home and My ponds then list only the
	 * remaining pond.
	 */
	@Test
	public void deletingADeviceAndThenItsEmptyPondShowsOnHomeAndMyPonds() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001901", "301190000000001", true);
		server.addPond("13900001901", "West pond");
		Flow.home("13900001901");
		SettingsActivity settings = Flow.tab(Flow.tabs, R.id.more, SettingsActivity.class);

		// A pond with a device is not deleted.
		settings.findViewById(R.id.btndelPond).performClick();
		DeletePondActivity delPond = Flow.next(settings, DeletePondActivity.class);
		// The first row is the pond that holds the aerator, so its delete is refused with
		// pond_del_error.
		Flow.row((ListView) delPond.findViewById(R.id.deldevcie), 0).findViewById(R.id.btn_pond_del).performClick();
		assertEquals(delPond.getString(R.string.pond_del_error), Flow.alert());

		// Delete the device, after the confirm.
		settings.findViewById(R.id.btndeldevice).performClick();
		DeleteDeviceActivity delDevice = Flow.next(settings, DeleteDeviceActivity.class);
		View pond = Flow.row((ListView) delDevice.findViewById(R.id.deldevcie), 0);
		assertEquals("East pond", Flow.text(pond, R.id.tvPondName));
		Flow.row((ListView) pond.findViewById(R.id.deldevcie_pond), 0).findViewById(R.id.btndel).performClick();
		// Confirms the delete in the dialog that the delete button opens.
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(delDevice.getString(R.string.alarm_message_del_sucess_txt), Flow.alert());
		// The pond's device total drops to "0" once the delete succeeds.
		assertEquals("0", Flow.text(Flow.row((ListView) delDevice.findViewById(R.id.deldevcie), 0), R.id.tvPondDeviceTotal));

		// Now the pond is empty: delete it, after the confirm.
		settings.findViewById(R.id.btndelPond).performClick();
		delPond = Flow.next(settings, DeletePondActivity.class);
		ListView list = (ListView) delPond.findViewById(R.id.deldevcie);
		Flow.row(list, 0).findViewById(R.id.btn_pond_del).performClick();
		Flow.press(DialogInterface.BUTTON_POSITIVE);
		// The server's reply "ok" is shown, and only the other pond remains in the list.
		assertEquals("ok", Flow.alert());
		assertEquals(1, list.getCount());
		assertEquals("West pond", Flow.text(Flow.row(list, 0), R.id.tvPondName));

		// Home and My ponds list the one pond left, without devices.
		Home home = Flow.tab(Flow.tabs, R.id.shouye, Home.class);
		ExpandableListView homeList = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// Home's adapter may still be unset right after the tab switch, so this waits for it
		// first.
		Flow.until(() -> homeList.getExpandableListAdapter() != null);
		assertEquals(1, homeList.getExpandableListAdapter().getGroupCount());
		assertEquals(0, homeList.getExpandableListAdapter().getChildrenCount(0));
		PondShowActivityTwo myPonds = Flow.tab(Flow.tabs, R.id.tangkou, PondShowActivityTwo.class);
		ListView pondList = (ListView) myPonds.findViewById(R.id.lvMainPond);
		assertEquals("West pond", Flow.text(Flow.row(pondList, 0), R.id.tvPondName));
		assertEquals(1, pondList.getCount());
	}

	/**
	 * Two aerators share one pond, and the second is offline. Deleting the first must not carry
	 * its online state into the row that moves up.
	 */
	@Test
	public void anOfflineDeviceMovingUpTheDeleteListStaysOffline() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900001902", "1234", "Li");
		String pond = server.addPond("13900001902", "East pond");
		server.addDevice(pond, "301190000000002", "Aerator A", 3);
		server.addDevice(pond, "301190000000003", "Aerator B", 3);
		server.setOnline("301190000000003", false);
		Flow.home("13900001902");
		SettingsActivity settings = Flow.tab(Flow.tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btndeldevice).performClick();
		DeleteDeviceActivity delDevice = Flow.next(settings, DeleteDeviceActivity.class);
		ListView devices = (ListView) Flow.row((ListView) delDevice.findViewById(R.id.deldevcie), 0).findViewById(R.id.deldevcie_pond);
		String offline = delDevice.getString(R.string.tv_device_outline);
		assertEquals(offline, Flow.text(Flow.row(devices, 1), R.id.tvDeviceOnline));

		// The online device is deleted; until the server answers, the row left shows Aerator B.
		Flow.row(devices, 0).findViewById(R.id.btndel).performClick();
		// While the server's monitor is held, the delete is confirmed and 100 ms idled. The single
		// row left must show the second aerator, still marked offline.
		synchronized (server) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(1, devices.getChildCount());
			assertEquals("Aerator B", Flow.text(devices.getChildAt(0), R.id.tvDeviceName));
			assertEquals(offline, Flow.text(devices.getChildAt(0), R.id.tvDeviceOnline));
		}
		// Runs the remaining work once the monitor has been released.
		Flow.settle();
	}
}
