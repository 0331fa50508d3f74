/*
 * Shows the details of the investment held in GlobalData.selectedInvestment. onCreateView fills
 * the header fields and the three totals once, and three touch tabs switch the lower area between
 * a repayment schedule list and a text block. Both the tab handler and the list adapter read the
 * same invest field, so an investment must be selected before this view is built. The first tab is
 * selected at the end of onCreateView, so the schedule is visible on entry.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Investment;
import com.galrovik.zhantou_p2p.entities.InvestmentIncome;
import com.galrovik.zhantou_p2p.utils.StringUtil;

public class WealthInvestInfoFragment extends Fragment implements View.OnTouchListener {
	
	private GlobalData globalData;
	/**
	 * Snapshot of the selected investment taken in onCreateView; setTag and IncomeAdapter read it
	 * later, so it must stay non-null while the view exists.
	 */
	private Investment invest;
	private TextView tag1, tag2, tag3;
	private TextView info;
	/**
	 * Holds the repayment list; it is shown only for the first tab, and info is shown for the
	 * other two.
	 */
	private View income;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_INVEST_INFO);
		View rootView = inflater.inflate(R.layout.fragment_wealth_invest_info, container, false);
		tag1 = (TextView) rootView.findViewById(R.id.text_tag1);
		tag2 = (TextView) rootView.findViewById(R.id.text_tag2);
		tag3 = (TextView) rootView.findViewById(R.id.text_tag3);
		info = (TextView) rootView.findViewById(R.id.text_info);
		income = rootView.findViewById(R.id.income_info);
		tag1.setOnTouchListener(this);
		tag2.setOnTouchListener(this);
		tag3.setOnTouchListener(this);
		TextView name = (TextView) rootView.findViewById(R.id.text_name);
		TextView id = (TextView) rootView.findViewById(R.id.text_id);
		TextView state = (TextView) rootView.findViewById(R.id.text_repay_type);
		TextView end = (TextView) rootView.findViewById(R.id.text_end_date);
		TextView allMoney = (TextView) rootView.findViewById(R.id.text_all_money);
		TextView restMoney = (TextView) rootView.findViewById(R.id.text_rest_money);
		TextView projectState = (TextView) rootView.findViewById(R.id.text_project_state);
		TextView total1 = (TextView) rootView.findViewById(R.id.text_money1);
		TextView total2 = (TextView) rootView.findViewById(R.id.text_money2);
		TextView total3 = (TextView) rootView.findViewById(R.id.text_money3);
		invest = globalData.selectedInvestment;
		name.setText(invest.getProjectName());
		id.setText(invest.getProjectId());
		state.setText(invest.getRepayTypeText());
		end.setText(invest.getEndDate());
		allMoney.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(invest.getMoney()))));
		// 待收本金：投资金额减去已还各期的本金
		long rest = invest.getMoney();
		for (InvestmentIncome ic : invest.getIncomes()) {
			if ("已还".equals(ic.getRepay())) {
				rest -= ic.getPrincipal();
			}
		}
		restMoney.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(rest))));
		projectState.setText(invest.getStatusText());
		total1.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(invest.getMoney()))));
		total2.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(invest.getIncome()))));
		total3.setText(Html.fromHtml(getString(R.string.yuan, StringUtil.moneyToString(invest.getAll()))));
		ListView list = (ListView) rootView.findViewById(R.id.list);
		// The adapter reads invest's income list on every call, so rows reflect that list as it is
		// when they are drawn.
		list.setAdapter(new IncomeAdapter());
		// Called only after all views are found, because setTag uses tag1..tag3, info and income.
		setTag(tag1);
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacting on ACTION_DOWN switches the tab as soon as the finger lands. Returning false
		// leaves the event to the view's own handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTag((TextView) v);
		}
		return false;
	}
	
	/**
	 * Resets all three tabs to the unselected look and then restyles v, so only v looks selected.
	 * If v is none of the three tags, no panel changes.
	 */
	private void setTag(TextView v) {
		tag1.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag2.setBackgroundResource(R.drawable.shape_rectangle_red3);
		tag3.setBackgroundResource(R.drawable.shape_rectangle_red3);
		v.setBackgroundResource(R.drawable.shape_rectangle_red1);
		tag1.setTextColor(Color.BLACK);
		tag2.setTextColor(Color.BLACK);
		tag3.setTextColor(Color.BLACK);
		v.setTextColor(Color.WHITE);
		if (v == tag1) {
			info.setVisibility(View.GONE);
			income.setVisibility(View.VISIBLE);
		} else if (v == tag2) {
			income.setVisibility(View.GONE);
			info.setVisibility(View.VISIBLE);
			// The borrower name and the identification fill the string resource's placeholders in
			// that order.
			info.setText(getString(R.string.text_invest_borrower_info, invest.getBorrower(), invest.getIdentify()));
		} else if (v == tag3) {
			income.setVisibility(View.GONE);
			info.setVisibility(View.VISIBLE);
			// The deadline gets the month suffix when its type is 1 and the day suffix for any
			// other value; for example, 6 with type 1 becomes 6个月.
			info.setText(getString(R.string.text_invest_project_info, invest.getProjectName(), 
					new StringBuilder().append(invest.getDeadline())
					.append(invest.getDeadlineType() == 1 ? "个月" : "天").toString(), invest.getRepayTypeText(), invest.getRemark()));
		}
	}
	
	private class IncomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return invest.getIncomes().size();
		}

		@Override
		public Object getItem(int position) {
			return invest.getIncomes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the ListView supplies one. Every field is then
			// rewritten, so no values from an earlier position remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_invest_income, parent, false);
			}
			TextView number = (TextView) convertView.findViewById(R.id.text_num);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			TextView money1 = (TextView) convertView.findViewById(R.id.text_info_money1);
			TextView money2 = (TextView) convertView.findViewById(R.id.text_info_money2);
			TextView money3 = (TextView) convertView.findViewById(R.id.text_info_money3);
			TextView remark = (TextView) convertView.findViewById(R.id.text_remark);
			InvestmentIncome ic = invest.getIncomes().get(position);
			number.setText(getString(R.string.text_invest_income1, new StringBuilder().append(ic.getNumber()).toString()));
			time.setText(ic.getTime());
			// Amounts are divided by 100.0 and concatenated unformatted, so 12345 shows as ￥123.45
			// and 12300 as ￥123.0. This differs from the StringUtil formatting used for the
			// header.
			money1.setText("￥" + ic.getInterest() / 100.0);
			money2.setText("￥" + ic.getPrincipal() / 100.0);
			money3.setText("￥" + ic.getTotal() / 100.0);
			remark.setText(ic.getRepay());
			return convertView;
		}
		
	}

}
