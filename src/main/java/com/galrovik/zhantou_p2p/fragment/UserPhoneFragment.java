/*
 * Changes the user's phone number using two verification codes, one requested for the number on
 * record and one for the new number. Each code button calls HttpServer with this fragment as
 * listener. On success, onHttpResult starts a 120-second countdown for that button through the
 * handler, which reposts itself once a second. submit sends both codes and the new number together
 * with the user id and sign. A successful answer updates the phone held in GlobalData and moves to
 * the notify screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;

public class UserPhoneFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {

	private TextView oldPhone;
	private Button oldCheckBn;
	private EditText oldCheck, newPhone, newCheck;
	private Button newCheckBn;

	private GlobalData globalData;

	/**
	 * Seconds left before the matching code button is enabled again; each is set to 120 on a
	 * successful code request and counted down by the handler.
	 */
	private int remainOld;
	private int remainNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_PHONE);
		View rootView = inflater.inflate(R.layout.fragment_user_phone, container, false);
		oldPhone = (TextView) rootView.findViewById(R.id.edit_old_phone);
		oldCheckBn = (Button) rootView.findViewById(R.id.button_old_check);
		oldCheck = (EditText) rootView.findViewById(R.id.edit_old_pwd);
		newPhone = (EditText) rootView.findViewById(R.id.edit_new_phone);
		newCheckBn = (Button) rootView.findViewById(R.id.button_new_check);
		newCheck = (EditText) rootView.findViewById(R.id.edit_new_pwd);
		oldPhone.setText(globalData.user.getPhone());
		oldCheckBn.setOnClickListener(this);
		newCheckBn.setOnClickListener(this);
		rootView.findViewById(R.id.button_submit).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			submit();
			break;
		case R.id.button_old_check:
			getOldCheck();
			break;
		case R.id.button_new_check:
			getNewCheck();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int requestType = httpResult.getRequestType();
			// Message what 0 drives the old-number button and what 1 the new-number button; both
			// countdowns share one handler and run independently.
			if (requestType == HttpServer.REQUEST_TYPE_GET_OLD_PHONE_CHECK) {
				remainOld = 120;
				handler.sendEmptyMessage(0);
			} else if (requestType == HttpServer.REQUEST_TYPE_GET_NEW_PHONE_CHECK) {
				remainNew = 120;
				handler.sendEmptyMessage(1);
			} else if (requestType == HttpServer.REQUEST_TYPE_CHANGE_PHONE) {
				// The stored phone is taken from the field when the response arrives, trimmed the
				// same way as in submit.
				globalData.user.setPhone(newPhone.getText().toString().trim());
				globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_NOTIFY);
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (remainOld == 0) {
						oldCheckBn.setText(R.string.text_get_check);
						oldCheckBn.setEnabled(true);
					} else {
						// Disabling on every tick keeps the button from requesting another code
						// while the countdown runs.
						oldCheckBn.setEnabled(false);
						oldCheckBn.setText(getString(R.string.text_remain_check, remainOld));
						remainOld--;
						handler.sendEmptyMessageDelayed(0, 1000);
					}
				} else if (msg.what == 1) {
					if (remainNew == 0) {
						newCheckBn.setText(R.string.text_get_check);
						newCheckBn.setEnabled(true);
					} else {
						newCheckBn.setEnabled(false);
						newCheckBn.setText(getString(R.string.text_remain_check, remainNew));
						remainNew--;
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
			} catch (IllegalStateException e) {
				// fragment is no longer attached; the countdown simply stops
			}
		}
	};

	private void getOldCheck() {
		// Uses the phone held on the user object, not the text in oldPhone, so the code goes to
		// the number the app has on record.
		String phone = globalData.user.getPhone();

		globalData.context.showWaitingDialog();
		globalData.httpServer.getOldPhoneCheck(phone, this);
	}

	private void getNewCheck() {
		// Trimmed; an empty number is rejected locally without a request, and no other format
		// check is made here.
		String phone = newPhone.getText().toString().trim();
		if (phone.length() == 0) {
			Toast.makeText(getActivity(), R.string.msg_phone_empty, Toast.LENGTH_SHORT).show();
		} else {
			globalData.context.showWaitingDialog();
			globalData.httpServer.getNewPhoneCheck(phone, this);
		}
	}

	private void submit() {
		// Validates new phone, old code and new code in that order, all trimmed, and stops at the
		// first empty one with a toast; no waiting dialog or request happens in that case.
		String phone = newPhone.getText().toString().trim();
		if (phone.length() == 0) {
			Toast.makeText(getActivity(), R.string.msg_phone_empty, Toast.LENGTH_SHORT).show();
		} else {
			String oldc = oldCheck.getText().toString().trim();
			if (oldc.length() == 0) {
				Toast.makeText(getActivity(), R.string.msg_check_empty, Toast.LENGTH_SHORT).show();
			} else {
				String newc = newCheck.getText().toString().trim();
				if (newc.length() == 0) {
					Toast.makeText(getActivity(), R.string.msg_check_empty, Toast.LENGTH_SHORT).show();
				} else {
					globalData.context.showWaitingDialog();
					globalData.httpServer.changePhone(globalData.user.getId(), globalData.user.getSign(),
							oldc, newc, phone, this);
				}
			}
		}
	}
}
