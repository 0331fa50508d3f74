/*
 * Recharge screen: it shows the current balance, checks the amount typed in, and passes it on to
 * the HFTX fragment. The amount travels through shared GlobalData fields rather than arguments.
 * The order is: first go back to the wealth screen, then set hftxType to 2 and hftxMoney, then
 * open the HFTX fragment.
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
 * 充值
 *
 */
public class WealthRechargeFragment extends Fragment implements View.OnClickListener {
	/* data */
	private GlobalData globalData;
	
	/* view */
	private EditText money;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_RECHARGE);
		// fragment view
		View rootView = inflater.inflate(R.layout.fragment_wealth_recharge, container, false);
		// money
		money = (EditText) rootView.findViewById(R.id.edit_money);
		// 剩余金额
		TextView remain = (TextView) rootView.findViewById(R.id.text_money_remain);
		// The balance is formatted by StringUtil.moneyToString from the shared wealth record, and
		// is read only once, when the view is created.
		remain.setText(StringUtil.moneyToString(globalData.wealth.getBalance()));
		// button
		rootView.findViewById(R.id.button_recharge).setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// 充值
		if (v.getId() == R.id.button_recharge) {
			// An empty string is rejected before Integer.parseInt; text that is not an integer or
			// is beyond int range is refused with its own message.
			String moneyText = money.getText().toString();
			if (moneyText.length() == 0) {
				globalData.context.toastMsg(R.string.msg_recharge_money_no);
				
			} else {
				// money
				int amount;
				try {
					amount = Integer.parseInt(moneyText);
				} catch (NumberFormatException e) {
					globalData.context.toastMsg("请输入正确的充值金额");
					return;
				}
				// Only an exact zero gets the amount-error message here. For example, "0" and "00"
				// both parse to 0 and stop at this check.
				if (amount == 0) {
					globalData.context.toastMsg(R.string.msg_recharge_money_error);
					
				} else {
					// 先跳回主页面，再跳转
					globalData.context.backFragment(MainActivity.FRAGMENT_WEALTH);
					// config
					globalData.hftxType = 2;
					// Both fields are set before gotoFragment, so they are already in GlobalData
					// when the HFTX fragment opens.
					globalData.hftxMoney = amount;
					globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
				}
			}
		}
	}
	
}
