/*
 * Lets the user pick a delivery date from tomorrow onward and a whole-hour time window. The choice
 * is returned with result code 12 as the extras "date" and "time". initView stores the earliest
 * allowed date in year, month and day, and the date listener resets the picker whenever a choice
 * falls before it. The two time listeners share startHour to keep the end hour after the start,
 * and they write startTime and endTime, which the save button compares.
 */
package com.velmerex.order;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.base.BaseActivity;
import com.util.ToastUtil;
import com.velmerex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DataTimePicker extends BaseActivity{
	private DatePicker datePicker;
	private TimePicker startTimePicker;
	private TimePicker endTimePicker;
	private String date;
	private String h;
	private String min;
	private String startTime;
	private String endTime;
	private int startHour;

	/**
	 * These hold the earliest selectable date, with month zero-based as in Calendar. They are
	 * filled in initView and read by the isDateBefore checks.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;


	@Override
	public void setView() {
		setContentView(R.layout.activity_datatimepicker);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("选择配送时间");

		datePicker = (DatePicker) findViewById(R.id.dpPicker);
		startTimePicker = (TimePicker) findViewById(R.id.tpPicker);
		endTimePicker = (TimePicker) findViewById(R.id.tpPicker2);
		Calendar calendar=Calendar.getInstance();
		//日期选择器设置为系统当前日期的后一天。
		//选择器设置为后一天避免一些极端情况下选择当前日期时所有的时间都无法选择。
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month is stored zero-based, hence the +1. For example, month index 2 and day 5 give
		// "-3-5", without the zero padding that the listener's format adds.
		date = year + "-" + (month + 1) + "-" + day;

		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
									  int dayOfMonth) {
				// The checks run in the order year, month, day. Each init restores only the part
				// that is too early, keeps the rest of the choice, and passes this listener again
				// so later changes are still caught.
				if (isDateBeforeYear(view)) {
					view.init(DataTimePicker.this.year, monthOfYear, dayOfMonth, this);
				}
				if (isDateBeforeMonth(view)) {
					view.init(year, DataTimePicker.this.month, dayOfMonth, this);
				}
				if (isDateBeforeDay(view)) {
					view.init(year, monthOfYear, DataTimePicker.this.day, this);
				}
				Calendar calendar = Calendar.getInstance();
				// The picker is read again after any reset above, so date records the corrected
				// value rather than the listener's raw arguments.
				calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				date=sdf.format(calendar.getTime());
			}

		});

		//设置时间选择器为24时进制
		startTimePicker.setIs24HourView(true);
		endTimePicker.setIs24HourView(true);
		//配送时间段为整点，所以先把分钟设置为0，这样用户打开时选择的是时间选择器中第一个选项
		startTimePicker.setCurrentMinute(0);
		endTimePicker.setCurrentMinute(0);
		// Zero-padded as the listeners pad them (hour 9 gives "09:00"), so the save button compares
		// like with like.
		startTime=String.format(Locale.CHINA, "%02d:00", startTimePicker.getCurrentHour());
		endTime=String.format(Locale.CHINA, "%02d:00", endTimePicker.getCurrentHour());
		// startHour mirrors the start picker's hour so that the end listener can compare against
		// it.
		startHour = startTimePicker.getCurrentHour();

		//时间选择器值变化监听器
		startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				startHour = hourOfDay;
				//避免用户手动在时间选择器上选择非整点时间
				if (minute != 0) {
					startTimePicker.setCurrentMinute(0);
				}
				//用户手动把两个时间选择器首尾顺序做颠倒时，即第一个时间选择的时间晚于了第二个时间选择器，会自动更改第二个时间选择器为大于第一个时间选择器1小时
				if (endTimePicker.getCurrentHour() < startHour) {
					//如果第一个时间选择器为23时，就无法更改第二个时间选择器
					if (startHour == 23) {
						// There is no hour 24, so at 23 the end is set equal to the start. The
						// save button then refuses the equal strings.
						endTimePicker.setCurrentHour(startHour);
					}else{
						// Changing the end hour fires the end listener, which stores endTime for
						// the new hour.
						endTimePicker.setCurrentHour(startHour + 1);
					}
				}
				if (hourOfDay < 10) {
					h = "0"+hourOfDay;
				} else {
					h = hourOfDay+"";
				}
				if (minute < 10) {
					min = "0"+minute;
				} else {
					min = minute+"";
				}
				// Minutes are written as "00" whatever the picker shows, matching the hour-only
				// window.
				startTime=h+":"+"00";
			}
		});

		//时间选择器值变化监听器
		endTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				//用户手动把两个时间选择器首尾顺序做颠倒时，即第二个时间选择器选择的时间早于（或等于）了第一个时间选择器，会自动更改第二个时间选择器为大于第一个时间选择器1小时
				//如果第二个时间选择器为23时，就不再更改
				if (hourOfDay <= startHour && hourOfDay != 23) {
					// Pushes the end one hour later, e.g. start 10 and end 9 become end 10, then
					// 11; the call this makes for the new hour stores endTime.
					view.setCurrentHour(hourOfDay + 1);
					return;
				}
				//避免用户手动在时间选择器上选择非整点时间
				if (minute != 0) {
					endTimePicker.setCurrentMinute(0);
				}
				if (hourOfDay < 10) {
					h = "0"+hourOfDay;
				} else {
					h = hourOfDay+"";
				}
				if (minute < 10) {
					min = "0"+minute;
				} else {
					min = minute+"";
				}
				endTime=h+":"+"00";
			}
		});

	}

	@Override
	public void setListener() {
		//保存用户选择的配送时间
		findViewById(R.id.data_picker_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//配送时间必须要有1小时间隔，如果一样即为选错
				if (startTime.equals(endTime)) {
					ToastUtil.showToast(context,"配送时段至少间隔1个小时");
				}else {
					Intent intent = new Intent();
					intent.putExtra("time", startTime + "-" + endTime);
					intent.putExtra("date", date);
					// For example, "time" is "09:00-11:00", and "date" is as built in initView or
					// the date listener.
					setResult(12, intent);
					finish();
				}
			}
		});
	}
	/**
	 * These compare against the stored minimum date, with month zero-based on both sides.
	 */
	private boolean isDateBeforeYear(DatePicker view) {
		return view.getYear() < year;
	}
	private boolean isDateBeforeMonth(DatePicker view) {
		return view.getYear() == year && view.getMonth() < month;
	}
	private boolean isDateBeforeDay(DatePicker view) {
		return view.getYear() == year && view.getMonth() == month && view.getDayOfMonth() < day;
	}
}
