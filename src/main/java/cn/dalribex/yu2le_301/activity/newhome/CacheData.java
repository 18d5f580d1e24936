/*
 * Holds the pond list most recently built by ParsePond.parse4List, shared app-wide.
 */
package cn.dalribex.yu2le_301.activity.newhome;

import java.util.ArrayList;
import java.util.List;

public class CacheData {
	/**
	 * Replaced wholesale, not appended to, on each successful parse; starts as an empty list.
	 */
	public static List<Pond> plist = new ArrayList<Pond>();
}
