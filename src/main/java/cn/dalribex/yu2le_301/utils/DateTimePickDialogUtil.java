package cn.dalribex.yu2le_301.utils;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time of day for the timing screens and writes it as "HH:mm" into the given TextView.
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;

	/**
	 * @param initDateTime the time the picker starts at as "HH:mm"; the callers pass "", which
	 *            starts at the time the target shows, or the current time when it shows none.
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Shows the picker; OK writes the time into target, e.g. 8:05 as "08:05".
	 * 
	 * @param danciorxunhuan once or repeating ("1" from every caller); it does not change the
	 *            picker.
	 */
	public void dateTimePicKDialog(final TextView target, String danciorxunhuan) {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		String init = initDateTime;
		if (init == null || init.equals("")) {
			init = target.getText().toString();
		}
		// A target that still shows ">" has no time yet.
		if (init.matches("\\d{1,2}:\\d{2}.*")) {
			String[] parts = init.split(":");
			hour = Integer.parseInt(parts[0]);
			minute = Integer.parseInt(parts[1]);
		}
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				target.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
			}
		}, hour, minute, true).show();
	}
}
