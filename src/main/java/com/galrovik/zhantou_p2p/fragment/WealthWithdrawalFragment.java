/*
 * Withdrawal screen: it shows the balance and offers two paths, both of which hand over to the
 * HFTX fragment through GlobalData after first going back to the wealth screen. A withdrawal
 * checks the entered amount in stages, then sets hftxType to 3 with the amount. The card link sets
 * hftxType to 1 and passes no amount.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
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
import com.galrovik.zhantou_p2p.utils.StringUtil;

/**
 * 提现
 *
 */
public class WealthWithdrawalFragment extends Fragment implements View.OnClickListener {
	/* data */
	private GlobalData globalData;
	/* view */
	private EditText money;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_WITHDRAWAL);
		// fragment view
		View rootView = inflater.inflate(R.layout.fragment_wealth_withdrawal, container, false);
		// money
		money = (EditText) rootView.findViewById(R.id.edit_money);
		// 剩余金额
		TextView remain = (TextView) rootView.findViewById(R.id.text_money_remain);
		// The balance is read once, when the view is created, and shown formatted.
		remain.setText(StringUtil.moneyToString(globalData.wealth.getBalance()));
		// button
		rootView.findViewById(R.id.text_card).setOnClickListener(this);
		rootView.findViewById(R.id.button_withdrawal).setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_withdrawal:
			String moneyText = money.getText().toString();
			// The length checks run before parsing. For example, "99" is refused as too short,
			// while "100" goes on to be parsed.
			if (moneyText.length() == 0) {
				globalData.context.toastMsg(R.string.msg_withdrawal_money_no);
				
			} else if (moneyText.length() < 3) {
				globalData.context.toastMsg(R.string.msg_withdrawal_money_short);
				
			} else {
				// money
				int amount;
				try {
					amount = Integer.parseInt(moneyText);
				} catch (NumberFormatException e) {
					globalData.context.toastMsg("请输入正确的提现金额");
					return;
				}
				// Input such as "000" or "050" passes the length check but parses below 100, so it
				// is caught here.
				if (amount == 0) {
					globalData.context.toastMsg(R.string.msg_withdrawal_money_no);
					
				} else if (amount < 100) {
					// "050" passes the length check and parses to 50, which this check refuses.
					globalData.context.toastMsg(R.string.msg_withdrawal_money_short);
					
				} else {
					// 先跳回主页面，再跳转
					globalData.context.backFragment(MainActivity.FRAGMENT_WEALTH);
					// config
					globalData.hftxType = 3;
					// hftxMoney is written only on this path.
					globalData.hftxMoney = amount;
					globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
				}
			}
			break;
		case R.id.text_card:
			// 先跳回主页面，再跳转
			globalData.context.backFragment(MainActivity.FRAGMENT_WEALTH);
			// config
			globalData.hftxType = 1;
			// The card path leaves hftxMoney with whatever value it held before.
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
			break;
		}
	}
	
}
