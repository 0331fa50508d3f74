/*
 * Lets the user switch a gesture lock on or off and set a new pattern. The state is kept in shared
 * preferences under "gesture" (an MD5 of the pattern string) and "isgesture". When a pattern is
 * saved and the lock is on, the user must first match it through checkGesture. Otherwise, or after
 * a match, each pattern goes to setGesture, which asks for it twice. isReady picks between these
 * paths, and checkTime counts the attempts left.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.Logger;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.GesturesPasswordView;

/**
 * 手势密码
 * 
 */
public class UserGestureFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, GesturesPasswordView.OnSelectedListener,
		HttpServer.OnHttpResultListener {

	private GlobalData globalData;
	private Switch sw;
	private GesturesPasswordView gesture;
	private TextView msg;
	// 标记输入操作是否第一次，可以控制手势密码输入两次是否一样
	private boolean isFirst;
	// 标记当前手势密码是否已经验证，验证成功后为true
	private boolean isReady;
	// 记录手势密码是否开启
	private boolean isGesture;
	// 当前状态下剩余可尝试的次数
	private int checkTime;
	private SharedPreferences preferences;
	// 已保存的手势密码（MD5），设置时暂存首次输入
	private String preGesture;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_GESTURE);

		preferences = getActivity().getSharedPreferences(
				"com.galrovik.zhantou_p2p_preferences", Context.MODE_PRIVATE);

		View rootView = inflater.inflate(R.layout.fragment_user_gesture,
				container, false);

		msg = (TextView) rootView.findViewById(R.id.text_msg);

		gesture = (GesturesPasswordView) rootView.findViewById(R.id.gestures);
		gesture.setOnSelectedListener(this);

		preGesture = preferences.getString("gesture", null);
		isGesture = preferences.getBoolean("isgesture", false);
		// Verification is needed only when a pattern exists and the lock is on, which also means
		// preGesture is non-null whenever checkGesture runs.
		isReady = (preGesture == null || !isGesture);

		Logger.d("UserGestureFragment", isGesture + ", " + (preGesture != null));

		sw = (Switch) rootView.findViewById(R.id.switch1);
		// The listener is attached before setView, so sw.setChecked there calls onCheckedChanged
		// whenever it changes the switch's state, which also stores and sends the flag.
		sw.setOnCheckedChangeListener(this);

		setView();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("++++++++++++onPause");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		System.out.println("onCheckedChanged");
		isGesture = isChecked;
		// Before verification the switch is hidden and a change only updates isGesture.
		if (isReady) {
			System.out.println("onCheckedChanged++++++++++++++");
			gestureOnOff(isGesture);
			gesture.setEnabled(isGesture);
			if (isGesture) {
				msg.setText("请输入手势密码");
			} else {
				msg.setText("手势密码已关闭");
			}
		}
	}

	@Override
	public boolean onSelected(int[] password, int length) {
		// 返回本次输入是否有效
		return isReady ? setGesture(StringUtil.gestureNumberToString(password,
				length)) : checkGesture(StringUtil.gestureNumberToString(
				password, length));
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();

		int code = httpResult.getCode();
		// A successful reply needs no further action.
		if (code == HttpResult.RESULT_SUCCEED) {
			httpResult.getRequestType();
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

	private void setView() {
		if (isReady) {
			sw.setVisibility(View.VISIBLE);
			sw.setChecked(isGesture);
			gesture.setEnabled(isGesture);
			if (isGesture) {
				msg.setText("请输入手势密码");
			} else {
				msg.setText("手势密码已关闭");
			}
			isFirst = true;
			checkTime = 3;
		} else {
			sw.setVisibility(View.INVISIBLE);
			msg.setText("请先验证手势密码");
			checkTime = 3;
		}
	}

	private boolean checkGesture(String pwd) {
		// 验证当前手势密码，若valid等于true，则表示手势密码可以使用，可以开、关、修改操作
		boolean valid = preGesture.equals(StringUtil.MD5(pwd));
		if (valid) {
			isReady = true;
			// setView shows the switch and resets isFirst and checkTime, and from now on
			// onSelected routes patterns to setGesture.
			setView();
		} else {
			// Three wrong patterns in a row (3, 2, 1, 0) switch the lock off and return to login.
			checkTime--;
			msg.setText(getString(R.string.text_gesture_error) + ", "
					+ getString(R.string.text_gesture_time, checkTime));
			if (checkTime == 0) {
				gesture.setEnabled(false);
				globalData.context.toastMsg("错误次数太多请重新登陆");
				gestureOnOff(false);
				gotoLogin();
			}
		}
		return valid;
	}

	private boolean setGesture(String pwd) {
		// 返回 valid 表示手势密码是否符合要求
		boolean valid;
		// A pattern string of three characters or fewer is rejected and uses up one attempt.
		if (pwd.length() <= 3) {
			valid = false;
			checkTime--;
			msg.setText(getString(R.string.text_gesture_short) + ", "
					+ getString(R.string.text_gesture_time, checkTime));
			if (checkTime == 0) {
				globalData.context.toastMsg("手势密码设置失败");
				globalData.context.backFragment();
			}
		} else {
			// valid = true表示符合要求
			valid = true;
			if (isFirst) {
				// The first entry is kept as a plain string, replacing the hash loaded in
				// onCreateView, and the confirmation step starts with three attempts.
				preGesture = pwd;
				msg.setText("请再次输入手势密码");
				isFirst = false;
				checkTime = 3;
			} else {
				// isFirst stays false on a mismatch, so each retry is compared with the same first
				// entry until the attempts run out.
				if (preGesture.equals(pwd)) {
					SharedPreferences.Editor editor = preferences.edit();
					// Only the MD5 of the confirmed pattern is stored locally; commit writes it
					// synchronously before the page is left.
					editor.putString("gesture",StringUtil.MD5(pwd));
					editor.commit();
					
					// The server receives the pattern string together with the current on/off
					// flag.
					globalData.httpServer.changeGesture(globalData.user.getId(),
							globalData.user.getSign(), pwd, isGesture, this);
					
					globalData.context.toastMsg("手势密码设置成功");
					globalData.context.backFragment();
					
				} else {
					valid = false;
					checkTime--;
					msg.setText(getString(R.string.text_gesture_error) + ", "
							+ getString(R.string.text_gesture_time, checkTime));
					if (checkTime == 0) {
						globalData.context.toastMsg("手势密码设置失败");
						globalData.context.backFragment();
					}
				}
			}
		}
		return valid;
	}

	private void gotoLogin() {
		// Finishing the hosting activity keeps Back from leading to the gesture page.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	private void gestureOnOff(boolean isOn) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isgesture", isOn);
		editor.commit();
		// Unlike setGesture, this sends only the flag, with no pattern.
		globalData.httpServer.changeGesture(globalData.user.getId(),
				globalData.user.getSign(), "", isOn, this);
	}
}
