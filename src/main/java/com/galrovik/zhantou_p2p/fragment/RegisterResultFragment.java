/*
 * Screen shown after a successful registration, with two ways forward: back to login, or on to the
 * FRAGMENT_HFTX screen. It only sets up the header and routes button clicks through
 * globalData.context.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 注册结果
 *
 */
public class RegisterResultFragment extends Fragment implements View.OnClickListener {
	private GlobalData globalData;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		// Matches gotoFragment(FRAGMENT_RESULT), which RegisterPhoneFragment calls after a successful
		// registration.
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_RESULT);
		View root = inflater.inflate(R.layout.fragment_register_result, container, false);
		
		root.findViewById(R.id.image_title).setVisibility(View.GONE);
		root.findViewById(R.id.button_back).setOnClickListener(this);
		root.findViewById(R.id.button_create_hftx).setOnClickListener(this);
		((TextView)root.findViewById(R.id.text_title)).setText(R.string.text_register_succeed);
		return root;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Leaves this screen first, then opens the login screen.
			globalData.context.backFragment();
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN);
			break;
		case R.id.button_create_hftx:
			// Opened on top of this screen, without stepping back first as the back button does.
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_HFTX);
			break;
		}
	}
}
