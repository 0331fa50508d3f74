/*
 * Confirmation screen shown after a successful reset; both the back button and the login button
 * just call backFragment.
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

public class LoginResetOkFragment extends Fragment implements View.OnClickListener {

	private GlobalData globalData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_LOGIN_RESET_OK);

		View rootView = inflater.inflate(R.layout.fragment_login_reset_ok, container, false);

		rootView.findViewById(R.id.image_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.button_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_login).setOnClickListener(this);

		TextView titleView = (TextView) rootView.findViewById(R.id.text_title);
		titleView.setText(R.string.text_reset_Ok);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The fall-through gives both buttons the same action.
		case R.id.button_back:
		case R.id.button_login:
			globalData.context.backFragment();
			break;
		default:
			break;
		}
	}

}
