/*
 * Robolectric tests that open each of the app's web pages from its screens and check, through the
 * shadow of the page's WebView, the address it loaded and the title it shows, with assertPage as
 * the shared check. Pages are reached by clicks on settings buttons, the registration terms link,
 * an alarm's help dialog and the news button, with a fake app server supplying the account, pond,
 * device and alarm where needed. Other steps call the chrome client and download listener that the
 * screen set on its WebView directly. They then check the progress bar, a posted notification and
 * the file on external storage, or the intent started for a link on another host.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.gaojin.GaoJingLogActivity;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.login.LoginActivity;
import cn.dalribex.yu2le_301.activity.login.RegActivity;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import cn.dalribex.yu2le_301.activity.system.NewsWebAcitivity;
import cn.dalribex.yu2le_301.activity.system.SettingsActivity;
import cn.dalribex.yu2le_301.activity.system.UserGuideActivity;
import stubs.AppServer;

/** The web pages of the Cordova view, the news view and a download from a page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void settingsPagesLoadWithTheirTitlesProgressAndReturn() throws Exception {
		SettingsActivity settings = Flow.tab(SettingsJobsTest.login("13900012081", null), R.id.more, SettingsActivity.class);
		// Each row holds the button clicked on the settings tab, the URL the opened page must
		// load, and the string resource of its title; all three buttons open a UserGuideActivity.
		Object[][] pages = { { R.id.userGuide, "http://www.pond-app.example/yu2le301instructions/yu2le301instructions.html", R.string.settings_user_guide },
				{ R.id.btn_help_center, "http://203.0.113.12/index.php?ctl=helpcenter", R.string.webview_help_center_title },
				{ R.id.btn_yudaquan, "http://www.pond-app.example/YuDaquan/index.html", R.string.header_system_yudaquan } };
		for (Object[] page : pages) {
			settings.findViewById((Integer) page[0]).performClick();
			UserGuideActivity screen = Flow.next(settings, UserGuideActivity.class);
			assertPage(screen, (String) page[1], (Integer) page[2]);

			WebView web = (WebView) screen.findViewById(R.id.webView);
			ProgressBar bar = (ProgressBar) screen.findViewById(R.id.webview_progressbar);
			// This calls the WebChromeClient the screen installed, as the WebView would while
			// loading: at 40 the bar must show 40 and stay visible, and at 100 it must be GONE.
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
			assertEquals(40, bar.getProgress());
			assertEquals(View.VISIBLE, bar.getVisibility());
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			assertEquals(View.GONE, bar.getVisibility());

			// The return button must finish the page, so the next row starts again from the same
			// settings activity.
			screen.findViewById(R.id.webview_return).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void termsAndAlarmHelpPagesTakeTheirTitles() throws Exception {
		LoginActivity login = Flow.loginScreen();
		login.findViewById(R.id.btnLoginReg).performClick();
		RegActivity reg = Flow.next(login, RegActivity.class);
		reg.findViewById(R.id.treaty_text).performClick();
		assertPage(Flow.next(reg, UserGuideActivity.class), "http://www.service.example/law2015.html", R.string.webview_reg_title);

		// The fake server gets an account with one pond, one device on it and an alarm on that
		// device, so the home list has group 0 with child 0 and the alarm log has exactly one row.
		AppServer server = Flow.servers().app;
		server.addAccount("13900012082", "1234", "Wang");
		server.addDevice(server.addPond("13900012082", "West pond"), "301082", "Switch box", 1);
		server.raiseAlarm("301082", "01");
		Home home = Flow.tab(Flow.login("13900012082", "1234"), R.id.shouye, Home.class);
		ExpandableListView ponds = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// The adapters are waited for because the lists are filled only after the server's replies
		// arrive, not when the screen opens.
		Flow.until(() -> ponds.getExpandableListAdapter() != null);
		// getChildView builds the view for group 0, child 0 without a recycled view; clicking its
		// tvDevicebaoj_101 view must start GaoJingLogActivity.
		ponds.getExpandableListAdapter().getChildView(0, 0, true, null, ponds).findViewById(R.id.tvDevicebaoj_101).performClick();
		GaoJingLogActivity log = Flow.next(home, GaoJingLogActivity.class);
		ListView alarms = (ListView) log.findViewById(R.id.gaojinglogs);
		Flow.until(() -> alarms.getAdapter() != null && alarms.getAdapter().getCount() == 1);
		alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.tv_gj_help).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dig_more_help).performClick();
		assertPage(Flow.next(log, UserGuideActivity.class), "http://www.vendor.example/help/e1.html", R.string.webview_help_title);
	}

	@Test
	public void newsOpensInItsWebView() throws Exception {
		TabHostClass tabs = SettingsJobsTest.login("13900012091", null);
		PondLogMainActivity logs = Flow.tab(tabs, R.id.shebei, PondLogMainActivity.class);
		logs.findViewById(R.id.btn_information).performClick();
		NewsWebAcitivity news = Flow.next(logs, NewsWebAcitivity.class);
		assertPage(news, "http://news-host.example/vland-app-web/app/appNewsController.do?init&type=7&compCd=yuerle", R.string.pond_news_header);
		news.findViewById(R.id.webview_return).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void aLinkedFileIsDownloadedWithANotification() throws Exception {
		SettingsActivity settings = Flow.tab(SettingsJobsTest.login("13900012101", null), R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.userGuide).performClick();
		UserGuideActivity screen = Flow.next(settings, UserGuideActivity.class);
		// This is where a download from the page is written; deleting it first means a non-empty
		// file at the end can only come from this download.
		File file = new File(Environment.getExternalStorageDirectory() + "/ss", "yu2le.apk");
		file.delete();

		// The page's link to a file: the web view hands it to its download listener.
		WebView web = (WebView) screen.findViewById(R.id.webView);
		shadowOf(web).getDownloadListener().onDownloadStart("http://www.pond-app.example/download/yu2le.apk", "Mozilla/5.0",
				"attachment; filename=yu2le.apk", "application/vnd.android.package-archive", 0);
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The wait ends only when exactly one notification is posted and its ticker equals
		// tv_download_end_hint, and only then is the file checked.
		Flow.until(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& screen.getString(R.string.tv_download_end_hint).equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText)));
		assertTrue(file.length() > 0);
	}

	@Test
	public void aFileOfAnotherSiteGoesToTheSystemNotToTheUpdate() throws Exception {
		TabHostClass tabs = SettingsJobsTest.login("13900012102", null);
		SettingsActivity settings = Flow.tab(tabs, R.id.more, SettingsActivity.class);
		settings.findViewById(R.id.btn_help_center).performClick();
		Activity guide = Flow.next(settings, UserGuideActivity.class);
		PondLogMainActivity logs = Flow.tab(tabs, R.id.shebei, PondLogMainActivity.class);
		logs.findViewById(R.id.btn_information).performClick();
		Activity news = Flow.next(logs, NewsWebAcitivity.class);
		File file = new File(Environment.getExternalStorageDirectory() + "/ss", "yu2le.apk");
		file.delete();

		// The file name is the same as in the download test but the host differs, so each screen
		// must hand the URL to the system as ACTION_VIEW instead of fetching it.
		String url = "http://www.other.example/download/yu2le.apk";
		for (Activity screen : new Activity[] { guide, news }) {
			shadowOf((WebView) screen.findViewById(R.id.webView)).getDownloadListener().onDownloadStart(url, "Mozilla/5.0",
					"attachment; filename=yu2le.apk", "application/vnd.android.package-archive", 0);
			Intent view = shadowOf(screen).getNextStartedActivity();
			// Joining action and data into one string makes a missing intent fail as null and a
			// wrong one show both parts.
			assertEquals(Intent.ACTION_VIEW + " " + url, view == null ? null : view.getAction() + " " + view.getDataString());
		}
		assertFalse(file.exists());
	}

	/** The screen loaded the address and shows the title. */
	static void assertPage(Activity screen, String url, int title) {
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(screen.getString(title), Flow.text(screen.getWindow().getDecorView(), R.id.tv_web_title));
	}
}
