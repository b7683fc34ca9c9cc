package com.melretra.honda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretra.honda.db.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A month grid (a row of weekday names, then six weeks of seven days, Sunday first). Days are
 * marked with a background by their text "yyyy年MM月dd日"; the marks stay when the month changes.
 */
public class KCalendar extends LinearLayout {

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public interface OnSignTimesChangedListenr {
		void signTimesChanged(int times);
	}

	/** The signed dates ("yyyy年MM月dd日") that the callers keep here. */
	public List<String> timeCounts = new ArrayList<String>();

	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private final TextView[] cells = new TextView[42];
	private int calendarYear;
	private int calendarMonth;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private OnSignTimesChangedListenr onSignTimesChangedListenr;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		String week = context.getString(R.string.kcalendar_week);
		for (int row = 0; row < 7; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				if (row == 0) {
					cell.setText(week.substring(col, col + 1));
				} else {
					cells[(row - 1) * 7 + col] = cell;
				}
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	public Date getThisday() {
		return new Date();
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** 1 to 12. */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** Shows month (1 to 12) of year and tells the date listener. */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month - 1, 1);
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			int day = i - offset + 1;
			boolean inMonth = day >= 1 && day <= days;
			Integer bg = inMonth ? marks.get(dayText(day)) : null;
			cells[i].setText(inMonth ? String.valueOf(day) : "");
			cells[i].setBackgroundResource(bg != null ? bg : 0);
		}
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void setCalendarDayBgColor(String date, int bgResource) {
		marks.put(date, bgResource);
		showCalendar(calendarYear, calendarMonth);
	}

	/** Marks every date and tells the sign listener how many fall in the shown month. */
	public void setCalendarDaysBgColor(List<String> dates, int bgResource) {
		for (String date : dates) {
			marks.put(date, bgResource);
		}
		showCalendar(calendarYear, calendarMonth);
		if (onSignTimesChangedListenr != null) {
			onSignTimesChangedListenr.signTimesChanged(countInMonth(dates));
		}
	}

	/** Goes back one month; returns how many of dates fall in it. */
	public int lastMonth(List<String> dates) {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
		return countInMonth(dates);
	}

	/** Goes on one month; returns how many of dates fall in it. */
	public int nextMonth(List<String> dates) {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
		return countInMonth(dates);
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}

	public void setOnSignTimesChangedListenr(OnSignTimesChangedListenr listener) {
		onSignTimesChangedListenr = listener;
	}

	private int countInMonth(List<String> dates) {
		String month = dayText(1).substring(0, 8);
		int count = 0;
		for (String date : dates) {
			if (date.startsWith(month)) {
				count++;
			}
		}
		return count;
	}

	private String dayText(int day) {
		return String.format(Locale.ROOT, "%04d年%02d月%02d日", calendarYear, calendarMonth, day);
	}
}
