/*
 * Robolectric tests of alarm push through RingService. An account logs in and opens Home, the
 * service runs and logs in to the stub XMPP server, and the stub app server then raises alarms or
 * the XMPP server kicks the session. Alarms show as notification 10 and as a popup added to the
 * window manager, and seeing one opens GaoJingLogActivity. The ring field keeps the service
 * controller of the running test so the service can be destroyed after it.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.service.RingService;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.Servers;

/** Alarm push over XMPP (RingService): the alarm popup and notification, and a login elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Set by online and destroyed after each test, so the service does not carry over into the
	 * next one.
	 */
	private ServiceController<RingService> ring;

	@After
	public void stopRing() {
		if (ring != null) {
			ring.destroy();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * An account with an aerator logs in and opens Home; RingService, which Home starts, runs as the
	 * system would; returns once the account is online on the XMPP server (RingService waits 7 s
	 * before it logs in).
	 */
	private Servers online(String id, String deviceId) throws Exception {
		Servers servers = Flow.servers();
		servers.app.addAccount(id, "1234", "Wang");
		// The device sits in the account's pond; its name, Aerator, shows up in the alarm texts.
		servers.app.addDevice(servers.app.addPond(id, "Fish pond"), deviceId, "Aerator", 3);
		Flow.tab(Flow.login(id, "1234"), R.id.shouye, Home.class);
		// Home's start request is only recorded by Robolectric, so the service is created and run
		// here and its controller kept for later.
		ring = Flow.runEvenIfNotStarted(RingService.class);
		Flow.until(() -> servers.xmpp.isOnline(id));
		// The message listener is added just after the login.
		Thread.sleep(500);
		return servers;
	}

	/** The alarm notification (id 10), or null. */
	private static Notification alarmNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 10 holds every alarm, so a newer alarm replaces the one shown before.
		return shadowOf(nm).getNotification(10);
	}

	/** The alarm popup shown over the screen, or null. */
	private static View popup() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// The popup is the window-manager view that contains tv_window_detail; other added views
		// are skipped.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.tv_window_detail) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void alarmShowsPopupAndNotificationAndOpensTheAlarmLog() throws Exception {
		Servers servers = online("13909170001", "D0917001");
		// Alarm code 01 is expected to show the bj_type_one_detail text.
		servers.app.raiseAlarm("D0917001", "01");
		Flow.until(() -> alarmNotification() != null && popup() != null);
		Notification n = alarmNotification();
		assertEquals(Flow.string(R.string.gaojing_title_msg), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Flow.string(R.string.bj_type_one_detail), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GaoJingLogActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		View popup = popup();
		// The popup reads as the device label, a colon, the device name, two dashes and the
		// detail, for example the label followed by :Aerator--.
		assertEquals(Flow.string(R.string.bottom_nav_device) + ":Aerator--" + Flow.string(R.string.bj_type_one_detail),
				Flow.text(popup, R.id.tv_window_detail));

		// Seeing the alarm removes the popup, cancels notification 10 and starts the alarm log,
		// which is opened here from that intent.
		popup.findViewById(R.id.btn_window_see).performClick();
		assertNull(popup());
		assertNull(alarmNotification());
		Intent see = shadowOf(app()).getNextStartedActivity();
		GaoJingLogActivity log = Flow.open(GaoJingLogActivity.class, see);
		View row = ((ListView) log.findViewById(R.id.gaojinglogs)).getAdapter().getView(0, null, null);
		// The log row joins the device name and the detail with a single dash.
		assertEquals("Aerator-" + Flow.string(R.string.bj_type_one_detail), Flow.text(row, R.id.gaojingmsg));
	}

	@Test
	public void aSecondAlarmShowsItsDeviceInPopupAndNotification() throws Exception {
		Servers servers = online("13909170003", "D0917003");
		servers.app.addDevice(servers.app.addPond("13909170003", "Second pond"), "D0917004", "Pump", 3);
		servers.app.raiseAlarm("D0917003", "01");
		Flow.until(() -> popup() != null);
		// A second alarm, code 02 for Pump, replaces the text of the same notification.
		servers.app.raiseAlarm("D0917004", "02");
		Flow.until(() -> Flow.string(R.string.bj_type_two_detail)
				.equals(alarmNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertEquals(Flow.string(R.string.bottom_nav_device) + ":Pump--" + Flow.string(R.string.bj_type_two_detail),
				Flow.text(popup(), R.id.tv_window_detail));
		// The notification's intent carries the device of the latest alarm, not the first one.
		assertEquals("D0917004", shadowOf(alarmNotification().contentIntent).getSavedIntent().getStringExtra("deviceId"));
	}

	@Test
	public void aSecondStartKeepsOneLoginLoop() throws Exception {
		online("13909170005", "D0917005");
		// Threads are recorded before the second start, so only threads made after it are counted.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// Home's receiver asks for the alarm service again; the system hands the request to the running one.
		app().sendBroadcast(new Intent(AppUtil.actionRing));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ring.startCommand(0, 2);
		// The second start must add no thread from RingService.
		assertTrue(Flow.threadsOf(RingService.class, before).isEmpty());
	}

	@Test
	public void lowOxygenAlarmsTellAutoFromManualMode() throws Exception {
		Servers servers = online("13909170002", "D0917002");
		// 66: low oxygen with the aerator in auto mode (it starts by itself): the sound plays once.
		servers.app.raiseAlarm("D0917002", "66");
		Flow.until(() -> alarmNotification() != null);
		Notification n = alarmNotification();
		assertEquals(Flow.string(R.string.bj_type_nine_auto_detail), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// In auto mode the FLAG_INSISTENT bit is clear, so the sound plays once.
		assertEquals(0, n.flags & Notification.FLAG_INSISTENT);

		// 67: low oxygen in manual mode: the sound goes on until the alarm is seen.
		servers.app.raiseAlarm("D0917002", "67");
		Flow.until(() -> Flow.string(R.string.bj_type_nine_hand_detail)
				.equals(alarmNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		// In manual mode the bit is set, so the sound repeats until the alarm is seen.
		assertEquals(Notification.FLAG_INSISTENT, alarmNotification().flags & Notification.FLAG_INSISTENT);
	}

	@Test
	public void loginElsewhereAsksToLogInAgainOrStop() throws Exception {
		String id = "13909180001";
		Servers servers = online(id, "D0918001");
		// A kick must bring up the gj_off_hint_title dialog and leave the account offline.
		servers.xmpp.kick(id);
		Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Flow.string(R.string.gj_off_hint_title), shadowOf(dialog).getTitle().toString());
		Flow.until(() -> !servers.xmpp.isOnline(id));

		// The positive button logs in again, and the account comes back online.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.until(() -> servers.xmpp.isOnline(id));

		servers.xmpp.kick(id);
		// The second kick must bring up a new dialog, not the first one again.
		Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Choosing to stop shows the bj_on_off_disconnect toast, stops RingService and leaves the
		// account offline.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Flow.string(R.string.bj_on_off_disconnect), ShadowToast.getTextOfLatestToast());
		Intent stopped = shadowOf(app()).getNextStoppedService();
		assertEquals(RingService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(!servers.xmpp.isOnline(id));
	}
}
