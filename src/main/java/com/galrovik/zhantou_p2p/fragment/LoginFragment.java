/*
 * Login screen: checks that id and password are not empty, hashes the password with MD5 and sends
 * the login request, with this fragment as listener. A successful reply fills GlobalData.user. The
 * id, hashed password and gesture settings are then written to SharedPreferences before moving on
 * to the main screen. The other two links open the recovery and registration screens.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.Logger;
import com.galrovik.zhantou_p2p.utils.StringUtil;

public class LoginFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {

	private GlobalData globalData;

	private EditText editId;
	private EditText editPwd;

	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_LOGIN);

		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		editId = (EditText) rootView.findViewById(R.id.edit_name);
		editPwd = (EditText) rootView.findViewById(R.id.edit_password);
		rootView.findViewById(R.id.button_login).setOnClickListener(this);
		rootView.findViewById(R.id.text_register_free).setOnClickListener(this);
		rootView.findViewById(R.id.text_forget).setOnClickListener(this);

		// The stored id, password hash and gesture settings are written to this private
		// preferences file on successful login.
		preferences = getActivity().getSharedPreferences("com.galrovik.zhantou_p2p_preferences", Context.MODE_PRIVATE);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget:
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN_FORGET);
			break;
		case R.id.text_register_free:
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_REGISTER);
			break;
		case R.id.button_login:
			login();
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
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_LOGIN) {
				// The user object is filled from the reply before its getters are read below and
				// persisted.
				globalData.user.setData(httpResult.getData());
				System.out.println(globalData.user.getId() + ", " + globalData.user.getName() + ", "
						+ globalData.user.getIdentity() + ", " + globalData.user.getPhone() + ", "
						+ globalData.user.getRegisterTime() + ", " + globalData.user.getIdstatus());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("id", globalData.user.getId());
				editor.putString("pwd", globalData.user.getPasswordMd5());
				editor.putString("gesture", globalData.user.getGesture());
				editor.putBoolean("isgesture", globalData.user.isGesture());
				// commit writes synchronously, so the values are on disk before navigation.
				editor.commit();
				globalData.context.gotoFragment(LoginActivity.ACTIVITY_MAIN);
			}
		} else if (code == HttpResult.RESULT_USERID_OR_PWD_ERROR) {
			globalData.context.toastMsg(R.string.msg_user_or_pwd_error);
		} else {
			globalData.context.toastHttpCode(code);
		}
	}

	private void login() {
		// The id is trimmed but the password is not, so leading or trailing spaces count as part
		// of the password.
		String id = editId.getText().toString().trim();
		if (id.length() == 0) {
			Toast.makeText(getActivity(), R.string.msg_id_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String pwd = editPwd.getText().toString();
		if (pwd.length() == 0) {
			Toast.makeText(getActivity(), R.string.msg_password_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		Logger.d("LoginFragment", "login:" + id);
		String md5Pwd = StringUtil.MD5(pwd);
		// Both the plain and the hashed password are kept on the shared user; only the hash goes
		// to the server.
		globalData.user.setPassword(pwd);
		globalData.user.setPasswordMd5(md5Pwd);
		globalData.httpServer.login(id, md5Pwd, this);
		// The dialog is shown after the request is queued and is closed in onHttpResult.
		globalData.context.showWaitingDialog();
	}

}
