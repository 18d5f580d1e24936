/*
 * Drives Home, the app's main screen, under Robolectric against the stub AppServer from
 * Flow.servers(). Each test seeds an account and its ponds, devices, readings or alarms on the
 * server, opens Home for that account through Flow, then presses views and checks texts,
 * drawables, dialogs and the intents Home starts. The helpers turn views into checks: switches
 * reads the five switch images of the first device row, confirm answers a confirm dialog, and pick
 * and position drive the area spinners. Static AppUtil.requestInterval and the server's notice are
 * put back in finally blocks, and services a test runs go into services so stopServices can
 * destroy them.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.TimerTask.AeratorTimingActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.system.AreaActivity;
import cn.dalribex.yu2le_301.activity.system.UpdateUserMsgActivity;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** Jobs of Home's banner, area, weather, profile prompt, device rows, demo, share and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevicesTest {

	/** The services this test runs, destroyed at its end. */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	/**
	 * Runs after every test, also a failed one, so polling and the services a test ran do not
	 * carry into the next test.
	 */
	@After
	public void stopServices() {
		// Polling is stopped before the services in the list are destroyed.
		Flow.stopPolling();
		for (ServiceController<?> s : services) {
			s.destroy();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** An account with a name, in Beijing (province, city and district). */
	private static AppServer account(String id, String name) throws Exception {
		// The server is the app stub Flow hands out. The account gets password "1234" and the area
		// codes the comment above describes. The server is returned so tests can seed ponds and
		// devices on it.
		AppServer server = Flow.servers().app;
		server.addAccount(id, "1234", name);
		server.setArea(id, "110000", "110100", "110101");
		return server;
	}

	/** The start requests for services made since the last call. */
	private static List<Intent> started() {
		List<Intent> list = new ArrayList<Intent>();
		// Each getNextStartedService call removes one recorded intent and gives null once the
		// queue is empty. A second call of started() therefore returns only later requests, and an
		// empty list when there were none.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			list.add(i);
		}
		return list;
	}

	/** The view of the list's row at the position, once the list shows it. */
	private static View listRow(ListView list, int position) throws Exception {
		// Selecting first brings the row into the shown range, because a list builds views only
		// for the rows it shows.
		list.setSelection(position);
		return Flow.row(list, position);
	}

	/** The drawable was made from the resource. */
	private static boolean isFrom(Drawable drawable, int resId) {
		// A null drawable gives false instead of failing in shadowOf. The check compares the
		// resource id Robolectric records when a drawable is made from a resource.
		return drawable != null && shadowOf(drawable).getCreatedFromResId() == resId;
	}

	/** The image of each of the five switches of the row is the resource. */
	private static boolean switches(Home home, int... resIds) throws Exception {
		// Only the first device of the first pond is checked. resIds needs at least five ids, or
		// the loop throws ArrayIndexOutOfBoundsException. The method returns false at the first
		// mismatch, so it can be a Flow.until condition that is retried until all five match.
		View row = Flow.deviceRow(home, 0, 0);
		int[] images = { R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5 };
		for (int i = 0; i < images.length; i++) {
			if (!isFrom(((ImageView) row.findViewById(images[i])).getDrawable(), resIds[i])) {
				return false;
			}
		}
		return true;
	}

	/** Presses the view, then the positive button of the confirm dialog it opens; returns its message. */
	private static String confirm(View view) throws Exception {
		view.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the positive button closes the dialog. If the click opened no
		// dialog, this reads whichever dialog came last.
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Settling lets the command that the positive button sends finish before the caller checks
		// the result.
		Flow.settle();
		return message;
	}

	@Test
	public void noticeBannerOpensThePondGuide() throws Exception {
		account("13909090001", "Wang");
		Home home = Flow.home("13909090001");
		TextView notice = (TextView) home.findViewById(R.id.home_notice);
		// This is the default notice, which noticeOfAnotherTypeIsNoLink restores. Clicking it must
		// open the guide page.
		assertEquals("塘口管理通知：请按时巡塘", notice.getText().toString());

		notice.performClick();
		UserGuideActivity page = Flow.next(home, UserGuideActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The shadow records the last URL the WebView loaded, so this shows the guide page loaded
		// that address.
		assertEquals("http://www.pondguide.example/guide/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noticeOfAnotherTypeIsNoLink() throws Exception {
		AppServer server = account("13909090002", "Wang");
		// The second argument is the notice type. The default type "10" makes the notice open the
		// guide; with "20" Home only shows the text.
		server.setNotice("Feed less in the heat", "20");
		try {
			Home home = Flow.home("13909090002");
			TextView notice = (TextView) home.findViewById(R.id.home_notice);
			assertEquals("Feed less in the heat", notice.getText().toString());
			assertFalse(notice.isClickable());
		} finally {
			// The server's notice outlives the test, so the default text and type are put back
			// even when an assertion fails.
			server.setNotice("塘口管理通知：请按时巡塘", "10");
		}
	}

	@Test
	public void areaAndItsWeatherShowOnHome() throws Exception {
		String id = "13909100001";
		AppServer server = Flow.servers().app;
		server.addAccount(id, "1234", "Wang");
		server.setArea(id, "320000", "320500", "320506");
		Home home = Flow.home(id);
		assertEquals("苏州市", Flow.text(home, R.id.activity_city));
		// Until a weather entry is stored for the user, Home shows the loading text.
		assertEquals(Flow.string(R.string.now_loading), Flow.text(home, R.id.home_weather));

		// The weather service is run directly and added to services, so stopServices destroys it.
		services.add(Flow.runEvenIfNotStarted(BaiduWeatherService.class));
		// Home reads the weather from the txweather table, so the service's result must be stored
		// before time is moved on.
		waitForWeather(id);
		// Home reads the stored weather again 5 s after it opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The expected text is built from the same reply the service fetched for the district:
		// weather, temperature and wind joined with nothing between them.
		JSONObject today = weather("吴中区");
		assertEquals(today.getString("weather") + today.getString("temperature") + today.getString("wind"),
				Flow.text(home, R.id.home_weather));
		assertEquals(today.getString("date"), Flow.text(home, R.id.home_date));
	}

	@Test
	public void areaChosenOnTheAreaScreenShowsWithItsWeather() throws Exception {
		String id = "13909100002";
		AppServer server = account(id, "Wang");
		AppUtil.changeDevice = false; // left by a device command of an earlier test, it makes Home refetch instead
		Home home = Flow.home(id);
		assertEquals("北京市", Flow.text(home, R.id.activity_city));

		home.findViewById(R.id.activity_city).performClick();
		AreaActivity area = Flow.next(home, AreaActivity.class);
		// Starting the area screen does not take Home through pause and resume here, so the test
		// pauses it by hand. The later resume is what makes Home load the new area.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		// Each pick waits until its spinner holds the item. The city and district lists are
		// expected to fill only after the choice above them.
		pick(area, R.id.sp_reg_province, "广东");
		pick(area, R.id.sp_reg_city, "深圳市");
		pick(area, R.id.sp_reg_county, "南山区");
		area.findViewById(R.id.btnSetSure).performClick();
		// The success alert comes after the server has answered. The county stored on the server
		// then confirms the new district code was sent.
		Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Flow.string(R.string.setting_sucess).equals(Flow.alert()));
		assertEquals("440305", server.account(id).getString("county"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK on the success alert finishes the area screen.
		assertEquals(true, area.isFinishing());

		// No weather service runs in this test, yet resuming Home shows the new city and the
		// weather for the new district.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		assertEquals("深圳市", Flow.text(home, R.id.activity_city));
		JSONObject today = weather("南山区");
		assertEquals(today.getString("weather") + today.getString("temperature") + today.getString("wind"),
				Flow.text(home, R.id.home_weather));
	}

	/** Picks the item with the text in the spinner, as a user would, and lets the screen react. */
	private static void pick(Activity activity, int spinnerId, String item) throws Exception {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// Selecting before the item exists would pick a wrong position, so the call waits for a
		// position of at least 0 first.
		Flow.until(() -> position(spinner, item) >= 0);
		spinner.setSelection(position(spinner, item));
		// Idling the main looper runs the spinner's selection listener, which fills the next
		// spinner.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Position of the item with the text in the spinner, or -1. */
	private static int position(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Each item's view is built through the adapter and read at android.R.id.text1, so
			// only adapters whose item layout has that id work. Texts must match exactly; a name
			// that matches nothing leaves -1.
			View v = spinner.getAdapter().getView(i, null, spinner);
			if (((TextView) v.findViewById(android.R.id.text1)).getText().toString().equals(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until the weather of the user is stored. */
	private static void waitForWeather(String userId) throws Exception {
		// The helper is opened on the Robolectric application, so it sees the same database that
		// Home reads.
		SQLiteDatabase db = new DBOpenHelper(app()).getReadableDatabase();
		try {
			Flow.until(() -> {
				// Each check opens and closes its own cursor. Only whether a row exists for the
				// user matters, not its content.
				Cursor c = db.rawQuery("select results from txweather where userid=?", new String[] { userId });
				boolean stored = c.getCount() > 0;
				c.close();
				return stored;
			});
		} finally {
			// Closed in finally, so the database is released even when the wait gives up.
			db.close();
		}
	}

	/** Today's weather the weather service gives for the area. */
	private static JSONObject weather(String area) throws Exception {
		// Takes results[0].weather_data[0] of the AppUtil.baiduWeather reply, the first day listed
		// for the area.
		return new JSONObject(AppUtil.baiduWeather(area)).getJSONArray("results").getJSONObject(0)
				.getJSONArray("weather_data").getJSONObject(0);
	}

	@Test
	public void accountWithoutANameIsAskedForOne() throws Exception {
		String id = "13909110001";
		// An empty name makes Home ask for a profile with startActivityForResult as soon as it
		// opens.
		AppServer server = account(id, "");
		Home home = Flow.home(id);
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(UpdateUserMsgActivity.class.getName(), asked.intent.getComponent().getClassName());

		// The form is opened with the very intent Home sent, as the system would.
		UpdateUserMsgActivity form = Flow.open(UpdateUserMsgActivity.class, asked.intent);
		((TextView) form.findViewById(R.id.et_newName)).setText("Zhou");
		form.findViewById(R.id.btn_msg_sure).performClick();
		Flow.settle();
		assertEquals("Zhou", server.account(id).getString("name"));
		// Robolectric does not send results back by itself. The form's result code and intent are
		// handed to Home, which then shows the update-success alert.
		shadowOf(home).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(Flow.string(R.string.person_update_sucess), Flow.alert());
	}

	@Test
	public void nameLikeTheIdIsAskedForAgainButARealNameIsNot() throws Exception {
		// A name equal to the account id counts as no name, so Home asks for a name again.
		account("13909110002", "13909110002");
		Home home = Flow.home("13909110002");
		assertEquals(UpdateUserMsgActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		account("13909110003", "Zhou");
		home = Flow.home("13909110003");
		// A real name starts no activity at all.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void demoDevicesThenPollingGoesOn() throws Exception {
		String id = "13909140001";
		AppServer server = account(id, "Wang");
		server.addPond(id, "Fish pond");
		long interval = AppUtil.requestInterval;
		// A one-second poll lets the test see several polls quickly. The old value is restored in
		// finally.
		AppUtil.requestInterval = 1000;
		try {
			Home home = Flow.home(id);
			// A poll has just arrived when it brings the second pond; the next is a second away.
			server.addPond(id, "Second pond");
			// Waits until a poll has brought the second pond into the list.
			Flow.until(() -> groups(home) == 2);

			// Entering the demo replaces the real ponds with the demo pond and shows the exit
			// view.
			home.findViewById(R.id.tv_user_look).performClick();
			Flow.settle();
			assertEquals("示范塘", Flow.text(group(home, 0), R.id.tvPondName));
			assertEquals(View.VISIBLE, home.findViewById(R.id.tv_look_exit).getVisibility());
			Flow.deviceRow(home, 0, 0).findViewById(R.id.tvDevicebaoj).performClick();
			// In the demo, the alarm button only tells the visitor the action is not allowed.
			assertEquals(Flow.string(R.string.is_visitor), Flow.alert());
			// No poll replaces the demo devices.
			Thread.sleep(1500);
			// The sleep is longer than the one-second interval, so at least one poll would have
			// come due.
			Flow.settle();
			assertEquals("示范塘", Flow.text(group(home, 0), R.id.tvPondName));

			// Leaving the demo asks for MyHomeDataService to start again. Robolectric only records
			// that request.
			home.findViewById(R.id.tv_look_exit).performClick();
			// The system's part: the start request reaches the running service.
			for (Intent i : started()) {
				assertEquals(MyHomeDataService.class.getName(), i.getComponent().getClassName());
				// Flow.polling is the running service's controller. startCommand with flags 0 and
				// start id 2 hands it the recorded intent, as the system would.
				Flow.polling.withIntent(i).startCommand(0, 2);
			}
			Flow.settle();
			assertEquals("Fish pond", Flow.text(group(home, 0), R.id.tvPondName));
			server.addPond(id, "Third pond");
			// A third pond showing later proves that polling goes on after the demo.
			Flow.until(() -> groups(home) == 3);
		} finally {
			AppUtil.requestInterval = interval;
		}
	}

	/** How many ponds the list shows. */
	private static int groups(Home home) {
		ExpandableListAdapter a = ((ExpandableListView) home.findViewById(R.id.lvMainPond)).getExpandableListAdapter();
		// The adapter is null until Home's first reply sets it, which counts as no ponds.
		return a == null ? 0 : a.getGroupCount();
	}

	/** The pond row of the list at the position. */
	private static View group(Home home, int position) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// Builds a new group view from the adapter, so this works whether or not the list shows
		// the row.
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	@Test
	public void switchBoxOutputsTurnOneByOneAndAllAtOnce() throws Exception {
		String id = "13909120001";
		AppServer server = account(id, "Wang");
		// addPond returns the pond's id. A device of type 1 gets the switch-box row, with five
		// switches and a turn-all button.
		server.addDevice(server.addPond(id, "Fish pond"), "D0912001", "Switch box", 1);
		Home home = Flow.home(id);
		int off = R.drawable.turn_off4, on = R.drawable.turn_on4;
		assertEquals("Switch box", Flow.text(Flow.deviceRow(home, 0, 0), R.id.tvDeviceName_101));

		String asked = confirm(Flow.deviceRow(home, 0, 0).findViewById(R.id.img2));
		// The question names the action. The switch is off, so pressing it asks to start.
		assertEquals(Flow.string(R.string.sure_setting) + Flow.string(R.string.btn_device_start) + "?", asked);
		// Only the second switch turns on. The images change once the command's reply arrives,
		// hence the wait.
		Flow.until(() -> switches(home, off, on, off, off, off));
		assertEquals(Flow.string(R.string.device_ctl_sucess), Flow.alert());

		// Turn-all asks its own question and then turns all five switches on.
		assertEquals(Flow.string(R.string.sure_turn_all), confirm(Flow.deviceRow(home, 0, 0).findViewById(R.id.btnTurnAll_on_101)));
		Flow.until(() -> switches(home, on, on, on, on, on));

		asked = confirm(Flow.deviceRow(home, 0, 0).findViewById(R.id.img2));
		// Pressing a switch that is on asks to turn it off, and only that switch changes.
		assertEquals(Flow.string(R.string.sure_setting) + Flow.string(R.string.turn_off) + "?", asked);
		Flow.until(() -> switches(home, on, off, on, on, on));
	}

	@Test
	public void offlineOrUnreportedSwitchIsNotSwitched() throws Exception {
		String id = "13909120002";
		AppServer server = account(id, "Wang");
		String pond = server.addPond(id, "Fish pond");
		server.addDevice(pond, "D0912002", "Box A", 1);
		server.addDevice(pond, "D0912003", "Box B", 1);
		server.setOnline("D0912003", false);
		server.addDevice(pond, "D0912004", "Box C", 1);
		// A null first value means the box has not reported that switch.
		server.setSwitches("D0912004", null, "00", "00", "00", "00");
		Home home = Flow.home(id);

		// A switch the box has not reported is asked about with no action, and nothing is sent.
		assertEquals(Flow.string(R.string.sure_setting) + "?", confirm(Flow.deviceRow(home, 0, 2).findViewById(R.id.img1)));

		Flow.deviceRow(home, 0, 1).findViewById(R.id.img1).performClick();
		// Box B is off line, so pressing its switch shows an alert: the box name followed by the
		// off-line text.
		assertEquals("Box B" + Flow.string(R.string.device_no_line), Flow.alert());

		// Box A goes off line after the list was loaded: the server refuses the command.
		server.setOnline("D0912002", false);
		confirm(Flow.deviceRow(home, 0, 0).findViewById(R.id.img1));
		assertEquals(Flow.string(R.string.device_ctl_fail), Flow.alert());
		// The refused command leaves every image off, so Home does not change the switch before
		// the reply.
		assertEquals(true, switches(home, R.drawable.turn_off4, R.drawable.turn_off4, R.drawable.turn_off4,
				R.drawable.turn_off4, R.drawable.turn_off4));
	}

	@Test
	public void aeratorRowShowsItsReadingsAndOpensItsAlarmsAndTimers() throws Exception {
		String id = "13909130001";
		AppServer server = account(id, "Wang");
		String pond = server.addPond(id, "Fish pond");
		// A device of type 3 gets the aerator row, which shows oxygen and temperature.
		server.addDevice(pond, "D0913001", "Aerator", 3);
		server.setParams("D0913001", 50, 80, 30, 60, 119, 0, 59, 0, 1);
		server.setState("D0913001", "03");
		// The reading's time is shown as it was sent, so the same string is kept for the check.
		String time = Flow.now();
		server.addReading("D0913001", time, 6.5, 24.3);
		server.raiseAlarm("D0913001", "01");
		server.addDevice(pond, "D0913002", "Switch box", 1);
		Home home = Flow.home(id);

		View row = Flow.deviceRow(home, 0, 0);
		assertEquals("Aerator", Flow.text(row, R.id.tvDeviceName));
		assertEquals("6.5mg/L", Flow.text(row, R.id.tvDeviceOxygen));
		assertEquals("24.3℃", Flow.text(row, R.id.tvDeviceTemp));
		ProgressBar oxygen = (ProgressBar) row.findViewById(R.id.progressBar1);
		// The bar drops the fraction: 6.5 mg/L gives progress 6, not 7, and 24.3 ℃ gives 24.
		assertEquals(6, oxygen.getProgress());
		// An oxygen reading in the normal range draws the bar with progressbar_mini.
		assertEquals(true, isFrom(oxygen.getProgressDrawable(), R.drawable.progressbar_mini));
		assertEquals(24, ((ProgressBar) row.findViewById(R.id.progressBarTem)).getProgress());
		// State "03" is expected to show the auto-start text.
		assertEquals(Flow.string(R.string.device_work_auto_start), Flow.text(row, R.id.tvDeviceSetState));
		assertEquals(time, Flow.text(row, R.id.tvDeviceUpdateTime));

		row.findViewById(R.id.tvDevicebaoj).performClick();
		GaoJingLogActivity log = Flow.next(home, GaoJingLogActivity.class);
		// The alarm log's title is the device name, a dash, and the log caption.
		assertEquals("Aerator-" + Flow.string(R.string.btn_device_hisoperate1), Flow.text(log, R.id.gjlog));
		View alarm = listRow((ListView) log.findViewById(R.id.gaojinglogs), 0);
		// Alarm "01" is listed as the device name, a dash, and the type-one detail text.
		assertEquals("Aerator-" + Flow.string(R.string.bj_type_one_detail), Flow.text(alarm, R.id.gaojingmsg));

		// The timer button is on the switch box's row: its timers drive the box's aerators.
		Flow.deviceRow(home, 0, 1).findViewById(R.id.tvDeviceTimeTask).performClick();
		AeratorTimingActivity timers = Flow.next(home, AeratorTimingActivity.class);
		// The timer screen gets the switch box's id, not the aerator's.
		assertEquals("D0913002", timers.getIntent().getStringExtra("deviceId"));
	}

	@Test
	public void aeratorRowsShowLowOxygenFaultCalibrationAndOffline() throws Exception {
		String id = "13909130002";
		AppServer server = account(id, "Wang");
		String pond = server.addPond(id, "Fish pond");
		String time = Flow.now();
		String[] ids = { "D0913003", "D0913004", "D0913005", "D0913006", "D0913007" };
		// The states go to devices in order. The last one, "-", reaches the row as it stands.
		String[] states = { "02", "41", "0A", "01", "-" };
		double[] oxygen = { 3.2, 30.5, 6.0, 6.0, 6.0 };
		for (int i = 0; i < ids.length; i++) {
			server.addDevice(pond, ids[i], "Aerator " + i, 3);
			server.setParams(ids[i], 50, 80, 30, 60, 119, 0, 59, 0, 1);
			server.setState(ids[i], states[i]);
			server.addReading(ids[i], time, oxygen[i], 40.2);
		}
		server.setOnline("D0913006", false);
		Home home = Flow.home(id);

		View low = Flow.deviceRow(home, 0, 0);
		ProgressBar bar = (ProgressBar) low.findViewById(R.id.progressBar1);
		// 3.2 mg/L gives progress 3 and the low drawable.
		assertEquals(3, bar.getProgress());
		assertEquals(true, isFrom(bar.getProgressDrawable(), R.drawable.progressbar_mini_low));
		// The text shows 40.2 ℃ in full, while the temperature bar shows 38.
		assertEquals(38, ((ProgressBar) low.findViewById(R.id.progressBarTem)).getProgress());
		assertEquals("40.2℃", Flow.text(low, R.id.tvDeviceTemp));
		assertEquals(Flow.string(R.string.device_work_auto_stop), Flow.text(low, R.id.tvDeviceSetState));
		// The alarm button's text is expected to be black on this row and red on the fault and
		// off-line rows.
		assertEquals(Color.BLACK, ((Button) low.findViewById(R.id.tvDevicebaoj)).getCurrentTextColor());

		View fault = Flow.deviceRow(home, 0, 1);
		bar = (ProgressBar) fault.findViewById(R.id.progressBar1);
		// 30.5 mg/L puts the bar at 25, not 30, and draws it with the high drawable. The text
		// still shows the full reading.
		assertEquals(25, bar.getProgress());
		assertEquals("30.5mg/L", Flow.text(fault, R.id.tvDeviceOxygen));
		assertEquals(true, isFrom(bar.getProgressDrawable(), R.drawable.progressbar_mini_high));
		assertEquals(Flow.string(R.string.device_work_hand_start), Flow.text(fault, R.id.tvDeviceSetState));
		assertEquals(Color.RED, ((Button) fault.findViewById(R.id.tvDevicebaoj)).getCurrentTextColor());

		assertEquals(Flow.string(R.string.device_correct), Flow.text(Flow.deviceRow(home, 0, 2), R.id.tvDeviceSetState));
		assertEquals("-", Flow.text(Flow.deviceRow(home, 0, 4), R.id.tvDeviceSetState));

		View offline = Flow.deviceRow(home, 0, 3);
		assertEquals(Flow.string(R.string.tv_device_outline), Flow.text(offline, R.id.tvDeviceOnline));
		// The off-line row shows an empty oxygen bar even though it has a reading of 6.0.
		assertEquals(0, ((ProgressBar) offline.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(Color.RED, ((Button) offline.findViewById(R.id.tvDevicebaoj)).getCurrentTextColor());
	}

	@Test
	public void shareSendsTheInvitationText() throws Exception {
		account("13909150001", "Wang");
		Home home = Flow.home("13909150001");
		home.findViewById(R.id.activity_share).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text is the friend label, then the user's name with the account id in brackets, then
		// the shared content.
		assertEquals(Flow.string(R.string.your_friend) + "Wang(13909150001)" + Flow.string(R.string.shared_content),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void secondBackPressLeavesForTheLauncher() throws Exception {
		account("13909160001", "Wang");
		Home home = Flow.home("13909160001");
		home.onBackPressed();
		// The first back press only shows a toast and starts nothing.
		assertEquals(Flow.string(R.string.again_click_exit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		home.onBackPressed();
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertEquals(true, launcher.hasCategory(Intent.CATEGORY_HOME));
		// The second press starts the home launcher intent and does not finish Home.
		assertFalse(home.isFinishing());
	}
}
