/*
 * Shows a paged list of the user's transactions between the dates stored in GlobalData, filtered
 * by one of five type tabs. Choosing a tab, pulling to refresh and loading more each call
 * globalData.httpServer.getTradeList with the current type and pageIndex, and onHttpResult
 * receives every reply. Each reply is parsed into temp. updateList, on the UI thread, then either
 * replaces trades (after a refresh or a tab change) or appends to it (after a load-more), and
 * QueryAdapter draws trades. pageIndex advances only after a successful page, so the next
 * load-more asks for the following page.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Transaction;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WealthMoneyQueryFragment extends Fragment implements View.OnTouchListener, HttpServer.OnHttpResultListener,
		FunctionListView.OnListPullListener {
	
	private GlobalData globalData;
	private TextView tag1, tag2, tag3, tag4, tag5;
	private FunctionListView listView;
	private QueryAdapter adapter;
	/**
	 * Holds only the records of the latest reply; it is cleared and refilled for each response
	 * before being copied into trades.
	 */
	private List<Transaction> temp = new ArrayList<Transaction>();
	/**
	 * All records shown so far; this is the adapter's only data source.
	 */
	private List<Transaction> trades = new ArrayList<Transaction>();
	/**
	 * Next page to request. A tab change or refresh resets it to 1, and each successful page
	 * increments it.
	 */
	private int pageIndex = 1;
	private String type = TYPE_ALL;
	/**
	 * Marks that the next reply follows a tab change, which is neither a refresh nor a load-more,
	 * so updateList must replace the list rather than append to it.
	 */
	private boolean isChange = false;
	/**
	 * Type codes sent as the type argument of getTradeList, one per tab in tag order.
	 */
	public static final String TYPE_ALL = "ALL";
	public static final String TYPE_LOANS = "LOANS";
	public static final String TYPE_REPAYMENT = "REPAYMENT";
	public static final String TYPE_CASH = "CASH";
	public static final String TYPE_RECHARGE = "RECHARGE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_MONEY_QUERY);
		View rootView = inflater.inflate(R.layout.fragment_wealth_money_query, container, false);
		tag1 = (TextView) rootView.findViewById(R.id.text_tag1);
		tag2 = (TextView) rootView.findViewById(R.id.text_tag2);
		tag3 = (TextView) rootView.findViewById(R.id.text_tag3);
		tag4 = (TextView) rootView.findViewById(R.id.text_tag4);
		tag5 = (TextView) rootView.findViewById(R.id.text_tag5);
		tag1.setOnTouchListener(this);
		tag2.setOnTouchListener(this);
		tag3.setOnTouchListener(this);
		tag4.setOnTouchListener(this);
		tag5.setOnTouchListener(this);
		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new QueryAdapter();
		listView.setAdapter(adapter);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);
		// Selecting the first tab here also issues the first request, so the list loads on entry.
		setTag(tag1);
		return rootView;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTag((TextView) v);
		}
		return false;
	}
	
	@Override
	public void onRefresh() {
		// Restarts at page 1. updateList clears trades because the list is still refreshing when
		// the reply arrives.
		pageIndex = 1;
		globalData.httpServer.getTradeList(globalData.user.getId(), globalData.user.getSign(), 
				type, globalData.queryStart, globalData.queryEnd, pageIndex, this);
	}

	@Override
	public void onLoadMore() {
		// No increment here, because onHttpResult already advanced pageIndex after the previous
		// page. For example, once page 1 has loaded the value is 2, so this requests page 2.
		globalData.httpServer.getTradeList(globalData.user.getId(), globalData.user.getSign(), 
				type, globalData.queryStart, globalData.queryEnd, pageIndex, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// Dismissed for every reply, including refresh and load-more replies for which no dialog
		// was shown.
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			switch (httpResult.getRequestType()) {
			case HttpServer.REQUEST_TYPE_GET_TRADE_LIST:
				// Expects the data to hold a "result" map whose "list" holds record maps. Each
				// record map becomes a Transaction through setData.
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ((HashMap<String, Object>) httpResult.getData()
						.get("result")).get("list");
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					Transaction trade  = new Transaction();
					trade.setData(list.get(i));
					temp.add(trade);
				}
				updateList();
				pageIndex ++;
				// a full page means more records may follow
				listView.setLoadEnable(list.size() >= 10);
				// Returning skips the failure handling below. Replies of any other request type
				// fall through to break and change nothing.
				return;
			default:
				break;
			}
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// Still called on failure so the refresh or loading indicator stops; temp is emptied
			// first so that no earlier page is appended again.
			temp.clear();
			updateList();
		}
	}
	
	private void setTag(TextView v) {
		tag1.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag2.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag3.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag4.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag5.setBackgroundResource(R.drawable.shape_rectangle_red3);
		v.setBackgroundResource(R.drawable.shape_rectangle_red1);
		tag1.setTextColor(Color.BLACK);
		tag2.setTextColor(Color.BLACK);
		tag3.setTextColor(Color.BLACK);
		tag4.setTextColor(Color.BLACK);
		tag5.setTextColor(Color.BLACK);
		v.setTextColor(Color.WHITE);
		if (v == tag1) {
			type = TYPE_ALL;
		} else if (v == tag2) {
			type = TYPE_LOANS;
		} else if (v == tag3) {
			type = TYPE_REPAYMENT;
		} else if (v == tag4) {
			type = TYPE_CASH;
		} else {
			type = TYPE_RECHARGE;
		}
		// A new type starts again from page 1 and is marked as a change, so its reply replaces the
		// rows of the previous type.
		pageIndex = 1;
		isChange = true;
		globalData.context.showWaitingDialog();
		globalData.httpServer.getTradeList(globalData.user.getId(), globalData.user.getSign(), 
				type, globalData.queryStart, globalData.queryEnd, pageIndex, this);
	}

	private void updateList() {
		// trades and the adapter are changed only on the UI thread, whichever thread delivers the
		// reply.
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces on refresh or tab change and appends on load-more. isChange is consumed
				// here, so later load-more replies append.
				if (listView.isRefreshing() || isChange) {
					trades.clear();
					if (isChange) {
						isChange = false;
					}
				}
				trades.addAll(temp);
				adapter.notifyDataSetChanged();
				// Stops whichever indicator is active, also after a failed reply, so an empty
				// result still ends the pull or load state.
				if (listView.isRefreshing())
					listView.stopRefresh();
				if (listView.isLoading())
					listView.stopLoading();
			}
		});
	}
	
	private class QueryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trades.size();
		}

		@Override
		public Object getItem(int position) {
			return trades.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_trade, parent, false);
			}
			// This local type hides the fragment's type field inside getView.
			TextView type = (TextView) convertView.findViewById(R.id.text_type);
			TextView money = (TextView) convertView.findViewById(R.id.text_money);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			Transaction trade = trades.get(position);
			// The in/out code is computed against the user's own id from GlobalData. Codes 1 and 4
			// count as incoming and every other code as outgoing, which sets both the sign and the
			// text color.
			int inout = trade.getinOutType(globalData.user.getHftxId());
			boolean isIn = inout == 1 || inout == 4;
			type.setText(trade.getinOutTypeText(globalData.user.getHftxId()));
			money.setText(new StringBuilder().append(isIn ? "+" : "-").append("￥")
					.append(StringUtil.moneyToString(trade.getMoney())).toString());
			money.setTextColor(isIn ? 0xff42958b : 0xffe4484b);
			time.setText(trade.getTime());
			return convertView;
		}
		
	}

}
