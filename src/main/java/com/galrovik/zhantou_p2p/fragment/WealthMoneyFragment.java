/*
 * Lets the user pick a start and an end date for a money query and hands them to the query screen
 * through GlobalData. Both dates start as the last seven days, and two buttons replace them with
 * one or three months back. Tapping either date opens a shared popup DatePicker, whose OK button
 * writes back to whichever field opened it. The query button copies both texts into
 * globalData.queryStart and queryEnd before navigating, so the query screen uses them exactly as
 * shown.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

import java.util.Calendar;

public class WealthMoneyFragment extends Fragment implements View.OnClickListener {
	
	private GlobalData globalData;
	private TextView start, end;
	private PopupWindow dateWindow;
	private DatePicker datePicker;
	/**
	 * Set by a tap on a date field and read when OK is pressed; it decides which field receives
	 * the picked date.
	 */
	private boolean isStartDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_MONEY);
		View rootView = inflater.inflate(R.layout.fragment_wealth_money, container, false);
		start = (TextView) rootView.findViewById(R.id.text_start);
		end = (TextView) rootView.findViewById(R.id.text_end);
		start.setOnClickListener(this);
		end.setOnClickListener(this);
		rootView.findViewById(R.id.button_1m).setOnClickListener(this);
		rootView.findViewById(R.id.button_3m).setOnClickListener(this);
		rootView.findViewById(R.id.button_query).setOnClickListener(this);
		// Must run before any click is handled, because onClick uses dateWindow and datePicker
		// directly.
		createDateWindow();
		set7day();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_query:
			globalData.queryStart = start.getText().toString();
			globalData.queryEnd = end.getText().toString();
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_MONEY_QUERY);
			break;
		case R.id.button_1m:
			set1Month();
			break;
		case R.id.button_3m:
			set3Month();
			break;
		case R.id.text_start:
			isStartDate = true;
			if (!dateWindow.isShowing()) {
				// The isShowing check keeps the popup from being shown twice. isStartDate is still
				// updated, so a second tap changes which field the pending OK writes to.
				dateWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.text_end:
			isStartDate = false;
			if (!dateWindow.isShowing()) {
				dateWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.text_OK:
			dateWindow.dismiss();
			// DatePicker months are zero-based, hence the +1. No zero padding is added, which
			// matches getDate: month index 0 and day 5 give year-1-5.
			String date = new StringBuilder().append(datePicker.getYear()).append("-")
				.append(datePicker.getMonth() + 1).append("-").append(datePicker.getDayOfMonth()).toString();
			if (isStartDate)
				start.setText(date);
			else
				end.setText(date);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds year-month-day with Calendar's zero-based month shifted by one and no leading zeros.
	 */
	private String getDate(Calendar calendar) {
		return new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
			.append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
	}
	
	private void set7day() {
		Calendar c = Calendar.getInstance();
		String endTime = getDate(c);
		end.setText(endTime);
		// The end text is taken before the shift because add changes c in place. add rolls the
		// month and year back when seven days cross a boundary.
		c.add(Calendar.DAY_OF_MONTH, -7);
		String startTime = getDate(c);
		start.setText(startTime);
	}
	
	private void set1Month() {
		Calendar c = Calendar.getInstance();
		String endTime = getDate(c);
		end.setText(endTime);
		// Calendar.add clamps the day, so the 31st minus one month lands on the last day of a
		// shorter previous month.
		c.add(Calendar.MONTH, -1);
		String startTime = getDate(c);
		start.setText(startTime);
	}
	
	private void set3Month() {
		Calendar c = Calendar.getInstance();
		String endTime = getDate(c);
		end.setText(endTime);
		c.add(Calendar.MONTH, -3);
		String startTime = getDate(c);
		start.setText(startTime);
	}
	
	@SuppressLint("InflateParams")
	private void createDateWindow() {
		if (dateWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_date, null);
			// OK is routed to this fragment's onClick, which handles R.id.text_OK alongside the
			// other buttons.
			view.findViewById(R.id.text_OK).setOnClickListener(this);
			datePicker = (DatePicker) view.findViewById(R.id.datePicker);
			datePicker.setCalendarViewShown(false);
			dateWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			// With a background set and outside touches enabled, touching outside the focusable
			// popup dismisses it without changing either date.
			dateWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_rectangle3));
			dateWindow.setOutsideTouchable(true);
			dateWindow.setAnimationStyle(R.style.PopupStyle);
		}
	}

}
