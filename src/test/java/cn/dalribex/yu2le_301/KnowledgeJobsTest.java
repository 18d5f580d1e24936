/*
 * Drives the logs tab's news page, hotline popup and knowledge list under Robolectric, against a
 * stubbed app server. hub and knowledge log a new account in and click through to a screen. rows,
 * title and pull read and scroll the XListView, whose adapter puts a header at position 0 and a
 * footer after the last row. The tests put knowledge items on the server through Flow.servers(),
 * click views, let replies arrive with Flow.settle or Flow.until, and check what the screens show
 * or start.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dalribex.xlistview.XListView;
import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.log.PondLogMainActivity;
import cn.dalribex.yu2le_301.activity.log.PondNewsActivity;
import cn.dalribex.yu2le_301.activity.log.PondNewsDetailsActivity;
import cn.dalribex.yu2le_301.activity.log.PondVideoSystemActivity;
import cn.dalribex.yu2le_301.activity.system.NewsWebAcitivity;

/** The logs tab: industry news, the hotline, the knowledge list. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeJobsTest {

	/** Logs in with a new account and opens the logs tab. */
	static PondLogMainActivity hub(String user) throws Exception {
		// Creates the user with password "1234", the password LogJobsTest.hub logs in with, and
		// gives it one pond.
		LogJobsTest.account(user, "East pond");
		return LogJobsTest.hub(user);
	}

	/** From the hub's exchange button to the knowledge list. */
	static PondNewsActivity knowledge(String user) throws Exception {
		PondLogMainActivity hub = hub(user);
		hub.findViewById(R.id.btn_exchange).performClick();
		return Flow.next(hub, PondNewsActivity.class);
	}

	/** The rows of the list, without its header and footer. */
	static int rows(ListView list) {
		// Subtracts the header at position 0 and the footer after the last row, so a list of 3
		// items reports a count of 5.
		return list.getAdapter().getCount() - 2;
	}

	/** The title of row i (0-based, after the header). */
	static String title(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Position i + 1 skips the header, so row 0 is adapter view 1; the adapter builds a fresh
		// view rather than returning the one on screen.
		return Flow.text(adapter.getView(i + 1, null, list), R.id.news_tech_new_item_title121);
	}

	/** Pulls the list's header down by the distance and lets go. */
	static void pull(XListView list, float distance) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 10 ms apart, each a tenth further down; with distance 400 the finger
			// passes y 60, 100 and so on up to 420.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 20 + distance * i / 10, 0));
		}
		// Lifting the finger at the full distance releases the header, and settle then lets the
		// refresh reply arrive.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 20 + distance, 0));
		Flow.settle();
	}

	@Test
	public void newsPageShowsTheIndustryNews() throws Exception {
		PondLogMainActivity hub = hub("13900011101");
		hub.findViewById(R.id.btn_information).performClick();
		NewsWebAcitivity news = Flow.next(hub, NewsWebAcitivity.class);

		assertEquals(news.getString(R.string.pond_news_header), Flow.text(news.getWindow().getDecorView(), R.id.tv_web_title));
		String url = shadowOf((WebView) news.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the path is checked, so the host and the query of the loaded URL can vary.
		assertTrue(url, url.contains("app/appNewsController.do"));
		news.findViewById(R.id.webview_return).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void hotlinePopupCallsTheChosenNumber() throws Exception {
		PondLogMainActivity hub = hub("13900011102");
		hub.findViewById(R.id.btn_video).performClick();
		PondVideoSystemActivity video = Flow.next(hub, PondVideoSystemActivity.class);

		video.findViewById(R.id.alert_telephone).performClick();
		// The application shadow returns the window that the click just showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tv_cancel).performClick();
		assertFalse(popup.isShowing());

		// The second click is expected to show the same PopupWindow object again, which is why the
		// old reference is used here.
		video.findViewById(R.id.alert_telephone).performClick();
		popup.getContentView().findViewById(R.id.tv_tel2).performClick();
		assertFalse(popup.isShowing());
		Intent call = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Spaces in the displayed number are removed in the tel: URI, so the expected value drops
		// them too.
		assertEquals("tel:" + video.getString(R.string.reg_tel2).replace(" ", ""), call.getData().toString());
	}

	@Test
	public void knowledgeTabsRefreshAndItemDetails() throws Exception {
		PondNewsActivity know = knowledge("13900011103");
		XListView list = (XListView) know.findViewById(R.id.technology_listview);
		assertEquals(3, rows(list));
		assertEquals(0, list.getChildAt(0).getHeight()); // the header, until pulled
		assertEquals("增氧机的正确使用", title(list, 0));
		// The expected date is built in the default time zone rather than written as a fixed
		// string.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1450310400000L)),
				Flow.text(list.getAdapter().getView(1, null, list), R.id.news_tech_new_item_time121));

		know.findViewById(R.id.tech_btn1).performClick();
		Flow.settle();
		// Records this tab's row count, so the pull below can be checked as exactly one more,
		// whatever the tab held before.
		int shown = rows(list);
		assertEquals("增氧机的正确使用 (1)", title(list, 0));

		// A new item on the server comes with a pull on the header
		Flow.servers().app.addKnowledge(1, "冬季越冬管理", 1450440000L, "提前加深水位。");
		// The pull has to be long enough to set off a refresh, and the header must return to
		// height 0 once it is done.
		pull(list, 400);
		assertEquals(shown + 1, rows(list));
		assertEquals(0, list.getChildAt(0).getHeight());
		// The new item lands as the last row, at index shown.
		assertEquals("冬季越冬管理", title(list, shown));

		// Adapter position shown + 1 is row shown, one past the header.
		list.performItemClick(null, shown + 1, 0);
		PondNewsDetailsActivity details = Flow.next(know, PondNewsDetailsActivity.class);
		View v = details.getWindow().getDecorView();
		assertEquals("冬季越冬管理", Flow.text(v, R.id.tech_title));
		assertEquals("2015-12-18", Flow.text(v, R.id.tech_time));
		// The details screen indents the text with two leading spaces.
		assertEquals("  提前加深水位。", Flow.text(v, R.id.tech_details));
		ImageView image = (ImageView) details.findViewById(R.id.tech_details_img);
		// The image loads asynchronously, so the test polls until a drawable is set instead of
		// asserting at once.
		Flow.until(() -> image.getDrawable() != null);
	}

	@Test
	public void knowledgeShowsTenAndMoreOnScrolling() throws Exception {
		for (int i = 0; i < 10; i++) {
			// These ten items are added to category 2 before the screen opens, so the first load
			// of tab 2 already sees them.
			Flow.servers().app.addKnowledge(2, "Item " + i, 1450310400L + i, "Text " + i);
		}
		PondNewsActivity know = knowledge("13900011104");
		XListView list = (XListView) know.findViewById(R.id.technology_listview);
		know.findViewById(R.id.tech_btn2).performClick();
		Flow.settle();
		assertEquals(10, rows(list));

		LogJobsTest.scrollToEnd(list);
		// Reaching the end loads the rest: 13 rows means the tab held three items besides the ten
		// added, and Item 9 comes last.
		assertEquals(13, rows(list));
		assertEquals("Item 9", title(list, 12));
		// The footer sits just after the last row, at rows + 1, and its first child shows the
		// no-more hint.
		View footer = list.getAdapter().getView(rows(list) + 1, null, list);
		assertEquals(know.getString(R.string.xlist_no_moredate_hint), ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString());
	}
}
