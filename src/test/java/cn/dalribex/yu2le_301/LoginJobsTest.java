/*
 * Robolectric tests that drive the login and register screens through the Flow helper against the
 * stub AppServer, checking what each step shows, starts or stores. The version check runs while
 * the login screen opens, so tests that raise the server's latest version put it back to 3.0.1 in
 * a finally block, and later tests then see no update offer. Logins leave the session, area,
 * language and checkbox choices in the wiseiotlogin and language preferences. Several tests open
 * the login screen again and again to check what an earlier opening left behind.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.login.RegActivity;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import cn.dalribex.yu2le_301.utils.AppUtil;
import stubs.AppServer;

/** Jobs of the login screen: version check and update, log in, language, remember, register. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Robolectric's application serves as the context for preferences and system services in these
	 * tests.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Resource id of the login screen's background. */
	private static int background(LoginActivity login) {
		// The shadow records which drawable resource the background was created from, so the
		// language test can compare it with R.drawable.login_bg and login_bg_vn.
		return shadowOf(login.findViewById(R.id.login_main_lyt).getBackground()).getCreatedFromResId();
	}

	/** Text of the update notification (id 200), as its view shows it. */
	private static String notificationText() {
		// The update download reports its progress in notification 200, a custom RemoteViews
		// layout.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(200);
		// With no notification or no custom view yet, an empty string is returned instead of an
		// exception, so a polling condition simply stays false.
		if (n == null || n.contentView == null) {
			return "";
		}
		// The RemoteViews are inflated into a throwaway FrameLayout so that progressTv can be read
		// as the user would see it.
		View v = n.contentView.apply(app(), new FrameLayout(app()));
		return Flow.text(v, R.id.progressTv);
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		AppServer server = Flow.servers().app;
		// 3.0.2 is newer than the 3.0.1 restored below, so opening the login screen offers an
		// optional update; false means it is not forced.
		server.setLatestVersion("3.0.2", false);
		try {
			Flow.loginScreen();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(Flow.string(R.string.yes_or_no_update), shadowOf(dialog).getTitle().toString());
			// The version label is the version_str text directly followed by the server's version
			// name.
			assertEquals(Flow.string(R.string.version_str) + "3.0.2", Flow.text(shadowOf(dialog).getView(), R.id.tvVersionName));

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The download counts as finished once the notification shows tv_download_end_hint.
			Flow.until(() -> notificationText().equals(Flow.string(R.string.tv_download_end_hint)));
			// The APK lands in ss/yu2le.apk under external storage, and a non-zero length shows
			// that bytes were written.
			File file = new File(Environment.getExternalStorageDirectory(), "ss/yu2le.apk");
			assertTrue(file.length() > 0);
		} finally {
			// Restoring the version keeps the update dialog out of the other tests.
			server.setLatestVersion("3.0.1", false);
		}
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndClosesTheLoginScreen() throws Exception {
		AppServer server = Flow.servers().app;
		// The true flag makes this update forced.
		server.setLatestVersion("3.1.0", true);
		// This download comes without a length; it still ends with the install notice.
		HttpContext unsized = server.http().createContext("/download/yu2le.apk", ex -> {
			// In com.sun.net.httpserver a response length of 0 means chunked transfer, so the
			// client gets no Content-Length and must read until the stream ends.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[8192]);
			ex.close();
		});
		// The extra context is removed in finally, so later downloads reach the server's normal
		// handler again.
		try {
			LoginActivity login = Flow.loginScreen();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Flow.string(R.string.tv_setting_update), shadowOf(dialog).getTitle().toString());
			// The forced dialog's description ends with import_update_hint. With cancelling off
			// and the negative button gone, the user cannot decline.
			assertTrue(Flow.text(shadowOf(dialog).getView(), R.id.tvVersionDesc).endsWith(Flow.string(R.string.import_update_hint)));
			assertFalse(shadowOf(dialog).isCancelable());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Accepting a forced update finishes the login screen while the download goes on.
			Flow.settle();
			assertTrue(login.isFinishing());
			Flow.until(() -> notificationText().equals(Flow.string(R.string.tv_download_end_hint)));
		} finally {
			server.http().removeContext(unsized);
			server.setLatestVersion("3.0.1", false);
		}
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// The stub server registers the account, so only the credentials typed below decide the
		// result.
		Flow.servers().app.addAccount("13900000201", "1234", "Wang");
		LoginActivity login = Flow.loginScreen();

		// Each call leaves exactly one thing wrong: an empty name, then an empty password, then a
		// wrong password. Each gets its own alert text.
		Flow.typeLogin(login, "", "1234");
		assertEquals(Flow.string(R.string.hint_login_name), Flow.alert());
		Flow.typeLogin(login, "13900000201", "");
		assertEquals(Flow.string(R.string.et_login_psd_hint), Flow.alert());
		Flow.typeLogin(login, "13900000201", "9999");
		assertEquals(Flow.string(R.string.login_error), Flow.alert());
		// None of the three refused attempts may start another screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheTabsAndKeepsTheSessionAndArea() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13900000202", "1234", "Wang");
		// The three codes are stored as cityNum, cityNum1 and cityNum2 after login: province, city
		// and county.
		server.setArea("13900000202", "320000", "320100", "320102");
		LoginActivity login = Flow.loginScreen();
		Flow.typeLogin(login, "13900000202", "1234");
		// A successful login starts TabHostClass and finishes the login screen.
		Flow.next(login, TabHostClass.class);
		assertTrue(login.isFinishing());

		SharedPreferences sp = app().getSharedPreferences("wiseiotlogin", Context.MODE_PRIVATE);
		// The cookie is stored under cook, and it must match the static AppUtil.verifyCode kept in
		// memory.
		assertFalse(sp.getString("cook", "").equals(""));
		assertEquals(AppUtil.verifyCode, sp.getString("cook", ""));
		assertEquals("320000", sp.getString("cityNum", ""));
		assertEquals("320100", sp.getString("cityNum1", ""));
		assertEquals("320102", sp.getString("cityNum2", ""));
		assertEquals("13900000202", sp.getString("loginId", ""));
		assertEquals("Wang", sp.getString("userName", ""));
	}

	@Test
	public void chosenLanguageChangesTheTextsAndIsKept() throws Exception {
		LoginActivity login = Flow.loginScreen();
		((Spinner) login.findViewById(R.id.spir_lang_selector)).setSelection(0);
		Flow.settle();
		assertEquals("账号", Flow.text(login, R.id.tv_login_name));
		assertEquals("登录", Flow.text(login, R.id.btnLoginSure));
		assertEquals(R.drawable.login_bg, background(login));
		// The choice is saved as zh under the lang key, which is what the next opening reads.
		assertEquals("zh", app().getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", ""));

		// The next opening, in a new process that starts in the phone's language (English).
		RuntimeEnvironment.setQualifiers("en-rUS");
		LoginActivity again = Flow.loginScreen();
		Spinner lang = (Spinner) again.findViewById(R.id.spir_lang_selector);
		assertEquals(0, lang.getSelectedItemPosition());
		assertEquals("账号", Flow.text(again, R.id.tv_login_name));

		// Position 2 switches to Vietnamese text and the login_bg_vn background.
		lang.setSelection(2);
		Flow.settle();
		assertEquals("Tài khoản", Flow.text(again, R.id.tv_login_name));
		assertEquals(R.drawable.login_bg_vn, background(again));
	}

	@Test
	public void rememberedAccountIsFilledInAndAutoLoginLogsIn() throws Exception {
		Flow.servers().app.addAccount("13900000204", "1234", "Zhao");
		LoginActivity login = Flow.loginScreen();
		CheckBox remember = (CheckBox) login.findViewById(R.id.cbRemberLogin);
		CheckBox auto = (CheckBox) login.findViewById(R.id.cb_auto_login);
		// Ticking auto login also ticks remember, and unticking remember clears auto login, so
		// auto login never stays on without remember.
		auto.setChecked(true);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		assertFalse(auto.isChecked());
		remember.setChecked(true);
		Flow.typeLogin(login, "13900000204", "1234");
		Flow.next(login, TabHostClass.class);

		// The next opening fills in the remembered account and waits for the user.
		LoginActivity again = Flow.loginScreen();
		// The remembered name and password are filled in. Auto login was off, so nothing starts
		// until the user presses the button.
		assertEquals("13900000204", Flow.text(again, R.id.et_login_name));
		assertEquals("1234", Flow.text(again, R.id.et_login_pass));
		assertNull(shadowOf(again).getNextStartedActivity());
		((CheckBox) again.findViewById(R.id.cb_auto_login)).setChecked(true);
		again.findViewById(R.id.btnLoginSure).performClick();
		Flow.settle();
		Flow.next(again, TabHostClass.class);

		// With auto login kept as well, opening the app logs in.
		LoginActivity third = Flow.loginScreen();
		Flow.next(third, TabHostClass.class);
		assertTrue(third.isFinishing());

		// An update offer holds auto login back; a login with the box unticked switches it off.
		AppServer server = Flow.servers().app;
		// The newer version is set only while the screen opens, so the dialog appears but the
		// server is back to normal at once.
		server.setLatestVersion("3.0.2", false);
		LoginActivity fourth;
		try {
			fourth = Flow.loginScreen();
		} finally {
			server.setLatestVersion("3.0.1", false);
		}
		// While the update dialog is showing, auto login does not fire. Declining it leaves the
		// user on the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		((CheckBox) fourth.findViewById(R.id.cb_auto_login)).setChecked(false);
		fourth.findViewById(R.id.btnLoginSure).performClick();
		Flow.settle();
		Flow.next(fourth, TabHostClass.class);
		// On the fifth opening the box stays unticked and no screen starts by itself.
		LoginActivity fifth = Flow.loginScreen();
		assertFalse(((CheckBox) fifth.findViewById(R.id.cb_auto_login)).isChecked());
		assertNull(shadowOf(fifth).getNextStartedActivity());
	}

	@Test
	public void passwordIsKeptOnlyWhenRemembered() throws Exception {
		Flow.servers().app.addAccount("13900000208", "1234", "Qian");
		LoginActivity login = Flow.loginScreen();
		((CheckBox) login.findViewById(R.id.cbRemberLogin)).setChecked(false);
		Flow.typeLogin(login, "13900000208", "1234");
		Flow.next(login, TabHostClass.class);
		// A null default would fail if the key were missing, so the password key must exist with
		// an empty value.
		assertEquals("", app().getSharedPreferences("wiseiotlogin", Context.MODE_PRIVATE).getString("loginPass", null));
	}

	/** Opens the register screen from the login screen's register button. */
	private static RegActivity registerScreen(LoginActivity login) throws Exception {
		// The register button starts RegActivity, which Flow.next takes from the login screen's
		// started intents.
		login.findViewById(R.id.btnLoginReg).performClick();
		return Flow.next(login, RegActivity.class);
	}

	/** Types the form (the agreement ticked) and presses the register button. */
	private static void typeRegister(RegActivity reg, String id, String pass, String name) throws Exception {
		((TextView) reg.findViewById(R.id.etRegId)).setText(id);
		((TextView) reg.findViewById(R.id.etRegPass)).setText(pass);
		((TextView) reg.findViewById(R.id.et_username)).setText(name);
		// The agreement box is not touched here. Callers tick treaty_check themselves, which is
		// why the validation test gets ple_agree_agreement until it does.
		reg.findViewById(R.id.btnRegSure).performClick();
		// Registering goes to the server, so settling lets the reply and any alert arrive before
		// the caller checks.
		Flow.settle();
	}

	@Test
	public void registerCreatesTheAccountAndFillsInTheLogin() throws Exception {
		LoginActivity login = Flow.loginScreen();
		RegActivity reg = registerScreen(login);
		Spinner country = (Spinner) reg.findViewById(R.id.sp_reg_country);
		Spinner zone = (Spinner) reg.findViewById(R.id.sp_reg_timezone);
		// The country spinner has 3 entries and the time-zone spinner has 2.
		assertEquals(3, country.getCount());
		assertEquals(2, zone.getCount());
		// 江苏 / 南京市 / 玄武区: each choice fills the next spinner from the area table.
		((Spinner) reg.findViewById(R.id.sp_reg_province)).setSelection(1);
		Flow.settle();
		Spinner city = (Spinner) reg.findViewById(R.id.sp_reg_city);
		assertEquals(2, city.getCount());
		city.setSelection(1);
		Flow.settle();
		assertEquals(2, ((Spinner) reg.findViewById(R.id.sp_reg_county)).getCount());
		((Spinner) reg.findViewById(R.id.sp_reg_county)).setSelection(1);
		Flow.settle();
		((CheckBox) reg.findViewById(R.id.treaty_check)).setChecked(true);
		typeRegister(reg, "13900000205", "abcd", "Sun Li");
		// The register screen returns its result to the login screen, which fills in the new id
		// and password.
		Flow.handBack(reg, login);
		assertEquals("13900000205", Flow.text(login, R.id.et_login_name));
		assertEquals("abcd", Flow.text(login, R.id.et_login_pass));
		// The fresh account logs in with the filled-in values, without typing.
		login.findViewById(R.id.btnLoginSure).performClick();
		Flow.settle();
		Flow.next(login, TabHostClass.class);
		SharedPreferences sp = app().getSharedPreferences("wiseiotlogin", Context.MODE_PRIVATE);
		// The name and area codes chosen at registration come back from the server at login and
		// are stored in preferences.
		assertEquals("Sun Li", sp.getString("userName", ""));
		assertEquals("320000", sp.getString("cityNum", ""));
		assertEquals("320500", sp.getString("cityNum1", ""));
		assertEquals("320506", sp.getString("cityNum2", ""));
	}

	@Test
	public void registerRefusesBadFieldsAndAnExistingAccount() throws Exception {
		Flow.servers().app.addAccount("13900000206", "1234", "Zhou");
		RegActivity reg = registerScreen(Flow.loginScreen());
		// Each attempt breaks one rule: an empty id, a 3-character password, a 1-character name, a
		// comma in the name, then the agreement not ticked.
		typeRegister(reg, "", "abcd", "Sun Li");
		assertEquals(Flow.string(R.string.et_true_telp), Flow.alert());
		typeRegister(reg, "13900000207", "abc", "Sun Li");
		assertEquals(Flow.string(R.string.et_true_pwd), Flow.alert());
		typeRegister(reg, "13900000207", "abcd", "S");
		assertEquals(Flow.string(R.string.et_true_username), Flow.alert());
		typeRegister(reg, "13900000207", "abcd", "Sun,Li");
		assertEquals(Flow.string(R.string.et_usename_no_spcial), Flow.alert());
		typeRegister(reg, "13900000207", "abcd", "Sun Li");
		assertEquals(Flow.string(R.string.ple_agree_agreement), Flow.alert());
		((CheckBox) reg.findViewById(R.id.treaty_check)).setChecked(true);
		// With every field valid, an id that already exists is refused by the server with
		// reg_error.
		typeRegister(reg, "13900000206", "abcd", "Sun Li");
		assertEquals(Flow.string(R.string.reg_error), Flow.alert());
		// A failed registration leaves the register screen open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerScreenOpensTheTermsAndCallsThePhoneNumber() throws Exception {
		RegActivity reg = registerScreen(Flow.loginScreen());
		// The terms link opens UserGuideActivity with the terms address in the url extra and
		// webview_reg_title as its title.
		reg.findViewById(R.id.treaty_text).performClick();
		UserGuideActivity terms = Flow.next(reg, UserGuideActivity.class);
		assertEquals("http://www.service.example/law2015.html", terms.getIntent().getStringExtra("url"));
		assertEquals(Flow.string(R.string.webview_reg_title), Flow.text(terms, R.id.tv_web_title));

		// The phone link shows a popup. Choosing tv_tel2 closes it and starts an ACTION_CALL
		// intent with a tel: URI.
		reg.findViewById(R.id.reg_user_tel).performClick();
		PopupWindow tel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(tel.isShowing());
		tel.getContentView().findViewById(R.id.tv_tel2).performClick();
		assertFalse(tel.isShowing());
		Intent call = shadowOf(reg).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
	}
}
