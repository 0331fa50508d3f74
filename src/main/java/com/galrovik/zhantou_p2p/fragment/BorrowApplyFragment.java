/*
 * Sends a pledge application for one domain entered by the user. The submit handler checks the
 * text, shows a waiting dialog and calls applyPledge with the user's id and sign, the domain and
 * the checkbox state. onHttpResult closes the dialog and, on success, returns to the guide screen
 * and opens the notice screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;

/**
 * 抵押物申请
 * */
public class BorrowApplyFragment extends Fragment implements View.OnClickListener,
		HttpServer.OnHttpResultListener {

	// 全局参数类对象
	private GlobalData globalData;

	private EditText domains;

	private CheckBox check_parkage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context
				.setCurrentFragment(MainActivity.FRAGMENT_BORROW_APPLY);

		View layout = inflater.inflate(R.layout.fragment_borrow_apply,
				container, false);

		domains = (EditText) layout.findViewById(R.id.edit_domain);

		check_parkage = (CheckBox) layout.findViewById(R.id.check_parkage);

		layout.findViewById(R.id.button_submit).setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View view) {
		// 点击提交
		if (view.getId() == R.id.button_submit) {
			String domain = domains.getText().toString();
			// Only an empty string is rejected; text made only of spaces passes, since it is not
			// trimmed.
			if (domain.length() == 0) {
				globalData.context.toastMsg(R.string.msg_domain_empty);
			} else {
				// 开启等待框
				globalData.context.showWaitingDialog();
				// 发起请求
				globalData.httpServer.applyPledge(globalData.user.getId(),
						globalData.user.getSign(), domain,
						check_parkage.isChecked(), this);
			}
		}

	}

	@Override
	public void onHttpResult(HttpResult result) {
		// 关闭等待框
		globalData.context.dismissWaitingDialog();
		// 返回码
		int code = result.getCode();

		// 请求成功----------------------------------------
		if (code == HttpResult.RESULT_SUCCEED) {
			// Success shows no toast. Going back to the guide first makes the notice screen sit
			// directly above it.
			if (result.getRequestType() == HttpServer.REQUEST_TYPE_APPLY_PLEDGE) {
				// 返回上级界面
				globalData.context.backFragment(MainActivity.FRAGMENT_BORROW_GUIDE);
				// 进入申请成功通知
				globalData.context
						.gotoFragment(MainActivity.FRAGMENT_BORROW_NOTIFY);
			}

		}
		// 请求失败----------------------------------------
		else {
			// The server message is shown first, with the HTTP code toast used when the message is
			// null or empty.
			String msg = result.getCodeInfo();
			// 是否存在错误信息
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}

}
