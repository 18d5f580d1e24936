/*
 * Turns each Device into a list row showing its name, its pond name and an online or offline label
 * with a matching left icon. Rows are recycled: a row is inflated only when cellView is null, and
 * its three TextViews are cached in a ViewHolder stored as the row's tag, so reused rows skip
 * findViewById. Every item is cast to Device, so the list passed in must hold only Device objects.
 */
package cn.dalribex.yu2le_301.activity.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.dalribex.yu2le301.R;
import cn.dalribex.yu2le_301.activity.newhome.Device;

import java.util.ArrayList;

public class DeviceIndexAdapter extends ArrayAdapter<Object> {
	/**
	 * Used to load the status icons from resources in getView.
	 */
	public Context context;

	/**
	 * The only public constructor, which fixes the row layout so callers supply just the list.
	 */
	public DeviceIndexAdapter(Context context,
			ArrayList objects) {
		this(context, R.layout.device_index_list_item, objects);
	}

	private DeviceIndexAdapter(Context context, int resource,
			ArrayList objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View cellView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == cellView) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the ListView attaches the returned row itself.
			cellView = li.inflate(R.layout.device_index_list_item, null);
			holder = new ViewHolder();
			holder.tvDeviceName = (TextView) cellView
					.findViewById(R.id.tvDeviceName); 
			holder.tvPondName=(TextView)cellView
					.findViewById(R.id.tvPondName);
			holder.tvDeviceOnline=(TextView)cellView
					.findViewById(R.id.tvDeviceOnline);
			cellView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so only the texts and icon below need
			// resetting.
			holder = (ViewHolder) cellView.getTag();
		}
		// A non-Device item here throws ClassCastException.
		Device model = (Device) this.getItem(position);
		holder.tvDeviceName.setText(model.getDeviceName()); 
		// Only the exact string "01" counts as online; any other value shows offline, and a null
		// status throws.
		if(model.getOnline().equals("01")){
			Drawable img_online = context.getResources().getDrawable(R.drawable.online);
			// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
			// icon would have zero size.
			img_online.setBounds(0, 0, img_online.getMinimumWidth(), img_online.getMinimumHeight());
			holder.tvDeviceOnline.setText("在线");
			holder.tvDeviceOnline.setCompoundDrawables(img_online, null, null, null);
		}else{
			Drawable img_outline = context.getResources().getDrawable(R.drawable.outline);
			img_outline.setBounds(0, 0, img_outline.getMinimumWidth(), img_outline.getMinimumHeight());
			holder.tvDeviceOnline.setText("离线");
			holder.tvDeviceOnline.setCompoundDrawables(img_outline, null, null, null);
		}
		holder.tvPondName.setText(model.getPondName());
		return cellView;
	}

	/**
	 * Per-row cache of the three TextViews, kept as the row's tag.
	 */
	class ViewHolder { 
		TextView tvDeviceName;
		TextView tvDeviceOnline;
		TextView tvPondName;
	}
}
