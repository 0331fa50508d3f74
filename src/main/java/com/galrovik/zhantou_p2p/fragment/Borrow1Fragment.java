/*
 * First step of the borrowing form. It shows the chosen pledge and its credit limit from the
 * shared GlobalData and asks the server for a loan name. It then validates the entered amount and
 * stores the domain, name and amount in GlobalData before opening the second step. onStart reads
 * globalData.selectedDomain every time the fragment starts, so the form reflects whatever pledge
 * is stored at that moment.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class Borrow1Fragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener {
	private GlobalData globalData;
	private TextView domain, moneyHint;
	private EditText name, money;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		// Registers this screen as current with the activity before building the view.
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_BORROW1);
		View rootView = inflater.inflate(R.layout.fragment_borrow1, container, false);
		domain = (TextView) rootView.findViewById(R.id.edit1);
		name = (EditText) rootView.findViewById(R.id.edit2);
		money = (EditText) rootView.findViewById(R.id.edit3);
		moneyHint = (TextView) rootView.findViewById(R.id.text_money_hint);

		domain.setOnClickListener(this);
		rootView.findViewById(R.id.button_next).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// With a pledge chosen, the hint shows its available credit and a name request starts
		// under a waiting dialog. Without a pledge, the domain, hint and name fields are cleared.
		if (globalData.selectedDomain != null) {
			domain.setText(globalData.selectedDomain.getDomain());
			moneyHint.setText("(可用授信额度为" + StringUtil.moneyToString(globalData.selectedDomain.getAvailable())
					+ "元)");
			globalData.context.showWaitingDialog();
			globalData.httpServer.getBorrowName(globalData.user.getId(), globalData.user.getSign(),
					globalData.selectedDomain.getId(), this);
		} else {
			domain.setText("");
			moneyHint.setText("");
			name.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit1) {
			globalData.context.gotoFragment(MainActivity.FRAGMENT_BORROW_PLEDGE);
		} else if (v.getId() == R.id.button_next) {
			goNext();
		}
	}

	private void goNext() {
		String strDomain = domain.getText().toString();
		String strName = name.getText().toString();
		String strMoney = money.getText().toString();

		if (strDomain.length() == 0) {
			globalData.context.toastMsg("请选择质押物");
		} else {

			// An empty name is allowed and stored as an empty string.
			if (strName == null || strName.equals("") || strName.length() == 0)
				strName = "";
			if (strMoney.length() == 0) {
				globalData.context.toastMsg("借入总额不能为空");
			} else {
				int amount;
				try {
					// Non-numeric input, or input beyond the int range, fails to parse; the method
					// toasts and returns.
					amount = Integer.parseInt(strMoney);
				} catch (NumberFormatException e) {
					globalData.context.toastMsg("请输入正确的借入总额");
					return;
				}
				if (amount <= 0) {
					globalData.context.toastMsg("借入总额必须大于0");
				} else if (amount > globalData.selectedDomain.getAvailable() / 100L) {
					globalData.context.toastMsg("借入总额不能大于可用额度");
				} else {
					// The domain text and its id are joined with "%", for example "Gold%12".
					// Borrow2Fragment sends this joined value in the apply request.
					globalData.borrowDomain = strDomain + "%" + globalData.selectedDomain.getId();
					globalData.borrowName = strName;
					// The typed text is stored rather than the parsed int, so "0100" passes the
					// checks and is kept as typed.
					globalData.borrowMoney = strMoney;
					globalData.context.gotoFragment(MainActivity.FRAGMENT_BORROW2);
				}
			}
		}
	}

	/**
	 * Kept as a field so the UI-thread Runnable below can read the server value.
	 */
	private String borrowName;

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// The waiting dialog is dismissed first on every result, whether it succeeded or failed.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			// 30: 获取借款名称
			if (httpResult.getRequestType() == HttpServer.REQUEST_TYPE_BORROWNAME) {
				HashMap<String, Object> result = (HashMap<String, Object>) httpResult.getData().get("result");
				// A missing key leaves the name blank. A present value must be a String, or the
				// cast throws.
				borrowName = result.containsKey("borrowName") ? (String) result.get("borrowName") : "";
				// The view is updated through runOnUiThread, so the callback's own thread does not
				// matter.
				globalData.context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						name.setText(borrowName);
					}
				});
			}
		} else {
			// The server's message is shown when there is one; otherwise the activity reports the
			// numeric code.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}
	}
}
