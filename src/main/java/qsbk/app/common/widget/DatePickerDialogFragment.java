/*
 * Shows a date picker dialog that opens on an optional start time and can be capped by an optional
 * latest date. Both values are set through chained setters before the dialog is created. The
 * fragment itself is the dialog's listener, and it passes a chosen date on to the listener given,
 * if there is one.
 */
package qsbk.app.common.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

	private DatePickerDialog.OnDateSetListener mOnDateSetListener;
	/**
	 * -1 means unset, and the dialog then opens on the current date. A real time of exactly -1 ms
	 * is treated the same way.
	 */
	private long mInitTime = -1;
	private long mMaxDate = -1;
	
	public DatePickerDialogFragment setDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
		this.mOnDateSetListener = onDateSetListener;
		return this;
	}
	public DatePickerDialogFragment setInitialTime(long time) {
		this.mInitTime = time;
		return this;
	}
	
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		if (mOnDateSetListener != null) {
			mOnDateSetListener.onDateSet(datePicker, year, month, day);
		}
	}
	
	public DatePickerDialogFragment setMaxDate(long timeMilis) {
		this.mMaxDate = timeMilis;
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar cal = Calendar.getInstance();
		if (mInitTime != -1) {
			cal.setTime(new Date(mInitTime));
		}
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which is the form DatePickerDialog expects,
		// so no conversion is needed.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day) {
			// skips the default onStop handling
			@Override
			protected void onStop() {
			}
		};
		
		if (mMaxDate != -1) {
			setMaxDate(datePickerDialog, mMaxDate);
		}

		return datePickerDialog;
	}

	private void setMaxDate(DatePickerDialog dialog, long timeMilis) {
		// The limit is applied only on API level 11 (Honeycomb) and above, where getDatePicker
		// exists. On older versions the cap is skipped.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dialog.getDatePicker().setMaxDate(timeMilis);
	}
}
