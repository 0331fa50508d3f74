/*
 * Shows the user's pledges in a pull-to-refresh list, loads them a page at a time, and lets a row
 * ask for redemption or show the reason a redemption failed. onStart, onRefresh and onLoadMore all
 * call getPledgeList with the current pageIndex, and the fragment itself receives the reply in
 * onHttpResult. A successful reply is parsed into temp, and updateList then merges temp into
 * pledges on the UI thread. While the list view is refreshing, updateList replaces pledges;
 * otherwise it appends to them. The same fragment is also the click listener for the header button
 * and for both buttons on every row.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Pledge;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 质押质权
 *
 */
public class WealthPledgeFragment extends Fragment implements View.OnClickListener, HttpServer.OnHttpResultListener, FunctionListView.OnListPullListener {
	/* data */
	private GlobalData globalData;
	/* temp */
	private List<Pledge> temp = new ArrayList<Pledge>();
	/* data */
	private List<Pledge> pledges = new ArrayList<Pledge>();
	/**
	 * Next page to request, starting at 1; raised by one after each successful list reply and set
	 * back to 1 on refresh.
	 */
	private int pageIndex = 1;
	/* view */
	private FunctionListView listView;
	/**
	 * Reads pledges directly, so any change to pledges must be followed by notifyDataSetChanged on
	 * the UI thread.
	 */
	private PledgeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init
		globalData = GlobalData.getInstance();
		// Registers this screen as the current fragment with the activity before the view is
		// built.
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_PLEDGE);
		// fragment view
		View rootView = inflater.inflate(R.layout.fragment_wealth_pledge, container, false);
		// 质押
		rootView.findViewById(R.id.button_pledge).setOnClickListener(this);
		// list
		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new PledgeAdapter();
		listView.setAdapter(adapter);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// 获取数据
		if (pageIndex == 1 && pledges.size() == 0) {
			// The first page is fetched only while nothing has been loaded, so coming back to this
			// fragment keeps the rows and page already shown.
			globalData.context.showWaitingDialog();
			globalData.httpServer.getPledgeList(globalData.user.getId(), globalData.user.getSign(), pageIndex, this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// 质押
		if (v.getId() == R.id.button_pledge) {
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_BORROW_AP);
			
		} else if (v.getId() == R.id.text_button) {
			// The tag is the row position set in getView, used here as an index into pledges.
			int index = (Integer) v.getTag();
			Pledge pledge = pledges.get(index);

			// 赎回
			globalData.context.showWaitingDialog();
			// The reply arrives in onHttpResult as REQUEST_TYPE_DOMAIN_REDEMPTION and is only
			// shown as a toast.
			globalData.httpServer.domainRedemption(globalData.user.getId(), globalData.user.getSign(), pledge.getId(), this);
			
		} else if (v.getId() == R.id.text_button02) {
			int index = (Integer) v.getTag();
			Pledge pledge = pledges.get(index);
			
			// 显示
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.text_pledge_redemption_reason);
			// This button is made visible only on rows in the redemption-failed state, whose
			// record carries this remark.
			builder.setMessage(pledge.getRedeemremark());
			builder.setCancelable(true);
			builder.create();
			builder.show();
		}
	}

	@Override
	public void onRefresh() {
		// Whether the reply replaces or extends the list is decided in updateList by
		// listView.isRefreshing(), not by pageIndex.
		pageIndex = 1;
		
		// 获取数据
		globalData.httpServer.getPledgeList(globalData.user.getId(), globalData.user.getSign(), pageIndex, this);
	}

	/**
	 * pageIndex already points at the next page, because it is raised after every successful
	 * reply.
	 */
	@Override
	public void onLoadMore() {
		// 获取数据
		globalData.httpServer.getPledgeList(globalData.user.getId(), globalData.user.getSign(), pageIndex, this); 
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpResult(HttpResult httpResult) {
		// hide dialog
		globalData.context.dismissWaitingDialog();
		
		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int requestType = httpResult.getRequestType();
			
			// 获取质押列表
			if (requestType == HttpServer.REQUEST_TYPE_GET_PLEDGE_LIST) {
				// data
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ((HashMap<String, Object>) httpResult.getData().get("result")).get("list");
				// temp holds only the page just received, so updateList adds exactly that page.
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					Pledge data = new Pledge();
					// Counts from 1 within this page, so each page's rows start again at 1.
					data.setNumber(i + 1);
					data.setData(list.get(i));
					temp.add(data);
				}
				updateList();
				// After page 1 loads, pageIndex becomes 2 for the next onLoadMore. A page of, say,
				// 7 rows then switches load-more off, while 10 or more keeps it on.
				pageIndex++;
				// 不足一页时不再加载更多
				listView.setLoadEnable(list.size() >= 10);
			} else if (requestType == HttpServer.REQUEST_TYPE_DOMAIN_REDEMPTION) {
				// msg
				String msg = httpResult.getCodeInfo();
				// The server's message is shown whether redemption was accepted or not at this
				// level.
				globalData.context.toastMsg(msg);
			}
		} else {
			// code info
			String msg = httpResult.getCodeInfo();
			// Falls back to a message for the numeric code when the server sent no text.
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// Also called on failure so that a running refresh or load indicator is stopped; temp is
			// emptied first so that no earlier page is appended again.
			temp.clear();
			updateList();
		}
	}

	/**
	 * Posts to the UI thread because it touches the adapter and the list view. It reads temp and
	 * the refreshing and loading flags at the moment it runs, then stops whichever indicator is
	 * active.
	 */
	private void updateList() {
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On refresh, the old rows are dropped before the new first page is added, e.g. 25
				// loaded rows become the 10 just fetched.
				if (listView.isRefreshing()) {
					pledges.clear();
				}
				pledges.addAll(temp);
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
	
	private class PledgeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pledges.size();
		}

		@Override
		public Object getItem(int position) {
			return pledges.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows have no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Every field and button below is set again,
			// so nothing from a previous row remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pledge, parent, false);
			}

			TextView num = (TextView) convertView.findViewById(R.id.text_num);
			TextView type = (TextView) convertView.findViewById(R.id.text_type);
			TextView domain = (TextView) convertView.findViewById(R.id.text_domain);
			TextView status = (TextView) convertView.findViewById(R.id.text_status);
			TextView money = (TextView) convertView.findViewById(R.id.text_money);
			TextView pledgeState = (TextView) convertView.findViewById(R.id.text_pledge_state);
			TextView creditTime = (TextView) convertView.findViewById(R.id.text_credit_time);
			TextView applyTime = (TextView) convertView.findViewById(R.id.text_apply_time);
			TextView button = (TextView) convertView.findViewById(R.id.text_button);
			TextView button02 = (TextView) convertView.findViewById(R.id.text_button02);

			Pledge pledge = pledges.get(position);
			num.setText(pledge.getNumber() + "");
			// The type column is the same fixed text for every row.
			type.setText("域名");
			domain.setText(pledge.getDomain());
			status.setText(pledge.getCreditStateText() + "");
			money.setText(pledge.getCreditLine() + "");
			pledgeState.setText(pledge.getPledgeStateText());
			creditTime.setText(pledge.getCreditTime());
			applyTime.setText(pledge.getApplyTime());
			
			// The position tag is how onClick finds the Pledge behind a tapped button.
			button.setTag(position);
			button.setOnClickListener(WealthPledgeFragment.this);
			
			button02.setTag(position);
			button02.setOnClickListener(WealthPledgeFragment.this);
			
			// 质押成功
			if (pledge.getCreditState() == 1 && pledge.getPledgeState() == 1) {
				// Redeem button only.
				button.setText(R.string.text_pledge_redemption);
				button.setVisibility(View.VISIBLE);
				button02.setVisibility(View.GONE);
				
			// 赎回失败
			} else if (pledge.getCreditState() == 1 && pledge.getPledgeState() == 6) {
				// Retry button plus the button that shows the failure reason.
				button.setText(R.string.text_pledge_redemption_again);
				button.setVisibility(View.VISIBLE);
				button02.setVisibility(View.VISIBLE);
				
			} else {
				// Both buttons must be hidden explicitly, since a recycled row may still show them
				// from another state.
				button.setVisibility(View.GONE);
				button02.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
}
