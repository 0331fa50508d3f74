/*
 * Shows the details of the borrow chosen in WealthBorrowFragment, read from
 * GlobalData.selectedBorrow after its info response has filled it. It displays the name, domain,
 * repay time, three amounts formatted with moneyToString, and a list of repayment records. It
 * makes no requests, so selectedBorrow must be set and filled before this fragment's view is
 * created.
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
import com.galrovik.zhantou_p2p.entities.Borrow;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.RepaymentRecord;
import com.galrovik.zhantou_p2p.utils.StringUtil;

public class WealthBorrowInfoFragment extends Fragment {

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_WEALTH_BORROW_INFO);
		View rootView = inflater.inflate(R.layout.fragment_wealth_borrow_info, container, false);
		TextView name = (TextView) rootView.findViewById(R.id.text_name);
		TextView domain = (TextView) rootView.findViewById(R.id.text_domain);
		TextView date = (TextView) rootView.findViewById(R.id.text_end_date);
		TextView repay1 = (TextView) rootView.findViewById(R.id.text_repay1);
		TextView repay2 = (TextView) rootView.findViewById(R.id.text_repay2);
		TextView repay3 = (TextView) rootView.findViewById(R.id.text_repay3);

		// Read once when the view is built; later changes to selectedBorrow's fields don't update
		// these texts.
		Borrow borrow = globalData.selectedBorrow;

		name.setText(borrow.getProjectName());
		domain.setText(borrow.getDomain());
		date.setText(borrow.getRepayTime());
		repay1.setText(StringUtil.moneyToString(borrow.getRepayAlready()));
		repay2.setText(StringUtil.moneyToString(borrow.getRepayNot()));
		repay3.setText(StringUtil.moneyToString(borrow.getRepayNow()));

		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(new RepayRecordAdapter());

		return rootView;
	}

	/**
	 * Reads selectedBorrow's repay list on every call instead of keeping a copy, so count and rows
	 * come from the borrow's current list.
	 */
	private class RepayRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return globalData.selectedBorrow.getRepayList().size();
		}

		@Override
		public Object getItem(int position) {
			return globalData.selectedBorrow.getRepayList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_repay_record, parent,
						false);
			}

			TextView number = (TextView) convertView.findViewById(R.id.text_num);
			TextView money = (TextView) convertView.findViewById(R.id.text_money);
			TextView state = (TextView) convertView.findViewById(R.id.text_state);
			TextView yhdate = (TextView) convertView.findViewById(R.id.text_yhdate);
			TextView hkdate = (TextView) convertView.findViewById(R.id.text_hkdate);

			RepaymentRecord record = globalData.selectedBorrow.getRepayList().get(position);

			// Concatenating with "" makes a String; an int passed straight to setText would be
			// treated as a string resource id.
			number.setText(record.getNumber() + "");
			money.setText(StringUtil.moneyToString(record.getRepayMoney()));
			state.setText(record.getStatusText());
			yhdate.setText(record.getRepayShouldTime());
			hkdate.setText(record.getRepayRealTime());

			return convertView;
		}
	}

}
