/*
 * Robolectric tests that drive the device screens the way a user would, through the Flow helpers,
 * against the AppServer set up by Flow.accountWithAerator. Each test registers its own phone
 * number and device id, so accounts and devices from different tests on the shared server never
 * meet. The helpers chain together: ponds() needs the tabs that Flow.home stored, addScreen()
 * needs the list that ponds() waited for, and open(), calibrate() and save() work from a settings
 * menu reached through Flow.settingsMenu. Calibration screens opened through open() are kept in
 * the static countdowns list until stopCountdowns() stops their timers.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.device.DeviceAddActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.setting.CorrectActivity;
import cn.dalribex.yu2le_301.activity.setting.DeviceCheckActivity;
import cn.dalribex.yu2le_301.activity.setting.FactoryInfoActivity;
import cn.dalribex.yu2le_301.activity.setting.SettingsMainActivity;
import cn.dalribex.yu2le_301.activity.setting.TemSettingWarnActivity;
import cn.dalribex.yu2le_301.activity.setting.TimetickActivity;
import cn.dalribex.yu2le_301.activity.setting.WarnOnOffSettingActivity;
import cn.dalribex.yu2le_301.activity.setting.WarnRuleSettingActivity;
import cn.dalribex.yu2le_301.activity.setting.WorkParamsActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** The device area: adding a device, the settings menu, parameters, self-check, calibration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/** Calibration screens opened by the test; each counts down on a timer of its own. */
	private static final List<CorrectActivity> countdowns = new ArrayList<CorrectActivity>();

	/**
	 * Runs after each test, whether it passed or failed; the teardown itself is
	 * DeviceJobsTest.end().
	 */
	@After
	public void cleanUp() throws Exception {
		DeviceJobsTest.end();
	}

	/** Stops the timers of the calibration screens, which stop them only at zero. */
	static void stopCountdowns() throws Exception {
		// getDeclaredMethod looks only at methods declared in CorrectActivity itself, whatever
		// their access, and setAccessible lets a non-public one be invoked.
		Method stop = CorrectActivity.class.getDeclaredMethod("stopTimerCorrect");
		stop.setAccessible(true);
		for (CorrectActivity correct : countdowns) {
			// Screens are stopped in the order they were opened.
			stop.invoke(correct);
		}
		// The list is static and outlives a test, so it is emptied here; otherwise the next call
		// would invoke the method again on screens already stopped.
		countdowns.clear();
	}

	/** Opens the menu entry's screen. */
	static <T extends Activity> T open(SettingsMainActivity menu, int entry, Class<T> type) throws Exception {
		// The click only queues the intent; Flow.next pops it, checks that it names the expected
		// class, builds the activity through setup() and waits for its first request.
		menu.findViewById(entry).performClick();
		T screen = Flow.next(menu, type);
		// Only screens opened through this helper are recorded, so stopCountdowns() does not reach
		// a CorrectActivity built any other way.
		if (screen instanceof CorrectActivity) {
			countdowns.add((CorrectActivity) screen);
		}
		return screen;
	}

	/** Starts a calibration from the dashboard's settings menu and returns its screen (counting down). */
	static CorrectActivity calibrate(DeviceMainActivity dash) throws Exception {
		// Each call goes through the dashboard's settings button, so it opens a new menu rather
		// than reusing one.
		return calibrate(Flow.settingsMenu(dash));
	}

	/** Starts a calibration from the settings menu and returns its screen (counting down). */
	static CorrectActivity calibrate(SettingsMainActivity menu) throws Exception {
		CorrectActivity correct = open(menu, R.id.tvSettingCorrect, CorrectActivity.class);
		correct.findViewById(R.id.btnCorrectSure).performClick();
		// settle() waits until the progress dialog of the calibration request closes, so the
		// returned screen already shows the reply.
		Flow.settle();
		return correct;
	}

	/**
	 * getSelectedItem() gives null when the spinner has nothing selected, so on an empty spinner
	 * this throws a NullPointerException.
	 */
	static String selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
	}

	/** The ponds tab with its list loaded. */
	static PondShowActivityTwo ponds() throws Exception {
		// Uses Flow.tabs from the last Flow.home call, so home must be called before this.
		PondShowActivityTwo ponds = Flow.tab(Flow.tabs, R.id.tangkou, PondShowActivityTwo.class);
		ListView list = (ListView) ponds.findViewById(R.id.lvMainPond);
		// The pond list is filled by a background reply, so the looper is run until an adapter is
		// set.
		Flow.until(() -> list.getAdapter() != null);
		return ponds;
	}

	/** Taps the add button of the first pond and opens the add screen. */
	static DeviceAddActivity addScreen(PondShowActivityTwo ponds) throws Exception {
		ListView list = (ListView) ponds.findViewById(R.id.lvMainPond);
		// getView(0, null, list) inflates a new row for position 0 rather than reading one on
		// screen; the click reaches whatever listener the adapter attached to the add button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeviceAdd).performClick();
		return Flow.next(ponds, DeviceAddActivity.class);
	}

	@Test
	public void addADeviceToAPond() throws Exception {
		Flow.accountWithAerator("13900001101", "301110000000001", true);
		Flow.home("13900001101");
		PondShowActivityTwo ponds = ponds();
		DeviceAddActivity add = addScreen(ponds);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(ponds);
		assertEquals("East pond", Flow.text(add, R.id.tvPondName));

		// A 15-character code with the upper-case prefix, which the add screen accepts.
		Flow.type(add, R.id.etBuyCode, "YL3011000000002");
		Flow.type(add, R.id.etDeviceName, "Aerator B");
		add.findViewById(R.id.btnAddSure).performClick();
		Flow.settle();

		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(ponds).receiveResult(add.getIntent(), 1, null);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(ponds);
		Flow.settle();
		ListView list = (ListView) ponds.findViewById(R.id.lvMainPond);
		// "2" counts the aerator that accountWithAerator created plus the one added here.
		assertEquals("2", Flow.text(list.getAdapter().getView(0, null, list), R.id.tvPondDeviceTotal));
	}

	@Test
	public void addingRefusesBadCodesLongNamesAndKnownDevices() throws Exception {
		Flow.accountWithAerator("13900001102", "301110000000002", true);
		Flow.home("13900001102");
		DeviceAddActivity add = addScreen(ponds());

		Flow.type(add, R.id.etBuyCode, "yl3011000000003");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.ple_right_num), Flow.alert());
		// One digit shorter than a code that is accepted, and refused with the same message.
		Flow.type(add, R.id.etBuyCode, "YL301100000003");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.ple_right_num), Flow.alert());

		Flow.type(add, R.id.etBuyCode, "YL3011000000003");
		// A valid code passes, so the refusal comes from the 17-character name alone.
		Flow.type(add, R.id.etDeviceName, "Aerator number 12");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.deviceNo_length_error), Flow.alert());

		// The id of the device already registered, given as the code, reaches the server; its
		// refusal is shown and the screen stays open.
		Flow.type(add, R.id.etBuyCode, "301110000000002");
		Flow.type(add, R.id.etDeviceName, "");
		add.findViewById(R.id.btnAddSure).performClick();
		Flow.settle();
		assertEquals(add.getString(R.string.system_no_find), Flow.alert());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.btnAddCancel).performClick();
		assertTrue(add.isFinishing());
		// Cancel finishes the screen with result code 2, unlike the 1 that a save returns.
		assertEquals(2, shadowOf(add).getResultCode());
	}

	@Test
	public void settingsMenuOpensEachSettingOfTheDevice() throws Exception {
		Flow.accountWithAerator("13900001103", "301110000000003", true);
		SettingsMainActivity menu = Flow.settingsMenu(Flow.dashboard(Flow.home("13900001103")));

		// The header joins the device name from accountWithAerator, a dash and the settings label.
		assertEquals("Aerator A-" + menu.getString(R.string.btn_device_setting), Flow.text(menu, R.id.tvSettingMainHeader));
		// entries and screens are parallel arrays: position i of one must open position i of the
		// other.
		int[] entries = { R.id.tvSettingWorkparams, R.id.tvSettingDevicecheck, R.id.tvSettingCorrect, R.id.tvSettingTimetick,
				R.id.tvSettingFactoryinfo, R.id.tvSettingOnOffWarn, R.id.tvSettingRuleWarn, R.id.temSettingWarn };
		Class<?>[] screens = { WorkParamsActivity.class, DeviceCheckActivity.class, CorrectActivity.class, TimetickActivity.class,
				FactoryInfoActivity.class, WarnOnOffSettingActivity.class, WarnRuleSettingActivity.class, TemSettingWarnActivity.class };
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity() removes the intent it returns, so each click is checked
			// against exactly the one start it caused.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals("301110000000003", started.getStringExtra("deviceId"));
		}
		// Nothing beyond the eight checked starts was queued.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void parametersLoadSaveAndReadBackFromTheDevice() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001104", "301110000000004", true);
		// The first two oxygen values are stored in tenths and shown as "3.0" and "5.0", while 20
		// shows unchanged.
		server.setParams("301110000000004", 30, 50, 20, 70, 110, 5, 50, 0, 1);
		WorkParamsActivity params = open(Flow.settingsMenu(Flow.dashboard(Flow.home("13900001104"))), R.id.tvSettingWorkparams, WorkParamsActivity.class);

		assertEquals("3.0", Flow.text(params, R.id.etOxyLow));
		assertEquals("5.0", Flow.text(params, R.id.etOxyHigh));
		assertEquals("20", Flow.text(params, R.id.etOxyTop));
		assertEquals("1", Flow.text(params, R.id.etWarnLevel));
		assertEquals("70", selected(params, R.id.spAddStart));
		assertEquals("110", selected(params, R.id.spAddEnd));
		assertEquals("5", selected(params, R.id.spForceStart));
		assertEquals("50", selected(params, R.id.spForceEnd));

		Flow.type(params, R.id.etOxyLow, "2.5");
		Flow.type(params, R.id.etOxyHigh, "4.5");
		Flow.type(params, R.id.etOxyTop, "12");
		Flow.type(params, R.id.etWarnLevel, "2");
		((Spinner) params.findViewById(R.id.spAddStart)).setSelection(20);
		// The spinner's new selection reaches its listener only once the looper runs.
		Flow.settle();
		params.findViewById(R.id.btnParamsSave).performClick();
		Flow.settle();
		assertEquals(params.getString(R.string.setting_click_sure_sucess), Flow.alert());

		// "4" is typed but not saved, so seeing "2.5" after the sync proves the values are read
		// back from the server and not left over from the field.
		Flow.type(params, R.id.etOxyLow, "4");
		params.findViewById(R.id.btnParamsSynch).performClick();
		Flow.settle();
		assertEquals("2.5", Flow.text(params, R.id.etOxyLow));
		assertEquals("4.5", Flow.text(params, R.id.etOxyHigh));
		assertEquals("12", Flow.text(params, R.id.etOxyTop));
		assertEquals("2", Flow.text(params, R.id.etWarnLevel));
		assertEquals("80", selected(params, R.id.spAddStart));
		assertEquals("110", selected(params, R.id.spAddEnd));
	}

	/** Types the values into the parameter fields, presses save and returns the message shown. */
	static String save(WorkParamsActivity params, String low, String high, String top, String warn) throws Exception {
		// The value returned comes from Flow.alert(), which gives the latest non-progress alert
		// shown so far, so an earlier message comes back again if this press shows none.
		Flow.type(params, R.id.etOxyLow, low);
		Flow.type(params, R.id.etOxyHigh, high);
		Flow.type(params, R.id.etOxyTop, top);
		Flow.type(params, R.id.etWarnLevel, warn);
		params.findViewById(R.id.btnParamsSave).performClick();
		Flow.settle();
		return Flow.alert();
	}

	@Test
	public void parametersOutOfRangeAreRefusedAndNothingIsSentWhileCalibrating() throws Exception {
		Flow.accountWithAerator("13900001105", "301110000000005", true);
		SettingsMainActivity menu = Flow.settingsMenu(Flow.dashboard(Flow.home("13900001105")));
		WorkParamsActivity params = open(menu, R.id.tvSettingWorkparams, WorkParamsActivity.class);

		assertEquals(params.getString(R.string.setting_oxy_foor_error), save(params, "0.4", "5", "20", "1"));
		assertEquals(params.getString(R.string.setting_oxy_foor_error), save(params, "6.5", "6.5", "20", "1"));
		assertEquals(params.getString(R.string.setting_oxy_up_error), save(params, "3", "3.4", "20", "1"));
		assertEquals(params.getString(R.string.setting_oxy_up_error), save(params, "6", "6.6", "20", "1"));
		assertEquals(params.getString(R.string.setting_oxy_top_error2), save(params, "3", "5", "7", "1"));
		assertEquals(params.getString(R.string.setting_oxy_top_error2), save(params, "3", "5", "31", "1"));
		assertEquals(params.getString(R.string.setting_oxy_bj_error), save(params, "3", "5", "20", "6"));
		// The upper limit is left while the lower one is empty; a negative salt is not saved.
		Flow.type(params, R.id.etOxyLow, "");
		// Moving focus to the next field takes it from the last one, as a user stepping through
		// the form would.
		params.findViewById(R.id.etOxyHigh).requestFocus();
		Flow.type(params, R.id.etOxyHigh, "5");
		params.findViewById(R.id.etSalt).requestFocus();
		Flow.type(params, R.id.etSalt, "-2");
		// Oxygen, top and warn values that pass, so the refusal comes from the salt alone.
		assertEquals(params.getString(R.string.setting_oxy_salt_error), save(params, "3", "5", "20", "1"));
		// Salt goes back to a value that passes, so that the spinner checks below are reached.
		Flow.type(params, R.id.etSalt, "0");
		((Spinner) params.findViewById(R.id.spAddStart)).setSelection(40);
		((Spinner) params.findViewById(R.id.spAddEnd)).setSelection(10);
		Flow.settle();
		// With the first pair of spinners at positions 40 and 10 the save is refused with its own
		// message.
		assertEquals(params.getString(R.string.setting_oxy_noon_error), save(params, "3", "5", "20", "1"));
		((Spinner) params.findViewById(R.id.spAddEnd)).setSelection(50);
		((Spinner) params.findViewById(R.id.spForceStart)).setSelection(30);
		((Spinner) params.findViewById(R.id.spForceEnd)).setSelection(20);
		Flow.settle();
		// With the first pair now at positions 40 and 50, the refusal here comes from the second
		// pair, at 30 and 20.
		assertEquals(params.getString(R.string.setting_oxy_night_error), save(params, "3", "5", "20", "1"));

		// A calibration started from the same menu makes the parameter screen that is still open
		// refuse both save and sync.
		calibrate(menu);
		assertEquals(params.getString(R.string.is_correct), save(params, "3", "5", "20", "1"));
		params.findViewById(R.id.btnParamsSynch).performClick();
		// The sync is refused before any request is sent, so the alert is read without settle().
		assertEquals(params.getString(R.string.is_correct), Flow.alert());
	}

	@Test
	public void selfCheckMarksEachValue() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001106", "301110000000006", true);
		server.setCheck("301110000000006", 10.0, 0.5, 7.0, 5.0, 9.0);
		DeviceCheckActivity check = open(Flow.settingsMenu(Flow.dashboard(Flow.home("13900001106"))), R.id.tvSettingDevicecheck, DeviceCheckActivity.class);

		assertEquals("10.0", Flow.text(check, R.id.tvParamsSbdl));
		assertEquals("0.5", Flow.text(check, R.id.tvParamsXldl));
		assertEquals("7.0", Flow.text(check, R.id.tvParamsFdbs));
		assertEquals("5.0", Flow.text(check, R.id.tvParamsJc4));
		assertEquals("9.0", Flow.text(check, R.id.tvParamsJc5));
		for (int id : new int[] { R.id.shuibendianliu, R.id.xieludianliu, R.id.fangdabeishu, R.id.lingmindu, R.id.zhunquedu }) {
			// Each of the five labels shows the text the screen uses for a normal value.
			assertEquals("正常", Flow.text(check, id));
		}
	}

	@Test
	public void selfCheckMarksValuesOnTheLimitsAbnormalAndAnOfflineDeviceFails() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001107", "301110000000007", true);
		// Each value lies on a limit, and every label shows the other text.
		server.setCheck("301110000000007", 14.0, 2.0, 6.0, 10.0, 7.0);
		SettingsMainActivity menu = Flow.settingsMenu(Flow.dashboard(Flow.home("13900001107")));
		DeviceCheckActivity check = open(menu, R.id.tvSettingDevicecheck, DeviceCheckActivity.class);
		for (int id : new int[] { R.id.shuibendianliu, R.id.xieludianliu, R.id.fangdabeishu, R.id.lingmindu, R.id.zhunquedu }) {
			assertEquals("异常", Flow.text(check, id));
		}

		server.setOnline("301110000000007", false);
		open(menu, R.id.tvSettingDevicecheck, DeviceCheckActivity.class);
		// The alert carries the server's reason after the screen's failure prefix.
		assertEquals("失败：device offline", Flow.alert());
	}

	@Test
	public void calibrationCountsDownAndResumesWhenReopened() throws Exception {
		Flow.accountWithAerator("13900001108", "301110000000008", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001108"));
		SettingsMainActivity menu = Flow.settingsMenu(dash);
		CorrectActivity correct = open(menu, R.id.tvSettingCorrect, CorrectActivity.class);
		// Before any calibration, the last-time line shows the text for none.
		assertEquals(correct.getString(R.string.correct_last_time) + correct.getString(R.string.correct_last_time_none),
				Flow.text(correct, R.id.tvCorrectLastTime));

		correct.findViewById(R.id.btnCorrectSure).performClick();
		Flow.settle();
		// The day is taken right after the start, to match the last-time line of the reopened
		// screen.
		String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals(correct.getString(R.string.correct_process_wait), Flow.text(correct, R.id.tvCorrectResult));
		// Waits for the first tick, which shows 179 seconds left.
		String tick = correct.getString(R.string.correct_predict) + "179" + correct.getString(R.string.correct_will_complete_hint);
		Flow.until(() -> tick.equals(Flow.text(correct, R.id.tvCorrectResult)));

		// A new screen for the same device finds the calibration under way and keeps counting from
		// the stored start.
		CorrectActivity again = open(menu, R.id.tvSettingCorrect, CorrectActivity.class);
		assertEquals(again.getString(R.string.correct_process), Flow.text(again, R.id.tvCorrectResult));
		assertTrue(Flow.text(again, R.id.tvCorrectLastTime).startsWith(again.getString(R.string.correct_last_time) + day));
		String predict = again.getString(R.string.correct_predict);
		Flow.until(() -> Flow.text(again, R.id.tvCorrectResult).startsWith(predict));
		String left = Flow.text(again, R.id.tvCorrectResult).substring(predict.length());
		int seconds = Integer.parseInt(left.substring(0, left.indexOf(again.getString(R.string.correct_will_complete_hint))));
		// Only the seconds spent since the start are allowed: below 179 because at least one
		// second has passed, above 120 so that no more than a minute is.
		assertTrue(seconds < 179 && seconds > 120);
	}

	@Test
	public void calibrationEndsFreesTheDeviceAndFailsOffline() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001109", "301110000000009", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001109"));
		SettingsMainActivity menu = Flow.settingsMenu(dash);
		CorrectActivity correct = calibrate(menu);
		// A second press while the countdown runs shows the in-progress alert instead of sending a
		// request.
		correct.findViewById(R.id.btnCorrectSure).performClick();
		assertEquals(correct.getString(R.string.correct_process), Flow.alert());

		// Three minutes later, less one second: the reopened screen counts the last second down.
		AppUtil.deviceListIsTimer.put("301110000000009", String.valueOf(System.currentTimeMillis() - 179000));
		// The reopened screen reads the back-dated start put into AppUtil.deviceListIsTimer above,
		// so only the last second remains.
		CorrectActivity last = open(menu, R.id.tvSettingCorrect, CorrectActivity.class);
		Flow.until(() -> Flow.text(last, R.id.tvCorrectResult).equals(last.getString(R.string.correct_complete)));
		// Once calibration is complete, starting the device from the dashboard asks for
		// confirmation.
		dash.findViewById(R.id.btnDeviceStart).performClick();
		assertEquals(dash.getString(R.string.device_sure_ctrl_start), Flow.alert());

		server.setOnline("301110000000009", false);
		last.findViewById(R.id.btnCorrectSure).performClick();
		Flow.settle();
		// With the device offline the calibration request fails, and the server's reason replaces
		// the result text.
		assertEquals(last.getString(R.string.correct_fail), Flow.alert());
		assertEquals("device offline", Flow.text(last, R.id.tvCorrectResult));
	}
}
