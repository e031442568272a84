/*
 * Shows a 24-hour TimePickerDialog seeded from an "HH:mm" string and reports the chosen time to a
 * TimeSet callback as two zero-padded strings. The instance keeps its last dialog, so a repeat
 * call while that dialog is showing reuses it instead of opening a second one.
 */
package com.util;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 时间选择对话框工具类
 * 
 */
public class TimePickDialogUtil {
	private int hour = 0;
	private int minute = 0;
	private TimePickerDialog timePickerDialog;
	private String h, min;

	/**
	 * 显示时间选择对话框；若对话框已在显示则直接返回它。
	 * initTime 格式为 "HH:mm"，为空或无法解析时使用当前时间。
	 */
	public AlertDialog timePickDialog(Context context, final TimeSet timeSet,
			String title, String initTime) {

		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			return timePickerDialog;
		}

		if (initTime != null && !initTime.equals("")) {
			try {
				String[] time = initTime.split(":");
				hour = Integer.parseInt(time[0]);
				// A string without ":", such as "8", throws here on time[1] and falls back to the
				// current time.
				minute = Integer.parseInt(time[1]);
			} catch (Exception e) {

				Calendar calendar = Calendar.getInstance();
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		// The final true selects 24-hour mode, so hourOfDay runs from 0 to 23.
		timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// 保存小时和分钟
				if (hourOfDay < 10) {
					h = "0" + hourOfDay;
				} else {
					h = hourOfDay + "";
				}
				if (minute < 10) {
					min = "0" + minute;
				} else {
					min = minute + "";
				}
				// Both parts arrive padded to two digits: hour 9 and minute 5 become "09" and
				// "05".
				timeSet.timeSet(view, h, min);

			}
		}, hour, minute, true);
		timePickerDialog.setTitle(title);
		timePickerDialog.show();
		return timePickerDialog;
	}

	public interface TimeSet {
		public void timeSet(TimePicker view, String h, String min);
	}

}
