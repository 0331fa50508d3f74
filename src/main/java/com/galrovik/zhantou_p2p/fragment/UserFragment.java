/*
 * Builds the profile page from the logged-in user held in the GlobalData singleton and turns taps
 * on its menu rows into navigation. onCreateView registers this page with the hosting
 * MainActivity, fills five text views from globalData.user and makes this fragment the click
 * listener of every row. onClick then asks MainActivity to swap in the matching fragment, or
 * leaves for the login screen. globalData.user must already be set before this view is created.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 用户个人信息
 * 
 */
public class UserFragment extends Fragment implements View.OnClickListener {

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because onClick reads globalData.context later.
		globalData = GlobalData.getInstance();
		// Registers FRAGMENT_USER as the current fragment id; UserNotifyFragment returns here with
		// backFragment(FRAGMENT_USER).
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_USER);

		View rootView = inflater.inflate(R.layout.fragment_user, container,
				false);

		TextView name = (TextView) rootView.findViewById(R.id.text_name);
		TextView phone = (TextView) rootView.findViewById(R.id.text_phone);
		TextView rname = (TextView) rootView.findViewById(R.id.text_rname);
		TextView identify = (TextView) rootView
				.findViewById(R.id.text_identify);
		TextView time = (TextView) rootView.findViewById(R.id.text_time);

		// text_name shows the user id from getId, while the name from getName goes to text_rname.
		name.setText(globalData.user.getId());
		phone.setText(globalData.user.getPhone());
		rname.setText(globalData.user.getName());
		identify.setText(globalData.user.getIdentity());
		time.setText(globalData.user.getRegisterTime());

		// Each row registered here is handled by onClick, so a new row needs both a registration
		// here and a case there.
		rootView.findViewById(R.id.text_pwd).setOnClickListener(this);
		rootView.findViewById(R.id.text_change_phone).setOnClickListener(this);
		rootView.findViewById(R.id.text_gesture).setOnClickListener(this);
		rootView.findViewById(R.id.text_quit).setOnClickListener(this);
	
		rootView.findViewById(R.id.text_friends).setOnClickListener(this);
		rootView.findViewById(R.id.text_share).setOnClickListener(this);
		rootView.findViewById(R.id.text_invitation_code).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.text_pwd:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_PASSWORD);
			break;
		case R.id.text_change_phone:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_PHONE);
			break;
		case R.id.text_gesture:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_GESTURE);
			break;
		case R.id.text_quit:
			// Quitting starts LoginActivity and finishes the hosting activity, so Back cannot
			// return to these pages.
			intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.text_friends:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_FRIENDS);
			break;
		case R.id.text_share:
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_SHARE);
			break;
		case R.id.text_invitation_code: //我的邀请码
			globalData.context.gotoFragment(MainActivity.FRAGMENT_USER_INVITATIONCODE);
			break;
		default:
			break;
		}
	}
}
