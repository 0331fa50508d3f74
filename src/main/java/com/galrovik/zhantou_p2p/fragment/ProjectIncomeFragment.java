/*
 * Shows the repayment schedule of the globally selected project. onCreateView writes a header with
 * the project's total and deadline, then attaches IncomeAdapter, which turns each entry of
 * selectedProject.getIncomes() into one row of period number, total, principal, interest and
 * remaining principal. Both the header and the rows read GlobalData directly, so the project must
 * be selected before this page opens.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.ProjectIncome;
import com.galrovik.zhantou_p2p.utils.StringUtil;

/**
 * 标的收益界面
 */
public class ProjectIncomeFragment extends Fragment {
	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_INCOME);
		View rootView = inflater.inflate(R.layout.fragment_project_income,
				container, false);
		TextView text = (TextView) rootView.findViewById(R.id.text_income_text);
		// The deadline unit follows getDeadlineType: type 1 appends "个月" (months), any other value
		// appends "天" (days).
		text.setText(getString(
				R.string.text_income_text,
				StringUtil.moneyToString(globalData.selectedProject
						.getTotalMoney()),
				globalData.selectedProject.getDeadline()
						+ (globalData.selectedProject.getDeadlineType() == 1 ? "个月"
								: "天")));
		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(new IncomeAdapter());
		return rootView;
	}

	/**
	 * Calls selectedProject.getIncomes() on each call instead of holding its own list, so the row
	 * count and rows come from whatever project GlobalData holds at that moment.
	 */
	private class IncomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return globalData.selectedProject.getIncomes().size();
		}

		@Override
		public Object getItem(int position) {
			return globalData.selectedProject.getIncomes().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, since entries carry no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, but its text views are still looked up and overwritten on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_project_income, parent, false);
			}
			TextView number = (TextView) convertView.findViewById(R.id.number);
			TextView total = (TextView) convertView
					.findViewById(R.id.principal_interest);
			TextView principal = (TextView) convertView
					.findViewById(R.id.principal);
			TextView interest = (TextView) convertView
					.findViewById(R.id.interest);
			TextView remain = (TextView) convertView
					.findViewById(R.id.remain_principal);
			ProjectIncome income = globalData.selectedProject
					.getIncomes().get(position);
			number.setText(income.getNumber() + "");
			// Amounts are printed exactly as returned, prefixed with the yuan sign and not passed
			// through StringUtil.
			total.setText("￥" + income.getTotal());
			principal.setText("￥" + income.getPrincipal());
			interest.setText("￥" + income.getInterest());
			remain.setText("￥" + income.getRemainingPrincipal());
			return convertView;
		}
	}
}
