// Stand-in for the kankan wheel widget's WheelViewAdapter: what a WheelView asks of its adapter.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** Returns the view of item index, reusing cachedView when it is not null. */
	View getItem(int index, View cachedView, ViewGroup parent);
}
