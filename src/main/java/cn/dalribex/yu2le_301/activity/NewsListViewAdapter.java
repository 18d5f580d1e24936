/*
 * Feeds a list view from a list of AddLogUtil items, showing each item's title and time in a row
 * inflated from the news_item layout, and reuses recycled rows through a view holder stored as the
 * row's tag.
 */
package cn.dalribex.yu2le_301.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.utils.AddLogUtil;

import java.util.List;

public class NewsListViewAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The list is kept by reference, not copied, so getCount and getView read its current
	 * contents.
	 */
	private List<AddLogUtil> mlist;
	private LayoutInflater mInflater;
	
	public NewsListViewAdapter(Context context, List<AddLogUtil> list) {
		this.context = context;
		this.mlist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids do not stay with an item when items are
		// inserted or removed.
		return position;
	}
	
    private class ViewHolder {  
    	TextView tv_title;  
		TextView tv_information;
        TextView tv_time; 
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 使用自定义的Adapter继承BaseAdapter实现Adapter
		// ViewHolder，重用convertView，防止每次都要inflate出一个View

		ViewHolder viewHolder = null;
		
		// Only a freshly inflated row does the findViewById lookups; its holder is stored as the
		// tag so a recycled row skips them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.news_tech_new_item_title121);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.news_tech_new_item_time121);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		
		AddLogUtil item = mlist.get(position);  
		viewHolder.tv_title.setText(item.getTitle());  
        viewHolder.tv_time.setText(item.getTime());  
        return convertView; 
	}
}
