/*
 * Tests the logs tab under Robolectric against a stubbed app server shared through Flow.servers().
 * Each test first puts an account, its ponds and its logs on the server with account, log and
 * fullLog, then logs in through hub and usually reaches the daily list through daily. From there
 * it clicks views, waits for replies with Flow.settle or Flow.until, and checks what the screens
 * show. Screens that get their first reply before layout are opened with form, and spinner choices
 * go through select so their selection callbacks run. Date and fish pickers are read through
 * popup, and paging is driven by scrollToEnd. Each test uses its own user name, so the logs one
 * test adds do not appear in another test's lists.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.log.EditLogActivity;
import cn.dalribex.yu2le_301.activity.log.LogChartActivity;
import cn.dalribex.yu2le_301.activity.log.PondAddLogActivity;
import cn.dalribex.yu2le_301.activity.log.PondListItemDetails;
import cn.dalribex.yu2le_301.activity.log.PondLogListActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.log.PondNewsActivity;
import cn.dalribex.yu2le_301.activity.log.PondSearchLogActivity;
import cn.dalribex.yu2le_301.activity.log.PondVideoSystemActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.system.NewsWebAcitivity;
import stubs.AppServer;

/** The logs tab: the hub, the daily logs, adding, details, editing, deleting, search, charts. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

	/** An account with ponds of these names; returns the pond ids in order. */
	static String[] account(String user, String... ponds) throws Exception {
		// Every account gets password "1234", which hub logs in with.
		AppServer server = Flow.servers().app;
		server.addAccount(user, "1234", "Li");
		String[] ids = new String[ponds.length];
		for (int i = 0; i < ponds.length; i++) {
			// Pond ids come back in the same order as the names. With no names the array is empty,
			// which leaves an account with no ponds.
			ids[i] = server.addPond(user, ponds[i]);
		}
		return ids;
	}

	/** A log as the add screen sends it: pond, date ("yyyy-M-d"), water colour, behaviour, feeding (1-based ids). */
	static JSONObject log(String pondId, String date, int wid, int pid, int eid) throws Exception {
		// Builds the JSON body the add screen sends. The weather is fixed at id 1 and the device
		// is left empty; wid, pid and eid are the 1-based dictionary ids the rows and details turn
		// into text.
		JSONObject log = new JSONObject();
		log.put("pondId", pondId);
		log.put("deviceId", "");
		log.put("logtime", date);
		log.put("weaid", 1);
		log.put("wid", wid);
		log.put("pid", pid);
		log.put("eid", eid);
		return log;
	}

	/** Logs in, lets Home load the ponds (the first tab a user sees) and opens the logs tab. */
	static PondLogMainActivity hub(String user) throws Exception {
		TabHostClass tabs = Flow.login(user, "1234");
		Home home = Flow.tab(tabs, R.id.shouye, Home.class);
		ExpandableListView ponds = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// Polls until the pond list has an adapter, which means Home has handled its pond reply
		// before the tab is switched.
		Flow.until(() -> ponds.getExpandableListAdapter() != null);
		return Flow.tab(tabs, R.id.shebei, PondLogMainActivity.class);
	}

	/** From the hub's log button to the daily logs. */
	static PondLogListActivity daily(String user) throws Exception {
		PondLogMainActivity hub = hub(user);
		hub.findViewById(R.id.btn_log).performClick();
		return Flow.next(hub, PondLogListActivity.class);
	}

	/** The class the activity started last. */
	static String started(Activity from) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call takes
		// the next activity started, in order. It returns null once the queue is empty.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Scrolls the list to its end as a fling would, and lets the replies arrive. */
	static void scrollToEnd(ListView list) throws Exception {
		// Smooth scrolling is animated, so it only starts here. The loop then advances the main
		// looper 50 times by 20 ms, one second in all, so the scroll frames and the list's scroll
		// callbacks run.
		list.smoothScrollToPosition(list.getCount() - 1);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Once the scroll has finished, settle lets the next page's reply arrive.
		Flow.settle();
	}

	@Test
	public void hubButtonsOpenTheirScreens() throws Exception {
		account("13900011001", "East pond");
		PondLogMainActivity hub = hub("13900011001");

		hub.findViewById(R.id.btn_log).performClick();
		assertEquals(PondLogListActivity.class.getName(), started(hub));
		hub.findViewById(R.id.btn_video).performClick();
		assertEquals(PondVideoSystemActivity.class.getName(), started(hub));
		hub.findViewById(R.id.btn_exchange).performClick();
		assertEquals(PondNewsActivity.class.getName(), started(hub));
		hub.findViewById(R.id.btn_information).performClick();
		Intent news = shadowOf(hub).getNextStartedActivity();
		assertEquals(NewsWebAcitivity.class.getName(), news.getComponent().getClassName());
		assertTrue(news.getStringExtra("url").contains("app/appNewsController"));
	}

	@Test
	public void backOnTheHubWarnsFirstThenGoesHome() throws Exception {
		account("13900011002", "East pond");
		PondLogMainActivity hub = hub("13900011002");

		// The first back press only shows a toast and starts nothing; the second one starts the
		// home screen.
		hub.onBackPressed();
		assertEquals(hub.getString(R.string.again_click_exit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());
		hub.onBackPressed();
		assertTrue(shadowOf(hub).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void dailyLogsShowTenRowsAndMoreOnScrolling() throws Exception {
		String[] ponds = account("13900011003", "East pond");
		AppServer server = Flow.servers().app;
		for (int day = 1; day <= 12; day++) {
			// Twelve logs go in for March 1 to 12; the list shows the newest first.
			server.addLog("13900011003", log(ponds[0], "2026-3-" + day, 3, 2, 1));
		}
		PondLogListActivity daily = daily("13900011003");

		ListView list = (ListView) daily.findViewById(R.id.log_listview);
		// The first page holds ten rows, so day 12 is row 0 and days 2 and 1 wait for scrolling.
		assertEquals(10, list.getCount());
		assertEquals(View.GONE, daily.findViewById(R.id.nofind_log).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2026-3-12", Flow.text(row, R.id.log_item_time));
		assertEquals("(East pond)", Flow.text(row, R.id.log_item_pondDevice));
		assertEquals("黄绿色/", Flow.text(row, R.id.log_item_waterColor));
		assertEquals("活跃/", Flow.text(row, R.id.log_item_lifePerformance));

		scrollToEnd(list);
		// Scrolling to the end fetches the other two logs, and day 1 becomes the last row, at
		// index 11.
		assertEquals(12, list.getCount());
		assertEquals("2026-3-1", Flow.text(list.getAdapter().getView(11, null, list), R.id.log_item_time));
	}

	@Test
	public void noLogsShowsTheEmptyHint() throws Exception {
		account("13900011004", "East pond");
		PondLogListActivity daily = daily("13900011004");

		assertEquals(0, ((ListView) daily.findViewById(R.id.log_listview)).getCount());
		assertEquals(View.VISIBLE, daily.findViewById(R.id.nofind_log).getVisibility());
		assertEquals(daily.getString(R.string.log_no_find_hint), Flow.text(daily.getWindow().getDecorView(), R.id.nofind_log));
	}

	/** The root view of the popup window shown last. */
	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails at once if the click did not leave the popup on screen.
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Lets a layout pass run (spinner selections are reported then). */
	static void layout() {
		// Spinners report a selection only during a layout pass, which running the looper for 100
		// ms lets happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Opens the activity the given one started last, like Flow.next, but with its first layout pass
	 * run before its first reply is handled, as on a device: there the window's first traversal
	 * holds back the main thread's messages until it has run. The server answers only once this
	 * thread lets go of it.
	 */
	static <T extends Activity> T form(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity;
		// While this thread holds the server's monitor, the server cannot answer (as the Javadoc
		// above says), so setup and the layout pass both run before the first reply.
		synchronized (Flow.servers().app) {
			activity = Robolectric.buildActivity(type, intent).setup().get();
			layout();
		}
		// The monitor is released once the block ends, and settle then lets the held reply in.
		Flow.settle();
		return activity;
	}

	/** Taps the field (it takes the focus, as a tap does) and types the text. */
	static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// Requesting focus alone is not enough, so the activity's current focus is also set
		// through the shadow.
		field.requestFocus();
		// Robolectric reports the activity's focus only as told
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/**
	 * Selects the given 0-based position in the spinner, then runs a layout pass so the spinner
	 * reports the selection to its listener.
	 */
	static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		layout();
	}

	/** Clicks row position of the list and opens the details screen it starts. */
	static PondListItemDetails details(PondLogListActivity daily, int position) throws Exception {
		ListView list = (ListView) daily.findViewById(R.id.log_listview);
		// The id argument is set to the same value as the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Flow.next(daily, PondListItemDetails.class);
	}

	/** A log with every field the add screen fills. */
	static JSONObject fullLog(String pondId) throws Exception {
		// Uses ids 5, 4 and 3 for water colour, behaviour and feeding. tenoxy and note are left
		// empty, so the details screen shows "-" and the nothing-string for them.
		JSONObject log = log(pondId, "2026-3-7", 5, 4, 3);
		log.put("weaid", 2);
		log.put("tentem", "26");
		log.put("tenoxy", "");
		log.put("recuperation", "lime");
		log.put("feednum", "3");
		log.put("feedweight", "50");
		log.put("dtype", "草鱼");
		log.put("dnum", "2");
		log.put("weight", "1.5");
		log.put("note", "");
		log.put("nitrogen", "0.2");
		log.put("pH", "7.5");
		return log;
	}

	@Test
	public void addLogThroughTheThreePagesShowsTheNewEntry() throws Exception {
		account("13900011005", "East pond", "West pond");
		PondLogListActivity daily = daily("13900011005");
		daily.findViewById(R.id.pond_add_log_tv).performClick();
		// The add screen gets its lists before its first layout, so it is opened with form rather
		// than Flow.next.
		PondAddLogActivity add = form(daily, PondAddLogActivity.class);

		// Page 1: the ponds and the dictionary lists, the date wheels
		assertEquals(2, ((Spinner) add.findViewById(R.id.spnir_addlog_pond_seletor)).getCount());
		assertEquals(8, ((Spinner) add.findViewById(R.id.spnir_addlog_weather_seletor)).getCount());
		assertEquals(16, ((Spinner) add.findViewById(R.id.spnir_addlog_water_color)).getCount());
		// Positions are 0-based while the dictionary ids are 1-based: water colour position 4 is
		// id 5, 蓝绿色或老绿色, and behaviour position 3 is id 4, 浮头, the same texts fullLog's ids show
		// in the details test.
		select(add, R.id.spnir_addlog_pond_seletor, 1);
		select(add, R.id.spnir_addlog_weather_seletor, 2);
		select(add, R.id.spnir_addlog_water_color, 4);
		select(add, R.id.spnir_addlog_life_show, 3);
		select(add, R.id.spnir_addlog_ingester_condition, 2);
		type(add, R.id.et_addlog_water_water, "26.5");
		add.findViewById(R.id.tv_addlog_pond_date).performClick();
		View wheels = popup();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// leap is the latest year divisible by 4 not after this one; in 2027 it is 2024. The year
		// wheel treats index 10 as the current year and each step down as a year earlier, so 10 -
		// (year - leap) picks leap.
		int leap = year - year % 4;
		((WheelView) wheels.findViewById(R.id.popwindow_main)).setCurrentItem(10 - (year - leap));
		((WheelView) wheels.findViewById(R.id.popwindow_father)).setCurrentItem(0);
		((WheelView) wheels.findViewById(R.id.popwindow_son)).setCurrentItem(30);
		((WheelView) wheels.findViewById(R.id.popwindow_father)).setCurrentItem(1);
		// The wheels first pick January 31 and then switch to February, so the day is clamped to
		// the 29th of leap.
		assertEquals(leap + "-2-29", Flow.text(add.getWindow().getDecorView(), R.id.tv_addlog_pond_date));
		((WheelView) wheels.findViewById(R.id.popwindow_main)).setCurrentItem(10 - (year - leap) - 1);
		// Going one year back keeps February but clamps the day again, this time to the 28th.
		assertEquals((leap - 1) + "-2-28", Flow.text(add.getWindow().getDecorView(), R.id.tv_addlog_pond_date));
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();

		// Page 3 (its tab in the indicator): the dead-fish wheels
		ViewGroup indicator = (ViewGroup) add.findViewById(R.id.log_add_indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(2).performClick();
		// Switching pages needs a layout pass before the page's views can be clicked.
		layout();
		add.findViewById(R.id.tv_addlog_die_variety).performClick();
		wheels = popup();
		((WheelView) wheels.findViewById(R.id.popwindow_variety_sort)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.popwindow_variety_type)).setCurrentItem(2);
		wheels.findViewById(R.id.variety_wheel_sure_dismiss).performClick();
		// Sort item 1 with type item 2 gives 青虾.
		assertEquals("青虾", Flow.text(add.getWindow().getDecorView(), R.id.tv_addlog_die_variety));
		type(add, R.id.et_addlog_die_number, "4");

		add.findViewById(R.id.pond_add_log_complete).performClick();
		Flow.settle();
		// handBack returns the add screen's result to the daily list, which then shows its alert
		// and fetches the list again.
		Flow.handBack(add, daily);
		assertEquals(daily.getString(R.string.log_add_sucess), Flow.alert());
		ListView list = (ListView) daily.findViewById(R.id.log_listview);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The saved date is the one the wheels last showed, not the one the wheels first landed
		// on.
		assertEquals((leap - 1) + "-2-28", Flow.text(row, R.id.log_item_time));
		assertEquals("(West pond)", Flow.text(row, R.id.log_item_pondDevice));
		assertEquals("蓝绿色或老绿色/", Flow.text(row, R.id.log_item_waterColor));
		assertEquals("浮头/", Flow.text(row, R.id.log_item_lifePerformance));
		assertEquals(daily.getString(R.string.log_death) + "4", Flow.text(row, R.id.log_item_death));
	}

	@Test
	public void detailsShowTheLogWithDashesForEmptyValues() throws Exception {
		String[] ponds = account("13900011006", "East pond");
		Flow.servers().app.addLog("13900011006", fullLog(ponds[0]));
		// The second log uses pond id 999999, which is not one of this account's ponds. Its March
		// 8 date sorts it above March 7, which puts the full log at row 1.
		Flow.servers().app.addLog("13900011006", log("999999", "2026-3-8", 1, 1, 1));
		PondLogListActivity daily = daily("13900011006");

		PondListItemDetails details = details(daily, 1);
		View v = details.getWindow().getDecorView();
		assertEquals("East pond", Flow.text(v, R.id.tv_detail_pond_device));
		assertEquals("2026-3-7", Flow.text(v, R.id.tv_detail_date));
		assertEquals("多云", Flow.text(v, R.id.tv_detail_weather));
		assertEquals("26", Flow.text(v, R.id.tv_detail_water_tem));
		// The empty tenoxy value is shown as a dash.
		assertEquals("-", Flow.text(v, R.id.tv_detail_tenoxy));
		assertEquals("蓝绿色或老绿色", Flow.text(v, R.id.tv_detail_water_color));
		assertEquals("浮头", Flow.text(v, R.id.tv_detail_life_show));
		assertEquals("贪吃", Flow.text(v, R.id.tv_detail_ingester_condition));
		assertEquals("草鱼", Flow.text(v, R.id.tv_detail_die_variety));
		assertEquals(details.getString(R.string.log_detail_nothing), Flow.text(v, R.id.tv_detail_remark));
		assertEquals("0.2", Flow.text(v, R.id.tv_detail_water_ammonia));
		assertEquals("7.5", Flow.text(v, R.id.tv_detail_water_ph));

		// A log of no pond (or device) says so
		details = details(daily, 0);
		// Because the log's pond id matches none of the account's ponds, the details show the
		// no_why string instead of a name.
		assertEquals(details.getString(R.string.log_detail_no_why),
				Flow.text(details.getWindow().getDecorView(), R.id.tv_detail_pond_device));
	}

	@Test
	public void editSavesTheChangeAndKeepsTheUntouchedPages() throws Exception {
		String[] ponds = account("13900011007", "East pond");
		JSONObject full = fullLog(ponds[0]);
		full.put("note", "fed at dawn");
		Flow.servers().app.addLog("13900011007", full);
		PondLogListActivity daily = daily("13900011007");
		PondListItemDetails details = details(daily, 0);
		details.findViewById(R.id.btn_detail_edit).performClick();
		// The edit screen also gets its first reply before layout, so it is opened with form.
		EditLogActivity edit = form(details, EditLogActivity.class);

		// The form opens already filled with the stored log, here water temperature 26.
		assertEquals("26", Flow.text(edit.getWindow().getDecorView(), R.id.et_addlog_water_water));
		type(edit, R.id.et_addlog_water_water, "28");
		edit.findViewById(R.id.pond_add_log_complete).performClick();
		Flow.settle();
		Flow.handBack(edit, details);

		assertEquals(details.getString(R.string.update_sucess), Flow.alert());
		View v = details.getWindow().getDecorView();
		assertEquals("28", Flow.text(v, R.id.tv_detail_water_tem));
		// Only the temperature was changed; the assertions from here on check that fields on pages
		// the test never opened keep their stored values.
		assertEquals("多云", Flow.text(v, R.id.tv_detail_weather));
		assertEquals("贪吃", Flow.text(v, R.id.tv_detail_ingester_condition));
		assertEquals("0.2", Flow.text(v, R.id.tv_detail_water_ammonia));
		assertEquals("7.5", Flow.text(v, R.id.tv_detail_water_ph));
		assertEquals("草鱼", Flow.text(v, R.id.tv_detail_die_variety));
		assertEquals("2", Flow.text(v, R.id.tv_detail_die_number));
		assertEquals("fed at dawn", Flow.text(v, R.id.tv_detail_remark));

		// Back on the list, the edited log is fetched again
		details.findViewById(R.id.retrun_log_item).performClick();
		// The test checks that the list still holds exactly one row after fetching again, so
		// editing does not add a second log.
		Flow.handBack(details, daily);
		ListView list = (ListView) daily.findViewById(R.id.log_listview);
		assertEquals(1, list.getCount());
	}

	@Test
	public void deleteRemovesTheLogAndADeletedLogFails() throws Exception {
		String[] ponds = account("13900011008", "East pond");
		Flow.servers().app.addLog("13900011008", fullLog(ponds[0]));
		PondLogListActivity daily = daily("13900011008");
		PondListItemDetails details = details(daily, 0);
		// The same log open a second time, as after going back and forth
		PondListItemDetails again = Flow.open(PondListItemDetails.class, details.getIntent());

		details.findViewById(R.id.btn_detail_detele).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.settle();
		Flow.handBack(details, daily);
		assertEquals(daily.getString(R.string.log_del_sucess), Flow.alert());
		assertEquals(0, ((ListView) daily.findViewById(R.id.log_listview)).getCount());
		assertEquals(View.VISIBLE, daily.findViewById(R.id.nofind_log).getVisibility());
		// A newly opened list also shows no rows, which confirms the log is gone from the server
		// and not only from the first list.
		PondLogListActivity fresh = Flow.open(PondLogListActivity.class, new Intent());
		assertEquals(0, ((ListView) fresh.findViewById(R.id.log_listview)).getCount());

		// This second screen still holds the deleted log, so deleting it again must fail, and the
		// daily list reports the failure.
		again.findViewById(R.id.btn_detail_detele).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.settle();
		Flow.handBack(again, daily);
		assertEquals(daily.getString(R.string.log_del_fail), Flow.alert());
	}

	@Test
	public void searchByDateAndByPond() throws Exception {
		String[] ponds = account("13900011009", "East pond", "West pond");
		AppServer server = Flow.servers().app;
		server.addLog("13900011009", log(ponds[0], "2026-3-5", 1, 1, 1));
		server.addLog("13900011009", log(ponds[1], "2026-3-7", 1, 1, 1));
		server.addLog("13900011009", log(ponds[0], "2026-3-7", 1, 1, 1));
		PondLogListActivity daily = daily("13900011009");
		ListView list = (ListView) daily.findViewById(R.id.log_listview);
		assertEquals(3, list.getCount());

		daily.findViewById(R.id.btn_log_search).performClick();
		PondSearchLogActivity search = Flow.next(daily, PondSearchLogActivity.class);
		// No date chosen yet
		search.findViewById(R.id.btn_search).performClick();
		// Searching with no date chosen shows a prompt and starts no search.
		assertEquals(search.getString(R.string.log_ple_selc_date_yet), Flow.alert());
		search.findViewById(R.id.tv_log_search_date_seletor).performClick();
		View wheels = popup();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		((WheelView) wheels.findViewById(R.id.popwindow_main)).setCurrentItem(10 - (year - 2026));
		((WheelView) wheels.findViewById(R.id.popwindow_father)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.popwindow_son)).setCurrentItem(6);
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();
		// The picker pads month and day with zeros ("2026-03-07"), while the list rows show dates
		// without padding.
		assertEquals("2026-03-07", Flow.text(search.getWindow().getDecorView(), R.id.tv_log_search_date_seletor));
		search.findViewById(R.id.btn_search).performClick();
		Flow.handBack(search, daily);
		// Two of the three logs fall on March 7, one from each pond.
		assertEquals(2, list.getCount());
		assertEquals("2026-3-7", Flow.text(list.getAdapter().getView(1, null, list), R.id.log_item_time));

		daily.findViewById(R.id.btn_log_search).performClick();
		search = Flow.next(daily, PondSearchLogActivity.class);
		select(search, R.id.spinner_search_codition, 1);
		// Condition 1 switches the search to pond mode, and pond item 1 is West pond, the second
		// pond created.
		select(search, R.id.spinner_island_seletor, 1);
		search.findViewById(R.id.btn_search).performClick();
		Flow.handBack(search, daily);
		assertEquals(1, list.getCount());
		// Only the one West pond log matches.
		assertEquals("(West pond)", Flow.text(list.getAdapter().getView(0, null, list), R.id.log_item_pondDevice));
	}

	@Test
	public void searchDateWheelsGiveEachMonthItsDays() throws Exception {
		account("13900011010", "East pond");
		PondLogListActivity daily = daily("13900011010");
		daily.findViewById(R.id.btn_log_search).performClick();
		PondSearchLogActivity search = Flow.next(daily, PondSearchLogActivity.class);
		search.findViewById(R.id.tv_log_search_date_seletor).performClick();
		View wheels = popup();
		WheelView yearWheel = (WheelView) wheels.findViewById(R.id.popwindow_main);
		WheelView monthWheel = (WheelView) wheels.findViewById(R.id.popwindow_father);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int leap = year - year % 4;

		// The index sum picks leap, as in the add test.
		yearWheel.setCurrentItem(10 - (year - leap));
		monthWheel.setCurrentItem(0);
		((WheelView) wheels.findViewById(R.id.popwindow_son)).setCurrentItem(30);
		monthWheel.setCurrentItem(1);
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();
		// Here the date text changes only after the confirm button is pressed, and it is
		// zero-padded.
		assertEquals(leap + "-02-29", Flow.text(search.getWindow().getDecorView(), R.id.tv_log_search_date_seletor));
		yearWheel.setCurrentItem(10 - (year - leap) - 1);
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();
		assertEquals((leap - 1) + "-02-28", Flow.text(search.getWindow().getDecorView(), R.id.tv_log_search_date_seletor));
		monthWheel.setCurrentItem(3);
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();
		// April has 30 days, so the day clamped to the 28th in February stays at 28.
		assertEquals((leap - 1) + "-04-28", Flow.text(search.getWindow().getDecorView(), R.id.tv_log_search_date_seletor));
	}

	/** On the form's third page (its tab), picks the dead fish at the two wheels' items; returns the field's text. */
	private static String deadFish(Activity form, int sort, int type) {
		ViewGroup indicator = (ViewGroup) form.findViewById(R.id.log_add_indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(2).performClick();
		// Switching pages needs a layout pass before the page's views can be clicked.
		layout();
		form.findViewById(R.id.tv_addlog_die_variety).performClick();
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.popwindow_variety_sort)).setCurrentItem(sort);
		((WheelView) wheels.findViewById(R.id.popwindow_variety_type)).setCurrentItem(type);
		wheels.findViewById(R.id.variety_wheel_sure_dismiss).performClick();
		return Flow.text(form.getWindow().getDecorView(), R.id.tv_addlog_die_variety);
	}

	@Test
	public void deadFishOfEveryTypeAndWheelsOpenWithNoFieldFocused() throws Exception {
		String[] ponds = account("13900011012", "East pond");
		AppServer server = Flow.servers().app;
		for (String type : new String[] { "龟鳖类", "贝类", "鳗鱼类", "鲈鱼类", "鳜鱼类", "黄鳝类", "泥鳅类" }) {
			// Each type is stored under its name, once with 类 removed and once with 台湾 in front of
			// that name.
			server.addFishType(type, type.replace("类", ""), "台湾" + type.replace("类", ""));
		}
		server.addLog("13900011012", fullLog(ponds[0]));
		PondLogListActivity daily = daily("13900011012");
		daily.findViewById(R.id.pond_add_log_tv).performClick();
		PondAddLogActivity add = form(daily, PondAddLogActivity.class);

		// No field was tapped, so none has the focus
		add.findViewById(R.id.tv_addlog_pond_date).performClick();
		// The date wheels are opened and cancelled while no field is focused; picking the dead
		// fish afterwards must still work.
		popup().findViewById(R.id.wheel_cancel_dismiss).performClick();
		// The last type added, 泥鳅类, is at sort item 9; type item 0 is its plain name.
		assertEquals("泥鳅", deadFish(add, 9, 0));

		PondListItemDetails details = details(daily, 0);
		details.findViewById(R.id.btn_detail_edit).performClick();
		EditLogActivity edit = form(details, EditLogActivity.class);
		// On the edit form, type item 1 of the same sort is the name with 台湾 in front.
		assertEquals("台湾泥鳅", deadFish(edit, 9, 1));
	}

	@Test
	public void addLogTheServerRefusesSaysSo() throws Exception {
		account("13900011013", "East pond");
		PondLogListActivity daily = daily("13900011013");
		daily.findViewById(R.id.pond_add_log_tv).performClick();
		PondAddLogActivity add = form(daily, PondAddLogActivity.class);

		// Makes the server fail the next request to the add endpoint, so the unchanged form is
		// sent and refused.
		Flow.servers().app.failNext("logact/addlogact.do", 4);
		add.findViewById(R.id.pond_add_log_complete).performClick();
		Flow.settle();
		Flow.handBack(add, daily);
		assertEquals(daily.getString(R.string.log_add_fail), Flow.alert());
		// After the refusal, the list still holds no logs.
		assertEquals(0, ((ListView) daily.findViewById(R.id.log_listview)).getCount());
	}

	/** From the daily logs, searches the logs of the date; returns the list. */
	private static ListView searchDate(PondLogListActivity daily, int year, int month, int day) throws Exception {
		daily.findViewById(R.id.btn_log_search).performClick();
		PondSearchLogActivity search = Flow.next(daily, PondSearchLogActivity.class);
		search.findViewById(R.id.tv_log_search_date_seletor).performClick();
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.popwindow_main)).setCurrentItem(10 - (Calendar.getInstance().get(Calendar.YEAR) - year));
		((WheelView) wheels.findViewById(R.id.popwindow_father)).setCurrentItem(month - 1);
		((WheelView) wheels.findViewById(R.id.popwindow_son)).setCurrentItem(day - 1);
		wheels.findViewById(R.id.wheel_sure_dismiss).performClick();
		search.findViewById(R.id.btn_search).performClick();
		Flow.handBack(search, daily);
		return (ListView) daily.findViewById(R.id.log_listview);
	}

	@Test
	public void searchWithNoPondsAndMoreOfASearchOnScrolling() throws Exception {
		AppServer server = Flow.servers().app;
		// An account with no ponds: the logs all use pond id 999999.
		account("13900011014");
		server.addLog("13900011014", log("999999", "2026-3-7", 1, 1, 1));
		server.addLog("13900011014", log("999999", "2026-3-8", 1, 1, 1));
		ListView list = searchDate(daily("13900011014"), 2026, 3, 7);
		// Only the March 7 log matches, even though the account has no ponds.
		assertEquals(1, list.getCount());

		// Twelve logs of the 5th, then others: scrolling the search's ten shows its other two
		account("13900011015", "East pond");
		for (int i = 0; i < 15; i++) {
			// The first twelve logs are on March 5 and the last three on March 6.
			server.addLog("13900011015", log("999999", i < 12 ? "2026-3-5" : "2026-3-6", 1, 1, 1));
		}
		list = searchDate(daily("13900011015"), 2026, 3, 5);
		// The search's first page shows ten of the twelve matches.
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		// Scrolling adds only the other two March 5 logs, not the March 6 ones, so the next page
		// stays within the search.
		assertEquals(12, list.getCount());
		assertEquals("2026-3-5", Flow.text(list.getAdapter().getView(11, null, list), R.id.log_item_time));
	}

	/** A chart's bar heights by x position. */
	static String bars(LogChartActivity chart, String dataset) throws Exception {
		// The datasets are private fields of the chart screen, so they are read by name through
		// reflection.
		java.lang.reflect.Field f = LogChartActivity.class.getDeclaredField(dataset);
		f.setAccessible(true);
		XYSeries series = ((XYMultipleSeriesDataset) f.get(chart)).getSeriesAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < series.getItemCount(); i++) {
			// Writes each point as x=y with both cut to int, for example "3=2 6=0 9=1".
			sb.append((int) series.getX(i)).append('=').append((int) series.getY(i)).append(' ');
		}
		return sb.toString().trim();
	}

	/** Today plus days, as the add screen writes a date. */
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		// Calendar months are 0-based, hence the +1. The parts are not padded, so the format
		// matches dates like "2026-3-7".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void chartsCountTheChosenDaysAndShareAPicture() throws Exception {
		String[] ponds = account("13900011011", "East pond");
		AppServer server = Flow.servers().app;
		server.addLog("13900011011", log(ponds[0], day(0), 3, 2, 1));
		server.addLog("13900011011", log(ponds[0], day(-1), 3, 2, 1));
		server.addLog("13900011011", log(ponds[0], day(-2), 4, 3, 3));
		// Logs go in for today, 1 day ago, 2 days ago and 20 days ago. Feeding ids are 1, 1, 3 and
		// 2, water colour ids 3, 3, 4 and 4, and behaviour ids 2, 2, 3 and 4.
		server.addLog("13900011011", log(ponds[0], day(-20), 4, 4, 2));
		PondLogListActivity daily = daily("13900011011");
		daily.findViewById(R.id.btn_log_chart).performClick();
		LogChartActivity chart = Flow.next(daily, LogChartActivity.class);

		// Feeding: normal, picky, greedy at x 3, 6, 9; water colour and behaviour: top counts first
		assertEquals("3=2 6=0 9=1", bars(chart, "mDataSetSS"));
		// Water colour 3 appears twice and colour 4 once in that range, so the bars read 2 then 1.
		assertEquals("1=2 4=1 7=0 10=0 13=0 16=0 19=0", bars(chart, "mDataSetSE"));
		assertEquals("1=2 4=1 7=0 10=0 13=0 16=0 19=0", bars(chart, "mDataSetBX"));

		select(chart, R.id.logchart_spnir_seletor, 2);
		chart.findViewById(R.id.logchart_tv_look).performClick();
		Flow.settle();
		// Choosing range item 2 takes in the log from 20 days ago, so feeding x 6 rises to 1.
		assertEquals("3=2 6=1 9=1", bars(chart, "mDataSetSS"));
		// Water colour 4 now appears twice, so the second bar rises to 2.
		assertEquals("1=2 4=2 7=0 10=0 13=0 16=0 19=0", bars(chart, "mDataSetSE"));

		chart.findViewById(R.id.tv_logchart_shart).performClick();
		Flow.assertSharedPicture(chart);
	}
}
