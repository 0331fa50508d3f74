/*
 * Shows a paged project list with pull-to-refresh, and opens one project's details when a row is
 * tapped. Pages are fetched through the shared HttpServer, with this fragment as the listener.
 * onHttpResult parses each page into temps, and updateList then merges temps into projects on the
 * UI thread: it replaces the list during a refresh and appends to it otherwise. pageIndex always
 * holds the next page to request, so the first load, refresh and load-more differ only in the
 * index they send. A tap stores the chosen project in GlobalData and requests its details, and
 * success moves to the project screen.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Project;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.FunctionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 项目列表界面
 *
 */
public class ProjectListFragment extends Fragment implements HttpServer.OnHttpResultListener, AdapterView.OnItemClickListener,
		FunctionListView.OnListPullListener {
	private GlobalData globalData;
	private FunctionListView listView;
	private ProjectAdapter adapter;
	/**
	 * Backing list of the adapter; it is changed only inside updateList's UI-thread runnable.
	 */
	private List<Project> projects = new ArrayList<Project>();
	/**
	 * Parsed rows of the latest page response, held until updateList copies them into projects; it
	 * is cleared before each parse and on failure.
	 */
	private List<Project> temps = new ArrayList<Project>();
	/**
	 * Next page to request. For example, the first load sends 1 and leaves 2, load-more sends 2
	 * and leaves 3, and refresh resets to 1 and leaves 2 after success.
	 */
	private int pageIndex = 1;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_LIST);
		View root = inflater.inflate(R.layout.fragment_project_list, container, false);
		listView = (FunctionListView) root.findViewById(R.id.list);
		adapter = new ProjectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnListPullListener(this);
		listView.setRefreshEnable(true);
		listView.setLoadEnable(true);
		
		TextView txtTime = (TextView) root.findViewById(R.id.text_time);
		// Both format arguments are fixed values, not server data, so this text is the same every
		// time.
		txtTime.setText(Html.fromHtml(getString(R.string.text_investment_time, 100, "09:30")));
		return root;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Loads page 1 only when nothing has been fetched yet, so returning to a populated list
		// does not fetch it again; after a failed first load both conditions still hold, and the
		// next start retries.
		if(pageIndex == 1 && projects.size() == 0){
			globalData.context.showWaitingDialog();
			globalData.httpServer.getProjectList(pageIndex, this);
		}
	}
	
	private class ProjectAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return projects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a reused view keeps its children, so every field below is
			// rewritten and nothing from an earlier project remains.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_project, parent, false);
			}
			TextView txtName = (TextView) convertView.findViewById(R.id.text_name);
			TextView txtType = (TextView) convertView.findViewById(R.id.text_type);
			TextView txtState = (TextView) convertView.findViewById(R.id.text_status);
			TextView txtRate = (TextView) convertView.findViewById(R.id.text_rate);
			TextView txtMoney = (TextView) convertView.findViewById(R.id.text_money);
			TextView txtTime = (TextView) convertView.findViewById(R.id.text_time);
			ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.progress);
			Project project = projects.get(position);
			txtName.setText(project.getName());
			txtType.setText(project.getRepayTypeText());
			txtState.setText(project.getProjectStateText());
			txtRate.setText(Html.fromHtml(getString(R.string.percent, project.getYearrate())));
			txtMoney.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(project.getTotalMoney()))));
			// A deadlineType of 1 formats the deadline with the month string; any other value uses
			// the day string.
			txtTime.setText(Html.fromHtml(getString(project.getDeadlineType() == 1 ? R.string.month : R.string.day, project.getDeadline())));
			// The bar's scale comes from getSignmount, so progress is shown relative to that
			// project's own maximum.
			bar.setMax(project.getSignmount());
			bar.setProgress(project.getProgress());
			return convertView;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
		// Positions are offset by one because position 0 is not a project: position 3 selects
		// projects.get(2), and positions past the last project are ignored.
		if(which > 0 && which <= projects.size()){
			globalData.selectedProject = projects.get(which - 1);
			// 获取项目信息
			globalData.context.showWaitingDialog();
			globalData.httpServer.getProjectInfo(globalData.user.getId(), globalData.selectedProject.getId(), this);
		}
	}

	/* (non-Javadoc)
	 * @see com.galrovik.zhantou_p2p.view.FunctionListView.OnListPullListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Restarts from page 1; updateList clears projects only because the list view is in its
		// refreshing state when the response arrives.
		pageIndex = 1;
		globalData.httpServer.getProjectList(pageIndex, this);
	}

	/* (non-Javadoc)
	 * @see com.galrovik.zhantou_p2p.view.FunctionListView.OnListPullListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// pageIndex was already advanced by the last successful page, so this requests the
		// following page.
		globalData.httpServer.getProjectList(pageIndex, this);
	}

	/* (non-Javadoc)
	 * @see com.galrovik.zhantou_p2p.http.HttpServer.OnHttpResultListener#onHttpResult(com.galrovik.zhantou_p2p.http.HttpResult)
	 */
	@Override
	public void onHttpResult(HttpResult result) {
		// Dismissed on every response, including list pages started by a pull that never showed
		// the dialog.
		globalData.context.dismissWaitingDialog();
		int code = result.getCode();
		if(code == HttpResult.RESULT_SUCCEED){
			int type = result.getRequestType();
			if(type == HttpServer.REQUEST_TYPE_GET_PROJECT_LIST){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) result.getData().get("result");
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> datas = (List<HashMap<String, Object>>) data.get("list");
				// Every project on the page gets this same timestamp from the response through
				// setNow.
				long time = (Long) data.get("now");
				Project project;
				temps.clear();
				for(int i = 0; i < datas.size(); i++){
					project = new Project();
					project.setData(datas.get(i), false);
					project.setNow(time);
					temps.add(project);
				}
				updateList();
				
				// A page with fewer than 10 entries is taken as the last one and turns load-more
				// off; for example, 7 entries disable it and 10 keep it on.
				listView.setLoadEnable(datas.size() >= 10);
				// Advanced only on success, so a failed page is requested again with the same
				// index.
				pageIndex++;
			}else if(type == HttpServer.REQUEST_TYPE_GET_PROJECT_INFO){
				// The detail response fills the same Project object that was picked from the list,
				// so the entry in projects holds the details too.
				globalData.selectedProject.setData(result.getData(), true);
				
				globalData.context.gotoFragment(MainActivity.FRAGMENT_PROJECT);
			}
		}else{
			// 错误处理
			String info = result.getCodeInfo();
			if(info != null && info.length() > 0){
				globalData.context.toastMsg(info);
			}else{
				globalData.context.toastHttpCode(code);
			}
			// Still called on failure so the refresh or load indicator is stopped; temps is emptied
			// first so that no earlier page is appended again.
			temps.clear();
			updateList();
		}
	}
	
	private void updateList(){
		// The list and adapter are changed on the UI thread, and the refresh and load indicators
		// are stopped there after the data is set.
		globalData.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// During a refresh the old rows are dropped, so the new page 1 replaces the list
				// instead of being appended to it.
				if(listView.isRefreshing()) projects.clear();
				projects.addAll(temps);
				adapter.notifyDataSetChanged();
				if(listView.isRefreshing()) listView.stopRefresh();
				if(listView.isLoading()) listView.stopLoading();
			}
		});
	}

}
