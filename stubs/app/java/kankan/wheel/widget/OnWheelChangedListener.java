// Stand-in for the kankan wheel widget's OnWheelChangedListener.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	/** Called whenever the wheel's current item changes. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
