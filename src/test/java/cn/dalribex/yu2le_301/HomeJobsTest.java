/*
 * Drives the main tab host and Home end to end under Robolectric. Each test seeds the stub
 * AppServer, logs in through Flow, and switches tabs. It then checks Home's pond list, its device
 * rows, the dashboard a row opens, and the refresh that MyHomeDataService polling brings. ponds
 * waits for the list adapter that Home fills from the server's reply, and deviceText builds a
 * device row from that adapter to read one view's text. Tests that lower AppUtil.requestInterval
 * restore it in finally blocks and stop the polling they started.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.newpond.PondShowActivityTwo;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** Jobs of the main tabs and Home: the tabs, the ponds and devices, the live refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** Home's pond list, once its reply has arrived. */
	private static ExpandableListAdapter ponds(Home home) throws Exception {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// The adapter stays null until Home has its reply. Waiting here makes every deviceText
		// call wait as well.
		Flow.until(() -> list.getExpandableListAdapter() != null);
		return list.getExpandableListAdapter();
	}

	/** Text of a view of the row of a device on Home. */
	private static String deviceText(Home home, int pond, int device, int id) throws Exception {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// The child view is built directly from the adapter, so the group need not be expanded.
		View row = ponds(home).getChildView(pond, device, false, null, list);
		return Flow.text(row, id);
	}

	@Test
	public void tabsOpenHomeLogsPondsAndSettings() throws Exception {
		Flow.servers().app.addAccount("13900000301", "1234", "Qian");
		TabHostClass tabs = Flow.login("13900000301", "1234");
		// After login, the first bottom tab is the current one.
		assertEquals(Flow.string(R.string.bottom_nav_1), tabs.getTabHost().getCurrentTabTag());
		// Each tab id must bring up its activity. Going back to shouye last shows Home again.
		Flow.tab(tabs, R.id.tangkou, PondShowActivityTwo.class);
		Flow.tab(tabs, R.id.shebei, PondLogMainActivity.class);
		Flow.tab(tabs, R.id.more, SettingsActivity.class);
		Flow.tab(tabs, R.id.shouye, Home.class);
	}

	@Test
	public void homeListsThePondsDevicesAndOpensADashboard() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900000302", "1234", "Sun");
		String pond = server.addPond("13900000302", "North pond");
		server.addDevice(pond, "YL3010000000302", "Aerator N", 3);
		server.addDevice(pond, "YL1010000000302", "Switch box N", 1);
		// The switch box is off line, so the pond counts two devices with one online.
		server.setOnline("YL1010000000302", false);
		server.addReading("YL3010000000302", Flow.now(), 6.5, 24.5);

		Home home = Flow.tab(Flow.login("13900000302", "1234"), R.id.shouye, Home.class);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		ExpandableListAdapter ponds = ponds(home);
		assertEquals(1, ponds.getGroupCount());
		View group = ponds.getGroupView(0, false, null, list);
		assertEquals("North pond", Flow.text(group, R.id.tvPondName));
		assertEquals("2", Flow.text(group, R.id.tvPondDeviceTotal));
		assertEquals("1", Flow.text(group, R.id.tvPondDeviceOnline));
		assertEquals("Aerator N", deviceText(home, 0, 0, R.id.tvDeviceName));
		assertEquals("6.5mg/L", deviceText(home, 0, 0, R.id.tvDeviceOxygen));
		assertEquals("24.5℃", deviceText(home, 0, 0, R.id.tvDeviceTemp));
		assertEquals("Switch box N", deviceText(home, 0, 1, R.id.tvDeviceName_101));
		assertEquals(Flow.string(R.string.tv_device_outline), deviceText(home, 0, 1, R.id.tvDeviceOnline_101));

		list.expandGroup(0);
		// After group 0 is expanded, flat position 0 is the pond, 1 the aerator and 2 the switch
		// box. The off-line box opens nothing; the aerator opens the dashboard.
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		DeviceMainActivity dashboard = Flow.next(home, DeviceMainActivity.class);
		Intent intent = dashboard.getIntent();
		assertEquals("YL3010000000302", intent.getStringExtra("deviceId"));
		assertEquals("Aerator N", intent.getStringExtra("deviceName"));
		assertEquals(pond, intent.getStringExtra("pondId"));
		// The dashboard gets the online and state flags as the same two-character strings the
		// server holds.
		assertEquals("01", intent.getStringExtra("online"));
		assertEquals("00", intent.getStringExtra("state"));
	}

	@Test
	public void homeShowsThePolledDataAlsoAfterLoggingOutAndIn() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900000303", "1234", "Zhou");
		String pond = server.addPond("13900000303", "South pond");
		server.addDevice(pond, "YL3010000000303", "Aerator S", 3);
		AppUtil.isExistService = false; // a new process: no service runs yet
		long interval = AppUtil.requestInterval;
		// A 200 ms poll lets the new reading show quickly.
		AppUtil.requestInterval = 200;
		ServiceController<MyHomeDataService> poll = null;
		try {
			TabHostClass tabs = Flow.login("13900000303", "1234");
			Home home = Flow.tab(tabs, R.id.shouye, Home.class);
			// The test runs the service itself, since Robolectric does not act on start requests.
			poll = Flow.run(MyHomeDataService.class);
			server.addReading("YL3010000000303", Flow.now(), 7.5, 26.0);
			Flow.until(() -> deviceText(home, 0, 0, R.id.tvDeviceOxygen).equals("7.5mg/L"));

			// Log out from the settings tab (the services stop) and log in again.
			SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
			settings.findViewById(R.id.btnloginout).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The test destroys the first poll after log-out, then clears the variable so finally
			// does not destroy it twice.
			poll.destroy();
			poll = null;
			LoginActivity login = Flow.next(settings, LoginActivity.class);
			Flow.typeLogin(login, "13900000303", "1234");
			Home home2 = Flow.tab(Flow.next(login, TabHostClass.class), R.id.shouye, Home.class);
			poll = Flow.run(MyHomeDataService.class);
			// A new service after the second login must still update the new Home, here by showing
			// the device as off line.
			server.setOnline("YL3010000000303", false);
			Flow.until(() -> deviceText(home2, 0, 0, R.id.tvDeviceOnline).equals(Flow.string(R.string.tv_device_outline)));
		} finally {
			if (poll != null) {
				poll.destroy();
			}
			AppUtil.requestInterval = interval;
		}
	}

	@Test
	public void demoAndBackLeaveOnePollingLoop() throws Exception {
		Flow.accountWithAerator("13900000304", "YL3010000000304", true);
		long interval = AppUtil.requestInterval;
		AppUtil.requestInterval = 3000;
		try {
			// Threads alive before Home opens are left out, so only the polling loops started in
			// this test are counted.
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			Home home = Flow.home("13900000304");
			List<Thread> first = Flow.threadsOf(MyHomeDataService.class, before);
			// Opening Home starts exactly one polling thread.
			assertEquals(1, first.size());
			home.findViewById(R.id.tv_user_look).performClick();
			Flow.settle();
			home.findViewById(R.id.tv_look_exit).performClick();
			Flow.settle();
			// The system's part: the start request reaches the running service.
			Intent start = shadowOf(home).getNextStartedService();
			assertEquals(MyHomeDataService.class.getName(), start.getComponent().getClassName());
			Flow.polling.withIntent(start).startCommand(0, 2);
			// The old loop must end and exactly one must remain, so leaving the demo does not
			// leave two loops polling.
			Flow.until(() -> !first.get(0).isAlive());
			assertEquals(1, Flow.threadsOf(MyHomeDataService.class, before).size());
		} finally {
			// Polling is stopped in finally, so the three-second loop does not outlive the test.
			Flow.stopPolling();
			AppUtil.requestInterval = interval;
		}
	}
}
