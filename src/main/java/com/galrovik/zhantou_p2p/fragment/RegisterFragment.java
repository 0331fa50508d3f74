/*
 * First step of registration: checks the user id, the password, the optional invitation code and
 * the agreement checkbox, then keeps the values in globalData.user. Nothing is sent to the server
 * here. On success it moves to the phone screen, whose register request reads these stored values.
 * The submit button's enabled state follows the checkbox through onCheckedChanged and onStart.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.galrovik.zhantou_p2p.LoginActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 注册主界面
 *
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private GlobalData globalData;
	private EditText editId;
	private EditText editPwd;
	private EditText editInvitation;
	private CheckBox check;
	private Button submit;
	private boolean layoutIsVisible = false;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(LoginActivity.FRAGMENT_REGISTER);
		View root = inflater.inflate(R.layout.fragment_register, container, false);
		editId = (EditText) root.findViewById(R.id.edit_name);
		editPwd = (EditText) root.findViewById(R.id.edit_password);
		editInvitation = (EditText) root.findViewById(R.id.edit_Invitation);
		check = (CheckBox) root.findViewById(R.id.check_agree);
		submit = (Button) root.findViewById(R.id.button_submit);
		check.setOnCheckedChangeListener(this);
		submit.setOnClickListener(this);
		root.findViewById(R.id.button_see_protocol).setOnClickListener(this);
		root.findViewById(R.id.text_go_login).setOnClickListener(this);
		return root;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Resyncs the button on each start, for example after returning from the protocol screen,
		// since the checkbox listener fires only when the state changes.
		submit.setEnabled(check.isChecked());
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submit:
			submit();
			break;
		case R.id.button_see_protocol:
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_PROTOCOL);
			break;
		case R.id.text_go_login:
			globalData.context.gotoFragment(LoginActivity.FRAGMENT_LOGIN);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		submit.setEnabled(isChecked);
		
	}
	
	private void submit(){
		// 输入检测
		String id = editId.getText().toString().trim();
		// The id is trimmed, then must be 6 to 15 characters of ASCII letters, digits or
		// underscore. "user_01" passes; "user01!" and "abc" both fail with the same message.
		if(id.length() < 6 || id.length() > 15 || !isIdCorrect(id)){
			Toast.makeText(getActivity(), R.string.msg_id_short, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The password is not trimmed, so spaces count toward the 8 to 16 character limit.
		String pwd = editPwd.getText().toString();
		if(pwd.length() < 8 || pwd.length() > 16){
			Toast.makeText(getActivity(), R.string.msg_password_short, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String invitation = "";
		// The invitation code is read only when its field is not GONE; otherwise an empty string
		// is stored.
		if(checkLayoutIsVisible()){
			invitation = editInvitation.getText().toString().trim();
		}
		// When the field is shown the code must be exactly 6 characters, so an empty code is also
		// rejected.
		if(checkLayoutIsVisible() && invitation.length() != 6){
			Toast.makeText(getActivity(), R.string.msg_invitation, Toast.LENGTH_SHORT).show();
			return;
		}
		// Checked again even though the button is disabled while the box is unchecked.
		if(!check.isChecked()){
			Toast.makeText(getActivity(), R.string.msg_not_agree, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Stored here for RegisterPhoneFragment.register, which sends these values together with
		// the phone number and verification code.
		globalData.user.setId(id);
		globalData.user.setPassword(pwd);
		globalData.user.setInvitation(invitation);
		globalData.context.gotoFragment(LoginActivity.FRAGMENT_PHONE);
	}
	
	private boolean checkLayoutIsVisible(){
		// INVISIBLE counts as visible here; only GONE skips the invitation code.
		return editInvitation.getVisibility() != View.GONE;
	}
	
	private boolean isIdCorrect(String id){
		char c;
		for(int i = 0; i < id.length(); i++){
			c = id.charAt(i);
			// Only ASCII ranges are accepted, so letters outside A-Z and a-z, such as accented or
			// Chinese characters, make the id fail.
			if(!(('0' <= c && c <= '9') || ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || c == '_')){
				return false;
			}
		}
		return true;
	}
	
}
