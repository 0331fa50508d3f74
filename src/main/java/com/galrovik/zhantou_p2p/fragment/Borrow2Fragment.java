/*
 * Second step of the borrowing form. The user picks a financing period, a deadline at least five
 * days ahead and an annual rate within that period's range, and must tick the agreement to enable
 * the next button. onStart requests the identity status, and when the reply arrives checkIdstatus
 * may relabel the button. On continue, the values join the first step's amount, name and pledge in
 * GlobalData. Then either the third step opens, or for status "1" or "2" the application is sent
 * directly with two pictures; success returns to the guide screen and opens a notice screen.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;

public class Borrow2Fragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, HttpServer.OnHttpResultListener {
	private GlobalData globalData;

	private Spinner deadline;
	private EditText rates;
	private TextView remark, time, ratesHint;
	private CheckBox check;
	private Button next;

	private PopupWindow dateWindow;
	private DatePicker datePicker;
	private Date min, pick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_BORROW2);
		/**
		 * 融资天数、融资截止时间、备注、借款利率
		 * */
		View rootView = inflater.inflate(R.layout.fragment_borrow2, container, false);
		deadline = (Spinner) rootView.findViewById(R.id.spinner4);
		time = (TextView) rootView.findViewById(R.id.edit7);
		remark = (TextView) rootView.findViewById(R.id.edit8);
		check = (CheckBox) rootView.findViewById(R.id.check_agree);
		next = (Button) rootView.findViewById(R.id.button_next);
		rates = (EditText) rootView.findViewById(R.id.edit6);
		ratesHint = (TextView) rootView.findViewById(R.id.Rates);

		// The button follows the checkbox from the start, not only on later changes.
		next.setEnabled(check.isChecked());

		check.setOnCheckedChangeListener(this);
		time.setOnClickListener(this);
		rootView.findViewById(R.id.button_next).setOnClickListener(this);

		Date today = new Date();
		// The Date constructor rolls an overflowing day into the next month, and the time of day
		// is zero, so later comparisons work by date. min and pick are separate objects, so
		// changing pick through setTime never moves min.
		min = new Date(today.getYear(), today.getMonth(), today.getDate() + 5);
		pick = new Date(today.getYear(), today.getMonth(), today.getDate() + 5);

		deadline.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position order must match the rate checks in goNext, where index is position
				// plus one.
				if (position == 0) ratesHint.setText("(借入年利率区间为12%~20%)");
				if (position == 1) ratesHint.setText("(借入年利率区间为14.4%~20%)");
				if (position == 2) ratesHint.setText("(借入年利率区间为16.8%~20%)");
				if (position == 3) ratesHint.setText("(借入年利率区间为19.2%~20%)");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the identity status is fetched again and the field shows the
		// last accepted pick. The popup itself is built only once.
		getIdstatus();
		createDateWindow();
		showPick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_next:
				goNext();
				break;
			case R.id.edit7:
				// If the window is already showing, a second tap does nothing.
				if (!dateWindow.isShowing()) dateWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.text_OK:
				// DatePicker gives full years while Date expects years since 1900, hence the
				// subtraction; both use zero-based months.
				Date chosen = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
				// Example: if min is the 15th, choosing the 14th toasts and keeps the window open,
				// while the 15th is accepted.
				if (chosen.compareTo(min) < 0) {
					globalData.context.toastMsg("融资截止日期不能少于5天!");
					return;
				} else {
					dateWindow.dismiss();
					// Copies the time into the existing pick object instead of replacing it.
					pick.setTime(chosen.getTime());
					showPick();
				}
				break;
		}
	}

	private void goNext() {
		// Spinner positions 0 to 3 become index 1 to 4.
		int index = deadline.getSelectedItemPosition() + 1;
		String strTime = time.getText().toString();
		String strRemark = remark.getText().toString();
		String strRates = rates.getText().toString();

		if (strTime.length() == 0) {
			globalData.context.toastMsg("请选择融资截止日期");
		} else if (strRates.length() == 0) {
			globalData.context.toastMsg("请输入借入年利率");
		} else if (!strRates.matches("\\d+\\.?\\d*|\\.\\d+")) {
			globalData.context.toastMsg("请输入正确的借入年利率");
		} else if (index == 1 && (Double.valueOf(strRates) < 12 || Double.valueOf(strRates) > 20)) {
			globalData.context.toastMsg("借入年利率区间为12%~20%");
		} else if (index == 2 && (Double.valueOf(strRates) < 14.4 || Double.valueOf(strRates) > 20)) {
			globalData.context.toastMsg("借入年利率区间为14.4%~20%");
		} else if (index == 3 && (Double.valueOf(strRates) < 16.8 || Double.valueOf(strRates) > 20)) {
			globalData.context.toastMsg("借入年利率区间为16.8%~20%");
		} else if (index == 4 && (Double.valueOf(strRates) < 19.2 || Double.valueOf(strRates) > 20)) {
			globalData.context.toastMsg("借入年利率区间为19.2%~20%");
		} else {
			globalData.borrowDeadline = index + "";
			// The fourth period is sent as "6"; the other periods send their index.
			if (index == 4)
				globalData.borrowDeadline = "6";
			globalData.borrowTime = strTime;
			globalData.borrowRemark = strRemark;
			globalData.borrowRates = strRates;

			// Fragment3 action after judgement;
			if (checkIdstatus()) {
				globalData.context.gotoFragment(MainActivity.FRAGMENT_BORROW3);
			} else {
				globalData.context.showWaitingDialog();
				// Both pictures come from StringUtil.createPic under fixed file names.
				globalData.httpServer.BorrowApply(globalData.user.getId(), globalData.user.getSign(),
						globalData.borrowMoney, globalData.borrowName, globalData.borrowDomain,
						globalData.borrowDeadline, globalData.borrowTime, globalData.borrowRemark,
						globalData.borrowRates, StringUtil.createPic(getActivity(), "01.jpg"),
						StringUtil.createPic(getActivity(), "02.jpg"), this);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void createDateWindow() {
		// The popup is built once and reused on later starts, with the picker starting at min.
		if (dateWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_date, null);
			view.findViewById(R.id.text_OK).setOnClickListener(this);
			datePicker = (DatePicker) view.findViewById(R.id.datePicker);
			datePicker.setCalendarViewShown(false);
			datePicker.init(min.getYear() + 1900, min.getMonth(), min.getDate(), null);
			// A focusable popup with a background and setOutsideTouchable closes on a touch
			// outside it.
			dateWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			dateWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_rectangle3));
			dateWindow.setOutsideTouchable(true);
			dateWindow.setAnimationStyle(R.style.PopupStyle);
		}
	}

	private void showPick() {
		// Date months are zero-based, hence +1. The output is unpadded, such as year-3-5.
		time.setText((pick.getYear() + 1900) + "-" + (pick.getMonth() + 1) + "-" + pick.getDate());
	}

	private boolean checkIdstatus() {
		boolean valid = true;
		if (globalData.user.getIdstatus() == "") {

		} else if (globalData.user.getIdstatus().equals("1") || globalData.user.getIdstatus().equals("2")) {
			next.setText(R.string.text_my_borrow_submit);
			valid = false;
		}
		return valid;
	};

	private void getIdstatus() {
		globalData.context.showWaitingDialog();
		globalData.httpServer.getIdstatus(globalData.user.getId(), globalData.user.getSign(), this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		next.setEnabled(isChecked);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int reqestType = httpResult.getRequestType();
			// 24: 借款申请，27: 获取身份认证状态
			if (reqestType == HttpServer.REQUEST_TYPE_BORROW_APPLY) {
				// On success it returns to the guide screen, opens the notice screen and shows the
				// server message.
				globalData.context.backFragment(MainActivity.FRAGMENT_BORROW_GUIDE);
				globalData.context.gotoFragment(MainActivity.FRAGMENT_BORROW_NOTIFY);
				String msg = httpResult.getCodeInfo();
				globalData.context.toastMsg(msg);
			} else if (reqestType == HttpServer.REQUEST_TYPE_GET_IDSTATUS) {

				HashMap<String, Object> result = (HashMap<String, Object>) httpResult.getData().get("result");
				// The status is stored on the shared user so checkIdstatus sees it. That check
				// runs on the UI thread because it may change the button text.
				globalData.user.setIdstatus(result.get("idstatus").toString());
				globalData.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkIdstatus();
					}
				});
			}
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}
}
