/*
 * Shows the borrower and credit details of the globally selected project, with a spinner of the
 * project's domains. onCreateView fills the texts and ratio bar from GlobalData.selectedProject
 * and records the chosen spinner entry in selectedDomain. The query button then builds a web
 * address from that domain and hands it to any activity that handles ACTION_VIEW.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.entities.Project;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.RatioView;

public class ProjectIntroduceFragment extends Fragment implements
		View.OnClickListener {
	private GlobalData globalData;
	/**
	 * The empty Project is replaced by the selected project in onCreateView before any use.
	 */
	private Project p = new Project();
	/**
	 * Stays null until the spinner reports a selection; until then the query button does nothing.
	 */
	private String selectedDomain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_INTRODUCE);
		View rootView = inflater.inflate(R.layout.fragment_project_introduce,
				container, false);
		TextView projectName = (TextView) rootView
				.findViewById(R.id.text_project_name);
		TextView introduce = (TextView) rootView
				.findViewById(R.id.text_introduce);
		TextView name = (TextView) rootView.findViewById(R.id.text_name);
		TextView id = (TextView) rootView.findViewById(R.id.text_id);
		Spinner domain = (Spinner) rootView.findViewById(R.id.text_domain);
		TextView count = (TextView) rootView.findViewById(R.id.text_count);
		TextView used = (TextView) rootView.findViewById(R.id.text_used);
		RatioView ratio = (RatioView) rootView.findViewById(R.id.ratio);
		rootView.findViewById(R.id.button_query).setOnClickListener(this);

		p = globalData.selectedProject;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, p.getDomainList());
		domain.setAdapter(adapter);

		projectName.setText(p.getName());
		introduce.setText(p.getDomainIntroduce());
		name.setText(p.getBorrowerName());
		id.setText(p.getBorrowerIdentify());
		// getCreditMoney is formatted as is, while getSumMoney is first divided by 100.
		count.setText("￥" + StringUtil.moneyYuanToString(p.getCreditMoney()));
		used.setText("￥"
				+ StringUtil.moneyYuanToString(p.getSumMoney() / 100));
		ratio.setCount(p.getSignmount());
		ratio.setInUse(p.getProgress());

		domain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView parent, View view, int position,
					long itemId) {
				// Stores the string rather than the position, so onClick does not need the list
				// again.
				selectedDomain = p.getDomainList().get(position);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Both the button id and a non-null selection are required before a request is built.
		if (v.getId() == R.id.button_query && selectedDomain != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The selected domain is appended as the value of the address's q parameter.
			Uri contentUrl = Uri.parse("http://tool.admin5.com/whois/?q=" + selectedDomain);
			intent.setData(contentUrl);
			startActivity(intent);
		}
	}
}
