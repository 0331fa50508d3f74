/*
 * Shows the user's invitation codes as a paged list with pull-to-refresh and load-more, and labels
 * each code as expired, unused or used. onStart requests page 1 only when nothing has been loaded
 * yet. onRefresh starts again at page 1, and onLoadMore asks for pageIndex. Each successful reply
 * is parsed into InvitationCode objects in temp, merged into InvitationCodes on the UI thread by
 * updateList, and advances pageIndex.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.InvitationCode;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: UserInvitationCodeFragment
 * @Description: 我的邀请码列表 
 */
public class UserInvitationCodeFragment extends Fragment implements
		HttpServer.OnHttpResultListener , FunctionListView.OnListPullListener{

	private GlobalData globalData;
	private FunctionListView listView;
	private UserInvitationCodeAdapter adapter;
	/**
	 * Holds only the latest reply; InvitationCodes is what the adapter draws.
	 */
	private List<InvitationCode> temp = new ArrayList<InvitationCode>();
	private List<InvitationCode> InvitationCodes = new ArrayList<InvitationCode>();
	/**
	 * Set when onStart requests the first page, so that result replaces any rows this fragment
	 * instance kept from an earlier view.
	 */
	private boolean isChange = false;
	/**
	 * One-based number of the next page to request, incremented only after a successful reply.
	 */
	private int pageIndex = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_INVITATIONCODE);

		View rootView = inflater.inflate(R.layout.fragment_user_invitation_code,
				container, false);
		listView = (FunctionListView) rootView.findViewById(R.id.list);
		adapter = new UserInvitationCodeAdapter();
		listView.setAdapter(adapter);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);// 整体是否支持加载
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment comes back into view, and these checks keep loaded
		// rows from being fetched twice. Example: after a failed first load, pageIndex is still 1
		// and the list is empty, so the next onStart tries again. After a successful but empty
		// first page, pageIndex is 2 and nothing is requested.
		if (pageIndex == 1) {
			if (InvitationCodes.size() == 0 ) {
				isChange = true;
				globalData.context.showWaitingDialog();
				globalData.httpServer.getInvitationCodeList(
						globalData.user.getId(), globalData.user.getSign(), pageIndex, this);
			}
		}
	}

	/**
	 * 邀请码列表更新数据
	 */
	private void updateList() {
		globalData.context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A refresh or the first load replaces the list, while a load-more reply is
				// appended, so ten rows plus a page of ten become twenty.
				if (listView.isRefreshing() || isChange) {
					InvitationCodes.clear();
					if(isChange){
						isChange=false;
					}
				}
				InvitationCodes.addAll(temp);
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
	
	@Override
	public void onRefresh() {
		// Resets to page 1; updateList clears the old rows if the list is still refreshing when
		// the reply arrives.
		pageIndex = 1;
		globalData.httpServer.getInvitationCodeList(
				globalData.user.getId(), globalData.user.getSign(), pageIndex, this);
	}

	@Override
	public void onHttpResult(HttpResult httpResult) {
		globalData.context.dismissWaitingDialog();

		int code = httpResult.getCode();
		if (code == HttpResult.RESULT_SUCCEED) {
			int request_type = httpResult.getRequestType();
			if (request_type == HttpServer.REQUEST_TYPE_GET_INVITATIONCODE) {
				HashMap<String, Object> data = httpResult.getData();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> result = (HashMap<String, Object>) data
						.get("result");
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result
						.get("list");
				temp.clear();
				for (int i = 0; i < list.size(); i++) {
					InvitationCode invitationCode = new InvitationCode();
					invitationCode.setData(list.get(i));
					temp.add(invitationCode);
				}
				updateList();
				pageIndex++;
				// Example: 10 rows keep load-more on, while 6 rows mark the last page and turn it
				// off.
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
			// Also run on error so that the refresh and loading indicators stop. temp is emptied first
			// so that no earlier page is merged again.
			temp.clear();
			updateList();
		}
	}

	@Override
	public void onLoadMore() {
		// pageIndex advances only on success, so after a failed load-more the same page is
		// requested again.
		globalData.httpServer.getInvitationCodeList(globalData.user.getId(),
				globalData.user.getSign(), pageIndex, this);
	}
	
	
	private class UserInvitationCodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return InvitationCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return InvitationCodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_user_invitation_code, parent, false);
			}
			LinearLayout invitation_code_layout = (LinearLayout) convertView.findViewById(R.id.invitation_code_layout);
			// Odd rows get the alternate background; a recycled row gets the plain one back.
			if(position>0){
				if(position%2!=0){
					invitation_code_layout.setBackgroundResource(R.color.background_white2);
				}else{
					invitation_code_layout.setBackgroundResource(R.color.background_white1);
				}
			}
			
			TextView invitation_code = (TextView) convertView.findViewById(R.id.invitation_code);
			TextView invitation_code_effect = (TextView) convertView.findViewById(R.id.invitation_code_effect);
			TextView invitation_code_date = (TextView) convertView.findViewById(R.id.invitation_code_date);
			
			InvitationCode invitationCode = InvitationCodes.get(position);
			invitation_code.setText(invitationCode.getInvitationCode());
			
			// A new formatter is built for each row. A date that does not fit this pattern is
			// logged and leaves d null, so the code is treated as not expired.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			Date now = new Date();
			Date d = null;
			try {
				d = df.parse(invitationCode.getInvitationCodeDate());
			} catch (ParseException e) {

				e.printStackTrace();
			}
			// A code counts as expired once its date is earlier than the current time, whatever
			// its use field holds.
			boolean expired = d != null && d.before(now);
			String effect = invitationCode.getInvitationCodeEffect();
			String effectText;
			if(expired){ //邀请码是否过期
				effectText ="已过期";
			}else if(!expired && (effect==null || "".equals(effect))){
				effectText ="未使用";
			}else{
				effectText ="已使用";
			}
			invitation_code_effect.setText(effectText);
			
			// The date is shown as received, not reformatted.
			invitation_code_date.setText(invitationCode.getInvitationCodeDate());

			
			return convertView;
		}

	}
}
