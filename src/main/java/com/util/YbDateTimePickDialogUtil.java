/*
 * Shows a DatePickerDialog starting at a parsed or default date and stops the user from picking
 * any earlier date. The start date is kept in year, month and day; onDateChanged compares each
 * change against it and resets the picker, and onDateSet forwards the result to the DateSet
 * callback with a 1-based month. Each call replaces the stored bounds and callback, so one
 * instance serves one dialog at a time.
 */
package com.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框工具类
 * 
 */
public class YbDateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener,
		DatePicker.OnDateChangedListener {
	/**
	 * month is 0-based, matching Calendar and DatePicker.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private DatePickerDialog datePickerDialog;
	private DateSet dateSet;
	/**
	 * 显示日期选择对话框。initDateTime 格式为 "yyyy-MM-dd"，
	 * 为空时默认为明天，无法解析时使用今天；早于初始日期的选择会被还原。
	 */
	public AlertDialog dateTimePickDialog(Context context, DateSet dateSet,
			String title, String initDateTime) {

		this.dateSet = dateSet;

		if (initDateTime != null && !initDateTime.equals("")) {
			try {
				String[] date = initDateTime.split("-");
				year = Integer.parseInt(date[0]);
				// Input months are 1-based, so a middle part of "03" is stored as 2.
				month = Integer.parseInt(date[1]) - 1;
				day = Integer.parseInt(date[2]);
			} catch (Exception e) {

				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 1);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		datePickerDialog = new DatePickerDialog(context, this, year, month, day);
		// init installs this object as the picker's change listener, so onDateChanged receives
		// every change.
		datePickerDialog.getDatePicker().init(year, month, day, this);
		datePickerDialog.setTitle(title);
		datePickerDialog.show();
		return datePickerDialog;
	}

	public interface DateSet {
		public void dateSet(DatePicker view, int year, int month, int day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The month is raised back to 1-based, so picker month 2 reaches the callback as 3.
		dateSet.dateSet(view, year, (monthOfYear + 1), dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// The checks run from year to day, and each one reads the picker after any reset above it.
		// For example, with a start of month 5, day 10, choosing month 5, day 3 in the same year
		// fails only the day check and snaps back to day 10.
		if (isDateBeforeYear(view)) {
			view.init(this.year, monthOfYear, dayOfMonth, this);
		}
		if (isDateBeforeMonth(view)) {
			view.init(this.year, month, dayOfMonth, this);
		}

		if (isDateBeforeDay(view)) {
			view.init(this.year, month, day, this);
		}

	}

	private boolean isDateAfter(DatePicker view) {
		boolean flag = false;
		if (view.getYear() > 2000) {
			flag = true;
		}
		return flag;
	}

	private boolean isDateBeforeYear(DatePicker view) {
		boolean flag = false;
		if (view.getYear() < year) {
			flag = true;
		}
		return flag;
	}

	private boolean isDateBeforeMonth(DatePicker view) {
		boolean flag = false;
		if (view.getYear() == year && view.getMonth() < month) {
			flag = true;
		}
		return flag;
	}

	private boolean isDateBeforeDay(DatePicker view) {

		boolean flag = false;
		if (view.getYear() == year && view.getMonth() == month
				&& view.getDayOfMonth() < day) {
			flag = true;
		}
		return flag;
	}

}
