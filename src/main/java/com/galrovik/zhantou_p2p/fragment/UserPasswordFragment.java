/*
 * Lets the current user change the login password. onCreateView shows the user id and wires the
 * submit button. onClick checks the three fields locally and, only if they pass, sends the new
 * password through the shared HttpServer with this fragment as listener. onHttpResult then updates
 * the in-memory user and the stored MD5, or shows the server's error. All user data is read from
 * and written to the GlobalData singleton.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

public class UserPasswordFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {

	private EditText oldPassword, newPassword1, newPassword2;

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_PASSWORD);
		View rootView = inflater.inflate(R.layout.fragment_user_password, container, false);
		TextView name = (TextView) rootView.findViewById(R.id.text_name);
		// The id is shown as the account name; the screen doesn't refresh it if the user changes
		// while the view exists.
		name.setText(globalData.user.getId());
		oldPassword = (EditText) rootView.findViewById(R.id.editText1);
		newPassword1 = (EditText) rootView.findViewById(R.id.editText2);
		newPassword2 = (EditText) rootView.findViewById(R.id.editText3);
		rootView.findViewById(R.id.button_submit).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_submit) {
			String oldPwd = oldPassword.getText().toString();
			String newPwd1 = newPassword1.getText().toString();
			String newPwd2 = newPassword2.getText().toString();
			// Checks run in this order and stop at the first failure: any field empty, the old
			// password's MD5 differs from the stored one, the new password's length is outside
			// 8..16 inclusive (7 chars fails, 16 passes), or the confirmation differs. The old
			// password is only compared locally; it is not part of the request.
			if (oldPwd.length() == 0 || newPwd1.length() == 0 || newPwd2.length() == 0) {
				globalData.context.toastMsg(R.string.msg_password_empty);
			} else if (!globalData.user.getPasswordMd5().equals(StringUtil.MD5(oldPwd))) {
				globalData.context.toastMsg(R.string.msg_oldpwd_error);
			} else if (newPwd1.length() < 8 || newPwd1.length() > 16) {
				Toast.makeText(getActivity(), R.string.msg_password_short, Toast.LENGTH_SHORT).show();
			} else if (!newPwd1.equals(newPwd2)) {
				globalData.context.toastMsg(R.string.msg_newpwd_error);
			} else {
				// The waiting dialog shown here is dismissed at the top of onHttpResult, whatever
				// the outcome.
				globalData.context.showWaitingDialog();
				globalData.httpServer.changePassword(globalData.user.getId(),globalData.user.getSign(),newPwd1,UserPasswordFragment.this);
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int type = httpResult.getRequestType();
			if (type == HttpServer.REQUEST_TYPE_CHANGE_PASSWORD) {
				// The new password is read again from the field when the response arrives, not
				// kept from the request, so the field must keep the submitted text while the
				// request is pending.
				String pwd = newPassword1.getText().toString();
				globalData.user.setPassword(pwd);
				globalData.user.setPasswordMd5(StringUtil.MD5(pwd));
				// 与登录时一样保存密码的MD5，手势登录以它签名
				getActivity().getSharedPreferences("com.galrovik.zhantou_p2p_preferences", Context.MODE_PRIVATE).edit()
						.putString("pwd", globalData.user.getPasswordMd5()).commit();
				globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_NOTIFY);
			}
		} else {
			// A non-empty server message is preferred; otherwise a generic text for the numeric
			// code is shown.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

}
