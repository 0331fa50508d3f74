/*
 * Lists the user's investments under three tabs, each sending its own status filter to the server,
 * with pull-to-refresh and paged loading. Every list response is parsed into temp, and updateList
 * then merges temp into investments on the UI thread: it replaces the list after a tab switch or
 * refresh and appends otherwise. pageIndex holds the next page to request and moves forward only
 * after a successful list response. Tapping an item stores it in GlobalData and fetches either its
 * invest info or its project info before opening the matching screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Investment;
import com.galrovik.zhantou_p2p.entities.Project;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WealthInvestFragment extends Fragment implements
		View.OnTouchListener, HttpServer.OnHttpResultListener,
		AdapterView.OnItemClickListener,
		FunctionListView.OnListPullListener {

	/**
	 * Status codes sent to getMyInvestmentList as the filter; they also pick the text from
	 * getStatusText.
	 */
	public static final int STATUS_ALL = 1;
	public static final int STATUS_INVESTING = 2;
	public static final int STATUS_REPAYING = 3;

	private TextView returns, workings, all;
	private GlobalData globalData;
	private FunctionListView listView;
	/**
	 * Holds only the page from the latest response, or nothing after an error, until updateList
	 * copies it.
	 */
	private List<Investment> temp = new ArrayList<Investment>();
	/**
	 * Backing list for the adapter; it is changed only inside updateList's UI-thread runnable.
	 */
	private List<Investment> investments = new ArrayList<Investment>();
	/**
	 * Next page to request; reset to 1 by a tab switch or refresh and increased after each
	 * successful list response.
	 */
	private int pageIndex = 1;
	private MyInvestAdapter adapter;
	private int status = STATUS_ALL;
	/**
	 * Set on a tab switch so the next updateList replaces the list even when no refresh is
	 * running.
	 */
	private boolean isChange = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_INVESTMENT);

		View rootView = inflater.inflate(R.layout.fragment_wealth_invest,
				container, false);
		returns = (TextView) rootView.findViewById(R.id.text_return);
		workings = (TextView) rootView.findViewById(R.id.text_working);
		all = (TextView) rootView.findViewById(R.id.text_all);
		returns.setOnTouchListener(this);
		workings.setOnTouchListener(this);
		all.setOnTouchListener(this);
		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new MyInvestAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);

		// The first selection fetches page 1 with the STATUS_REPAYING filter, because returns is
		// neither the all tab nor the workings tab.
		setTag(returns);
		return rootView;
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Selection happens on touch-down; returning false leaves the event unconsumed, so normal
		// touch handling still runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTag((TextView) v);
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// updateList clears the list because the list view reports that it is refreshing, so page
		// 1 replaces the old rows.
		pageIndex = 1;
		globalData.httpServer.getMyInvestmentList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, status, this);
	}

	@Override
	public void onLoadMore() {
		// Asks for pageIndex as already advanced by the last successful response; after a failed
		// load the same page is asked for again.
		globalData.httpServer.getMyInvestmentList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, status, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one: position 1 selects investments.get(0), and position 0 or
		// any position past the end of the list does nothing.
		if (position > 0 && position <= investments.size()) {
			globalData.selectedInvestment = investments.get(position - 1);
			// Only the repaying filter opens the invest-info screen; the other filters open the
			// project screen through getProjectInfo.
			if (status == WealthInvestFragment.STATUS_REPAYING) {
				globalData.context.showWaitingDialog();
				globalData.httpServer.getMyInvestInfo(globalData.user.getId(),
						globalData.user.getSign(),
						globalData.selectedInvestment.getId(), this);
			} else {
				globalData.context.showWaitingDialog();
				globalData.httpServer.getProjectInfo(globalData.user.getId(),
						globalData.selectedInvestment.getProjectId(), this);
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int requestType = httpResult.getRequestType();
			if (requestType == HttpServer.REQUEST_TYPE_GET_MY_INVESTMENT_LIST) {
				// Expects the records under result.record; each becomes an Investment built with
				// setData(..., false).
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ((HashMap) httpResult
						.getData().get("result")).get("record");
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					Investment invest = new Investment();
					invest.setData(list.get(i),false);
					temp.add(invest);
				}
				updateList();

				// Advanced only here, so an error response leaves the next load on the same page.
				pageIndex++;
				// Loading more stays enabled only after a full page; for example, 7 records
				// disables it and 10 keeps it on.
				listView.setLoadEnable(list.size() >= 10);
				// Returns early so the list branch skips the code that follows the if chain.
				return;
			} else if (requestType == HttpServer.REQUEST_TYPE_GET_MY_INVEST_INFO) {
				globalData.selectedInvestment.setData(httpResult.getData(),
						true);
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_INVEST_INFO);
			} else if (requestType == HttpServer.REQUEST_TYPE_GET_PROJECT_INFO) {
				// A new Project replaces the shared selection before the project screen opens, so
				// the screen reads only this response.
				globalData.selectedProject = new Project();
				globalData.selectedProject.setData(httpResult.getData(), true);
				globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT);
			}
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// Stops the refresh and load indicators. temp is emptied first so that no earlier page
			// is merged again.
			temp.clear();
			updateList();
		}
	}

	private void setTag(TextView v) {
		returns.setBackgroundResource(R.drawable.shape_rectangle_red3);
		workings.setBackgroundResource(R.drawable.shape_rectangle_red3);
		all.setBackgroundResource(R.drawable.shape_rectangle_red3);
		v.setBackgroundResource(R.drawable.shape_rectangle_red1);
		returns.setTextColor(Color.BLACK);
		workings.setTextColor(Color.BLACK);
		all.setTextColor(Color.BLACK);
		v.setTextColor(Color.WHITE);
		pageIndex = 1;
		// all maps to STATUS_ALL, workings to STATUS_INVESTING, and any other tab (returns) to
		// STATUS_REPAYING.
		status = (v == all ? STATUS_ALL : (v == workings ? STATUS_INVESTING
				: STATUS_REPAYING));
		isChange = true;
		globalData.context.showWaitingDialog();
		globalData.httpServer.getMyInvestmentList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, status, this);
	}

	private void updateList() {
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A refresh or tab switch replaces the rows, while a load-more appends them; for
				// example, 10 rows plus a second page of 10 gives 20.
				if (listView.isRefreshing() || isChange) {
					investments.clear();
					if (isChange)
						isChange = false;
				}
				investments.addAll(temp);
				adapter.notifyDataSetChanged();
				// Indicators are stopped only after the rows change, so the spinner stays until
				// the new data is shown.
				if (listView.isRefreshing()) {
					listView.stopRefresh();
				}
				if (listView.isLoading()) {
					listView.stopLoading();
				}
			}
		});
	}

	private class MyInvestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return investments.size();
		}

		@Override
		public Object getItem(int position) {
			return investments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the id because the adapter has no other stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_my_invest, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			// This local status hides the field of the same name inside getView; getStatusText
			// still reads the fragment's filter field.
			TextView status = (TextView) convertView
					.findViewById(R.id.text_status);
			TextView start = (TextView) convertView
					.findViewById(R.id.text_start_date);
			TextView end = (TextView) convertView
					.findViewById(R.id.text_end_date);
			TextView money = (TextView) convertView
					.findViewById(R.id.text_money);
			TextView income = (TextView) convertView
					.findViewById(R.id.text_income);

			Investment invest = investments.get(position);
			name.setText(invest.getProjectName());
			// The text comes from the current tab filter, not from the investment in this row.
			status.setText(getStatusText());
			start.setText(invest.getStartDate());
			end.setText(invest.getEndDate());
			// Html.fromHtml renders any markup in the yuan resource around the formatted amount.
			money.setText(Html.fromHtml(getString(R.string.yuan,
					StringUtil.moneyToString(invest.getMoney()))));
			income.setText(Html.fromHtml(getString(R.string.yuan,
					StringUtil.moneyToString(invest.getIncome()))));
			status.setVisibility(View.GONE);
			return convertView;
		}
	}

	private String getStatusText() {
		// Maps the three filter codes to their labels, and any other value to a fallback label.
		return status == STATUS_ALL ? "全部"
				: status == STATUS_INVESTING ? "投标中"
						: status == STATUS_REPAYING ? "回款中" : "无";
	}
}
