/*
 * Final step of password recovery. It requires a non-empty new password that matches its
 * confirmation. It then sends resetPassword with the id, phone and code that LoginForgetFragment
 * left in GlobalData. On success it steps back twice and shows the confirmation screen; on failure
 * it shows the server message or a generic code toast.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;

public class LoginResetFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {

	private GlobalData globalData;

	private EditText editPwd1;
	private EditText editPwd2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_LOGIN_RESET);

		View rootView = inflater.inflate(R.layout.fragment_login_reset, container, false);

		editPwd1 = (EditText) rootView.findViewById(R.id.edit_password1);
		editPwd2 = (EditText) rootView.findViewById(R.id.edit_password2);

		rootView.findViewById(R.id.image_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.button_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_next).setOnClickListener(this);

		TextView titleView = (TextView) rootView.findViewById(R.id.text_title);
		titleView.setText(R.string.text_reset_pwd);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			globalData.context.backFragment();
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
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) { // 成功
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_RESET_PASSWORD) {
				// Two back steps match the two gotoFragment calls that led here (login to
				// recovery, recovery to reset).
				globalData.context.backFragment();
				globalData.context.backFragment();
				globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN_RESET_OK);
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

	private void gotoNext() {
		// Neither field is trimmed, so whitespace must match exactly in both.
		String strPwd1 = editPwd1.getText().toString();
		String strPwd2 = editPwd2.getText().toString();
		if (strPwd1.length() == 0) {
			globalData.context.toastMsg("请输入新密码！");
			return;
		}
		if (!strPwd1.equals(strPwd2)) {
			globalData.context.toastMsg("新密码与确认密码不一致！");
			return;
		}
		globalData.context.showWaitingDialog();
		// The new password is sent as typed, unlike login, which sends the MD5 hash.
		globalData.httpServer.resetPassword(globalData.forgetId, globalData.forgetPhone, globalData.forgetCheck, strPwd1, this);
	}

}
