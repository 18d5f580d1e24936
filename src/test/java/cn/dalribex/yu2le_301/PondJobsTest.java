/*
 * Robolectric tests of the ponds tab (PondShowActivityTwo): the pond list with device counts, the
 * empty-list hint, a failed first load, visitor mode, the add form and its checks, and the pond
 * menu whose update must reach Home and the log form. myPonds logs in through Flow and stores Home
 * in the static home field, which the update test later resumes. Polling started during a test is
 * stopped after it.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.log.PondAddLogActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogListActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.pond.PondAddActivity;
import cn.dalribex.yu2le_301.activity.pond.PondSeeActivity;
import cn.dalribex.yu2le_301.activity.pond.PondSettingActivity;
import cn.dalribex.yu2le_301.activity.pond.PondUpdateActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** The ponds tab: my ponds, adding a pond, the pond menu with viewing and updating. */
@RunWith(RobolectricTestRunner.class)
public class PondJobsTest {

	/**
	 * Static, so it outlives a single test. Each test that resumes Home must first set it through
	 * myPonds or Flow.home.
	 */
	private static Home home;

	@After
	public void stopService() {
		// Flow.stopPolling runs after every test so that polling started by one test's screens is
		// stopped before the next test.
		Flow.stopPolling();
	}

	/** Logs in and opens the ponds tab. */
	static PondShowActivityTwo myPonds(String user) throws Exception {
		home = Flow.home(user);
		return Flow.tab(Flow.tabs, R.id.tangkou, PondShowActivityTwo.class);
	}

