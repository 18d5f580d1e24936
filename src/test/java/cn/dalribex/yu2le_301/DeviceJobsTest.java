/*
 * Checks the device screens: the dashboard pager of daily charts, control commands, the one-day
 * pond chart, the history pager and the sensor accuracy chart. Each test starts from a fresh
 * account with one aerator on an AppServer stub. Readings are placed on the server with dates
 * built by day relative to today, so the expected page titles and means follow from each test's
 * own data. page turns a ViewPager and finds the child that is actually in view, drawnTexts reads
 * back what a chart drew, and end restores the shared static state after every test.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.Shard.PondAchartActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceDataHisActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.device.DeviceSenSorAcyActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.setting.WorkParamsActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** The device area: dashboard charts, older days, control, one-day chart, history, accuracy. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	@After
	public void cleanUp() throws Exception {
		// Runs end after each test, even one that fails.
		end();
	}

	/**
	 * Ends what a test leaves running in the app: the polling service (and the polling speed the
	 * test set) and the countdowns of calibrations.
	 */
	static void end() throws Exception {
		// The interval is static, and startStopAndAutoCommandTheAerator lowers it to 1000, so it
		// is put back to 30000 here before it can carry into later tests.
		AppUtil.requestInterval = 30000;
		Flow.stopPolling();
		// Countdowns started through DeviceSettingsTest.calibrate, which
		// controlIsRefusedTooSoonWhileCalibratingAndWhenOffline uses, are stopped as well.
		DeviceSettingsTest.stopCountdowns();
		// deviceListIsTimer is a static collection, so it is emptied here to keep one test's
		// entries out of the next.
		AppUtil.deviceListIsTimer.clear();
	}

	/** Today plus days, as yyyy-MM-dd. */
	static String day(int days) {
		// Calendar carries the added days across month and year ends, so day(-1) on the first of a
		// month gives the last day of the previous month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		// The pattern zero-pads month and day, unlike the y-M-d text the history field shows after
		// a pick.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Turns the pager to the page as a swipe would and returns that page's view. */
	static View page(ViewPager pager, int position) throws Exception {
		// Passing false jumps straight to the page, with no animation.
		pager.setCurrentItem(position, false);
		Flow.settle();
		// A reply that comes after the first layout turns the pager with a smooth scroll, which the
		// next draw carries to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Takes the place of that draw, so the scroll reaches its end before the children are
		// checked.
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Decor children, such as a title strip, are skipped. The page in view is the one
			// whose left edge equals the scroll offset: with pages 480 pixels wide and no margin,
			// page 2 sits at left 960 when scrollX is 960.
			if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor && child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		// Fails the test when no page sits at the scroll offset, for example when the adapter has
		// fewer pages than were asked for.
		throw new AssertionError("page " + position + " not shown");
	}

	@Test
	public void dashboardChartsTheLastThreeDays() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001001", "301100000000001", true);
		// The arguments are the device, the time, then oxygen and then temperature, as the means
		// below show.
		server.addReading("301100000000001", day(0) + " 02:00:00", 6.0, 25.0);
		server.addReading("301100000000001", day(0) + " 04:00:00", 7.0, 27.0);
		server.addReading("301100000000001", day(-1) + " 03:00:00", 5.0, 20.0);
		server.addReading("301100000000001", day(-2) + " 03:00:00", 4.0, 22.0);

		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001001"));

		assertEquals("Aerator A-" + dash.getString(R.string.device_main_title), Flow.text(dash.getWindow().getDecorView(), R.id.tvDeviceMainHeader));
		ViewPager pager = (ViewPager) dash.findViewById(R.id.vpDeviceData);
		// There are three pages at first: today, yesterday and the day before.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(dash.getString(R.string.device_today), pager.getAdapter().getPageTitle(0));
		assertEquals(dash.getString(R.string.device_yet), pager.getAdapter().getPageTitle(1));
		assertEquals(dash.getString(R.string.device_be_yet), pager.getAdapter().getPageTitle(2));
		View today = page(pager, 0);
		// Today's two temperatures, 25 and 27, average to 26, shown with one decimal as "26.0".
		assertEquals("26.0", Flow.text(today, R.id.meanWater));
		// Oxygen values 6 and 7 average to 6.5, shown with two decimals as "6.50".
		assertEquals("6.50", Flow.text(today, R.id.meanOxygen));
		assertEquals(1, ((ViewGroup) today.findViewById(R.id.llTemDataView)).getChildCount());
		assertEquals(1, ((ViewGroup) today.findViewById(R.id.llOxyDataView)).getChildCount());
		// Each page uses only its own day: yesterday's single reading gives 20.0, and two days
		// back gives oxygen 4.00.
		assertEquals("20.0", Flow.text(page(pager, 1), R.id.meanWater));
		assertEquals("4.00", Flow.text(page(pager, 2), R.id.meanOxygen));
	}

	@Test
	public void deviceWithoutLimitsLeadsToTheParametersScreen() throws Exception {
		Flow.accountWithAerator("13900001002", "301100000000002", false);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001002"));

		// With false, the aerator has no limits, so the dashboard asks for them first.
		assertEquals(dash.getString(R.string.device_first_use_hint), Flow.alert());
		Flow.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming closes the dashboard and opens the parameters screen for this device.
		assertTrue(dash.isFinishing());
		WorkParamsActivity params = Flow.next(dash, WorkParamsActivity.class);
		assertEquals("301100000000002", params.getIntent().getStringExtra("deviceId"));
	}

	@Test
	public void reachingTheLastPageLoadsTheDayBefore() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001003", "301100000000003", true);
		server.addReading("301100000000003", day(-3) + " 03:00:00", 5.0, 18.0);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001003"));
		ViewPager pager = (ViewPager) dash.findViewById(R.id.vpDeviceData);

		// Reaching the last of the three pages fetches one more day.
		page(pager, 2);
		Flow.until(() -> pager.getAdapter().getCount() == 4);
		// The added page is titled with its date, not a relative name like the first three.
		assertEquals(day(-3), pager.getAdapter().getPageTitle(3));
		assertEquals("18.0", Flow.text(page(pager, 3), R.id.meanWater));
	}

	@Test
	public void aDayStillOnItsWayIsAddedOnceWithItsOwnDate() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001012", "301100000000012", true);
		server.addReading("301100000000012", day(-3) + " 03:00:00", 5.0, 18.0);
		server.addReading("301100000000012", day(-4) + " 03:00:00", 5.0, 17.0);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001012"));
		ViewPager pager = (ViewPager) dash.findViewById(R.id.vpDeviceData);

		// The last page is reached, left and reached again before the day before arrives.
		synchronized (server) {
			for (int position : new int[] { 2, 1, 2, 1 }) {
				// Each step idles the main looper so the page change is handled at once, all
				// inside the block held on server.
				pager.setCurrentItem(position, false);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// The count goes to 4 first, with the page for three days back, and then to 5, with four
		// days back, so two visits to the last page add two different days and not the same day
		// twice.
		Flow.until(() -> pager.getAdapter().getCount() == 4);
		assertEquals(day(-3), pager.getAdapter().getPageTitle(3));
		assertEquals("18.0", Flow.text(page(pager, 3), R.id.meanWater));
		Flow.until(() -> pager.getAdapter().getCount() == 5);
		assertEquals(day(-4), pager.getAdapter().getPageTitle(4));
		assertEquals("17.0", Flow.text(page(pager, 4), R.id.meanWater));
	}

	@Test
	public void olderDaysStopNineteenDaysBack() throws Exception {
		Flow.accountWithAerator("13900001004", "301100000000004", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001004"));
		ViewPager pager = (ViewPager) dash.findViewById(R.id.vpDeviceData);

		// Each pass reaches the current last page and waits for one more page, so the count grows
		// from 4 when last is 2 up to 19 when last is 17.
		for (int last = 2; last < 18; last++) {
			page(pager, last);
			int pages = last + 2;
			Flow.until(() -> pager.getAdapter().getCount() == pages);
		}
		// Page 18 is eighteen days back, so the 19 pages cover today and the 18 days before it.
		assertEquals(day(-18), pager.getAdapter().getPageTitle(18));
		page(pager, 18);
		// Reaching page 18 shows the no-more-history alert and adds no page.
		assertEquals(dash.getString(R.string.device_more_history), Flow.alert());
		assertEquals(19, pager.getAdapter().getCount());
	}

	@Test
	public void startStopAndAutoCommandTheAerator() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001005", "301100000000005", true);
		// Polling is made faster so the home list picks up the new state within the waits below.
		AppUtil.requestInterval = 1000;
		Home home = Flow.home("13900001005");
		DeviceMainActivity dash = Flow.dashboard(home);
		Button start = (Button) dash.findViewById(R.id.btnDeviceStart);
		Button stop = (Button) dash.findViewById(R.id.btnDeviceStop);
		Button auto = (Button) dash.findViewById(R.id.btnDeviceAuto);
		// Before any command the aerator is stopped, so stop is not clickable.
		assertFalse(stop.isClickable());

		start.performClick();
		assertEquals(dash.getString(R.string.device_sure_ctrl_start), Flow.alert());
		Flow.press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(dash.getString(R.string.device_ctl_sucess), Flow.alert());
		// After start, the start button is disabled and the other two are enabled, so which
		// buttons respond follows the commanded state.
		assertFalse(start.isClickable());
		assertTrue(stop.isClickable());
		assertTrue(auto.isClickable());
		// The home list shows the state that polling brings in, so the test waits for it rather
		// than reading it at once.
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		String running = home.getString(R.string.device_work_hand_start);
		Flow.until(() -> running.equals(Flow.text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list),
				R.id.tvDeviceSetState)));

		// A command right after another is refused as too frequent, as the next test shows;
		// waiting 2.1 seconds gets past that.
		Thread.sleep(2100);
		auto.performClick();
		assertEquals(dash.getString(R.string.device_sure_ctrl_auto), Flow.alert());
		Flow.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(dash.getString(R.string.device_ctl_sucess), Flow.alert());
		assertFalse(auto.isClickable());
		assertTrue(start.isClickable());
		String automatic = home.getString(R.string.device_work_auto_stop);
		Flow.until(() -> automatic.equals(Flow.text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list),
				R.id.tvDeviceSetState)));
	}

	@Test
	public void controlIsRefusedTooSoonWhileCalibratingAndWhenOffline() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001006", "301100000000006", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001006"));
		View start = dash.findViewById(R.id.btnDeviceStart);
		View stop = dash.findViewById(R.id.btnDeviceStop);
		start.performClick();
		Flow.press(AlertDialog.BUTTON_POSITIVE);

		stop.performClick();
		// A stop straight after the start is refused as too frequent, with no confirm dialog.
		assertEquals(dash.getString(R.string.device_opre_often), Flow.alert());

		Thread.sleep(2100);
		server.setOnline("301100000000006", false);
		stop.performClick();
		// After the wait the command is confirmed, but the offline device's refusal comes back and
		// stop stays clickable for another try.
		Flow.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("device offline", Flow.alert());
		assertTrue(stop.isClickable());

		server.setOnline("301100000000006", true);
		// While the device is calibrating, control is refused with is_correct instead of asking
		// for confirmation.
		DeviceSettingsTest.calibrate(dash);
		stop.performClick();
		assertEquals(dash.getString(R.string.is_correct), Flow.alert());
	}

	@Test
	public void oneDayChartWithThePondSharedAsAPicture() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001007", "301100000000007", true);
		server.addReading("301100000000007", day(0) + " 02:00:00", 6.0, 24.0);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001007"));
		// The weather line on today's page opens the one-day chart.
		page((ViewPager) dash.findViewById(R.id.vpDeviceData), 0).findViewById(R.id.tv_pondWeatherMsg).performClick();
		PondAchartActivity chart = Flow.next(dash, PondAchartActivity.class);
		// The pond name arrives later than the screen itself, so the test waits for it before
		// reading the rest.
		Flow.until(() -> Flow.text(chart.getWindow().getDecorView(), R.id.etPondName1).equals("East pond"));

		View root = chart.getWindow().getDecorView();
		// The title is today's date followed by the shared page hint.
		assertEquals(day(0) + chart.getString(R.string.shared_page_title_hint), Flow.text(root, R.id.tv_pondAchart_title));
		// A single reading of 24 and 6 is shown as "24.0" and "6.00".
		assertEquals("24.0", Flow.text(root, R.id.meanWater));
		assertEquals("6.00", Flow.text(root, R.id.meanOxygen));

		chart.findViewById(R.id.btnPondAchartShare).performClick();
		Flow.assertSharedPicture(chart);
	}

	/** Picks the date in the open date dialog and confirms it. */
	static void pickDate(Calendar date) throws Exception {
		// Calendar months count from zero, as DatePicker expects, so they are passed on without
		// adjustment.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.dpAlertDate)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		Flow.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void historyAroundAPickedDate() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001008", "301100000000008", true);
		server.addReading("301100000000008", day(-4) + " 03:00:00", 5.0, 19.0);
		server.addReading("301100000000008", day(-10) + " 03:00:00", 5.0, 15.0);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001008"));
		dash.findViewById(R.id.btnSearchHisData).performClick();
		DeviceDataHisActivity his = Flow.next(dash, DeviceDataHisActivity.class);
		ViewPager pager = (ViewPager) his.findViewById(R.id.vpDeviceHisData);

		// Without a pick, the history opens at four days back.
		assertEquals(day(-4), Flow.text(his.getWindow().getDecorView(), R.id.et_searchdate));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(day(-5), pager.getAdapter().getPageTitle(0));
		assertEquals(day(-3), pager.getAdapter().getPageTitle(2));
		// The chosen day is the middle page, with one day on either side.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("19.0", Flow.text(page(pager, 1), R.id.meanWater));

		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.DAY_OF_YEAR, -10);
		his.findViewById(R.id.et_searchdate).performClick();
		pickDate(picked);
		// Calendar months count from zero, hence the +1; the field and the middle title show the
		// date without zero padding, unlike day().
		String shown = picked.get(Calendar.YEAR) + "-" + (picked.get(Calendar.MONTH) + 1) + "-" + picked.get(Calendar.DAY_OF_MONTH);
		assertEquals(shown, Flow.text(his.getWindow().getDecorView(), R.id.et_searchdate));
		// The neighbouring titles keep the padded yyyy-MM-dd form.
		assertEquals(day(-11), pager.getAdapter().getPageTitle(0));
		assertEquals(shown, pager.getAdapter().getPageTitle(1));
		assertEquals(day(-9), pager.getAdapter().getPageTitle(2));
		// The middle page shows the reading from ten days back.
		assertEquals("15.0", Flow.text(page(pager, 1), R.id.meanWater));
	}

	@Test
	public void historyRefusesTodayAndLaterDates() throws Exception {
		Flow.accountWithAerator("13900001009", "301100000000009", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001009"));
		dash.findViewById(R.id.btnSearchHisData).performClick();
		DeviceDataHisActivity his = Flow.next(dash, DeviceDataHisActivity.class);

		// Today and a date three days ahead are both refused, and the field keeps its default of
		// four days back.
		for (int days : new int[] { 0, 3 }) {
			Calendar picked = Calendar.getInstance();
			picked.add(Calendar.DAY_OF_YEAR, days);
			his.findViewById(R.id.et_searchdate).performClick();
			pickDate(picked);
			assertEquals(his.getString(R.string.device_slc_time_error), Flow.alert());
			assertEquals(day(-4), Flow.text(his.getWindow().getDecorView(), R.id.et_searchdate));
		}
	}

	/** The texts a chart view draws: its labels and the values of its points. */
	static List<String> drawnTexts(View chart) {
		// A bare Canvas paints no pixels here; its Robolectric shadow records the drawing calls
		// instead.
		Canvas canvas = new Canvas();
		chart.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		// Each drawText call is kept in order, so labels and point values both end up in the list.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void sensorAccuracyOverThePickedPeriod() throws Exception {
		AppServer server = Flow.accountWithAerator("13900001010", "301100000000010", true);
		// Samples are placed 20, 10 and 3 days back.
		server.addSensitivity("301100000000010", day(-20) + " 08:00", 9.3);
		server.addSensitivity("301100000000010", day(-10) + " 08:00", 1.5);
		server.addSensitivity("301100000000010", day(-3) + " 08:00", 5.2);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001010"));
		dash.findViewById(R.id.btnSensorAccuracy).performClick();
		DeviceSenSorAcyActivity acy = Flow.next(dash, DeviceSenSorAcyActivity.class);
		ViewGroup chart = (ViewGroup) acy.findViewById(R.id.check_chart_layout);

		List<String> texts = drawnTexts(chart.getChildAt(0));
		// The default period takes in the samples from 10 and 3 days back but not the one from 20
		// days back.
		assertTrue(texts.contains("5.2"));
		assertTrue(texts.contains("1.5"));
		assertFalse(texts.contains("9.3"));
		// Axis labels leave out the year: substring(5) turns yyyy-MM-dd into MM-dd.
		assertTrue(texts.contains(day(-10).substring(5)));

		((Spinner) acy.findViewById(R.id.deviceCk_spir)).setSelection(1);
		// Spinner entry 1 is a longer period that reaches the sample from 20 days back.
		acy.findViewById(R.id.tv_ck_sure).performClick();
		Flow.settle();
		// The chart is read again from the first child of the same layout after the reload.
		texts = drawnTexts(chart.getChildAt(0));
		assertTrue(texts.contains("9.3"));
		assertTrue(texts.contains(day(-20).substring(5)));
	}

	@Test
	public void sensorAccuracyWithNoSamplesShowsAnEmptyChart() throws Exception {
		Flow.accountWithAerator("13900001011", "301100000000011", true);
		DeviceMainActivity dash = Flow.dashboard(Flow.home("13900001011"));
		dash.findViewById(R.id.btnSensorAccuracy).performClick();
		DeviceSenSorAcyActivity acy = Flow.next(dash, DeviceSenSorAcyActivity.class);

		ViewGroup chart = (ViewGroup) acy.findViewById(R.id.check_chart_layout);
		// Even with no samples, the layout holds one chart, which draws the no-data text.
		assertEquals(1, chart.getChildCount());
		assertTrue(drawnTexts(chart.getChildAt(0)).contains(acy.getString(R.string.tv_setting_deviceSensorAcy)));
	}
}
