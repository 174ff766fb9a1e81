package com.quaviren.utility;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Class that will help us to have the date picker dialog in easy way.
 */
public class DatePickerUtility {

	public interface IDatePicker {
		public void onDateChanged(String date);
	}

	/**
	 * Static state keeps only the most recently created dialog's listener and activity. Every date
	 * set reports to the last listener registered.
	 */
	private static IDatePicker mIDatePicker;
	private static Activity mActivity;

	private static DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// DatePicker months are zero-based. Month and day are zero-padded, so month index 0
			// and day 5 produce "-01-05" after the year.
			monthOfYear++;
			String month = "";
			String day = "";
			if (monthOfYear < 10)
				month = "0" + String.valueOf(monthOfYear);
			else
				month = String.valueOf(monthOfYear);

			if (dayOfMonth < 10)
				day = "0" + String.valueOf(dayOfMonth);
			else
				day = String.valueOf(dayOfMonth);
			String dateFormat = String.valueOf(year) + "-" + month + "-" + day;
			mIDatePicker.onDateChanged(dateFormat);
		}
	};

	/**
	 * Creates the date picker dialog, initialised to today. The date format is
	 * <b>"yyyy-MM-dd"</b>
	 * 
	 * @param activity
	 *            Current running activity.
	 * @param pDatePicker
	 *            Listener.
	 * @return Date picker dialog.
	 */
	public static Dialog createDatePickerDialog(Activity activity, IDatePicker pDatePicker) {

		mActivity = activity;
		mIDatePicker = pDatePicker;
		final Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(mActivity, mDateSetListener, year, month, day);

	}

}
