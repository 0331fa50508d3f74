/*
 * Lists the investment records of the project held in GlobalData.selectedProject, under a header
 * that shows its investment count. The adapter keeps no copy of its own and reads getRecords() on
 * each call. So the project's details must already be loaded when this screen is created.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.ProjectRecord;
import com.galrovik.zhantou_p2p.utils.StringUtil;

/**
 * 项目投资记录
 *
 */
public class ProjectRecordFragment extends Fragment {
	
	private GlobalData globalData;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_RECORD);
		View root = inflater.inflate(R.layout.fragment_project_record, container, false);
		TextView txt = (TextView) root.findViewById(R.id.text_list_count);
		// The header count comes from getInvestmentCount, which is separate from the size of the
		// record list shown below it.
		txt.setText(getString(R.string.text_investment_count, globalData.selectedProject.getInvestmentCount()));
		ListView list = (ListView) root.findViewById(R.id.list);
		list.setAdapter(new RecordAdapter());
		return root;
	}
	
	private class RecordAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Read fresh on each call, so the count follows the project's current record list.
			return globalData.selectedProject.getRecords().size();
		}

		@Override
		public Object getItem(int position) {
			return globalData.selectedProject.getRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all four text fields are rewritten for each position.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_project_record, parent, false);
			}
			TextView txtTime = (TextView) convertView.findViewById(R.id.time);
			TextView txtId = (TextView) convertView.findViewById(R.id.investor);
			TextView txtMoney = (TextView) convertView.findViewById(R.id.money);
			TextView txtIncome = (TextView) convertView.findViewById(R.id.income);
			ProjectRecord record = globalData.selectedProject.getRecords().get(position);
			txtTime.setText(record.getTime());
			// The investor column shows the record's user id.
			txtId.setText(record.getUserId());
			// Money and income use the same money formatting and yuan string as the project list.
			txtMoney.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(record.getMoney()))));
			txtIncome.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(record.getIncome()))));
			return convertView;
		}
		
	}

}
