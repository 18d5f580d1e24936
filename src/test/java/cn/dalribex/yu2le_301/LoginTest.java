/*
 * Logs in an account holding one pond with one aerator and checks that Home's expandable pond list
 * shows exactly that pond under its name.
 */
package cn.dalribex.yu2le_301;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.newhome.Home;
import cn.dalribex.yu2le_301.activity.newhome.TabHostClass;
import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginReachesHomeWithTheAccountsPonds() throws Exception {
		AppServer server = Flow.servers().app;
		server.addAccount("13800000001", "1234", "Li");
		String pond = server.addPond("13800000001", "East pond");
		server.addDevice(pond, "301001", "Aerator A", 3);

		TabHostClass tabs = Flow.login("13800000001", "1234");

		Home home = Flow.tab(tabs, R.id.shouye, Home.class);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.lvMainPond);
		// The expandable list has no adapter until the pond data arrives, so the test waits for it
		// before counting groups.
		Flow.until(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter ponds = list.getExpandableListAdapter();
		assertEquals(1, ponds.getGroupCount());
		// The group view is built with a null convertView, so its name comes straight from the
		// adapter's data.
		assertEquals("East pond", Flow.text(ponds.getGroupView(0, false, null, list), R.id.tvPondName));
	}
}
