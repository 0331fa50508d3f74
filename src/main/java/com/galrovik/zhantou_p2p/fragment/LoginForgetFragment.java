/*
 * Drives the password-recovery step: the user enters an id and phone, requests a verification
 * code, then types the code and moves on to the reset screen. Tapping button_check calls getCheck,
 * which sends getCheckForget with this fragment as listener; onHttpResult stores the returned
 * hashed code in checkMd5, sets remainTime to 60 and starts the handler countdown. gotoNext
 * accepts the typed code only while remainTime is above zero and its MD5 equals checkMd5. It then
 * copies id, phone and code into GlobalData, where LoginResetFragment reads them.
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

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class LoginForgetFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {

	private GlobalData globalData;

	private EditText editName;
	private EditText editPhone;
	private EditText editCheck;
	/**
	 * Hash of the code taken from the server reply; stays null until a code request succeeds.
	 */
	private String checkMd5;
	private Button buttonCheck;
	/**
	 * Seconds left in the countdown; it is also the validity window for the code, so 0 means no
	 * usable code.
	 */
	private int remainTime;

	// Counts down the seconds until a new verification code may be requested
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getString throws IllegalStateException once the fragment is detached; catching it
			// ends the loop, because no further message is posted.
			try {
				if (msg.what == 0) {
					// Each tick shows the count, lowers it by one and reposts itself after 1000
					// ms. From 60 the button shows 60, 59 … 1 and is re-enabled on the tick that
					// finds 0, about 60 seconds later.
					if (remainTime == 0) {
						buttonCheck.setText(R.string.text_get_check);
						buttonCheck.setEnabled(true);
					} else {
						buttonCheck.setEnabled(false);
						buttonCheck.setText(getString(R.string.text_remain_check, remainTime));
						remainTime -= 1;
						handler.sendEmptyMessageDelayed(0, 1000);
					}
				}
			} catch (IllegalStateException e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_LOGIN_FORGET);

		View rootView = inflater.inflate(R.layout.fragment_login_forget, container, false);

		editName = (EditText) rootView.findViewById(R.id.edit_name);
		editPhone = (EditText) rootView.findViewById(R.id.edit_phone);
		editCheck = (EditText) rootView.findViewById(R.id.edit_check);
		buttonCheck = (Button) rootView.findViewById(R.id.button_check);
		buttonCheck.setOnClickListener(this);

		rootView.findViewById(R.id.image_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.button_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_next).setOnClickListener(this);

		TextView titleView = (TextView) rootView.findViewById(R.id.text_title);
		titleView.setText(R.string.text_forget);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			globalData.context.backFragment();
			break;
		case R.id.button_check:
			getCheck();
			break;
		case R.id.button_next:
			gotoNext();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// The dialog opened in getCheck is closed here for both success and failure.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) { // 成功
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_GET_CHECK_FORGET) {
				// The code sits under data "result" → "checkCode"; the map is cast without a type
				// check.
				checkMd5 = ((HashMap) httpResult.getData().get("result")).get("checkCode").toString();
				// Starting the countdown at once disables the button and opens the window in which
				// gotoNext accepts the code.
				remainTime = 60;
				handler.sendEmptyMessage(0);
			}
		} else {
			// Prefers the server's own message and falls back to a generic toast chosen by the
			// result code.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

	private void getCheck() {
		String id = editName.getText().toString().trim();
		String phone = editPhone.getText().toString().trim();
		globalData.context.showWaitingDialog();
		// This fragment is the listener, so the reply arrives in onHttpResult.
		globalData.httpServer.getCheckForget(id, phone, this);
	}

	private void gotoNext() {
		String strCheck = editCheck.getText().toString().trim();
		if (strCheck.length() == 0) {
			globalData.context.toastMsg("请输入验证码！");
			return;
		}
		// A correct code is still rejected once the countdown reaches 0; the user must request a
		// new one.
		if (remainTime > 0) {
			if (checkMd5 == null || !StringUtil.MD5(strCheck).equals(checkMd5)) {
				globalData.context.toastMsg("验证码错误！");
				return;
			}
		} else {
			globalData.context.toastMsg("验证码已过期,请重新获取验证码");
			return;
		}
		// Id and phone are read again at this point, so the values sent to the reset step are the
		// field contents now, not those used when the code was requested.
		globalData.forgetId = editName.getText().toString().trim();
		globalData.forgetPhone = editPhone.getText().toString().trim();
		globalData.forgetCheck = strCheck;
		globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN_RESET);
	}

}
