/*
 * Shows the contract texts for the selected project in four tabs. A touch-down on a tab calls
 * setContract, which highlights that tab and fills two text views from string templates. The
 * template values come from GlobalData.selectedContract and selectedProject. The continue button
 * returns to the project list and then opens the HFTX wealth screen with hftxType set to 4.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.Contract;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Project;

public class ProjectContractFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private GlobalData globalData;

	private View contract1;
	private View contract2;
	private View contract3;
	private View contract4;
	private TextView contractText1;
	private TextView contractText2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_CONTRACT);

		View rootView = inflater.inflate(R.layout.fragment_project_contract, container, false);

		contract1 = rootView.findViewById(R.id.text_tag1);
		contract2 = rootView.findViewById(R.id.text_tag2);
		contract3 = rootView.findViewById(R.id.text_tag3);
		contract4 = rootView.findViewById(R.id.text_tag4);
		contractText1 = (TextView) rootView.findViewById(R.id.text_contract1);
		contractText2 = (TextView) rootView.findViewById(R.id.text_contract2);

		contract1.setOnTouchListener(this);
		contract2.setOnTouchListener(this);
		contract3.setOnTouchListener(this);
		contract4.setOnTouchListener(this);
		rootView.findViewById(R.id.button_continue).setOnClickListener(this);

		// Selects the first tab at once, so selectedContract and selectedProject must already be
		// set when the view is created.
		setContract(contract1);
		return rootView;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Switches tabs on ACTION_DOWN only; returning false leaves the event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setContract(v);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_continue:
			// The stack is unwound to the project list first, and hftxType is set before the new
			// screen is opened.
			globalData.context.backFragment(MainActivity.FRAGMENT_PROJECT_LIST);
			globalData.hftxType = 4;
			globalData.context.gotoFragment(MainActivity.FRAGMENT_WEALTH_HFTX);
			break;
		default:
			break;
		}
	}

	// Highlights the selected tab and shows the matching contract text
	private void setContract(View v) {
		// Every tab is reset to the plain background first, so only the touched tab ends up
		// highlighted.
		contract1.setBackgroundResource(R.drawable.tag_bg2);
		contract2.setBackgroundResource(R.drawable.tag_bg2);
		contract3.setBackgroundResource(R.drawable.tag_bg2);
		contract4.setBackgroundResource(R.drawable.tag_bg2);
		v.setBackgroundResource(R.drawable.tag_bg1);

		Project project = globalData.selectedProject;
		Contract contract = globalData.selectedContract;
		if (v == contract1) {
			// The term unit depends on deadlineType: 1 gives months ("个月"), any other value days
			// ("天"). For example, deadline 6 with type 1 becomes "6个月", and yearrate 12.5 becomes
			// "12.5%".
			contractText1.setText(getString(R.string.protocol_contract1, contract.getBorrowerName(), contract.getBorrowerId(), contract.getBorrowerIdentify(),
					contract.getLenderName(), contract.getLenderId(), contract.getLenderIdentify(), contract.getMoney(), contract.getMoneyBig(), "" + project.getDeadline()
							+ (project.getDeadlineType() == 1 ? "个月" : "天"), "" + project.getYearrate() + "%", globalData.selectedProject.getRepayTypeText()));
			// Only the fourth tab uses the second text view, so every other tab clears it.
			contractText2.setText("");
		} else if (v == contract2) {
			contractText1.setText(getString(R.string.protocol_contract2, contract.getLenderName(), contract.getLenderIdentify(), contract.getLenderId()));
			contractText2.setText("");
		} else if (v == contract3) {
			// The third tab shows fixed text with no contract data.
			contractText1.setText(R.string.protocol_contract3);
			contractText2.setText("");
		} else if (v == contract4) {
			contractText1.setText(getString(R.string.protocol_contract4, contract.getLenderName(), contract.getLenderIdentify()));
			contractText2.setText(getString(R.string.protocol_contract5, contract.getLenderName(), contract.getLenderId(), contract.getLenderIdentify()));
		}
	}

}
