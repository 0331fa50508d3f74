/*
 * Shows the current user's borrow records as a paged list filtered by one of five status tabs.
 * Tapping a tab (setTag), pulling to refresh (onRefresh) and loading more (onLoadMore) each call
 * getMyBorrowList with the current status and pageIndex. onHttpResult parses each page into temp,
 * and updateList merges it into borrows on the UI thread: the list is replaced on a tab change or
 * refresh and appended to otherwise. Tapping an eligible row fetches its details and opens the
 * info screen through GlobalData.selectedBorrow. The row buttons send repayment applications.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.Borrow;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WealthBorrowFragment extends Fragment implements View.OnTouchListener, HttpServer.OnHttpResultListener,
		AdapterView.OnItemClickListener, FunctionListView.OnListPullListener {

	/**
	 * Status codes passed to the server as the list filter; setTag maps each tab to one of them.
	 */
	public static final String STATUS_ALL = "all";
	public static final String STATUS_CHECKING = "shz";
	public static final String STATUS_INVESTING = "tzz";
	public static final String STATUS_SUCCEED = "dkcg";
	public static final String STATUS_COMPLETE = "hkwc";

	private TextView all, checking, investing, succeed, complete;
	private FunctionListView listView;
	private MyBorrowAdapter adapter;

	/**
	 * temp holds only the most recently parsed page; borrows is what the adapter shows and grows
	 * across pages.
	 */
	private List<Borrow> temp = new ArrayList<Borrow>();
	private List<Borrow> borrows = new ArrayList<Borrow>();
	/**
	 * Next page number to request, starting at 1; it is incremented only after a successful list
	 * response.
	 */
	private int pageIndex = 1;

	private String status = STATUS_ALL;
	/**
	 * Set by a tab change so the next updateList replaces borrows instead of appending; updateList
	 * clears it again.
	 */
	private boolean isChange = false;

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_BORROW);
		View rootView = inflater.inflate(R.layout.fragment_wealth_borrow, container, false);
		all = (TextView) rootView.findViewById(R.id.text_all);
		checking = (TextView) rootView.findViewById(R.id.text_checking);
		investing = (TextView) rootView.findViewById(R.id.text_investing);
		succeed = (TextView) rootView.findViewById(R.id.text_succeed);
		complete = (TextView) rootView.findViewById(R.id.text_complete);
		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new MyBorrowAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);
		all.setOnTouchListener(this);
		checking.setOnTouchListener(this);
		investing.setOnTouchListener(this);
		succeed.setOnTouchListener(this);
		complete.setOnTouchListener(this);
		// Selecting the first tab here also sends the initial page-1 request, so no separate first
		// load is needed.
		setTag(all);
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting on ACTION_DOWN selects the tab as soon as it is pressed; returning false leaves
		// the event unconsumed for normal handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTag((TextView) v);
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// The rows are not cleared here but in updateList, which sees listView refreshing, so the
		// old rows stay visible until the new page arrives.
		pageIndex = 1;
		globalData.httpServer.getMyBorrowList(globalData.user.getId(), globalData.user.getSign(), status,
				pageIndex, this);
	}

	@Override
	public void onLoadMore() {
		// Requests pageIndex as left by the previous success. For example, after page 1 it is 2,
		// and the result is appended because neither refreshing nor isChange is set.
		globalData.httpServer.getMyBorrowList(globalData.user.getId(), globalData.user.getSign(), status,
				pageIndex, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first data row arrives at position 1, so position p maps to borrows[p - 1];
		// positions outside 1..size are ignored.
		if (position > 0 && position <= borrows.size()) {
			Borrow b = borrows.get(position - 1);
			// Only a status of 4 combined with a moneystatus of 2 or 3 opens the details; tapping
			// any other row does nothing.
			if (b.getStatus() == 4 && b.getMoneystatus() == 3
					|| b.getStatus() == 4
					&& b.getMoneystatus() == 2) {
				// The Borrow object is stored before the request so the info response can fill it
				// in place and WealthBorrowInfoFragment can read it.
				globalData.selectedBorrow = b;
				globalData.context.showWaitingDialog();
				globalData.httpServer.getMyBorrowInfo(globalData.user.getId(), globalData.user.getSign(),
						globalData.selectedBorrow.getId(), this);
			}
		}
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int requestType = httpResult.getRequestType();
			if (requestType == HttpServer.REQUEST_TYPE_GET_MY_BORROW_LIST) {
				// The page is read from result.listTender as a list of maps; each map is parsed
				// with setData(..., false), while the info response uses true.
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ((HashMap<String, Object>) httpResult
						.getData().get("result")).get("listTender");
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					Borrow borrow = new Borrow();
					borrow.setData(list.get(i), false);
					temp.add(borrow);
				}
				updateList();
				pageIndex++;
				// A page of fewer than 10 items is taken as the last one and disables loading
				// more; for example, 7 items turns it off and 10 leaves it on.
				listView.setLoadEnable(list.size() >= 10 ? true : false);
			} else if (requestType == HttpServer.REQUEST_TYPE_GET_MY_BORROW_INFO) {
				globalData.selectedBorrow.setData(httpResult.getData(), true);
				globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_BORROW_INFO);
			} else if (requestType == HttpServer.REQUEST_TYPE_REPAY_APPLY) {
				String msg = httpResult.getCodeInfo();
				globalData.context.toastMsg(msg);
			}
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// Still called on failure so the refresh or loading indicator is stopped; temp is emptied
			// first so that no earlier page is appended again.
			temp.clear();
			updateList();
		}
	}

	/**
	 * Resets all five tabs to the unselected look and highlights v. It then sets status, resets
	 * pageIndex to 1, sets isChange and requests page 1 with the waiting dialog. Any view other
	 * than the first four tabs maps to STATUS_COMPLETE.
	 */
	private void setTag(TextView v) {
		all.setBackgroundResource(R.drawable.shape_rectangle_red3);
		checking.setBackgroundResource(R.drawable.shape_rectangle_red3);
		investing.setBackgroundResource(R.drawable.shape_rectangle_red3);
		succeed.setBackgroundResource(R.drawable.shape_rectangle_red3);
		complete.setBackgroundResource(R.drawable.shape_rectangle_red3);
		v.setBackgroundResource(R.drawable.shape_rectangle_red1);
		all.setTextColor(Color.BLACK);
		checking.setTextColor(Color.BLACK);
		investing.setTextColor(Color.BLACK);
		succeed.setTextColor(Color.BLACK);
		complete.setTextColor(Color.BLACK);
		v.setTextColor(Color.WHITE);

		if (v == all) {
			status = STATUS_ALL;
		} else if (v == checking) {
			status = STATUS_CHECKING;
		} else if (v == investing) {
			status = STATUS_INVESTING;
		} else if (v == succeed) {
			status = STATUS_SUCCEED;
		} else {
			status = STATUS_COMPLETE;
		}

		pageIndex = 1;
		isChange = true;
		globalData.context.showWaitingDialog();
		globalData.httpServer.getMyBorrowList(globalData.user.getId(), globalData.user.getSign(), status,
				pageIndex, this);
	}

	private void updateList() {
		// Runs on the UI thread so borrows and the adapter are changed only there, whatever thread
		// delivers the HTTP result. Clearing before addAll happens on refresh or tab change, and
		// stopRefresh or stopLoading ends whichever indicator is active.
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listView.isRefreshing() || isChange) {
					borrows.clear();
					if (isChange) {
						isChange = false;
					}
				}
				borrows.addAll(temp);
				adapter.notifyDataSetChanged();
				if (listView.isRefreshing()) {
					listView.stopRefresh();
				}
				if (listView.isLoading()) {
					listView.stopLoading();
				}
			}
		});
	}

	/**
	 * Adapts borrows directly, so rows reflect its contents after notifyDataSetChanged; the repay
	 * buttons on each row use this adapter as their click listener.
	 */
	private class MyBorrowAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return borrows.size();
		}

		@Override
		public Object getItem(int position) {
			return borrows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_borrow, parent,
						false);
			}

			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			TextView domain = (TextView) convertView.findViewById(R.id.text_domain);
			TextView money = (TextView) convertView.findViewById(R.id.text_money);
			TextView repay1 = (TextView) convertView.findViewById(R.id.text_button_repay1);
			TextView repay2 = (TextView) convertView.findViewById(R.id.text_button_repay2);
			View moneyLayout = convertView.findViewById(R.id.layout_money);
			View buttonLayout = convertView.findViewById(R.id.layout_button);

			Borrow borrow = borrows.get(position);
			name.setText(borrow.getProjectName());
			domain.setText(borrow.getDomain());
			money.setText(StringUtil.moneyToString(borrow.getMoney()));

			// The row position is stored as the tag because recycled views rebind the same buttons
			// to different rows; onClick reads it back to find the borrow.
			repay1.setTag(position);
			repay2.setTag(position);
			repay1.setOnClickListener(this);
			repay2.setOnClickListener(this);

			// The amount block is hidden for a zero amount. The repay buttons appear only while
			// the succeed tab is active, since status is read at bind time.
			moneyLayout.setVisibility(borrow.getMoney() == 0 ? View.GONE : View.VISIBLE);
			buttonLayout.setVisibility(status.equals(STATUS_SUCCEED) ? View.VISIBLE : View.GONE);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.text_button_repay1 || id == R.id.text_button_repay2) {
				int index = (Integer) v.getTag();
				Borrow borrow = borrows.get(index);

				globalData.context.showWaitingDialog();
				// The first button sends "1" and the second "2" as the repay type; the answer
				// arrives in onHttpResult as REQUEST_TYPE_REPAY_APPLY.
				globalData.httpServer.repayApply(globalData.user.getId(), globalData.user.getSign(),
						borrow.getId(), id == R.id.text_button_repay1 ? "1" : "2", WealthBorrowFragment.this);
			}
		}

	}

}
