/*
 * Shows the user's friends as a paged list. onCreateView requests page 1 behind a waiting dialog.
 * Each successful reply is parsed into Invitation objects in temp and merged into friends on the
 * UI thread by updateList, and it advances pageIndex so that onLoadMore asks for the next page.
 * Load-more stays enabled only while the server returns pages of at least ten rows.
 */
package com.galrovik.zhantou_p2p.fragment;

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
import com.galrovik.zhantou_p2p.entities.Invitation;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的好友
 * 
 */
public class UserFriendsFragment extends Fragment implements
		HttpServer.OnHttpResultListener, FunctionListView.OnListPullListener {

	private GlobalData globalData;
	private FunctionListView listView;
	private InvitationAdapter adapter;
	/**
	 * Holds only the rows of the latest reply; it is cleared before each parse and copied into
	 * friends by updateList.
	 */
	private List<Invitation> temp = new ArrayList<Invitation>();
	private List<Invitation> friends = new ArrayList<Invitation>();
	/**
	 * One-based number of the next page to request.
	 */
	private int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_FRIENDS);

		View rootView = inflater.inflate(R.layout.fragment_user_friends,
				container, false);

		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new InvitationAdapter();
		listView.setAdapter(adapter);
		listView.setOnListPullListener(this);

		globalData.context.showWaitingDialog();
		globalData.httpServer.getFriendsList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, this);
		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();

		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int request_type = httpResult.getRequestType();
			if (request_type == HttpServer.REQUEST_TYPE_GET_FRIENDS_LIST) {
				HashMap<String, Object> data = httpResult.getData();
				HashMap<String, Object> result = (HashMap<String, Object>) data
						.get("result");
				// Expects data.result.list to be a list of maps, each of which is handed to
				// Invitation.setData.
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result
						.get("list");
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					Invitation friend = new Invitation();
					friend.setData(list.get(i));
					temp.add(friend);
				}
				updateList();
				// After page 1 succeeds this becomes 2, which is what the next onLoadMore sends.
				pageIndex++;
				// Example: a reply with 10 rows keeps load-more on because another page may
				// follow, while 7 rows marks the last page and turns it off.
				if (list.size() >= 10) {
					listView.setLoadEnable(true);
				} else {
					listView.setLoadEnable(false);
				}

			}
		} else {
			String msg = httpResult.getCodeInfo();
			if (msg != null && msg.length() > 0) {
				globalData.context.toastMsg(msg);
			} else {
				globalData.context.toastHttpCode(code);
			}
			// Still called on error so that the list's refresh and loading indicators are stopped.
			// temp is emptied first so that no earlier page is appended again.
			temp.clear();
			updateList();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is not enabled on this page; a refresh would start again from page 1.
		pageIndex = 1;
		globalData.httpServer.getFriendsList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, this);
	}

	@Override
	public void onLoadMore() {
		globalData.httpServer.getFriendsList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, this);
	}

	/**
	 * Posts the merge to the UI thread, so friends and the adapter change only there; temp must
	 * already be filled when this is called.
	 */
	private void updateList() {
		globalData.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// During a refresh the new page replaces the list; on the first load or on
				// load-more it is appended.
				if (listView.isRefreshing()) {
					friends.clear();
				}
				friends.addAll(temp);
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

	private class InvitationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_friend, parent, false);
			}
			TextView id = (TextView) convertView.findViewById(R.id.text_id);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			Invitation friend = friends.get(position);
			id.setText(friend.getId());
			time.setText(getString(R.string.text_user_friend_1, friend.getRegisterTime()));
			name.setText(getString(R.string.text_user_friend_2, friend.getName()));
			
			return convertView;
		}

	}
}
