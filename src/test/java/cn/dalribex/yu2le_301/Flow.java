package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import stubs.Servers;

/** Drives the app as a user would, against the stand-in servers, under Robolectric. */
public final class Flow {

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
}