	static View row(ListView list, int position) {
		// The row is built with a null convertView, so it always reflects the adapter's current
		// data, not a reused view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Fills the add form's required fields. */
	static void fill(Activity a, String name) {
		// The six fields filled here are the ones the add form requires. Later checks reuse these
		// values: size 12, depth 1.8, age 3 and rent 800.
		Flow.type(a, R.id.etPondName, name);
		Flow.type(a, R.id.etPondSize, "12");
		Flow.type(a, R.id.etPondDeep, "1.8");
		Flow.type(a, R.id.etPondAge, "3");
		Flow.type(a, R.id.etPond_oxyKW, "4.5");
		Flow.type(a, R.id.etPondRent, "800");
	}

	@Test
	public void myPondsShowEachPondWithItsDevices() throws Exception {
		AppServer server = Flow.servers().app;
		// LogJobsTest.account creates the account with the named ponds and returns their ids in
		// the same order.
		String[] ponds = LogJobsTest.account("13900011201", "East pond", "West pond");
		server.addDevice(ponds[0], "301199000000001", "Aerator A", 3);
		server.addDevice(ponds[0], "301199000000002", "Aerator B", 3);
		// With the second device offline, East pond shows 2 devices in total and 1 online.
		server.setOnline("301199000000002", false);
		PondShowActivityTwo my = myPonds("13900011201");

		ListView list = (ListView) my.findViewById(R.id.lvMainPond);
		assertEquals(2, list.getCount());
		// The hint is hidden as soon as the list has rows.
		assertEquals(View.GONE, my.findViewById(R.id.tv_pond_hint).getVisibility());
		View east = row(list, 0);
		assertEquals("East pond", Flow.text(east, R.id.tvPondName));
		assertEquals("2", Flow.text(east, R.id.tvPondDeviceTotal));
		assertEquals("1", Flow.text(east, R.id.tvPondDeviceOnline));
		View west = row(list, 1);
		assertEquals("West pond", Flow.text(west, R.id.tvPondName));
		// A pond without devices shows a total of 0.
		assertEquals("0", Flow.text(west, R.id.tvPondDeviceTotal));
	}

	@Test
	public void noPondsShowTheHint() throws Exception {
		LogJobsTest.account("13900011202");
		PondShowActivityTwo my = myPonds("13900011202");

		assertEquals(0, ((ListView) my.findViewById(R.id.lvMainPond)).getCount());
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_pond_hint).getVisibility());
	}

	@Test
	public void aFailedFirstLoadShowsNoPondsUntilTheNext() throws Exception {
		LogJobsTest.account("13900011207", "East pond");
		// The stub server is set to fail upcoming requests to the pond-list path.
		Flow.servers().app.failNext("home/mydata2.do", 7);
		// Clearing both static flags leaves nothing but the screen's own first load, so the
		// failure shows as an empty list.
		AppUtil.changePond = AppUtil.change = false; // only the screen's own first load
		PondShowActivityTwo my = myPonds("13900011207");

		ListView list = (ListView) my.findViewById(R.id.lvMainPond);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_pond_hint).getVisibility());
		// Setting changePond before resuming makes the screen load again, and this time the pond
		// appears.
		AppUtil.changePond = true;
		Flow.resume(my);
		assertEquals("East pond", Flow.text(row(list, 0), R.id.tvPondName));
	}

	@Test
	public void visitorModeShowsTheDemoPondAndRefusesChanges() throws Exception {
		LogJobsTest.account("13900011203", "East pond");
		home = Flow.home("13900011203");
		// tv_user_look switches Home to visitor mode, so the ponds tab shows the demo data instead
		// of the account's own pond.
		home.findViewById(R.id.tv_user_look).performClick();
		Flow.settle();
		PondShowActivityTwo my = Flow.tab(Flow.tabs, R.id.tangkou, PondShowActivityTwo.class);

		ListView list = (ListView) my.findViewById(R.id.lvMainPond);
		assertEquals(1, list.getCount());
		View demo = row(list, 0);
		assertEquals("示范塘", Flow.text(demo, R.id.tvPondName));
		// The demo pond lists 2 devices.
		assertEquals("2", Flow.text(demo, R.id.tvPondDeviceTotal));
		// In visitor mode, managing a pond or adding one both alert is_visitor and start no
		// screen.
		demo.findViewById(R.id.btnPondManage).performClick();
		assertEquals(my.getString(R.string.is_visitor), Flow.alert());
		my.findViewById(R.id.tv_PondAdd_layout).performClick();
		assertEquals(my.getString(R.string.is_visitor), Flow.alert());
		assertNull(shadowOf(my).getNextStartedActivity());
	}

	@Test
	public void addPondShowsItInMyPonds() throws Exception {
		LogJobsTest.account("13900011204");
		PondShowActivityTwo my = myPonds("13900011204");
		my.findViewById(R.id.tv_PondAdd_layout).performClick();
		PondAddActivity add = Flow.next(my, PondAddActivity.class);

		fill(add, "Lotus pond");
		// The species and fish count are optional, but they appear in the row once given.
		Flow.type(add, R.id.etPondpinzhong, "Carp");
		Flow.type(add, R.id.etPondNo, "5000");
		((Spinner) add.findViewById(R.id.spir_PondHeight)).setSelection(1);
		((Spinner) add.findViewById(R.id.spir_Pond_waterSrc)).setSelection(6);
		add.findViewById(R.id.btnAddSure).performClick();
		Flow.settle();
		// The add screen hands its result back to my ponds, which reloads the list.
		Flow.handBack(add, my);

		ListView list = (ListView) my.findViewById(R.id.lvMainPond);
		assertEquals(1, list.getCount());
		View pond = row(list, 0);
		assertEquals("Lotus pond", Flow.text(pond, R.id.tvPondName));
		assertEquals("12", Flow.text(pond, R.id.chitangmianji));
		assertEquals("1.8", Flow.text(pond, R.id.chitangshuishen));
		assertEquals("Carp", Flow.text(pond, R.id.chitangpingzhong));
		assertEquals("5000", Flow.text(pond, R.id.chitangyushuliang));
		assertEquals("3", Flow.text(pond, R.id.tv_pondMain_age));
		assertEquals("10~20cm", Flow.text(pond, R.id.tv_pondMain_height));
		assertEquals("Spring Water", Flow.text(pond, R.id.tv_pondMain_waterSrc));
		assertEquals(View.GONE, my.findViewById(R.id.tv_pond_hint).getVisibility());
	}

	@Test
	public void addPondRefusesMissingAndTooLongValues() throws Exception {
		LogJobsTest.account("13900011205");
		PondShowActivityTwo my = myPonds("13900011205");
		my.findViewById(R.id.tv_PondAdd_layout).performClick();
		PondAddActivity add = Flow.next(my, PondAddActivity.class);

		// An empty form is refused first for the pond name.
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.ple_edit_pond_name), Flow.alert());
		fill(add, "Lotus pond");
		// A rent of a single space counts as missing.
		Flow.type(add, R.id.etPondRent, " ");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.ple_edit_pond_rent), Flow.alert());
		// A 26-character name is refused, while the 10-character Lotus pond passes, so the length
		// limit lies between these two.
		fill(add, "Lotus pond by the old mill");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.pond_name_length_error), Flow.alert());
		// fill rewrites all six fields, which resets the name before the area is tested. Here the
		// 9-character area 123456.78 is refused where 12 passes.
		fill(add, "Lotus pond");
		Flow.type(add, R.id.etPondSize, "123456.78");
		add.findViewById(R.id.btnAddSure).performClick();
		assertEquals(add.getString(R.string.pond_area_length_error), Flow.alert());
		Flow.settle();
		// No refusal closes the form.
		assertFalse(add.isFinishing());
	}

	@Test
	public void pondMenuViewsAndUpdatesAndHomeAndLogsShowTheChange() throws Exception {
		LogJobsTest.account("13900011206", "East pond");
		PondShowActivityTwo my = myPonds("13900011206");
		ListView list = (ListView) my.findViewById(R.id.lvMainPond);
		// The manage button on a row opens the pond menu, PondSettingActivity.
		row(list, 0).findViewById(R.id.btnPondManage).performClick();
		PondSettingActivity menu = Flow.next(my, PondSettingActivity.class);

		menu.findViewById(R.id.btnPondSettingpandupdate).performClick();
		PondUpdateActivity update = Flow.next(menu, PondUpdateActivity.class);
		// The update form opens with the pond's current name already filled in.
		assertEquals("East pond", Flow.text(update.getWindow().getDecorView(), R.id.etPondName));
		fill(update, "North pond");
		((Spinner) update.findViewById(R.id.spir_PondTop)).setSelection(2);
		update.findViewById(R.id.btnAddSure).performClick();
		Flow.settle();
		// A successful update shows update_sucess as an alert.
		assertEquals(update.getString(R.string.update_sucess), Flow.alert());

		menu.findViewById(R.id.btnPondSettinglook).performClick();
		PondSeeActivity see = Flow.next(menu, PondSeeActivity.class);
		View v = see.getWindow().getDecorView();
		// The view screen's header still carries the name the menu was opened with, East pond,
		// while the field shows the updated name.
		assertEquals("East pond--" + see.getString(R.string.header_pond_look), Flow.text(v, R.id.etPondName_1));
		assertEquals("North pond", Flow.text(v, R.id.etPondName1));
		assertEquals("12", Flow.text(v, R.id.etPondSize1));
		assertEquals("800", Flow.text(v, R.id.tvPondRent));
		assertEquals("Shed and A little-transparent", Flow.text(v, R.id.tv_PondTop));

		// The update screen opened again shows the stored choices
		menu.findViewById(R.id.btnPondSettingpandupdate).performClick();
		update = Flow.next(menu, PondUpdateActivity.class);
		// Opening the update form again selects the stored position 2 rather than the default.
		assertEquals(2, ((Spinner) update.findViewById(R.id.spir_PondTop)).getSelectedItemPosition());

		// Back on my ponds, on Home and in a new log
		Flow.resume(my);
		assertEquals("North pond", Flow.text(row(list, 0), R.id.tvPondName));
		Flow.resume(home);
		ExpandableListView homePonds = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		ExpandableListAdapter adapter = homePonds.getExpandableListAdapter();
		assertEquals("North pond", Flow.text(adapter.getGroupView(0, false, null, homePonds), R.id.tvPondName));
		PondLogMainActivity hub = Flow.tab(Flow.tabs, R.id.shebei, PondLogMainActivity.class);
		hub.findViewById(R.id.btn_log).performClick();
		PondLogListActivity daily = Flow.next(hub, PondLogListActivity.class);
		daily.findViewById(R.id.pond_add_log_tv).performClick();
		PondAddLogActivity addLog = LogJobsTest.form(daily, PondAddLogActivity.class);
		assertEquals("North pond", ((Spinner) addLog.findViewById(R.id.spnir_addlog_pond_seletor)).getItemAtPosition(0));
	}
}
