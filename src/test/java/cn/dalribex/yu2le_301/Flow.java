package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTabHost;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.device.DeviceMainActivity;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.setting.SettingsMainActivity;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import stubs.AppServer;
import stubs.Servers;

/** Drives the app as a user would, against the stand-in servers, under Robolectric. */
public final class Flow {

	/** The main tabs of the last home(...). */
	public static TabHostClass tabs;
	/** The polling service the last home(...) runs, until stopPolling(). */
	public static ServiceController<MyHomeDataService> polling;
	/** Every polling service home(...) has run since the last stopPolling(). */
	private static final List<ServiceController<MyHomeDataService>> pollings = new ArrayList<ServiceController<MyHomeDataService>>();

	private Flow() {
	}

	/** The stand-in servers, started once for the JVM; the app's setting points at them. */
	public static Servers servers() throws Exception {
		return Servers.get();
	}

	/** Runs the main looper until the condition holds (background replies arrive meanwhile). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the progress dialog of the latest request is gone. */
	public static void settle() throws Exception {
		until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i) instanceof android.app.ProgressDialog) {
					return !shown.get(i).isShowing();
				}
			}
			return true;
		});
	}

	/** Opens the activity the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started by " + from.getClass().getSimpleName());
		}
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the activity with the intent, as the system would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the login screen, waiting for its version check. */
	public static LoginActivity loginScreen() throws Exception {
		servers();
		return open(LoginActivity.class, null);
	}

	/** Types the account into the login screen and presses the login button. */
	public static void typeLogin(LoginActivity login, String id, String pass) throws Exception {
		((TextView) login.findViewById(R.id.et_login_name)).setText(id);
		((TextView) login.findViewById(R.id.et_login_pass)).setText(pass);
		login.findViewById(R.id.btnLoginSure).performClick();
		settle();
	}

	/** Logs in from the start and returns the main tabs. */
	public static TabHostClass login(String id, String pass) throws Exception {
		LoginActivity login = loginScreen();
		typeLogin(login, id, pass);
		return next(login, TabHostClass.class);
	}

	/**
	 * Shows the tab the radio button selects and opens its activity, as Android's
	 * LocalActivityManager would (Robolectric keeps a tab's intent but starts nothing).
	 */
	public static <T extends Activity> T tab(TabHostClass tabs, int radioId, Class<T> type) throws Exception {
		((RadioButton) tabs.findViewById(radioId)).setChecked(true);
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabs.getTabHost())).getCurrentTabSpec();
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = open(type, intent);
		((ShadowActivityGroup) Shadow.extract(tabs)).setCurrentActivity(activity);
		return activity;
	}

	/** Text of the view with the id inside the activity or view. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Text of the view with the id in the activity. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Types the text into the field with the id. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The app's string with the id. */
	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The time now, as the server writes it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Message of the latest alert dialog that is not a request's progress dialog, or null. */
	public static String alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				return message == null ? null : message.toString();
			}
		}
		return null;
	}

	/** Presses the button of the latest alert dialog (a confirm) and waits for the request it sends. */
	public static void press(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	/** Hands the result the finished form set back to the screen that started it, as the system does. */
	public static void handBack(Activity form, Activity to) throws Exception {
		assertTrue(form.isFinishing());
		shadowOf(to).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		settle();
	}

	/** The tab activity comes back to the front (its tab is shown again). */
	public static void resume(Activity activity) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		settle();
	}

	/**
	 * Runs the service as the system would, with the intent the app started it with last (the
	 * other start requests are passed over); fails when the app started none.
	 */
	public static <S extends Service> ServiceController<S> run(Class<S> type) {
		Intent intent = lastStarted(type);
		if (intent == null) {
			fail(type.getSimpleName() + " was not started");
		}
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/**
	 * Runs the service as the system would, with the intent the app started it with, or with a new
	 * one when the app started none because it holds the service as still running from an earlier
	 * test (static flags survive).
	 */
	public static <S extends Service> ServiceController<S> runEvenIfNotStarted(Class<S> type) {
		Intent intent = lastStarted(type);
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), type);
		}
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** The last start request for the service among those made since the last call, or null. */
	private static Intent lastStarted(Class<? extends Service> type) {
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				found = i;
			}
		}
		return found;
	}

	/**
	 * Logs in and shows Home in user mode, running the polling service that login starts as the
	 * system would (see runEvenIfNotStarted), until Home's pond list has arrived.
	 */
	public static Home home(String user) throws Exception {
		tabs = login(user, "1234");
		Home home = tab(tabs, R.id.shouye, Home.class);
		polling = runEvenIfNotStarted(MyHomeDataService.class);
		pollings.add(polling);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		until(() -> list.getExpandableListAdapter() != null);
		return home;
	}

	/** Stops the polling services that home(...) has run. */
	public static void stopPolling() {
		for (ServiceController<MyHomeDataService> service : pollings) {
			service.destroy();
		}
		pollings.clear();
		polling = null;
	}

	/** The view of the list's row at the position, once the list shows it. */
	public static View row(ListView list, int position) throws Exception {
		until(() -> list.getAdapter() != null && list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The row of a device on Home, once its pond is there and open and the list scrolled to it. */
	public static View deviceRow(Home home, int group, int child) throws Exception {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > group);
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(flat); // scrolled to, as a user would
		return row(list, flat);
	}

	/** Taps the first device of the first pond on Home and opens its dashboard. */
	public static DeviceMainActivity dashboard(Home home) throws Exception {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		list.expandGroup(0);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(null, flat, 0);
		return next(home, DeviceMainActivity.class);
	}

	/** From the dashboard through its settings button to the device's settings menu. */
	public static SettingsMainActivity settingsMenu(DeviceMainActivity dash) throws Exception {
		dash.findViewById(R.id.btnDeviceSetting).performClick();
		return next(dash, SettingsMainActivity.class);
	}

	/** An account with a pond holding one aerator controller; params: its limits are set. */
	public static AppServer accountWithAerator(String user, String deviceId, boolean params) throws Exception {
		AppServer server = servers().app;
		server.addAccount(user, "1234", "Li");
		String pond = server.addPond(user, "East pond");
		server.addDevice(pond, deviceId, "Aerator A", 3);
		if (params) {
			server.setParams(deviceId, 30, 50, 20, 60, 119, 0, 59, 0, 1);
		}
		return server;
	}

	/** The screen's share started a chooser that sends a picture of it, saved under the app's name for it. */
	public static void assertSharedPicture(Activity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.getName().startsWith(screen.getString(R.string.shared_printscreen)));
		assertTrue(picture.length() > 0);
	}

	/** Threads not in the set that run code of the class, once each new thread has begun to run. */
	public static List<Thread> threadsOf(Class<?> type, Set<Thread> before) throws Exception {
		until(() -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> !before.contains(e.getKey()) && e.getValue().length == 0));
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(type.getName())))
				.map(e -> e.getKey()).collect(Collectors.toList());
	}
}
