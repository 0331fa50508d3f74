/*
 * Shows a fixed success message on the borrow-notify layout; its only button leads back to the
 * user profile page.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 用户信息通知
 * 
 */
public class UserNotifyFragment extends Fragment implements View.OnClickListener {

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER_NOTIFY);

		View rootView = inflater.inflate(R.layout.fragment_borrow_notify,
				container, false);

		TextView msg = (TextView) rootView.findViewById(R.id.text_msg);
		msg.setText("修改成功");
		
		rootView.findViewById(R.id.button_back).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Every click lands here, but only button_back is registered; it passes FRAGMENT_USER to
		// backFragment as the page to return to.
		globalData.context.backFragment(MainActivity.FRAGMENT_USER);
	}
}
