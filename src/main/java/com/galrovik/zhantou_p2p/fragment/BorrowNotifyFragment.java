/*
 * Shows the notice after an application succeeds and returns to the previous screen when its back
 * button is pressed.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 抵押物申请成功通知
 * */
public class BorrowNotifyFragment extends Fragment implements View.OnClickListener {

	// 全局参数类对象
	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context
				.setCurrentFragment(MainActivity.FRAGMENT_BORROW_NOTIFY);

		View layout = inflater.inflate(R.layout.fragment_borrow_notify,
				container, false);

		layout.findViewById(R.id.button_back).setOnClickListener(this);

		return layout;
	}

	@Override
	public void onClick(View view) {
		// Only button_back is given this listener, so any click here means going back.
		globalData.context.backFragment();
	}

}
