/*
 * Second registration step: requests an SMS code for a phone number, then registers with that code
 * plus the id, password and invitation stored by RegisterFragment. Both requests report to
 * onHttpResult. After the code request it starts a 120-second resend countdown; after registration
 * it moves to the result screen. The countdown lives in remainTime and is driven by the handler
 * re-posting message 0 once a second. getCheck refuses new requests while remainTime is above
 * zero.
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

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;

/**
 * 注册手机验证界面
 *
 */
@SuppressLint("HandlerLeak")
public class RegisterPhoneFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {
	private GlobalData globalData;
	private Button buttonCheck;
	private EditText editPhone;
	private EditText editCheck;
	/**
	 * Seconds left before another code may be requested; 0 means a request is allowed.
	 */
	private int remainTime;
	// Handler发送消息处理
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// Each tick shows the remaining value, decrements it and posts the next tick
					// one second later. Starting from 120, the button shows 120 down to 1, and the
					// tick that finds 0 restores the button.
					if(remainTime == 0){
						buttonCheck.setText(R.string.text_get_check);
						buttonCheck.setEnabled(true);
					}else{
						buttonCheck.setEnabled(false);
						// If getString throws here, the catch below ends the countdown, because
						// the decrement and the next tick are never reached.
						buttonCheck.setText(getString(R.string.text_remain_check, remainTime));
						remainTime--;
						handler.sendEmptyMessageDelayed(0, 1000);
					}
					break;

				default:
					break;
				}
			} catch (IllegalStateException e) {
				// 忽略Fragment已分离时的异常
			}
		}
	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_PHONE);
		View root = inflater.inflate(R.layout.fragment_register_phone, container, false);
		editPhone = (EditText) root.findViewById(R.id.edit_phone);
		editCheck = (EditText) root.findViewById(R.id.edit_check);
		buttonCheck = (Button) root.findViewById(R.id.button_check);
		buttonCheck.setOnClickListener(this);
		
		// The title image is hidden, and the title text is set to the register string below.
		root.findViewById(R.id.image_title).setVisibility(View.GONE);
		root.findViewById(R.id.button_back).setOnClickListener(this);
		root.findViewById(R.id.button_register).setOnClickListener(this);
		root.findViewById(R.id.text_go_login).setOnClickListener(this);
		((TextView)root.findViewById(R.id.text_title)).setText(R.string.text_register);
		return root;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			globalData.context.backFragment();
			break;
		case R.id.button_check:
			getCheck();
			break;
		case R.id.button_register:
			register();
			break;
		case R.id.text_go_login:
			// Leaves this screen before opening the login screen.
			globalData.context.backFragment();
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.galrovik.zhantou_p2p.http.HttpServer.OnHttpResultListener#onHttpResult(com.galrovik.zhantou_p2p.http.HttpResult)
	 */
	@Override
	public void onHttpResult(HttpResult result) {
		globalData.context.dismissWaitingDialog();
		int code = result.getCode();
		if(code == HttpResult.RESULT_SUCCEED){
			int type = result.getRequestType();
			if(type == HttpServer.REQUEST_TYPE_GET_PHONE_CHECK){
				// 开始倒计时
				remainTime = 120;
				handler.sendEmptyMessage(0);
			}else if(type == HttpServer.REQUEST_TYPE_REGISTER){
				// 先退回注册界面，再进入注册成功界面，使容器中只有一个界面
				globalData.context.backFragment();
				globalData.context.gotoFragment(LoginActivity.FRAGMENT_RESULT);
			}
			
		}else{
			// 错误处理
			String info = result.getCodeInfo();
			if(info != null && info.length() > 0){
				globalData.context.toastMsg(info);
			}else{
				globalData.context.toastHttpCode(code);
			}
		}
	}
	
	private void getCheck(){
		String phone = editPhone.getText().toString().trim();
		if(phone.length() == 0){
			Toast.makeText(getActivity(), R.string.msg_phone_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks a second request while the countdown runs; a failed request leaves remainTime
		// unchanged, so the user can retry at once.
		if(remainTime > 0){
			Toast.makeText(getActivity(), R.string.msg_check_in_use, Toast.LENGTH_SHORT).show();
			return;
		}
		globalData.context.showWaitingDialog();
		globalData.httpServer.getPhoneCheck(phone, this);
	}
	
	private void register(){
		String phone = editPhone.getText().toString().trim();
		if(phone.length() == 0){
			Toast.makeText(getActivity(), R.string.msg_phone_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		String code = editCheck.getText().toString().trim();
		// The code is only checked for being non-empty; its format is left to the server.
		if(code.length() == 0){
			Toast.makeText(getActivity(), R.string.msg_check_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		globalData.context.showWaitingDialog();
		// The id, password and invitation were stored by RegisterFragment.submit before it
		// navigated here.
		globalData.httpServer.register(globalData.user.getId(), globalData.user.getPassword(),
				globalData.user.getInvitation(), phone, code, this);
	}
	
}
