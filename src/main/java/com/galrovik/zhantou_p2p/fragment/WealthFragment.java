/*
 * Shows the signed-in user's account figures and sends taps on to the other wealth screens. On
 * creation it registers itself with the activity and binds fifteen labels and six tap targets. It
 * sets every label to 0 and asks HttpServer for the figures while a waiting dialog is shown.
 * onHttpResult closes the dialog, copies a successful answer into the Wealth object held by
 * GlobalData and redraws the labels; a -1000 answer sends the user to the account-opening screen
 * instead. GlobalData carries the activity, user, wealth and hftxType between this screen and the
 * screens it opens.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Wealth;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class WealthFragment extends Fragment implements View.OnClickListener,
		HttpServer.OnHttpResultListener{

	/**
	 * Headline labels: moneyRemain shows getBalance, moneyUnused shows getFrozen and moneyUsing
	 * shows getAvailable.
	 */
	private TextView moneyRemain, moneyUnused, moneyUsing;
	/**
	 * Detail labels, each filled by formatting one amount into its own string resource; money7 and
	 * money8 repeat the balance and frozen amounts.
	 */
	private TextView money1,money2,money3,money4,money5,money6,money7,money8,money9,money10,money11,money12;

	private GlobalData globalData;

	/**
	 * Same object as globalData.wealth, so setData on a successful response also changes what
	 * other screens read from GlobalData.
	 */
	private Wealth wealth;
	/**
	 * Starts true, so recharge and withdrawal open fragments 102 and 103 directly. After a -1000
	 * response it turns false, and both buttons then open fragment 101 with hftxType 0. That is
	 * the fragment WealthHFTXFragment registers itself as, and type 0 there shows the
	 * account-opening prompt. It turns true again once the figures load, i.e. the account exists.
	 */
	private boolean isHFTX = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		globalData = GlobalData.getInstance();
		// Tells the activity this screen is current before any request goes out, so its navigation
		// state matches what is on screen.
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH);

		View rootView = inflater.inflate(R.layout.fragment_wealth, container, false);

		moneyRemain = (TextView) rootView.findViewById(R.id.text_money_remain);
		moneyUnused = (TextView) rootView.findViewById(R.id.text_money_unused);
		moneyUsing = (TextView) rootView.findViewById(R.id.text_money_using);
		money1 = (TextView) rootView.findViewById(R.id.text_money1);
		money2 = (TextView) rootView.findViewById(R.id.text_money2);
		money3 = (TextView) rootView.findViewById(R.id.text_money3);
		money4 = (TextView) rootView.findViewById(R.id.text_money4);
		money5 = (TextView) rootView.findViewById(R.id.text_money5);
		money6 = (TextView) rootView.findViewById(R.id.text_money6);
		money7 = (TextView) rootView.findViewById(R.id.text_money7);
		money8 = (TextView) rootView.findViewById(R.id.text_money8);
		money9 = (TextView) rootView.findViewById(R.id.text_money9);
		money10 = (TextView) rootView.findViewById(R.id.text_money10);
		money11 = (TextView) rootView.findViewById(R.id.text_money11);
		money12 = (TextView) rootView.findViewById(R.id.text_money12);
		rootView.findViewById(R.id.button_recharge).setOnClickListener(this);
		rootView.findViewById(R.id.button_withdrawal).setOnClickListener(this);
		rootView.findViewById(R.id.text_my_invest).setOnClickListener(this);
		rootView.findViewById(R.id.text_my_borrow).setOnClickListener(this);
		rootView.findViewById(R.id.text_my_qualification).setOnClickListener(this);
		rootView.findViewById(R.id.text_my_money).setOnClickListener(this);

		// Taken before the request starts so the response callback always has an object to fill.
		wealth = globalData.wealth;
		// The dialog is closed at the top of onHttpResult for every outcome, success or error.
		globalData.context.showWaitingDialog();
		globalData.httpServer.getWealth(globalData.user.getId(),
				globalData.user.getSign(), this);

		// Shows 0 in every label until real figures arrive, so no label keeps text from the
		// layout.
		setView(true);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_recharge:
			if (isHFTX) {
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_RECHARGE);
			} else {
				// WealthHFTXFragment reads hftxType in setStart, and type 0 makes it show the
				// account-opening prompt, so the type must be set before navigating.
				globalData.hftxType = 0;
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
			}
			break;
		case R.id.button_withdrawal:
			if (isHFTX) {
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_WITHDRAWAL);
			} else {
				globalData.hftxType = 0;
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
			}
			break;
		case R.id.text_my_invest:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_INVESTMENT);
			break;
		case R.id.text_my_borrow:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_BORROW);
			break;
		case R.id.text_my_qualification:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_PLEDGE);
			break;
		case R.id.text_my_money:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_MONEY);
			break;
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Closed first because every branch below, including errors and unknown request types,
		// ends the wait.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int requestType = httpResult.getRequestType();
			if (requestType == HttpServer.REQUEST_TYPE_GET_WEALTH) {
				// The "result" entry is cast to a map of field names to values and handed to
				// Wealth.setData; a response without it reaches setData as null.
				HashMap<String, Object> result = (HashMap<String, Object>) httpResult.getData().get("result");
				wealth.setData(result);
				// A successful load shows the account exists, so the recharge and withdrawal
				// buttons go straight to their own screens again.
				isHFTX = true;
				setView(false);
			}else if(requestType == HttpServer.REQUEST_TYPE_GET_MY_INVEST_INFO){
				globalData.selectedInvestment.setData(httpResult.getData(), true);
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_INVEST_INFO);
			}
		} else {
			// A non-empty server message is preferred; a null or empty one falls back to a generic
			// toast for the numeric code.
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// -1000: no HFTX account yet, go to the account opening page
			if (isHFTX && code == HttpResult.RESULT_NO_HFTX) {
				// The flag stays false until the figures load, so a later -1000 shows the toast but
				// does not navigate again. A new instance starts true.
				isHFTX = false;
				globalData.hftxType = 0;
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
			}
		}
	}

	/**
	 * iszero true writes "0" to all fifteen labels without reading wealth; false formats each
	 * amount with StringUtil.moneyToString. It runs through runOnUiThread because onHttpResult may
	 * be called off the UI thread.
	 */
	private void setView(final boolean iszero) {
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					moneyRemain.setText(iszero?"0":StringUtil.moneyToString(wealth.getBalance()));
					moneyUnused.setText(iszero?"0":StringUtil.moneyToString(wealth.getFrozen()));
					moneyUsing.setText(iszero?"0":StringUtil.moneyToString(wealth.getAvailable()));
					// getString fills the resource's format argument with the formatted amount, so
					// these labels carry a caption as well as the number.
					money1.setText(getString(R.string.text_money1, iszero?"0":StringUtil.moneyToString(wealth.getNetAsset())));
					money2.setText(getString(R.string.text_money2, iszero?"0":StringUtil.moneyToString(wealth.getTotalAssets())));
					money3.setText(getString(R.string.text_money3, iszero?"0":StringUtil.moneyToString(wealth.getCollectedAssets())));
					money4.setText(getString(R.string.text_money4, iszero?"0":StringUtil.moneyToString(wealth.getCollectedPrincipal())));
					money5.setText(getString(R.string.text_money5, iszero?"0":StringUtil.moneyToString(wealth.getReceivedInterest())));
					money6.setText(getString(R.string.text_money6, iszero?"0":StringUtil.moneyToString(wealth.getCollectedInterest())));
					// Labels 7 and 8 repeat the balance and frozen amounts already shown in the
					// headline labels.
					money7.setText(getString(R.string.text_money7, iszero?"0":StringUtil.moneyToString(wealth.getBalance())));
					money8.setText(getString(R.string.text_money8, iszero?"0":StringUtil.moneyToString(wealth.getFrozen())));
					money9.setText(getString(R.string.text_money9, iszero?"0":StringUtil.moneyToString(wealth.getReceivedAwards())));
					money10.setText(getString(R.string.text_money10, iszero?"0":StringUtil.moneyToString(wealth.getRepayAssets())));
					money11.setText(getString(R.string.text_money11, iszero?"0":StringUtil.moneyToString(wealth.getRepayPrincipal())));
					money12.setText(getString(R.string.text_money12, iszero?"0":StringUtil.moneyToString(wealth.getRepayInterest())));
				} catch (Exception e) {
				}
			}
		});

	}
}
