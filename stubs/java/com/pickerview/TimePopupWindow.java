// Stand-in for the pickerview module (com.pickerview): a popup date picker.
package com.pickerview;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.widget.DatePicker;

public class TimePopupWindow extends PickerPopupWindow {
	/**
	 * Only YEAR_MONTH_DAY exists in this stub, whereas the library's Type enum offers more
	 * layouts, such as ALL and HOURS_MINS.
	 */
	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final DatePicker datePicker;
	private OnTimeSelectListener timeSelectListener;

	/** Starts at today. */
	public TimePopupWindow(Context context, Type type) {
		// This stub ignores the type argument and always shows a platform DatePicker for year,
		// month and day; in the library, the type chooses which time wheels appear.
		this(context, new DatePicker(context, null, 0, android.R.style.Widget_DatePicker));
	}

	private TimePopupWindow(Context context, DatePicker datePicker) {
		super(context, datePicker);
		this.datePicker = datePicker;
		datePicker.setCalendarViewShown(false);
		Calendar today = Calendar.getInstance();
		datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/** The picked day at 00:00. */
	@Override
	void onSubmit() {
		if (timeSelectListener != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			timeSelectListener.onTimeSelect(calendar.getTime());
		}
	}
}
