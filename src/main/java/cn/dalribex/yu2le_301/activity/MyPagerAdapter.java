// A PagerAdapter over views and their titles.
package cn.dalribex.yu2le_301.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the device data screens: views.get(i) is shown with the title titles.get(i). The
 * adapter keeps the caller's lists, so pages the caller adds appear after notifyDataSetChanged.
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> views;
	private List<String> titles;

	public MyPagerAdapter(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	/**
	 * Replaces the lists. DeviceDataHisActivity passes the lists the adapter already holds, so they
	 * are assigned, not appended.
	 */
	public void addView(List<View> views, List<String> titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Every page is rebuilt on notifyDataSetChanged, so cleared or replaced pages redraw. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** null past the last page: the title strip asks for the current title before any page is added. */
	@Override
	public CharSequence getPageTitle(int position) {
		return position < titles.size() ? titles.get(position) : null;
	}
}
