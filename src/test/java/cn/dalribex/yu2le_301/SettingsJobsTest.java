/*
 * Robolectric tests that drive the settings tab of a logged-in tab host and the screens its rows
 * start, checking the views together with the state kept by the stub app server and the local
 * txweather table. Each test seeds a distinct account through login, switches tabs with Flow.tab,
 * clicks a view, picks up the started screen with Flow.next and reads dialog text with Flow.alert.
 * Flow.settle or Flow.until waits for background work before anything is asserted. The static
 * helpers at the end seed accounts, press dialog OK buttons, read the cached weather JSON and pick
 * spinner rows by area code.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.deletedevice.DeleteDeviceActivity;
import cn.dalribex.yu2le_301.activity.deletedevice.DeletePondActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GJTimeSettingActivity;
import cn.dalribex.yu2le_301.activity.gaojin.GaojingActivity;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.system.AboutActivity;
import cn.dalribex.yu2le_301.activity.system.AreaActivity;
import cn.dalribex.yu2le_301.activity.system.IntroduceActivity;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import cn.dalribex.yu2le_301.activity.system.SuggestionActivity;
import cn.dalribex.yu2le_301.activity.system.UpdatePswdActivity;
import cn.dalribex.yu2le_301.activity.system.UpdateUserMsgActivity;
import cn.dalribex.yu2le_301.activity.system.WeatherActivity;
import cn.dalribex.yu2le_301.db.DBOpenHelper;
import cn.dalribex.yu2le_301.service.BaiduWeatherService;
import cn.dalribex.yu2le_301.service.MyHomeDataService;
import cn.dalribex.yu2le_301.service.RingService;
import cn.dalribex.yu2le_301.utils.AppUtil;
import cn.dalribex.yu2le_301.utils.BdLocationManager;
import stubs.AppServer;

/** The settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Builds the yyyy-MM-dd prefixes that the weather rows are expected to start with, for today
	 * and for today plus one to three days.
	 */
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Runs before every test, so each one starts as if the app process were new.
	 */
	@Before
	public void freshProcess() {
		// A new process: Home starts the services again.
		AppUtil.isExistService = false;
	}

	/**
	 * Normally all four rows open their screens. After the demo mode is switched on from Home, the
	 * first three rows show the is_visitor alert and open nothing, while the custom trouble row
	 * still opens GJTimeSettingActivity.
	 */
	@Test
	public void visitorModeBlocksDeleteAndAlarmRows() throws Exception {
		TabHostClass tabs = login("13900012001", null);
		Home home = Flow.tab(tabs, R.id.shouye, Home.class);
		// The data service runs for the whole test and is destroyed in the finally block, so a
		// failed assertion does not leave it running.
		ServiceController<MyHomeDataService> data = Flow.run(MyHomeDataService.class);
		try {
			SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
			// Each row pairs a button id with the screen it should open. The order matters because
			// the demo-mode loop below takes only the first three rows.
			Object[][] rows = { { R.id.btndelPond, DeletePondActivity.class }, { R.id.btndeldevice, DeleteDeviceActivity.class },
					{ R.id.btngaojing, GaojingActivity.class }, { R.id.btn_custom_trouble, GJTimeSettingActivity.class } };
			for (Object[] row : rows) {
				settings.findViewById((Integer) row[0]).performClick();
				// getNextStartedActivity removes the intent it returns, so each click is matched
				// only against the intent that click produced.
				assertEquals(((Class<?>) row[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			}

			// "Look at the sample" on Home: the demo mode.
			home.findViewById(R.id.tv_user_look).performClick();
			// Waits until the switch to demo mode has taken effect before the rows are clicked
			// again.
			Flow.settle();
			for (int i = 0; i < 3; i++) {
				settings.findViewById((Integer) rows[i][0]).performClick();
				assertEquals(settings.getString(R.string.is_visitor), Flow.alert());
				// A null here confirms that the refused click started no screen.
				assertNull(shadowOf(settings).getNextStartedActivity());
			}
			settings.findViewById(R.id.btn_custom_trouble).performClick();
			assertEquals(GJTimeSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		} finally {
			data.destroy();
		}
	}

	/**
	 * The weather screen must show the current temperature, today's line and wind, and three dated
	 * forecast rows, all taken from the JSON cached for the user's county.
	 */
	@Test
	public void weatherShowsTodayAndThreeDaysOfTheArea() throws Exception {
		String id = "13900012002";
		TabHostClass tabs = login(id, new String[] { "110000", "110100", "110101" });
		Flow.tab(tabs, R.id.shouye, Home.class);
		SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
		// Nothing fetched yet: the screen opens empty.
		settings.findViewById(R.id.btnWeatherPreview).performClick();
		// No txweather row exists before the weather service runs, so the temperature view is
		// empty.
		assertEquals("", Flow.text(Flow.next(settings, WeatherActivity.class).getWindow().getDecorView(), R.id.wendutupian));

		ServiceController<BaiduWeatherService> weather = Flow.run(BaiduWeatherService.class);
		try {
			// Polls until the service has written a txweather row for this user.
			Flow.until(() -> cachedWeather(id) != null);
			settings.findViewById(R.id.btnWeatherPreview).performClick();
			View screen = Flow.next(settings, WeatherActivity.class).getWindow().getDecorView();

			JSONObject result = new JSONObject(cachedWeather(id)).getJSONArray("results").getJSONObject(0);
			assertEquals("东城区", result.getString("currentCity"));
			JSONArray days = result.getJSONArray("weather_data");
			JSONObject today = days.getJSONObject(0);
			String date = today.getString("date"); // e.g. "周四 12月17日 (实时：8℃)"
			// For "周四 12月17日 (实时：8℃)", lastIndexOf("：") + 1 points at "8" and length() - 2 drops
			// "℃)", which leaves "8". The screen is then expected to show "8°".
			String now = date.substring(date.lastIndexOf("：") + 1, date.length() - 2);
			assertEquals(now + "°", Flow.text(screen, R.id.wendutupian));
			// The riqi line joins, with no separators, today's date, the first two characters of
			// the date field, the temperature and the weather.
			assertEquals(day.format(Calendar.getInstance().getTime()) + date.substring(0, 2) + today.getString("temperature")
					+ today.getString("weather"), Flow.text(screen, R.id.riqi));
			assertEquals(today.getString("wind"), Flow.text(screen, R.id.fengli));
			int[] rows = { R.id.oneone, R.id.twotwo, R.id.threethree };
			// Forecast entries 1 to 3 go to the rows oneone, twotwo and threethree, dated today
			// plus one, two and three days.
			for (int i = 1; i <= 3; i++) {
				JSONObject d = days.getJSONObject(i);
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, i);
				assertEquals(day.format(c.getTime()) + " " + d.getString("date") + d.getString("temperature") + d.getString("weather")
						+ d.getString("wind"), Flow.text(screen, rows[i - 1]));
			}
		} finally {
			weather.destroy();
		}
	}

	/**
	 * The cached result here holds only two weather_data entries and no currentCity. The weather
	 * screen must still open, and it leaves the temperature view empty.
	 */
	@Test
	public void weatherOfFewerThanFourDaysOpensTheScreenAsLaidOut() throws Exception {
		String id = "13900012014";
		SettingsActivity settings = Flow.tab(login(id, null), R.id.more, SettingsActivity.class);
		JSONObject today = new JSONObject().put("date", "周一 06月01日 (实时：25℃)").put("temperature", "30 ~ 18℃").put("weather", "晴")
				.put("wind", "微风").put("dayPictureUrl", "").put("nightPictureUrl", "");
		JSONObject result = new JSONObject().put("error", 0).put("status", "success")
				.put("results", new JSONArray().put(new JSONObject().put("weather_data", new JSONArray().put(today).put(today))));
		// Writes the row straight into txweather, using the same columns that cachedWeather reads,
		// so the weather service never runs in this test.
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		db.execSQL("insert into txweather (userid,areacode,areaname,results) values (?,?,?,?)", new Object[] { id, "110101", "东城区", result.toString() });
		db.close();
		settings.findViewById(R.id.btnWeatherPreview).performClick();
		assertEquals("", Flow.text(Flow.next(settings, WeatherActivity.class), R.id.wendutupian));
	}

	/**
	 * Each of the two passes clears locationStr, asks for an update and runs the posted
	 * main-looper work. The second pass shows that a later update writes the string again.
	 */
	@Test
	public void locationIsFixedAgainOnTheNextUpdate() throws Exception {
		BdLocationManager location = new BdLocationManager(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			location.locationStr = "";
			location.updateLocation();
			// Runs the callbacks posted to the main looper, which is where the new location string
			// gets written.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("null,0.0,0.0", location.locationStr);
		}
	}

	/**
	 * Picking an area must store the three codes on the server, cache weather that names the new
	 * county, and change the city and weather shown by Home once it resumes.
	 */
	@Test
	public void pickingAnAreaSavesItFetchesItsWeatherAndHomeShowsIt() throws Exception {
		String id = "13900012003";
		TabHostClass tabs = login(id, new String[] { "110000", "110100", "110101" });
		Home home = Flow.tab(tabs, R.id.shouye, Home.class);
		SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnSystemArea).performClick();
		AreaActivity area = Flow.next(settings, AreaActivity.class);
		Spinner province = (Spinner) area.findViewById(R.id.sp_reg_province);
		Spinner city = (Spinner) area.findViewById(R.id.sp_reg_city);
		Spinner county = (Spinner) area.findViewById(R.id.sp_reg_county);
		// The spinners open on the account's stored codes. This works because each row's item id
		// is its area code, which select also depends on.
		assertEquals(110000, province.getSelectedItemId());
		assertEquals(110100, city.getSelectedItemId());
		assertEquals(110101, county.getSelectedItemId());

		// The spinners are picked from the top down, and each pick waits in select until its
		// listener has run.
		select(province, 320000);
		select(city, 320500);
		select(county, 320506);
		area.findViewById(R.id.btnSetSure).performClick();
		// Waits for the setting_sucess alert. Pressing its OK button is what finishes the area
		// screen.
		Flow.until(() -> area.getString(R.string.setting_sucess).equals(Flow.alert()));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(area.isFinishing());

		JSONObject account = Flow.servers().app.account(id);
		// The three codes are joined with slashes so that a single comparison covers all of them.
		assertEquals("320000/320500/320506", account.getString("province") + "/" + account.getString("city") + "/" + account.getString("county"));
		assertTrue(cachedWeather(id).contains("吴中区"));

		// Home reads the city and the weather again only when it resumes.
		Flow.resume(home);
		assertEquals("苏州市", Flow.text(home.getWindow().getDecorView(), R.id.activity_city));
		JSONObject today = new JSONObject(cachedWeather(id)).getJSONArray("results").getJSONObject(0).getJSONArray("weather_data")
				.getJSONObject(0);
		// home_weather joins the first day's weather, temperature and wind with no separators.
		assertEquals(today.getString("weather") + today.getString("temperature") + today.getString("wind"),
				Flow.text(home.getWindow().getDecorView(), R.id.home_weather));
	}

	/**
	 * A province of 66 and a city of 6601 leave the county spinner on "无". The cache then holds
	 * JSON with a city and a list, and the weather screen reads from that instead.
	 */
	@Test
	public void areaOutsideChinaTakesTheOpenWeatherMapForecast() throws Exception {
		String id = "13900012004";
		TabHostClass tabs = login(id, new String[] { "110000", "110100", "110101" });
		Flow.tab(tabs, R.id.shouye, Home.class);
		SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnSystemArea).performClick();
		AreaActivity area = Flow.next(settings, AreaActivity.class);
		select((Spinner) area.findViewById(R.id.sp_reg_province), 66);
		select((Spinner) area.findViewById(R.id.sp_reg_city), 6601);
		assertEquals("无", ((Spinner) area.findViewById(R.id.sp_reg_county)).getSelectedItem().toString());
		area.findViewById(R.id.btnSetSure).performClick();
		Flow.until(() -> area.getString(R.string.setting_sucess).equals(Flow.alert()));
		ok(ShadowAlertDialog.getLatestAlertDialog());

		settings.findViewById(R.id.btnWeatherPreview).performClick();
		WeatherActivity screen = Flow.next(settings, WeatherActivity.class);
		View v = screen.getWindow().getDecorView();
		JSONArray list = new JSONObject(cachedWeather(id)).getJSONArray("list");
		assertEquals("Bangkok", new JSONObject(cachedWeather(id)).getJSONObject("city").getString("name"));
		// The day temperature is printed with Double's toString, so 31.5 is expected as "31.5°".
		assertEquals(list.getJSONObject(0).getJSONObject("temp").getDouble("day") + "°", Flow.text(v, R.id.wendutupian));
		JSONObject one = list.getJSONObject(1);
		JSONObject w = one.getJSONArray("weather").getJSONObject(0);
		// dt is in seconds, so it is multiplied by 1000 for the formatter. The row reads
		// "yyyy/MM/dd main(description)，min~max℃，Speed:speed".
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(one.getLong("dt") * 1000) + " " + w.getString("main") + "("
				+ w.getString("description") + ")，" + one.getJSONObject("temp").getDouble("min") + "~"
				+ one.getJSONObject("temp").getDouble("max") + "℃，Speed:" + one.getDouble("speed"), Flow.text(v, R.id.oneone));
	}

	/**
	 * With the server at 3.0.1 the check reports the newest version. Once 3.0.2 is announced,
	 * accepting the offer downloads the APK and ends with a notification.
	 */
	@Test
	public void aboutShowsTheVersionAndOffersANewerOne() throws Exception {
		AppServer server = Flow.servers().app;
		SettingsActivity settings = Flow.tab(login("13900012005", null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnSystemAbout).performClick();
		AboutActivity about = Flow.next(settings, AboutActivity.class);
		assertEquals("Version: 3.0.1", Flow.text(about.getWindow().getDecorView(), R.id.tvSystemVersion));

		about.findViewById(R.id.btnCheckUpdate).performClick();
		Flow.settle();
		assertEquals(about.getString(R.string.version_newest), Flow.alert());

		// The version is set back to 3.0.1 in the finally block, so later tests see the normal
		// version again.
		server.setLatestVersion("3.0.2", false);
		try {
			about.findViewById(R.id.btnCheckUpdate).performClick();
			Flow.settle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(about.getString(R.string.yes_or_no_update), shadowOf(dialog).getTitle().toString());
			assertEquals("Version: 3.0.2", Flow.text(shadowOf(dialog).getView(), R.id.tvVersionName));
			// The file is deleted first, so a non-zero length afterwards can only come from this
			// download.
			File apk = new File(Environment.getExternalStorageDirectory() + "/ss", "yu2le.apk");
			apk.delete();
			ok(dialog);
			NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
			// Waits until a notification exists whose ticker text is the download-end hint.
			Flow.until(() -> nm.getActiveNotifications().length > 0
					&& about.getString(R.string.tv_download_end_hint).equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText)));
			assertTrue(apk.length() > 0);
		} finally {
			server.setLatestVersion("3.0.1", false);
		}
	}

	/**
	 * Text made only of spaces is refused and sends nothing. Real text reaches the server trimmed
	 * and together with the chosen type, and the field is cleared afterwards.
	 */
	@Test
	public void suggestionReachesTheServerAndEmptyTextIsRefused() throws Exception {
		String id = "13900012006";
		SettingsActivity settings = Flow.tab(login(id, null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnSystemSuggestion).performClick();
		SuggestionActivity screen = Flow.next(settings, SuggestionActivity.class);
		TextView text = (TextView) screen.findViewById(R.id.etSuggestionContent);

		// Three spaces count as empty: the sugges_ple_et_error alert is shown and the server holds
		// zero suggestions.
		text.setText("   ");
		screen.findViewById(R.id.btnSuggestionSubmit).performClick();
		assertEquals(screen.getString(R.string.sugges_ple_et_error), Flow.alert());
		assertEquals(0, Flow.servers().app.suggestions(id).size());

		text.setText(" More alarm sounds ");
		screen.findViewById(R.id.btnSuggestionSubmit).performClick();
		Flow.settle();
		assertEquals(screen.getString(R.string.sugges_submit_sucess), Flow.alert());
		assertEquals("", text.getText().toString());
		List<JSONObject> sent = Flow.servers().app.suggestions(id);
		assertEquals(1, sent.size());
		assertEquals("More alarm sounds", sent.get(0).getString("content"));
		// The type sent to the server is the text of the item selected in the type spinner.
		assertEquals(((Spinner) screen.findViewById(R.id.spSuggestionType)).getSelectedItem().toString(), sent.get(0).getString("type"));
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
		String id = "13900012007";
		SettingsActivity settings = Flow.tab(login(id, null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnuppswd).performClick();
		UpdatePswdActivity screen = Flow.next(settings, UpdatePswdActivity.class);

		// Each case gives the old, new and confirm fields and the name of the expected string.
		// Empty fields are checked in order, then whether new and confirm match, then the server's
		// check of the old password. The successful case comes last, so every earlier case can
		// expect the password "1234".
		String[][] cases = { { "", "5678", "5678", "psd_old_et_error" }, { "1234", "", "5678", "psd_new_et_error" },
				{ "1234", "5678", "", "psd_sure_et_error" }, { "1234", "5678", "5679", "psd_old_new_error" },
				{ "9999", "5678", "5678", "psd_old_error_server" }, { "1234", "5678", "5678", "update_sucess" } };
		for (String[] c : cases) {
			((TextView) screen.findViewById(R.id.roldpswd)).setText(c[0]);
			((TextView) screen.findViewById(R.id.newpswd)).setText(c[1]);
			((TextView) screen.findViewById(R.id.confirmpswd)).setText(c[2]);
			screen.findViewById(R.id.btnSetSure).performClick();
			Flow.settle();
			// Turns the string name from the case into a resource id at runtime.
			int res = screen.getResources().getIdentifier(c[3], "string", screen.getPackageName());
			assertEquals(screen.getString(res), Flow.alert());
			// The stored password changes only in the update_sucess case.
			assertEquals(c[3].equals("update_sucess") ? "5678" : "1234", Flow.servers().app.account(id).getString("pass"));
		}
	}

	@Test
	public void displayNameChangeChecksTheNameAndSettingsConfirmsIt() throws Exception {
		String id = "13900012008";
		SettingsActivity settings = Flow.tab(login(id, null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnUpdateUserMsg).performClick();
		UpdateUserMsgActivity screen = Flow.next(settings, UpdateUserMsgActivity.class);
		assertEquals("Wang", Flow.text(screen.getWindow().getDecorView(), R.id.tv_oldName));
		assertEquals(View.GONE, screen.findViewById(R.id.tv_hint).getVisibility());

		// A single letter is too short, a comma counts as a special character, and ten letters are
		// too long. In all three cases the stored name stays unchanged.
		String[][] cases = { { "L", "person_msg_new_name_short" }, { "李明，王", "person_msg_new_name_spcial" }, { "Abcdefghij", "person_msg_new_name_long" } };
		TextView name = (TextView) screen.findViewById(R.id.et_newName);
		for (String[] c : cases) {
			name.setText(c[0]);
			screen.findViewById(R.id.btn_msg_sure).performClick();
			int res = screen.getResources().getIdentifier(c[1], "string", screen.getPackageName());
			// The entered name serves as the assertion message, so a failure shows which case it
			// was.
			assertEquals(c[0], screen.getString(res), Flow.alert());
		}
		assertEquals("Wang", Flow.servers().app.account(id).getString("name"));

		// A name with a space is saved without the space, both on the server and under userName in
		// the wiseiotlogin preferences.
		name.setText("Li Ming");
		screen.findViewById(R.id.btn_msg_sure).performClick();
		Flow.settle();
		assertTrue(screen.isFinishing());
		assertEquals("LiMing", Flow.servers().app.account(id).getString("name"));
		assertEquals("LiMing", screen.getSharedPreferences("wiseiotlogin", 0).getString("userName", ""));
		// Settings started the name screen for a result. Handing that result back by hand is what
		// produces the person_update_sucess alert.
		Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(settings.getString(R.string.person_update_sucess), Flow.alert());
	}

	/**
	 * Confirming logout must stop three services, finish both tabs and open the login screen with
	 * auto-login cleared.
	 */
	@Test
	public void logoutStopsTheServicesAndOpensLogin() throws Exception {
		String id = "13900012011";
		Flow.servers().app.addAccount(id, "1234", "Wang");
		LoginActivity first = Flow.loginScreen();
		((CheckBox) first.findViewById(R.id.cb_auto_login)).setChecked(true);
		Flow.typeLogin(first, id, "1234");
		TabHostClass tabs = Flow.next(first, TabHostClass.class);
		Home home = Flow.tab(tabs, R.id.shouye, Home.class);
		ServiceController<MyHomeDataService> data = Flow.run(MyHomeDataService.class);
		try {
			SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
			settings.findViewById(R.id.btnloginout).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(settings.getString(R.string.exit) + " " + settings.getString(R.string.app_name) + "?",
					shadowOf(dialog).getMessage().toString());
			ok(dialog);

			Application app = RuntimeEnvironment.getApplication();
			// getNextStoppedService removes each entry it returns, so the three services must have
			// been stopped in exactly this order.
			for (Class<?> type : new Class<?>[] { MyHomeDataService.class, BaiduWeatherService.class, RingService.class }) {
				assertEquals(type.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			}
			assertTrue(settings.isFinishing());
			assertTrue(home.isFinishing());
			// The login screen opens without logging in by itself.
			LoginActivity login = Flow.next(settings, LoginActivity.class);
			assertEquals(false, ((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
			// No started activity means the login screen did not log in again by itself.
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			data.destroy();
		}
	}

	/**
	 * The first back press only shows the again_click_exit toast. The second one starts the
	 * launcher's home intent.
	 */
	@Test
	public void secondBackPressLeavesToTheLauncher() throws Exception {
		SettingsActivity settings = Flow.tab(login("13900012012", null), R.id.more, SettingsActivity.class);
		settings.onBackPressed();
		assertEquals(settings.getString(R.string.again_click_exit), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		settings.onBackPressed();
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void introductionShowsTheProduct() throws Exception {
		SettingsActivity settings = Flow.tab(login("13900012013", null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btnSystemIntroduce).performClick();
		IntroduceActivity intro = Flow.next(settings, IntroduceActivity.class);
		assertEquals(intro.getString(R.string.introduce_text), Flow.text(intro.getWindow().getDecorView(), R.id.tvIntroduceText));
	}

	// ---------------------------------------------------------------------------------------

	/** A new account "Wang" (password 1234) in the area (codes or null), logged in. */
	static TabHostClass login(String id, String[] area) throws Exception {
		// Every account gets the password 1234. When area is not null, it must hold three codes:
		// province, city and county.
		AppServer server = Flow.servers().app;
		server.addAccount(id, "1234", "Wang");
		if (area != null) {
			server.setArea(id, area[0], area[1], area[2]);
		}
		return Flow.login(id, "1234");
	}

	/** Presses the dialog's OK button. */
	static void ok(AlertDialog dialog) {
		// The click on a dialog button is delivered as a message, so the main looper is idled to
		// run it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The weather JSON the app cached for the user, or null. */
	static String cachedWeather(String userId) {
		// Reads the results column of the user's txweather row. This is the same table that the
		// weather tests fill and check.
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("select results from txweather where userid=?", new String[] { userId });
		try {
			// moveToFirst is false on an empty cursor, which gives null when the user has no
			// cached weather.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Picks the spinner row with the area code and lets its listener run. */
	static void select(Spinner spinner, long code) throws Exception {
		// Scans the rows for the one whose item id equals the code, and throws an AssertionError
		// naming the code if there is none.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemIdAtPosition(i) == code) {
				spinner.setSelection(i);
				// Waits until the spinner reports the selection, then idles the looper so that the
				// selection listener runs.
				Flow.until(() -> spinner.getSelectedItemId() == code);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + code);
	}

}
