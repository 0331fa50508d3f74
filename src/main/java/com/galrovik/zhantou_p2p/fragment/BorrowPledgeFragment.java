/*
 * Lets the user pick one of their domains as a pledge. On view creation it requests the domain
 * list. onHttpResult wraps each entry in a Domain numbered from 1 and adds it to temps, and
 * updateList then copies temps into domains on the UI thread, where DomainAdapter reads it.
 * Tapping a row stores that Domain in GlobalData.selectedDomain and goes back.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.Domain;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 质押物选择
 * */
public class BorrowPledgeFragment extends Fragment implements
		AdapterView.OnItemClickListener, HttpServer.OnHttpResultListener {

	// 全局参数类对象
	private GlobalData globalData;

	/**
	 * Backing list for DomainAdapter; it is changed only inside updateList's UI-thread Runnable.
	 */
	private List<Domain> domains = new ArrayList<Domain>();
	/**
	 * Staging list filled in onHttpResult, on whatever thread delivers the result, before it is
	 * copied into domains.
	 */
	private List<Domain> temps = new ArrayList<Domain>();
	private DomainAdapter adapter;

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_BORROW_PLEDGE);

		View layout = inflater.inflate(R.layout.fragment_borrow_pledge,
				container, false);

		listView = (ListView) layout.findViewById(R.id.list);

		adapter = new DomainAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 开启等待框
		globalData.context.showWaitingDialog();
		// 发起请求
		globalData.httpServer.getDomainList(globalData.user.getId(),
				globalData.user.getSign(), this);

		return layout;
	}

	@Override
	public void onHttpResult(HttpResult result) {
		// 关闭等待框
		globalData.context.dismissWaitingDialog();

		int code = result.getCode();

		// 请求成功----------------------------------------
		if (code == HttpResult.RESULT_SUCCEED) {
			if (result.getRequestType() == HttpServer.REQUEST_TYPE_GET_DOMAIN_LIST) {
				HashMap<String, Object> data = result
						.getData();

				HashMap<String, Object> resultData = (HashMap<String, Object>) data
						.get("result");

				List<HashMap<String, Object>> domainList = (List<HashMap<String, Object>>) resultData
						.get("list");

				for (int i = 0; i < domainList.size(); i++) {
					Domain domain = new Domain();
					// Row numbers start at 1: the first entry gets 1 and the third gets 3.
					domain.setNum(i + 1);
					domain.setData(domainList.get(i));

					temps.add(domain);
				}

				// 更新UI
				updateList();
			}
		}
		// 请求失败----------------------------------------
		else {
			String msg = result.getCodeInfo();
			// 是否存在错误信息
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes domains, the same list the adapter shows, so the tapped row and the
		// stored Domain match.
		globalData.selectedDomain = domains.get(position);
		globalData.context.backFragment();
	}

	/**
	 * 更新UI
	 * */
	private void updateList() {
		globalData.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clearing and then calling addAll replaces the contents in place, keeping the
				// same list object the adapter reads; notifyDataSetChanged then redraws the rows.
				domains.clear();
				domains.addAll(temps);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 列表适配器
	 * */
	private class DomainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return domains.size();
		}

		@Override
		public Object getItem(int position) {
			return domains.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up each time because no
			// holder is kept.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_domain, parent, false);
			}

			TextView num = (TextView) view.findViewById(R.id.text_num);
			TextView domain = (TextView) view.findViewById(R.id.text_domain);
			TextView total = (TextView) view.findViewById(R.id.text_total);
			TextView available = (TextView) view
					.findViewById(R.id.text_available);

			Domain item = domains.get(position);
			num.setText(item.getNum() + "");
			domain.setText(item.getDomain());
			// Amounts go through StringUtil.moneyToString and get the 元 suffix.
			total.setText(StringUtil.moneyToString(item.getTotal()) + "元");
			available.setText(StringUtil
					.moneyToString(item.getAvailable())
					+ "元");

			return view;
		}

	}
}
