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
 * 查看注册协议
 *
 */
public class RegisterProtocolFragment extends Fragment implements View.OnClickListener {
	private GlobalData globalData;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_PROTOCOL);
		View root = inflater.inflate(R.layout.fragment_register_protocol, container, false);
		
		// The title image is hidden and a text title is shown instead.
		root.findViewById(R.id.image_title).setVisibility(View.GONE);
		root.findViewById(R.id.button_back).setOnClickListener(this);
		root.findViewById(R.id.button_back_to_register).setOnClickListener(this);
		((TextView)root.findViewById(R.id.text_title)).setText(R.string.text_protocol);
		return root;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons do the same thing. RegisterFragment opens this screen with
		// gotoFragment(FRAGMENT_PROTOCOL), so stepping back returns to the form with its entries.
		case R.id.button_back:
		case R.id.button_back_to_register:
			// 返回主界面
			globalData.context.backFragment();
			break;
		}
	}
}
